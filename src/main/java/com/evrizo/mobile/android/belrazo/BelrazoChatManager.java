/*
 * Keeps one shared link to the chat SDK and uses it to open chat screens, accept chats, register a
 * push token and start an online meeting. Startup begins in startChatService. An unlinked client
 * waits for the collaboration callback, whose onSuccess links with stored credentials, creates the
 * chat and meet repositories, attaches this object as repository listener and registers push
 * before telling state listeners it is ready. Chat operations such as opening, listing, counting
 * and inviting fetch the repository through getChatRepo and skip their work while it is null.
 * Starting a meeting chains scheduleConference, createMeetSession and joinWebMeet on an io thread,
 * and the shared conference field carries the chosen conference from the middle step to the last
 * one and on to joinMeetById.
 */
package com.evrizo.mobile.android.belrazo;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceFactory;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.CollaborationHelper;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.belrazo.push.PushManager;
import com.evrizo.mobile.android.belrazo.push.config.Client;
import com.evrizo.mobile.android.belrazo.push.config.ProjectInfo;
import com.evrizo.mobile.android.ui.DialInDialog;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BelrazoChatManager implements BaseRepo.OnRepoChangedListener<Chat>, CollaborationHelper.CollaborationCallback {

    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static BelrazoChatManager instance;
    private static final String TAG = "b";
    /**
     * Used with matches(), so the whole identity must fit one of two forms. The first is digits
     * with an optional leading + part, an optional bracketed area code and dash, space or dot
     * separators, at least four characters long and starting and ending with a digit. The second
     * is a bare run of two or three digits. For example "555 0100" matches the first form, "123"
     * the second, and "7" neither.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("((\\+[0-9]+[\\- \\.]*)?(1?[ ]*\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9]))|([0-9]{2,3})");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    /**
     * Cached repositories. onLinked fills them from the link delegate, or getChatRepo and
     * getMeetRepo create them lazily once the client is linked; they stay null until then.
     */
    private ChatRepo chatRepo = null;
    private MeetRepo meetRepo = null;
    private MeetSessionConfig meetSessionConfig = null;
    /**
     * Recreated by each startMeetNow for its activity; showProgress always acts on the dialog
     * created last.
     */
    private ProgressDialog progressDialog;
    private boolean isLinking = false;
    /**
     * Set semantics: adding the same listener twice registers it once, and the notification order
     * is not defined.
     */
    private HashSet<ChatStateListener> stateListeners = new HashSet<>();
    /**
     * Controller of the chat opened most recently; each open replaces it, and cleanupChat cleans
     * up only this one.
     */
    private ChatController chatController;
    /**
     * Domains applied in startChatService; onSuccess compares against them so it only calls
     * setupDomain when the values differ.
     */
    private String collaborationUrl = null;
    private String collaborationWssUrl = null;
    /**
     * Same set semantics as stateListeners; it receives the add, change and remove events
     * forwarded from the chat repository.
     */
    private HashSet<ItemsListener<Chat>> chatListeners = new HashSet<>();
    /**
     * A no-argument Handler binds to the looper of the thread that first builds the singleton, and
     * the delayed chat refresh runs there.
     */
    private Handler handler = new Handler();
    /**
     * Accepts every pending individual chat; scheduleRefresh posts it when startChatService finds
     * the client already linked.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            acceptChats(getIndividualChats());
        }
    };

    public void addItemsListener(ItemsListener<Chat> listener) {
        chatListeners.add(listener);
    }

    public void removeItemsListener(ItemsListener<Chat> listener) {
        chatListeners.remove(listener);
    }

    @Override
    public void onCreated(List<Chat> list) {
        // New chats are accepted first (acceptChat2 skips those already accepted), and only then
        // do the item listeners hear of them.
        getInstance(EvrizoApplication.getInstance()).acceptChats(list);
        for (ItemsListener<Chat> listener : chatListeners) {
            listener.onItemsAdded(list);
        }
    }

    @Override
    public void onUpdated(List<Chat> list) {
        // Updates are forwarded unchanged to every registered item listener.
        for (ItemsListener<Chat> listener : chatListeners) {
            listener.onItemsChanged(list);
        }
    }

    @Override
    public void onDeleted(List<Chat> list) {
        // Deletions are forwarded unchanged; nothing is cleaned up locally here.
        for (ItemsListener<Chat> listener : chatListeners) {
            listener.onItemsRemoved(list);
        }
    }

    /**
     * remove our listener
     */
    public void detachRepoListener() {
        // Goes through getChatRepo, so an unlinked client with no cached repository leaves nothing
        // to detach.
        ChatRepo chatRepo = getChatRepo();
        if (chatRepo != null) {
            chatRepo.setOnChangedListener(null);
        }
    }

    private BelrazoChatManager(Application application) {
        // The SDK is initialized once, when the singleton is built, before any domain or link
        // call.
        ChatClient.initialize(application);
    }

    /**
     * The application argument is used only on the first call; later calls return the same
     * instance whatever they pass.
     */
    public static BelrazoChatManager getInstance(Application application) {
        if (instance == null) {
            instance = new BelrazoChatManager(application);
        }
        return instance;
    }

    /**
     * Entry point for chat. It applies the stored collaboration domains, then either waits for the
     * collaboration callback to link the client, or, when the client is already linked, registers
     * push, attaches the repository listener and schedules a chat refresh.
     */
    public void startChatService(Context context) {
        collaborationUrl = Preferences.getInstance().getString(Preferences.SettingKey.CollaborationUrl, "");
        collaborationWssUrl = Preferences.getInstance().getString(Preferences.SettingKey.CollaborationWSSUrl, "");

        // Domains are applied only when both are set; if either is empty the SDK keeps whatever
        // domain it already has.
        if (!TextUtils.isEmpty(collaborationUrl) && !TextUtils.isEmpty(collaborationWssUrl)) {
            ChatClient.setupDomain(null, collaborationUrl, collaborationWssUrl, null);
        }

        boolean linked = ChatClient.isLinked();
        if (!linked) {
            // Linking continues later in onSuccess (or onError) of this callback.
            CollaborationHelper.registerListener(this, context);
        } else {
            registerPush();
            ChatRepo chatRepo = getChatRepo();
            if (chatRepo != null) {
                chatRepo.setOnChangedListener(this);
            }
            scheduleRefresh();
        }
    }

    /**
     * Removing any pending run first means repeated calls leave one refresh, due 5000 ms after the
     * latest call.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 5000);
    }

    /**
     * Set the chat config
     */
    private void configureChat(ChatController chatController) {
        // Each opened chat gets a fresh config with emoji and favorites enabled and the map type
        // set.
        ChatConfig chatConfig = new ChatConfig();
        chatConfig.setEmojiEnabled(true);
        chatConfig.setFavoriteEnabled(true);
        chatConfig.setMapType(ChatConfig.MapType.GOOGLE_MAP);
        chatController.setChatConfig(chatConfig);
    }

    /**
     * Starts an individual chat with the user in the stored organization and opens its fragment
     * when the server answers. Failures are only logged, and nothing happens while the repository
     * is null.
     */
    public void openIndividualChat(String userid, MainFragmentActivity activity) {
        ChatRepo chatRepo = getChatRepo();
        if (chatRepo != null) {

            String orgId = Preferences.getInstance().getString(Preferences.SettingKey.CollaborationOrgId, "");
            chatRepo.startIndividualChat(userid, orgId, new ApiCallback<Chat>() {
                @Override
                public void onCompleted(Chat result) {
                    onChatStarted(result);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Logger2.error(TAG, "chat fail: " + errorMessage);
                }

                private void onChatStarted(Chat chat) {
                    Logger2.error(TAG, "Chat!");
                    openChatFragment(chat, activity);
                }
            });
        }
    }

    /**
     * Filters the repository's current list down to non-individual chats; returns an empty list
     * when the client is unlinked.
     */
    public List<Chat> getGroupChats() {
        List<Chat> chats = new ArrayList<>();
        ChatRepo chatRepo = getChatRepo();
        if (chatRepo != null) {
            for (Chat c : chatRepo.getList()) {
                if (!c.isIndividualChat()) {
                    chats.add(c);
                }
            }
        }
        return chats;
    }

    /**
     * Same filter as getGroupChats, keeping only individual chats; this list feeds the refresh and
     * the acceptance after linking.
     */
    public List<Chat> getIndividualChats() {
        List<Chat> chats = new ArrayList<>();
        ChatRepo chatRepo = getChatRepo();
        if (chatRepo != null) {
            for (Chat c : chatRepo.getList()) {
                if (c.isIndividualChat()) {
                    chats.add(c);
                }
            }
        }
        return chats;
    }

    public boolean isLinked() {
        return ChatClient.isLinked();
    }

    /**
     * Creates the chat fragment for the chat and shows it in the activity.
     */
    private void openChatFragment(Chat chat, MainFragmentActivity activity) {
        // Replaces the shared controller, so a later cleanupChat targets this chat.
        chatController = ChatClient.getClientDelegate().createChatController(chat);
        configureChat(chatController);
        Fragment fragmentChat = chatController.createChatFragment();

        // Arguments the SDK already placed on the fragment are kept, and the chat object, id and
        // topic are added under fixed keys.
        Bundle args = fragmentChat.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable("chatObj", chat);
        args.putString("chatId", chat.getId());
        args.putString("chatTitle", chat.getTopic());
        fragmentChat.setArguments(args);

        activity.showChatFragment(fragmentChat);
    }

    /**
     * @param chatId chat id
     * @param activity   activity that shows the chat
     */
    public void openChatById(String chatId, MainFragmentActivity activity) {
        openChatById(chatId, activity, null);
    }

    /** As above, with extras for the chat screen (e.g. the pick of a share, extra_open_in_binder). */
    public void openChatById(String chatId, MainFragmentActivity activity, Bundle extras) {

        ChatRepo chatRepo = getChatRepo();
        if (chatRepo != null) {
            // Only chats already present in the local repository can be opened; an unknown id does
            // nothing.
            Chat chat = chatRepo.getChatById(chatId);
            if (chat != null) {

                // A pending chat is accepted before it opens, but acceptance runs asynchronously
                // and the fragment opens without waiting for it.
                acceptChat2(chat);
                chatController = ChatClient.getClientDelegate().createChatController(chat);
                configureChat(chatController);

                Fragment fragmentChat = chatController.createChatFragment();
                Bundle args = fragmentChat.getArguments();
                if (args == null) {
                    args = new Bundle();
                }
                args.putParcelable("chatObj", chat);
                args.putString("chatId", chat.getId());
                args.putString("chatTitle", chat.getTopic());
                // Extras are added last, so any key they share with chatObj, chatId or chatTitle
                // overrides the value set above.
                if (extras != null) {
                    args.putAll(extras);
                }
                fragmentChat.setArguments(args);

                activity.showChatFragment(fragmentChat);
                activity.animateHandleButtons(false);
            }
        }
    }

    public void acceptChat2(Chat c)
    {
        // Chats already marked accepted are skipped; the result and any error of the acceptance
        // request are ignored.
        if (!c.isAccepted()) {
            BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).getChatRepo().acceptChat(c, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    onAccepted(result);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
                private void onAccepted(Void v)
                {
                }
            });
        }
    }

    /**
     * Looks up the meet with the given id and opens it in a meet activity.
     */
    public void joinMeetById(final String meetId, final Conference conference, final MainFragmentActivity activity, MeetLaunchListener listener) {
        // Listener calls depend on this flag. When no meet repository exists, no request is sent
        // and the listener hears nothing.
        final boolean useListener = listener != null;
        MeetRepo meetRepo = getMeetRepo();
        if (meetRepo != null) {
            // All meets are fetched and then searched locally for the requested id.
            meetRepo.fetchMeets(new ApiCallback<List<Meet>>() {

                @Override
                public void onCompleted(List<Meet> result) {
                    onMeetsFetched(result);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (useListener) {
                        listener.onJoinFailed();
                    }
                }

                private void onMeetsFetched(List<Meet> list) {
                    boolean activated = false;
                    if (list != null) {
                        for (Meet meet : list) {
                            // The first meet with an equal id starts the meet activity with the
                            // conference; TextUtils.equals also treats two null ids as equal.
                            if (TextUtils.equals(meet.getID(), meetId)) {
                                activated = true;
                                MeetActivity.start(activity, meet, conference);
                                break;
                            }
                        }
                    } else {
                        Logger2.error(TAG, "meets list is null");
                    }

                    // onJoined follows only a started match; a null list or no match reports
                    // onJoinFailed.
                    if (useListener) {
                        if (activated) {
                            listener.onJoined();
                        } else {
                            listener.onJoinFailed();
                        }
                    }
                }
            });
        }
    }

    /**
     * Conference picked by createMeetSession. joinWebMeet reads it when it must wait for the meet
     * id, and startMeetNow passes it to the meet and dial-in screens.
     */
    private Conference conference;

    /**
     * Shows a progress dialog, runs the meeting chain on an io thread and handles its results on
     * the main thread. The emitted meet id is joined through joinMeetById, and dial-in options are
     * shown if no meet with that id is found. listener.onComplete fires when the stream ends and
     * does not wait for the asynchronous join.
     */
    public void startMeetNow(String binderId, String name, List<Participant> participants, final MainFragmentActivity activity, final MeetCompletionListener listener)
    {
        progressDialog = new ProgressDialog(activity);

        showProgress(true, 0, activity.getString(R.string.starting_meet));

        // The binderId argument is handed to joinWebMeet as its chatId.
        joinWebMeet(binderId, name, participants).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable disposable)
                    {
                        Logger2.error("Conbined", "Sub");
                    }

                    @Override
                    public void onNext(String meetId)
                    {
                        Logger2.error("Conbined", "Next: " + meetId);
                        joinMeetById(meetId, conference, activity, new MeetLaunchListener()
                        {
                            @Override
                            public void onJoined()
                            {
                            }
                            @Override
                            public void onJoinFailed()
                            {
                                DialInDialog.getInstance().showDialInOptions(activity, conference);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // Any error in the chain, including a 30-second timeout in one of its
                        // steps, hides the dialog and reports onError2.
                        Logger2.error("Conbined", "Err " + e.toString());
                        showProgress(false, 0, "");
                        listener.onError2();
                    }

                    @Override
                    public void onComplete()
                    {
                        showProgress(false, 0, "");
                        Logger2.error("Conbined", "Complete");
                        listener.onComplete();
                    }
                });
    }

    /**
     * Converts chat members to conference participants, using the owner's organization as the
     * reference. Members of that organization keep their unique id as the participant id. For the
     * others the unique id is classified as a phone number (with formatting stripped) or an email,
     * and a member matching neither is added with names only. A null list, or a list without an
     * owner, yields an empty list.
     */
    public List<Participant> toParticipants(List<ChatMember> chatMembers)
    {
        List<Participant> participantList = new ArrayList<>();

        if (chatMembers != null) {
            ChatMember org = findOwner(chatMembers);
            if (org != null) {
                String orgId = org.getOrgId();
                for (ChatMember member : chatMembers) {
                    Participant participant = new Participant();
                    participant.setFirstName(member.getFirstName());
                    participant.setLastName(member.getLastName());
                    if (TextUtils.equals(member.getOrgId(), orgId)) {
                        participant.setId(member.getUniqueId());
                    } else {
                        String identity = member.getUniqueId();
                        Matcher phoneMatcher = PHONE_PATTERN.matcher(identity);
                        Matcher emailMatcher = EMAIL_PATTERN.matcher(identity);

                        if (phoneMatcher.matches()) {
                            participant.mobilePhone = CommonUtils.stripPhoneFormatting(identity);
                        } else if (emailMatcher.matches()) {
                            participant.email = identity;
                        }
                    }
                    participantList.add(participant);
                }
            }
        }
        return participantList;
    }


    /**
     * The first member with owner access wins; returns null when there is none.
     */
    private ChatMember findOwner(List<ChatMember> chatMembers) {
        for (ChatMember member : chatMembers) {
            if (member.getAccessType() == Chat.MemberAccessType.OWNER) {
                return member;
            }
        }
        return null;
    }

    /**
     * Invites the identities into a chat already in the local repository, under the stored
     * organization id. Both outcomes are only logged, and an unknown chat id does nothing.
     */
    public void inviteMembers2(final String chatId, final List<String> identities)
    {
        ChatRepo chatRepo = getChatRepo();
        if (chatRepo != null) {
            Chat chat = chatRepo.getChatById(chatId);
            if (chat != null) {

                String orgId = Preferences.getInstance().getString(
                        Preferences.SettingKey.CollaborationOrgId, "");
                chat.getChatDetail().inviteMembers(orgId, identities, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        onInvited(result);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Logger2.error(TAG, "invite fail");
                    }

                    private void onInvited(Void v)
                    {
                        Logger2.error(TAG, "invite ok");
                    }
                });// end invite
            }
        }
    }


    /**
     * Creates a group chat, tags it, invites the identities, and opens the chat in the activity
     * only after the invitation succeeds. A failure in either step ends the flow without any
     * message.
     */
    public void createGroupChat(final String title, final List<String> identities, final MainFragmentActivity activity)
    {
        ChatRepo chatRepo = getChatRepo();
        if (chatRepo != null) {
            chatRepo.createGroupChat(title, new ApiCallback<Chat>() {
                @Override
                public void onCompleted(Chat chat)
                {
                    onGroupCreated(chat);
                }

                @Override
                public void onError(int errorCode, String errorMessage)
                {
                }
                private void onGroupCreated(@NonNull final Chat chat)
                {
                    // The tag is written into the chat's tag map before the invitation request is
                    // sent.
                    chat.getTags().put("MITEL_BINDER_TYPE", "MITEL_STREAM");
                    String orgId = Preferences.getInstance().getString(
                            Preferences.SettingKey.CollaborationOrgId, "");
                    chat.getChatDetail().inviteMembers(orgId, identities,
                            new ApiCallback<Void>() {

                                @Override
                                public void onCompleted(Void result) {
                                    openGroupChat(result);
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                }

                                private void openGroupChat(Void v) {
                                    // As in openChatFragment, the shared controller is replaced
                                    // and the fragment receives the chat object, id and topic.
                                    chatController = ChatClient.getClientDelegate().
                                            createChatController(chat);
                                    configureChat(chatController);
                                    Fragment fragmentChat = chatController.createChatFragment();

                                    Bundle args = fragmentChat.getArguments();
                                    if (args == null) {
                                        args = new Bundle();
                                    }
                                    args.putParcelable("chatObj", chat);
                                    args.putString("chatId", chat.getId());
                                    args.putString("chatTitle", chat.getTopic());
                                    fragmentChat.setArguments(args);

                                    activity.showChatFragment(fragmentChat);
                                }
                            });
                }
            });
        }
    }

    /**
     * Deletes or leaves the chat through a repository freshly created from the current delegate
     * rather than the cached one; errors are logged with their message and code.
     */
    public void leaveChat(Chat chat)
    {
        ChatClientDelegate delegate = ChatClient.getClientDelegate();
        ChatRepo chatRepo = delegate.createChatRepo();
        chatRepo.deleteOrLeaveChat(chat, new ApiCallback<Void>()
        {
            @Override
            public void onCompleted(Void result) {
                onLeft(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Logger2.error("Error", "removing " + errorMessage + " " + errorCode);
            }

            private void onLeft(Void v)
            {

            }
        });
    }

    /**
     * Counts chats that have at least one unread feed, not the feeds themselves: chats with 0, 2
     * and 5 unread give 2. Returns 0 when the client is unlinked.
     */
    public int getUnreadChatCount()
    {
        int cnt=0;
        ChatRepo tempChat;
        tempChat = getChatRepo();
        if ( tempChat != null) {
            for (Chat thisChat : tempChat.getList()) {
                if (thisChat.getUnreadFeedCount() > 0)
                    cnt++;
            }
        }
        return cnt;
    }

    public void cleanupChat()
    {
        // Only the controller of the last opened chat is cleaned up; nothing happens if no chat
        // has been opened.
        if (chatController != null) {
            chatController.cleanup();
        }
    }

    /**
     * Success of the collaboration callback. It links the SDK client with the stored identity,
     * client id, secret and organization, then continues in onLinked.
     */
    @Override
    public void onSuccess()
    {
        // This guard stops overlapping link attempts. It is cleared when linking fails, and after
        // the push token step in registerPush or setupFirebase, which also reports the ready state.
        if (!isLinking) {
            isLinking = true;
            String uniqueId = Preferences.getInstance().getUserIdentity();
            String clientId = Preferences.getInstance().getString(Preferences.SettingKey.CollaborationClientId, "");
            String clientSecret = Preferences.getInstance().getString(Preferences.SettingKey.CollaborationSecret, "");
            String orgId = Preferences.getInstance().getString(Preferences.SettingKey.CollaborationOrgId, "");
            // Unlike startChatService, missing domains fall back to a default host here, so the
            // link step always has a domain.
            String httpsDomain = Preferences.getInstance().getString(Preferences.SettingKey.CollaborationUrl, "https://collab.example");
            String wssDomain = Preferences.getInstance().getString(Preferences.SettingKey.CollaborationWSSUrl, "https://collab.example");

            // When the stored domains were empty at startChatService, these defaults differ from
            // them and are applied here.
            if (!TextUtils.equals(httpsDomain, collaborationUrl) || !TextUtils.equals(wssDomain, collaborationWssUrl)) {
                ChatClient.setupDomain(null, httpsDomain, wssDomain, null);
            }

            // The client secret is not written to the log.
            Logger2.debug(TAG, "uniqueId : " + uniqueId + " , clientId : " + clientId + " , clientSecret : ***" + " , orgId : " + orgId + " , httpsDomain : " + httpsDomain + " , wssDomain : " + wssDomain);

            // The link callback decides the outcome: an error ends linking and notifies failure,
            // and success continues in onLinked.
            ChatClient.linkWithUniqueId(uniqueId, clientId, clientSecret, orgId, new ApiCallback<ChatClientDelegate>() {
                @Override
                public void onCompleted(ChatClientDelegate delegate) {
                    onLinked(delegate);
                }
                @Override
                public void onError(int errorCode, String errorMessage) {
                    Logger2.error(TAG, "fail: " + errorMessage);
                    isLinking = false;
                    notifyStateFailed();
                }
                private void onLinked(ChatClientDelegate delegate)
                {
                    Logger2.error(TAG, "linked!");
                    if (delegate != null) {
                        // Repositories from the fresh delegate replace any cached ones; with a
                        // null delegate the cached ones stay in place.
                        chatRepo = delegate.createChatRepo();
                        meetRepo = delegate.createMeetRepo();
                    }
                    chatRepo.setOnChangedListener(BelrazoChatManager.this);
                    // registerPush ends the linking state once the token step finishes;
                    // acceptChats then accepts pending individual chats already in the list.
                    registerPush();
                    acceptChats(getIndividualChats());
                }
            });
        }
    }

    /**
     * Accepts each pending chat through acceptChat2; null or empty input does nothing.
     */
    public void acceptChats(List<Chat> acceptChats)
    {
        if ((acceptChats != null) && (acceptChats.size() > 0)) {
            for ( Chat c : acceptChats ) {
                acceptChat2(c);
            }
        }
    }

    /**
     * Chooses the push setup in two steps: first the client entry for a fixed package name, then
     * the project info. With both, the sender id is stored and a secondary Firebase app is
     * prepared for the token. With no client entry, the default Firebase instance id supplies the
     * token and the stored sender id is cleared. With no project info, no token is set.
     */
    private void registerPush()
    {
        String packageName = "com.evrizo.mobile.android.uno";
        PushManager.getInstance().findClient(packageName, new PushManager.Callback<Client>() {
            @Override
            public void onResult(final Client appInfo)
            {
                PushManager.getInstance().fetchProjectInfo(new PushManager.Callback<ProjectInfo>()
                {
                    @Override
                    public void onResult(ProjectInfo projectInfo)
                    {
                        // Only the first API key of the client entry is used.
                        String appId = appInfo.getClientInfo().getMobilesdkAppId();
                        String apiKey = appInfo.getApiKey().get(0).getCurrentKey();
                        String senderId = projectInfo.getProjectNumber();
                        String databaseUrl = projectInfo.getFirebaseUrl();

                        Logger2.debug(TAG, projectInfo.getProjectNumber());

                        // The sender id is saved before the token is requested, so it stays stored
                        // even if fetching the token fails.
                        Preferences.getInstance().setString(Preferences.SettingKey.BelrazoPushSenderId, senderId);
                        Preferences.getInstance().commitChanges();

                        Logger2.debug(TAG, "ProjectNumber : " + senderId + " , Database URL : " + databaseUrl + " , App Id : " + appId + " , api key : " + apiKey);

                        Logger2.debug(TAG, "Setting Belrazo Push From Assets : ");
                        setupFirebase(appId, apiKey, databaseUrl, senderId);
                    }

                    @Override
                    public void onEmpty()
                    {
                        isLinking = false;
                        notifyStateReady();
                    }
                });
            }

            @Override
            public void onEmpty()
            {
                // If the app info cannot be fetched, the token comes from the default Firebase app
                // instead. A failure in the project info step sets no token but still ends linking.
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task)
                    {
                        // The token step is done: as in setupFirebase, linking ends and the ready
                        // state is reported, also without a token.
                        isLinking = false;
                        notifyStateReady();
                        if (!task.isSuccessful()) {
                            Logger2.warnf(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        if (task.getResult() != null) {
                            // The stored sender id is reset to empty on this path, whereas the
                            // project-info path stores the project number.
                            Preferences.getInstance().setString(Preferences.SettingKey.BelrazoPushSenderId, "");
                            Preferences.getInstance().commitChanges();

                            String deviceToken = task.getResult().getToken();
                            Logger2.debug(TAG, "Setting Belrazo Push From Default Firebase project : " + deviceToken);
                            setPushToken(deviceToken);
                        }
                    }
                });
            }
        });
    }

    private void setupFirebase(final String appId, final String apiKey, final String databaseUrl, final String senderId)
    {
        // Options for the secondary app come from the fetched client entry and project info.
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApplicationId(appId)
                .setApiKey(apiKey)
                .setDatabaseUrl(databaseUrl)
                .build();

        FirebaseApp secondary = null;

        try {
            // FirebaseApp.getInstance throws IllegalStateException when no app of that name
            // exists. That case is caught so the app is initialized below; an app that already
            // exists keeps the options it was created with.
            secondary = FirebaseApp.getInstance("secondary");
        } catch (IllegalStateException ignored) {
        }

        if (secondary == null) {
            FirebaseApp.initializeApp(EvrizoApplication.getInstance(), options,
                    "secondary");
        }

        // getToken blocks on the network, so it runs on a background thread, and the ready state
        // is reported from that thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The token comes from the default instance id, scoped to the fetched sender
                    // id with the FCM scope.
                    String deviceToken = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
                    Logger2.debug(TAG, "deviceToken : " + deviceToken);
                    setPushToken(deviceToken);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                isLinking = false;
                notifyStateReady();
            }
        });
    }

    /**
     * The SDK receives the token only when a client delegate exists; otherwise the call does
     * nothing.
     */
    public void setPushToken(String deviceToken) {
        ChatClientDelegate delegate = ChatClient.getClientDelegate();
        if (delegate != null) {
            delegate.getNotificationManager().setNotificationDeviceToken(deviceToken);
            Logger2.debug(TAG, "After setting token : " + deviceToken);
        }
    }

    public void onIntent(Intent intent)
    {
    }


    @Override
    public void onError(int errorCode, String errorMessage)
    {
    }

    /**
     * Lazy and cached: created from the delegate the first time the client is found linked, null
     * while unlinked, and kept once set.
     */
    public ChatRepo getChatRepo() {
        if (chatRepo == null) {
            if (ChatClient.isLinked()) {
                chatRepo = ChatClient.getClientDelegate().createChatRepo();
            }
        }
        return chatRepo;
    }

    /**
     * Same lazy caching as getChatRepo, for the meet repository used by joinMeetById.
     */
    public MeetRepo getMeetRepo() {
        if (meetRepo == null) {
            if (ChatClient.isLinked()) {
                meetRepo = ChatClient.getClientDelegate().createMeetRepo();
            }
        }
        return meetRepo;
    }

    /**
     * Built once and then reused. Video and annotation are on; telephony, VoIP, auto-join VoIP,
     * participant invitation, meet link and the meet id option are off.
     */
    public MeetSessionConfig getMeetSessionConfig()
    {
        if (meetSessionConfig == null) {
            meetSessionConfig = new MeetSessionConfig();
            meetSessionConfig.setTelephonyEnabled(false);
            meetSessionConfig.setVoIPEnabled(false);
            meetSessionConfig.setVideoEnabled(true);
            meetSessionConfig.setAutoJoinVoIPEnabled(false);
            meetSessionConfig.setInviteParticipantEnabled(false);
            meetSessionConfig.setMeetLinkEnabled(false);
            meetSessionConfig.setAnnotationEnabled(true);
            meetSessionConfig.setMeetIDEnabled(false);
        }
        return meetSessionConfig;
    }

    /**
     * Emits one meet id for the chat: the id carried by the web meet response when present,
     * otherwise one read from the conference after a delay through waitForMeetId.
     */
    public Observable<String> joinWebMeet(final String chatId, final String meetName, final List<Participant> participants)
    {
        return createMeetSession(chatId, meetName, participants)
                .flatMap(new Function<WebMeetResponse, ObservableSource<String>>()
                {
                    @Override
                    public ObservableSource<String> apply(WebMeetResponse t)
                        throws Exception
                    {
                        // Falls back to the conference stored by createMeetSession, which runs
                        // earlier in the same chain.
                        if (t.data == null || t.data.meetId == null) {
                            return waitForMeetId(conference.getId());
                        } else {
                            final String meetid = t.data.meetId;
                            return Observable.create(new ObservableOnSubscribe<String>()
                            {
                                @Override
                                public void subscribe(ObservableEmitter<String> weblinkObservableEmitter)
                                    throws Exception
                                {
                                    Logger2.debug(TAG, "joinWebMeet meetid : " + meetid);
                                    weblinkObservableEmitter.onNext(meetid);
                                    weblinkObservableEmitter.onComplete();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Picks or creates a conference and stores it in the shared field. It then yields the
     * conference's meet id directly or, when the conference has none, requests the web meet info
     * using the conference id.
     */
    public Observable<WebMeetResponse> createMeetSession(final String binderId, final String name, final List<Participant> participants)
    {
        return scheduleConference(binderId, name, participants)
                .flatMap(new Function<Conference, ObservableSource<WebMeetResponse>>()
                {
                    @Override
                    public ObservableSource<WebMeetResponse> apply(Conference t)
                        throws Exception
                    {
                        conference = t;
                        if (TextUtils.isEmpty(t.getMeetId())) {
                            return fetchWebMeetInfo(t.getId());
                        } else {
                            // Wraps the known id in the same response shape so joinWebMeet handles
                            // both paths alike; code stays null.
                            return Observable.just(new WebMeetResponse(new MeetIdData(t.getMeetId())));
                        }
                    }
                });
    }

    // Uses an existing conference for the binder if there is one, otherwise a newly created one.
    public Observable<Conference> scheduleConference(final String binderId, final String name, final List<Participant> participants)
    {
        // concat subscribes to the creation step only after the search completes empty, and
        // take(1) stops after the first conference. So no new conference is created when an
        // existing one is found.
        return Observable.concat(findExistingConference(binderId), createNewConference(participants, binderId, name)).take(1L);
    }

    /**
     * Emits the first conference of the binder whose start time is at most 600000 ms (10 minutes)
     * ahead of now, or emits nothing. A conference starting 8 minutes from now qualifies, one
     * starting in 12 minutes does not, and any conference already started also qualifies. An empty
     * binder id or a null list gives no result.
     */
    public Observable<Conference> findExistingConference(final String binderId)
    {
        return fetchConferences().flatMap(new Function<AsyncResult<List<Conference>>, ObservableSource<Conference>>()
        {
            @Override
            public ObservableSource<Conference> apply(AsyncResult<List<Conference>> t)
                throws Exception
            {
                List<Conference> conferenceList = t.getResult();
                if (conferenceList != null && !TextUtils.isEmpty(binderId)) {
                    for (Conference conference : conferenceList) {
                        if (conference.getBinderId().equals(binderId) && conference.getStartTime().getTime() - 600000L <= System.currentTimeMillis()) {
                            Logger2.error("MeetNow", "has meet");
                            return Observable.just(conference);
                        }
                    }
                }
                return Observable.empty();
            }
        });
    }

    public Observable<AsyncResult<List<Conference>>> fetchConferences()
    {
        // Wraps the future from the conference service; fromFuture blocks the subscribing thread
        // until the list arrives.
        return Observable.fromFuture(EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService().getConferences(null));
    }

    /**
     * Creates a conference that starts 5 minutes from now and lasts one hour, with the given name,
     * the binder id (only if non-empty), the participants and no recurrence. The result is emitted
     * once the service confirms it, and the stream fails if that takes more than 30 seconds.
     */
    public Observable<Conference> createNewConference(final List<Participant> participants, final String binderId, final String name)
    {
        Observable<Conference> createConferenceObservable = Observable.create(new ObservableOnSubscribe<Conference>()
        {
            @Override
            public void subscribe(final ObservableEmitter<Conference> conferenceObservableEmitter)
                throws Exception
            {
                Logger2.error("startNewConference2", "Sub" + participants.size() + " , binderId : " + binderId);
                // Example: subscribed at 14:00, the conference gets start 14:05 and end 15:05, and
                // the device's default time zone id is stored with it.
                Calendar startDate = Calendar.getInstance();
                startDate.add(Calendar.MINUTE, 5);
                Calendar endDate = Calendar.getInstance();
                endDate.setTime(startDate.getTime());
                endDate.add(Calendar.HOUR, 1);
                startDate.setTime(startDate.getTime());
                endDate.setTime(endDate.getTime());
                Conference newConference = ConferenceFactory.getNewConference();
                newConference.setEndTime(endDate.getTime());
                newConference.setStartTime(startDate.getTime());
                newConference.setTimezone(TimeZone.getDefault().getID());
                if (!TextUtils.isEmpty(binderId)) {
                    newConference.setBinderId(binderId);
                }
                newConference.setName(name);
                newConference.setSMSTimeout(5L);
                newConference.setReminderTimeout(0L);
                newConference.setFrequency(Frequency.Never);
                Participant participant;
                // The loop appends each participant in its update clause, so every participant is
                // logged first and then added, in list order.
                for (Iterator participantIterator = participants.iterator(); participantIterator.hasNext(); newConference.getParticipants().add(participant)) {
                    participant = (Participant) participantIterator.next();
                    Logger2.error("Parts", participant.toString());
                }
                EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService()
                        .createConference(newConference, new AsyncCompletion()
                {

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(Object result) {
                        onCreated((AsyncResult) result);
                    }

                    @Override
                    public void onFailure(Throwable e)
                    {
                        Logger2.debug(TAG, "startNewConference2 conference creation failed : " + e.getMessage());
                        conferenceObservableEmitter.onError(e);
                    }

                    private void onCreated(AsyncResult<Conference> result) {
                        Logger2.debug(TAG, "startNewConference2 conference created : " + result.getResult().getMeetId());
                        conferenceObservableEmitter.onNext(result.getResult());
                        conferenceObservableEmitter.onComplete();
                    }
                });
            }
        });
        // With no result within 30 seconds the stream ends with a TimeoutException, which
        // startMeetNow reports through onError2.
        return createConferenceObservable.timeout(30, TimeUnit.SECONDS);
    }

    /**
     * Requests the web meet info for the given conference id from the server's conference API and
     * emits the response parsed by Gson.
     */
    public Observable<WebMeetResponse> fetchWebMeetInfo(final String binderId)
    {
        Observable<WebMeetResponse> webmeetInfoObservable = Observable.create(new ObservableOnSubscribe<WebMeetResponse>()
        {
            @Override
            public void subscribe(final ObservableEmitter<WebMeetResponse> webMeetResponseObservableEmitter)
                throws Exception
            {
                String server = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
                String domain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
                String username = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");
                String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");

                // The URL takes the form
                // server/api/conference/domain/username/id/webmeet?t=ticket&jsonver=2, and
                // appendPath encodes each segment.
                Uri startMeetUrl = Uri.parse(server + "/api/conference/")
                        .buildUpon()
                        .appendPath(domain)
                        .appendPath(username)
                        .appendPath(binderId)
                        .appendPath("webmeet")
                        .appendQueryParameter("t", ticket)
                        .appendQueryParameter("jsonver", "2").build();

                // Only the path is logged so the ticket stays out of the log.
                Logger2.error("startWebMeet", startMeetUrl.getPath());
                JsonObjectRequest request = new JsonObjectRequest(startMeetUrl.toString(), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger2.error("Json", response.toString());
                        Gson gson = new Gson();
                        // Gson maps "code" and "data.meet_id" onto the response. Fields absent
                        // from the JSON stay null, and joinWebMeet handles a missing meet id by
                        // waiting for it.
                        webMeetResponseObservableEmitter.onNext(gson.fromJson(response.toString(), WebMeetResponse.class));
                        webMeetResponseObservableEmitter.onComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley failures are forwarded as the cause of the error.
                        webMeetResponseObservableEmitter.onError(error.getCause());
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        // Only an Accept header is sent; the ticket travels in the query string.
                        params.put("Accept", "application/json");
                        return params;
                    }
                };
                // The request goes to the app's shared Volley queue, and its callbacks feed the
                // emitter.
                EvrizoApplication.getInstance().getRxManager().getRequestQueue().add(request);
            }
        });
        return webmeetInfoObservable.timeout(30, TimeUnit.SECONDS);
    }

    /**
     * After a 2-second delay, reads the conference and emits its meet id. A failed read errors the
     * stream. A null conference emits nothing, so the 30-second timeout then ends the stream with
     * an error.
     */
    public Observable<String> waitForMeetId(final String conferenceId)
    {
        return Observable.create(new ObservableOnSubscribe<String>()
        {
            @Override
            public void subscribe(final ObservableEmitter<String> weblinkObservableEmitter)
                throws Exception
            {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService()
                                .getConference(conferenceId, new AsyncCompletion() {
                            @Override
                            @SuppressWarnings("unchecked")
                            public void onSuccess(Object result) {
                                onConferenceLoaded((AsyncResult) result);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                weblinkObservableEmitter.onError(t);
                            }

                            private void onConferenceLoaded(AsyncResult<Conference> result) {
                                Conference conf = result.getResult();
                                if (conf != null) {
                                    Logger2.debug(TAG, "Meet id from conf : " + conf.getMeetId());
                                    weblinkObservableEmitter.onNext(conf.getMeetId());
                                    weblinkObservableEmitter.onComplete();
                                }
                            }
                        });
                    }
                }, 2000);
            }
        }).timeout(30, TimeUnit.SECONDS);
    }

    /**
     * Posts the dialog change to the main thread after the given delay in ms. The caption is set
     * in both cases, and show or hide acts on the dialog created by the latest startMeetNow.
     */
    private void showProgress(final boolean show, int delay, final String caption)
    {
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run()
            {
                progressDialog.setMessage(caption);
                if (show) {
                    progressDialog.show();
                } else {
                    progressDialog.dismiss();
                }
            }
        }, delay);
    }

    /**
     * Same set semantics as stateListeners: a duplicate registration is ignored.
     */
    public void addChatListener(ChatStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeChatListener(ChatStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Called when linking ends after the push token step; listeners run on the caller's thread.
     */
    private void notifyStateReady() {
        for (ChatStateListener listener : stateListeners) {
            listener.onStateReady();
        }
    }

    private void notifyStateFailed() {
        for (ChatStateListener listener : stateListeners) {
            listener.onStateFailed();
        }
    }

    /**
     * Returns null when the id is empty, the client is unlinked, or the chat is not in the local
     * repository.
     */
    public String getChatTopic(String chatId) {
        if (!TextUtils.isEmpty(chatId)) {
            ChatRepo chatRepo = getChatRepo();
            if (chatRepo != null) {
                Chat chat = chatRepo.getChatById(chatId);
                if (chat != null) {
                    return chat.getTopic();
                }
            }
        }

        return null;
    }

    /**
     * Body of the web meet response, also built directly when the conference already has a meet
     * id.
     */
    public class WebMeetResponse
    {
        @SerializedName("code")
        public String code;
        @SerializedName("data")
        public MeetIdData data;
        public WebMeetResponse(MeetIdData data)
        {
            this.data = data;
        }

        @Override
        public String toString() {
            // Prints "null" when data is missing; code is null for instances built through the
            // constructor.
            return code + " : " + (data != null ? data.meetId : "null");
        }
    }

    /**
     * Holds the meet id read from the JSON field meet_id.
     */
    public class MeetIdData
    {
        @SerializedName("meet_id")
        public String meetId;
        public MeetIdData(String meetId)
        {
            this.meetId = meetId;
        }
    }

    /**
     * onStateFailed is called from the link error callback, and onStateReady after the push token
     * step, from a background thread or, with the default Firebase project, the main thread.
     */
    public interface ChatStateListener
    {
        void onStateReady();
        void onStateFailed();
    }

    /**
     * onComplete follows a finished meeting chain and onError2 any failure of it; both arrive on
     * the main thread through observeOn.
     */
    public interface MeetCompletionListener
    {
        void onComplete();
        void onError2();
    }


    /**
     * Reported by joinMeetById, only when the meet repository exists; onJoinFailed covers a fetch
     * error, a null list and no matching id.
     */
    public interface MeetLaunchListener
    {
        void onJoined();
        void onJoinFailed();
    }

}
