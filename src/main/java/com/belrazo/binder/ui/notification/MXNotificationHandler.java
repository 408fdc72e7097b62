package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 *
 *  The main notification handler.
 */
public class MXNotificationHandler {
    static final String TAG = MXNotificationHandler.class.getSimpleName();

    public static final String BOARD_ID = "board_id";
    public static final String BOARD_NAME = "board_name";
    public static final String BOARD_FEED_UNREAD_COUNT = "board_feed_unread_count";
    public static final String SESSION_KEY = "session_key";

    public final static String ACTION_LOC_KEY = "action_loc_key";

    private MXNotificationHandler() {
    }

    /**
     * A notification Intent is recognised only by the presence of the is_notification extra,
     * whatever its value.
     */
    public static boolean isPushNotification(Intent intent) {
        if (intent != null && intent.hasExtra("is_notification")) {
            return true;
        }
        return false;
    }

    public static void processCallingUI(Context context, Intent intent) {
        Log.d(TAG, "processCallingUI");
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        String actionLocKey = extras.getString(ACTION_LOC_KEY);
        if ("MIA".equals(actionLocKey)) {
            onMIA(extras);
        }
    }

    /**
     * Returns true when one of the branches below acted on the notification. The if-chains are
     * independent, but the keys are distinct strings, so at most one branch matches. A feature
     * flag that discards MVA/MHA, BIA, CIA or TIA returns false at once, skipping the fallback
     * broadcast at the end.
     */
    public static boolean process(Context context, Intent intent) {
        Log.d(TAG, "process(), intent: " + intent);
        if (intent == null) {
            Log.e(TAG, "process() invalid intent!");
            return false;
        }

        Bundle extras = intent.getExtras();
        Log.d(TAG, "process(), extras = " + extras);
        if (extras == null) {
            Log.e(TAG, "process(), extras = null");
            return false;
        }

        boolean handled = false;
        String actionLocKey = extras.getString(ACTION_LOC_KEY);
        if ("MIA".equals(actionLocKey)) {
            onMIA(extras);
            handled = true;
        } else if ("MVA".equals(actionLocKey) || "MHA".equals(actionLocKey)) {
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notificaion_MVA)) {
                Log.d(TAG, "process(), should not have MVA");
                return false;
            }
            onMVA(extras);
            handled = true;
        }

        if ("ACA".equals(actionLocKey)) {
            onACA(context, extras);
            handled = true;
        }

        if ("BIA".equals(actionLocKey)) {
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notification_BIA)) {
                Log.d(TAG, "process(), should not have BIA");
                return false;
            }
            onBIA(context, extras);
            handled = true;
        } else if ("CIA".equals(actionLocKey)) {
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notification_CIA)) {
                Log.d(TAG, "process(), should not have CIA");
                return false;
            }

            // CIA is counted as handled without any action, which also keeps it out of the
            // fallback broadcast.
            handled = true;
        }

        if ("TIA".equals(actionLocKey)) {
            if (Flaggr.getInstance().isEnabled(R.bool.discard_notification_TIA)) {
                Log.d(TAG, "process(), should not have TIA");
                return false;
            }
            onTIA(extras);
            handled = true;
        }

        // BDA and CLA are recognised but take no action and leave handled false, so they reach the
        // fallback broadcast. CDA reuses the invitation check used for BIA.
        if ("BDA".equals(actionLocKey)) {
            // no handling
        } else if ("CDA".equals(actionLocKey)) {
            onBIA(context, extras);
            handled = true;
        } else if ("BJA".equals(actionLocKey)) {
            openChat(context, extras);
            handled = true;
        } else if ("BLA".equals(actionLocKey)) {
            openChat(context, extras);
            handled = true;
        } else if ("CLA".equals(actionLocKey)) {
            // no handling
        }

        if ("BCA".equals(actionLocKey) || "BAA".equals(actionLocKey)) {
            openChat(context, extras);
            handled = true;
        } else if ("BFA".equals(actionLocKey)) {
            openChat(context, extras);
            handled = true;
        } else if ("BFDA".equals(actionLocKey)) {
            openChat(context, extras);
            handled = true;
        } else if ("BPA".equals(actionLocKey)) {
            openChat(context, extras);
            handled = true;
        } else if ("BVA".equals(actionLocKey)) {
            openChat(context, extras);
            handled = true;
        } else if ("BMA".equals(actionLocKey)) {
            openChat(context, extras);
            handled = true;
        } else if ("BNA".equals(actionLocKey)) {
            openChat(context, extras);
            handled = true;
        } else if ("BEA".equals(actionLocKey)) {
            openChat(context, extras);
            handled = true;
        }

        if ("PA".equals(actionLocKey)) {
            openChat(context, extras);
            handled = true;
        } else if ("PDA".equals(actionLocKey)) {
            openChat(context, extras);
            handled = true;
        } else if ("PCA".equals(actionLocKey)) {
            openChat(context, extras);
            handled = true;
        } else if ("PAA".equals(actionLocKey)) {
            openChat(context, extras);
            handled = true;
        }

        if ("TCRA".equals(actionLocKey)) {
            openTodo(context, extras);
            handled = true;
        } else if ("FRMA".equals(actionLocKey)) {
            openTodoOrFlow(context, extras);
            handled = true;
        } else if ("TUPA".equals(actionLocKey)) {
            openTodo(context, extras);
            handled = true;
        } else if ("TDLA".equals(actionLocKey)) {
            openTodo(context, extras);
            handled = true;
        } else if ("TASA".equals(actionLocKey)) {
            openTodo(context, extras);
            handled = true;
        } else if ("TDDA".equals(actionLocKey)) {
            openTodo(context, extras);
            handled = true;
        } else if ("TCPA".equals(actionLocKey)) {
            openTodo(context, extras);
            handled = true;
        } else if ("TCMA".equals(actionLocKey)) {
            openTodo(context, extras);
            handled = true;
        } else if ("TATA".equals(actionLocKey)) {
            openTodo(context, extras);
            handled = true;
        } else if ("TRMA".equals(actionLocKey)) {
            openTodoOrFlow(context, extras);
            handled = true;
        } else if ("TRPA".equals(actionLocKey)) {
            openTodo(context, extras);
            handled = true;
        }

        // GIA stays unhandled here, so it always reaches the fallback broadcast below.
        if ("GIA".equals(actionLocKey)) {
            handled = false;
        }

        // Meeting-room notifications are posted on the event bus as ActionEvent 199, carrying all
        // extras and tagged with the session key.
        if ("PMA".equals(actionLocKey)) {
            ActionEvent event = new ActionEvent(199);
            event.setArguments(extras);
            event.setTag(extras.getString(SESSION_KEY));
            BusProvider.getInstance().post(event);
            handled = true;
        }

        if ("TRAA".equals(actionLocKey)) {
            openTransactionDetails(context, extras);
            handled = true;
        }

        if ("TRSA".equals(actionLocKey)) {
            openTransactionDetails(context, extras);
            handled = true;
        }

        if ("TRUA".equals(actionLocKey)) {
            openTransactionDetails(context, extras);
            handled = true;
        }

        // Anything not acted on is handed to the host app as an in-process local broadcast
        // carrying the original extras.
        if (!handled) {
            Log.i(TAG, "process: action_loc_key={} not handled", actionLocKey);
            Intent broadcastIntent = new Intent(SdkIntent.ACTION_OPEN_NOTIFICATION);
            broadcastIntent.putExtras(extras);
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        }
        return handled;
    }

    /**
     * Opens a transaction's board at the feed named in the request JSON, read from object.board
     * with an id and an optional feeds array. Only the first feed's sequence is used. With no
     * feeds array the sequence stays -1, and a feed without a sequence gives 0 because optLong
     * defaults to 0. For example, object.board {id:"B1", feeds:[{sequence:42}]} opens B1 with type
     * feed and feed_sequence 42. A JSON error is printed and nothing opens.
     */
    private static void openTransactionDetails(Context context, Bundle extras) {
        if (extras == null) {
            Log.w(TAG, "openTransactionDetails: no extras");
            return;
        }

        String request = extras.getString("request");
        Log.i(TAG, "openTransactionDetails: request={}", request);
        if (StringUtils.isEmpty((CharSequence) request)) {
            return;
        }

        try {
            JSONObject root = new JSONObject(request);
            JSONObject obj = root.getJSONObject("object");
            if (obj == null) {
                return;
            }
            JSONObject boardObj = obj.getJSONObject("board");
            if (boardObj == null) {
                return;
            }
            long sequence = -1;
            JSONArray feeds = boardObj.optJSONArray("feeds");
            if (feeds != null) {
                JSONObject feed = feeds.getJSONObject(0);
                sequence = feed.optLong("sequence");
            }
            String boardId = boardObj.optString("id");
            if (TextUtils.isEmpty(boardId)) {
                return;
            }
            Bundle args = new Bundle();
            args.putString("type", "feed");
            args.putLong("feed_sequence", sequence);
            openBinder(context, boardId, args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void openTodo(Context context, Bundle extras) {
        Log.d(TAG, "openTodo(), extras = " + extras);
        String boardId = extras.getString(BOARD_ID);
        if (TextUtils.isEmpty(boardId)) {
            Log.e(TAG, "openTodo, boardId = " + boardId);
            return;
        }
        if (MXUICustomizer.getOpenChatEventListener() != null) {
            Bundle args = new Bundle();
            args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 2);
            MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(boardId, args);
        } else {
            openBinder(context, boardId, null);
        }
    }

    private static void openTodoOrFlow(Context context, Bundle extras) {
        Log.d(TAG, "openTodo(), extras = " + extras);
        String boardId = extras.getString(BOARD_ID);
        String request = extras.getString("request");
        String actionLocKey = extras.getString(ACTION_LOC_KEY);
        long sequence;
        Bundle args = new Bundle();
        try {
            JSONObject root = new JSONObject(request);
            JSONObject obj = root.getJSONObject("object");
            JSONObject boardObj = obj.optJSONObject("board");

            if (actionLocKey.equals("TRMA")) {
                sequence = boardObj.optJSONArray("todos").getJSONObject(0).optLong("sequence");
                args.putString("type", "todo");
            } else {
                sequence = boardObj.optJSONArray("flows").getJSONObject(0).optLong("sequence");
                args.putString("type", "flow");
            }
            if (TextUtils.isEmpty(boardId)) {
                Log.e(TAG, "openTodo, boardId = " + boardId);
                return;
            }

            args.putLong("feed_sequence", sequence);
            openBinder(context, boardId, args);

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the board named by board_id at target view 0, through the host's open-chat listener
     * when one is registered. Otherwise it loads the board here through openBinder. An empty id
     * only logs an error.
     */
    private static void openChat(Context context, Bundle extras) {
        Log.d(TAG, "openChat(), " + extras);
        String boardId = extras.getString(BOARD_ID);
        if (!TextUtils.isEmpty(boardId)) {
            if (MXUICustomizer.getOpenChatEventListener() != null) {
                Bundle args = new Bundle();
                args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
                MXUICustomizer.getOpenChatEventListener().intentToOpenBinder(boardId, args);
            } else {
                Log.w(TAG, "openChat(), callback listener is null!");
                openBinder(context, boardId, null);
            }
        } else {
            Log.e(TAG, "openChat(), binder id is empty");
        }
    }

    /**
     * Loads the binder asynchronously. Once loaded, it broadcasts ACTION_OPEN_CHAT locally with a
     * UserBinderVO copy of the binder plus any caller extras. A progress HUD covers the load and
     * is dismissed on success, failure or error, and each of these also cleans up the interactor.
     * The remaining callbacks are ignored. A null context returns before anything starts.
     */
    private static void openBinder(final Context context, String binderId, final Bundle extras) {
        if (context == null) {
            return;
        }

        final BinderInteractor binderInteractor = new BinderInteractorImpl();
        BinderInteractor.OnBinderCallback callback = new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean isUpToDate) {
                MXProgressHUD.dismiss();
                UserBinderVO userBinderVO = new UserBinderVO();
                // The binder is copied into a view object, which is what gets wrapped with Parcels
                // and carried in the Intent.
                userBinderVO.copyFrom(binderInteractor.getUserBinder());
                Intent openIntent = new Intent(SdkIntent.ACTION_OPEN_CHAT);
                openIntent.putExtra("UserBinderVO", Parcels.wrap(userBinderVO));
                if (extras != null) {
                    // Caller extras such as type and feed_sequence are merged into the same Intent
                    // as the wrapped binder.
                    openIntent.putExtras(extras);
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(openIntent);

                if (binderInteractor != null) {
                    binderInteractor.cleanup();
                }
            }

            @Override
            public void onBinderLoadFailed(int errCode, String errMsg) {
                MXProgressHUD.dismiss();
                if (binderInteractor != null) {
                    binderInteractor.cleanup();
                }
            }

            @Override
            public void onBinderLoadError(int errCode, String errMsg) {
                MXProgressHUD.dismiss();
                if (binderInteractor != null) {
                    binderInteractor.cleanup();
                }
            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String message) {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long timestamp) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> addedMembers) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> deletedMembers) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> updatedMembers) {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }
        };
        // init must come before load, since the callback registered here is how the load result
        // comes back.
        binderInteractor.init(callback);
        MXProgressHUD.show(context);
        binderInteractor.load(binderId, null);
    }

    /**
     * Counts how many times the pending meeting join has found the user not yet online. It is
     * reset by onMIA and on a successful join.
     */
    private static int retryCount = 0;

    /**
     * Handles delayed meeting-join retries and is bound to the looper of the thread that first
     * initializes this class. Message what 1 carries the session key in obj. If the user is
     * online, it joins at once; otherwise it re-posts a copy 3 s later. Tracing the count: the
     * first retry raises retryCount to 1 and the tenth to 10, and both re-post. The eleventh takes
     * it to 11 and shows Join_Failed instead, about 33 s after onMIA queued the first message.
     */
    private static Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (SdkFactory.getBinderSdk().getUserState() == MxBinderSdk.UserState.ONLINE) {
                    retryCount = 0;
                    handler.removeMessages(1);
                    joinMeet((String) msg.obj);
                } else {
                    // retry join meet for a while
                    retryCount++;
                    if (retryCount <= 10) {
                        // A copy is posted because the Looper recycles msg after handleMessage
                        // returns.
                        handler.sendMessageDelayed(Message.obtain(msg), 3000);
                    } else {
                        UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Starts a meeting join for the session key. Any earlier pending retry is cancelled and the
     * counter reset first, so a new invite replaces an older one. When the user is offline the
     * join is deferred through the handler; in any other state it joins immediately.
     */
    private static void onMIA(Bundle extras) {
        Log.d(TAG, "onMIA(), " + extras);

        retryCount = 0;
        handler.removeMessages(1);

        String pin = extras.getString(SESSION_KEY);
        if (SdkFactory.getBinderSdk().getUserState() == MxBinderSdk.UserState.OFFLINE) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = pin;
            handler.sendMessageDelayed(msg, 3000);
        } else {
            joinMeet(pin);
        }

    }

    /**
     * Fetches the meeting binder for the session key and starts ringing only if the meeting has
     * not ended. An error shows the Join_Failed toast.
     */
    private static void joinMeet(String pin) {
        Log.w(TAG, "joinMeet session_key=" + pin);
        Interactor.Callback callback = new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                UserBinder meetUserBinder = (UserBinder) result;
                Log.i(TAG, "joinMeet(), onCompleted");
                if (!meetUserBinder.isMeetEnded()) {
                    RingManager.getInstance().startRing(meetUserBinder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "joinMeet(), errorCode={}, message={}", errorCode, message);
                UIDevice.showShortToast(ApplicationDelegate.getContext(), R.string.Join_Failed);
            }
        };
        LiveMeetManager.getInst().retrieveMeetBinder(pin, true, callback);
    }

    private static void onMVA(Bundle extras) {
        Log.d(TAG, "onMVA(), " + extras);
        TextUtils.isEmpty(extras.getString(BOARD_ID));
    }

    private static void onTIA(Bundle extras) {
        Log.d(TAG, "onTIA(), " + extras);
    }


    /**
     * Handles an incoming-call alert. It reads call_id from the first entry of
     * object.user.call_logs in the request JSON, then fetches the user's call logs. It shows the
     * incoming-call screen only if the log with that id is still ringing. Missing fields end in a
     * caught exception or an early return, and the search stops at the first matching log.
     */
    private static void onACA(final Context context, Bundle extras) {
        if (extras == null) {
            Log.w(TAG, "onACA: no extras");
            return;
        }
        String request = extras.getString("request");
        Log.i(TAG, "onACA: request={}", request);
        if (StringUtils.isEmpty((CharSequence) request)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(request);
            JSONObject obj = root.getJSONObject("object");
            if (obj == null) {
                return;
            }
            JSONObject user = obj.getJSONObject("user");
            if (user == null) {
                return;
            }
            JSONArray logs = user.getJSONArray("call_logs");
            if (logs == null || logs.length() <= 0) {
                return;
            }
            JSONObject log = logs.getJSONObject(0);
            if (log == null) {
                return;
            }
            final String callId = log.getString("call_id");
            // No lookup happens when the factory returns no interactor.
            UserCallLogsInteractor interactor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
            if (interactor != null) {
                interactor.retrieveCallLogs(new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object result) {
                        List<UserCallLog> logs = (List<UserCallLog>) result;
                        if (logs == null) {
                            return;
                        }
                        for (UserCallLog log : logs) {
                            if (StringUtils.equals(callId, log.getCallId())) {
                                // Found the call log
                                Call call = new Call(log);
                                if (call.getCallStatus() == CallStatus.RINGING) {
                                    Navigator.navigateToIncomingCall(context, call, null);
                                }
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onACA: errorCode={}, message={}", errorCode, message);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the invited board is known to the user. A null result or an error shows the
     * invitation-expired alert, and a found board leads to nothing further here.
     */
    private static void onBIA(final Context context, Bundle extras) {
        Log.d(TAG, "onBIA(), " + extras);
        String boardId = extras.getString(BOARD_ID);
        BinderUtil.getUserBinderFromBinderId(boardId, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                if ((UserBinder) result == null) {
                    MXAlertDialog.showAlert(context, context.getResources().getString(R.string.The_invitation_has_expired), R.string.OK, null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                MXAlertDialog.showAlert(context, context.getResources().getString(R.string.The_invitation_has_expired), R.string.OK, null);
            }
        });
    }


    /**
     *
     * @return true- MeetRoom Intent. false- others
     */
    public static boolean isMeetRoomNotification(Intent intent) {
        // Follows the same checks as process: a null intent or missing extras give false, and only
        // the PMA key gives true.
        if (intent == null) {
            Log.e(TAG, "isMeetRoomNotification() invalid intent!");
            return false;
        }
        Bundle extras = intent.getExtras();
        Log.d(TAG, "isMeetRoomNotification(), extras = " + extras);
        if (extras == null) {
            Log.e(TAG, "isMeetRoomNotification(), extras = null");
            return false;
        }
        String actionLocKey = extras.getString(ACTION_LOC_KEY);
        return TextUtils.equals(actionLocKey, "PMA");

    }
}
