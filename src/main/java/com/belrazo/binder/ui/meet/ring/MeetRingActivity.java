/*
 * Shows the full-screen incoming ring for the meet or call passed in as a UserBinderVO extra. It
 * rings and vibrates while in the foreground and posts a notification when paused. onCreate
 * unwraps the binder, records it with RingManager, registers a screen-off receiver and picks one
 * of two looks: a one-to-one call when the binder is a UC meet with at most two members, otherwise
 * a meet. Accept runs startOrJoinCall, which first requests missing audio or camera permissions,
 * then either hands the meet to a registered MeetRingController accept listener, joins an audio
 * call, or asks the presenter to check joining. showNotificationOnPause is shared between onPause
 * and the exit paths, and onDestroy clears the notifications, player and presenter.
 */
package com.belrazo.binder.ui.meet.ring;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.meetroom.AnonymousWaitingRoomFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetRingControllerImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.parceler.Parcels;

/**
 * Implements MeetRingView so MeetRingPresenterImpl can drive the screen, and acts as the click
 * listener for the accept and decline buttons.
 */
public class MeetRingActivity extends MXActivity implements View.OnClickListener, MeetRingView {
    static final String TAG = MeetRingActivity.class.getSimpleName();

    /**
     * Binder being rung, unwrapped from the intent in onCreate. The accept flow reads it, and
     * onDestroy uses its session key to cancel a notification.
     */
    UserBinder userBinder;
    private MeetRingPresenter presenter;

    private MXAvatarImageView avatarView;

    private Vibrator vibrator;
    private MediaPlayer ringtonePlayer;

    private TextView statusView;
    private ImageView meetAvatarView;
    private TextView callerNameView;

    private TextView declineLabelView;
    private FancyButton declineButton;
    private FancyButton acceptButton;

    /**
     * When true, onPause posts a notification that reopens the ring. dismiss, stopRing and finish
     * set it false before finishing, so the onPause that follows an intentional exit posts
     * nothing.
     */
    private boolean showNotificationOnPause = true;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK only for an Application context, which has no task of its own to
     * start into. The UserBinderVO extra that onCreate unwraps is not added here, so the caller
     * has to put it.
     */
    public static Intent getStartIntent(Context context) {
        Class<?> cls = Navigator.getActivity(5);
        Intent intent = new Intent(context, cls);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the ring appear over the lock screen and wake the display, so an incoming call is
        // seen on a locked, sleeping device.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_ringing);
        Intent intent = getIntent();
        UserBinderVO userBinderVO = Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
        userBinder = userBinderVO.toUserBinder();
        // Marks this binder as the call currently ringing; onDestroy resets it to null.
        RingManager.getInstance().setLastRingCall(userBinder);
        showNotificationOnPause = true;
        // listening for screen off events
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Turning the screen off calls stopRing, which ends the ring without posting a
        // notification. The receiver is unregistered in onDestroy.
        registerReceiver(screenOffReceiver, screenStateFilter);
        // MediaPlayer.create returns null when the resource can't be prepared, so every later use
        // checks ringtonePlayer for null. Looping keeps it ringing until onPause pauses it or
        // onDestroy releases it.
        ringtonePlayer = MediaPlayer.create(this, R.raw.meetcalling);
        if (ringtonePlayer != null) {
            ringtonePlayer.setLooping(true);
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        findViewById(R.id.ripple);
        meetAvatarView = (ImageView) findViewById(R.id.iv_meet_avatar);
        callerNameView = (TextView) findViewById(R.id.tv_caller_name);
        statusView = (TextView) findViewById(R.id.tv_status);
        declineButton = (FancyButton) findViewById(R.id.btn_decline);
        declineButton.setOnClickListener(this);
        // Both buttons start disabled; updateButtons enables them below, so if userBinder is null
        // they stay disabled.
        declineButton.setEnabled(false);
        Drawable icon = ApplicationDelegate.getDrawable(R.drawable.tel_calling_dismiss);
        // LightingColorFilter(BLACK, WHITE) multiplies every channel by 0 and adds 255, so the
        // icon is drawn solid white.
        icon.setColorFilter(new LightingColorFilter(Color.BLACK, Color.WHITE));
        declineButton.setIconResource(icon);
        acceptButton = (FancyButton) findViewById(R.id.btn_accept);
        acceptButton.setOnClickListener(this);
        acceptButton.setEnabled(false);

        avatarView = (MXAvatarImageView) findViewById(R.id.iv_avatar);
        declineLabelView = (TextView) findViewById(R.id.tv_decline);
        // The presenter gets the binder before the view is attached; it is cleaned up in
        // onDestroy.
        presenter = new MeetRingPresenterImpl();
        presenter.initialize(userBinder);
        presenter.onViewCreate(this);
        if (userBinder != null) {
            // A UC meet with at most two members is treated as a one-to-one call: end-call
            // styling, a fixed accept color and no status line. Anything else, such as a UC meet
            // with three members or any regular meet, gets the branding color, the meet avatar,
            // and the binder name or Unknown.
            if (userBinder.isUCMeet() && userBinder.getMemberCount() <= 2) {// ucmeet call
                updateButtons(true);
                acceptButton.setBackgroundColor(ApplicationDelegate.getColor(R.color.meet_ring_accept_bg));
                statusView.setVisibility(View.GONE);
            } else {
                updateButtons(false);
                acceptButton.setBackgroundColor(OrgBranding.getInstance().getMeetColor());
                statusView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);
                meetAvatarView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(userBinder.getName())) {
                    callerNameView.setText(R.string.Unknown);
                } else {
                    callerNameView.setText(userBinder.getName());
                }
            }

            // In the one-to-one case the caller shown is the binder owner: its picture and
            // initials fill the avatar, a default image stands in when there is no owner, and the
            // name line is hidden when no owner name exists.
            if (userBinder.isUCMeet() && userBinder.getMemberCount() <= 2) {
                avatarView.setBorderWidth(2);
                BinderMember member = userBinder.getOwner();
                if (member == null) {
                    avatarView.setAvatarPictureResource(R.drawable.user_default_avatar);
                } else {
                    String uri = member.getPicture4x();
                    avatarView.setAvatarPicture2x(uri, UserNameUtil.getInitials(member.getFirstName(),
                            member.getLastName()));
                }
                if (member == null || TextUtils.isEmpty(member.getName())) {
                    callerNameView.setVisibility(View.GONE);
                } else {
                    callerNameView.setText(member.getName());
                    callerNameView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Clearing the flag before finishing keeps the onPause that follows from posting the ring
        // notification.
        showNotificationOnPause = false;
        super.finish();
    }

    @Override
    public void stopRing() {
        // super.finish() bypasses this class's finish(). The task-root check does not run, and
        // notification 4112 is only cleared later in onDestroy.
        showNotificationOnPause = false;
        super.finish();
    }

    @Override
    public void onMeetEnded() {
        // The meet ended while ringing, so the screen closes the same way as on screen off.
        stopRing();
    }

    @Override
    public void navigateToMeet() {
        // Called from the presenter; no finish call is made here.
        Navigator.navigateToMeet(this, null);
    }

    @Override
    public void enterWaitingRoom(BinderObject eventObject, String sessionName) {
        // Packs the event as a parceled BinderObjectVO together with the session code and the
        // auto-start audio and video config flags. It opens AnonymousWaitingRoomFragment in the
        // activity Navigator returns for 8, then closes the ring through dismiss.
        Bundle bundle = new Bundle();
        BinderObjectVO eventObjectVO = new BinderObjectVO();
        eventObjectVO.copyFrom(eventObject);
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(eventObjectVO));
        bundle.putString("sessioncode", sessionName);
        boolean autoJoinVOIP = MXUIFeatureConfig.hasAutoJoinVOIP();
        boolean autoStartVideo = MXUIFeatureConfig.hasAutoStartVideo();
        bundle.putBoolean("isVideoOn", autoStartVideo);
        bundle.putBoolean("isAudioOn", autoJoinVOIP);
        UIDevice.showAdaptiveUI(this, Navigator.getActivity(8),
                AnonymousWaitingRoomFragment.class.getName(), bundle);
        dismiss();
    }

    @Override
    public void showNotAvailable(BinderObject eventObject) {
        // Opens the same waiting-room fragment with type 2 instead of a session code and media
        // flags, then closes the ring.
        Bundle bundle = new Bundle();
        BinderObjectVO eventObjectVO = new BinderObjectVO();
        eventObjectVO.copyFrom(eventObject);
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(eventObjectVO));
        bundle.putInt("type", 2);
        UIDevice.showAdaptiveUI(this, Navigator.getActivity(8),
                AnonymousWaitingRoomFragment.class.getName(), bundle);
        dismiss();
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMessage) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept on only while this activity is in the foreground; onPause clears the
        // flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (AndroidUtils.isVibrateOn(this) && vibrator.hasVibrator()) {
            // With pattern {0, 1000, 1000} the vibration starts at once, runs 1 s and pauses 1 s.
            // Repeat index 0 loops it until onPause cancels it.
            long[] pattern = { 0, 1000, 1000 };
            vibrator.vibrate(pattern, 0);
        }
        // Since onPause only pauses the player, start here resumes the ringtone from where it
        // stopped.
        if (AndroidUtils.isRingerOn(this)) {
            if (ringtonePlayer != null && !ringtonePlayer.isPlaying()) {
                ringtonePlayer.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Leaving the screen without an intentional exit leaves the call pending. The notification
        // built here opens the same activity class that getStartIntent uses.
        if (showNotificationOnPause) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ApplicationDelegate.getInstance().getNotificationChannelID())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.mx_notification_small_icon)
                    .setColor(OrgBranding.getInstance().getBrandingColor())
                    .setContentTitle(getString(R.string.mx_notification_title))
                    .setContentText(getString(R.string.MIM, callerNameView.getText().toString()));
            builder.setAutoCancel(true);
            builder.setTicker(getString(R.string.MIM, callerNameView.getText().toString()));
            builder.setLights(Color.GREEN, 1000, 1000);
            Intent intent = new Intent(this, Navigator.getActivity(5));
            intent.putExtra("auto_launch", false);
            // 4112 is both the PendingIntent request code and the notification id. A repeated
            // pause replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes the
            // intent extras instead of stacking a second one.
            PendingIntent contentIntent = PendingIntent.getActivity(this,
                    4112, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = builder.build();
            // Set on the built Notification, so it plays the same meetcalling resource as the
            // in-app ringtone.
            notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.meetcalling);
            notificationManager.notify(4112, notification);
        }
        // The ringtone is paused rather than stopped so onResume can continue it. Vibration is
        // cancelled here and restarted in onResume.
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.pause();
        }
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check covers the case where onDestroy has already released and cleared the
        // presenter.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes onCreate: clears the last ring call and unregisters the screen-off receiver. It
        // then removes both the 4112 ring notification and any notification posted under the
        // binder's session key.
        RingManager.getInstance().setLastRingCall(null);
        unregisterReceiver(screenOffReceiver);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(4112);
        if (userBinder != null) {
            try {
                // Only numeric session keys can be notification ids: "123" cancels id 123. A
                // non-numeric or null key throws NumberFormatException, which is printed and
                // skipped.
                int sessionKey = Integer.valueOf(userBinder.getSessionKey());
                notificationManager.cancel(sessionKey);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        ImageRecycler.recycle(avatarView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 104 and 110 match the audio and camera requests made in startOrJoinCall. Only the first
        // result is checked, and when it is granted the accept flow reruns with a null view, which
        // an accept listener then receives.
        switch (requestCode) {
            case 104: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startOrJoinCall(null);
                }
                return;
            }
            case 110: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startOrJoinCall(null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_accept) {
            startOrJoinCall(v);
        } else if (id == R.id.btn_decline) {
            // Decline is passed to the presenter; this activity does not finish itself here.
            if (presenter != null) {
                presenter.dismiss();
            }
        }
    }

    private void startOrJoinCall(final View v) {
        if (userBinder == null) {
            return;
        }
        // Collects every permission the join needs so one request covers them. For example,
        // auto-join VOIP plus auto-start video gives [RECORD_AUDIO, CAMERA].
        List<String> audioPermissionList = new ArrayList<>();
        if (MXUIFeatureConfig.hasAutoJoinVOIP() || userBinder.isUCMeet()) {
            audioPermissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (MXUIFeatureConfig.hasAutoStartVideo()) {
            audioPermissionList.add(Manifest.permission.CAMERA);
        }


        // AndroidUtils.checkSelfPermission returns true when the permission still has to be requested
        boolean isRequestPermission = false;
        // Audio is checked first: if it is missing, the whole list is requested under 104,
        // otherwise a missing camera is requested under 110. Before Android M no request is made,
        // yet the method still stops here.
        if ((MXUIFeatureConfig.hasAutoJoinVOIP() || userBinder.isUCMeet()) &&
                AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request RECORD_AUDIO permission.");
            if (AndroidUtils.isAndroidM()) {
                String[] permission = audioPermissionList.toArray(new String[0]);
                super.requestPermissions(permission, 104);
            }
            isRequestPermission = true;
        } else if (MXUIFeatureConfig.hasAutoStartVideo() &&
                AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(), Manifest.permission.CAMERA)) {
            Log.i(TAG, "Request RECORD_AUDIO permission.");
            if (AndroidUtils.isAndroidM()) {
                String[] permission = audioPermissionList.toArray(new String[0]);
                super.requestPermissions(permission, 110);
            }
            isRequestPermission = true;
        }
        if (isRequestPermission) {
            return;
        }
        // A controller registered under "MeetRingController" takes over the whole accept. Its
        // accept listener receives the view and a MeetImpl for the binder, and the ring ends. If
        // the controller exists without an accept listener, accepting goes no further.
        MeetRingControllerImpl meetRingController = (MeetRingControllerImpl)
                ActionListenerManager.getInstance().getObject(null, "MeetRingController");
        if (meetRingController != null) {
            if (meetRingController.getAcceptActionListener() != null) {
                Meet meet = new MeetImpl(userBinder);
                meetRingController.getAcceptActionListener().onAction(v, meet);
                super.finish();
            }
            return;
        }
        // invoke in ring activity
        if (userBinder.isUCMeet()) {
            // For a UC meet, an ongoing system phone call holds the microphone. An alert is shown
            // instead, and the ring finishes when that alert is cancelled.
            if (AndroidUtils.isPhoneInUse(this)) {
                Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.Unable_to_access_microphone),
                        new MXAlertDialog.OnAlertDialogListener() {
                            @Override
                            public void onCancelled() {
                                finish();
                            }
                        });
                return;
            }
            // A null result from checkMeetPreconditions lets the join proceed. The ring finishes
            // right after starting the join, without waiting for the callback, which then opens
            // the audio call screen with the owner as the peer user.
            if (LiveMeetManager.getInst().checkMeetPreconditions(null) == null) {
                if (userBinder != null) {
                    final Meet meet = new MeetImpl(userBinder);
                    LiveMeetManager.getInst().joinAudioCall(meet, new ApiCallback<CallSession>() {
                        @Override
                        public void onCompleted(CallSession result) {
                            Log.i(TAG, "joinAudioCall: completed");
                            MXAudioCallManager.getInstance().setCallSession(result);
                            Bundle data = new Bundle();
                            data.putParcelable("call_peer_user", new UserImpl(userBinder.getOwner()));
                            Navigator.navigateToAudioCall(MeetRingActivity.this, meet, data);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // A join failure is only logged; by then the ring has already
                            // finished.
                            Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                        }
                    });
                }
            }
            super.finish();
        } else {
            // Regular meets store the auto-join audio and video flags in LiveMeetManager, then ask
            // the presenter to check joining by session key.
            boolean autoJoinVOIP = MXUIFeatureConfig.hasAutoJoinVOIP();
            boolean autoStartVideo = MXUIFeatureConfig.hasAutoStartVideo();
            LiveMeetManager.getInst().setMeetFlags(autoJoinVOIP, autoStartVideo);
            if (presenter != null) {
                presenter.checkJoin(userBinder.getSessionKey());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed, so these keys do not leave the ring.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK: {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // BroadcastReceiver for handling ACTION_SCREEN_OFF.
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                stopRing();
            }
        }
    };

    @Override
    public void finish() {
        // Used by paths that call plain finish(), such as the phone-in-use alert and the
        // listener-less call. It clears the flag and the 4112 notification at once. When this
        // activity is the task root, it hands off to Navigator.finishAndClearTask instead of
        // finishing alone.
        showNotificationOnPause = false;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(4112);
        if (isTaskRoot()) {
            Navigator.finishAndClearTask(this);
        } else {
            super.finish();
        }
    }

    /**
     * Picks the decline color, icon and label (Decline vs Dismiss) for the one-to-one case versus
     * the meet case, then enables both buttons. In the meet case it replaces the white dismiss
     * icon set in onCreate with an identical one.
     */
    private void updateButtons(boolean isUCMeet) {
        if (declineButton != null) {
            if (isUCMeet) {
                declineButton.setBackgroundColor(ApplicationDelegate.getColor(R.color.meet_ring_decline_bg));
            } else {
                declineButton.setBackgroundColor(ApplicationDelegate.getColor(R.color.mxCommon1_50));
            }

            if (isUCMeet) {
                declineButton.setIconResource(R.drawable.tel_end_call);
            } else {
                Drawable dismissIcon = ApplicationDelegate.getDrawable(R.drawable.tel_calling_dismiss);
                dismissIcon.setColorFilter(new LightingColorFilter(Color.BLACK, Color.WHITE));
                declineButton.setIconResource(dismissIcon);
            }
            declineButton.setEnabled(true);
        }
        if (declineLabelView != null) {
            declineLabelView.setText(isUCMeet ? R.string.Decline : R.string.Dismiss);
        }
        if (acceptButton != null) {
            acceptButton.setEnabled(true);
        }
    }
}
