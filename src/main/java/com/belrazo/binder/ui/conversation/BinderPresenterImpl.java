/*
 * Drives the screen for one binder or conversation. It loads the binder through a
 * BinderInteractor, pushes the title, member count and call-button state to the attached
 * BinderView, and reacts to member, update and connectivity callbacks from that interactor. Events
 * on the app-wide Otto bus start file copies, agent imports, uploads, audio calls and tab
 * switches. Each upload goes through a chain of small helper classes: a same-name lookup in the
 * target folder, an optional replace, keep or skip prompt whose answer returns through
 * setReplaceFileAction, and then the upload itself, with pendingUploadCount tracking a batch so
 * the large-file alert closes when every item ends. initialize must run before onViewCreate, and
 * cleanup releases the interactors and leaves the bus.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.model.util.FilterBotUtil;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.customization.BinderOwnerBranding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ConnectionStatusHelp;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Package-private fields are read and changed by the BinderPresenterImpl helper classes in this
 * package, which each keep a reference back to the presenter. mView comes from MvpPresenterBase,
 * and the async callbacks test it for null before use.
 */
public class BinderPresenterImpl extends MvpPresenterBase<BinderView, UserBinder> implements BinderInteractor.OnBinderCallback, BinderPresenter {
    static final String TAG = "BinderPresenterImpl";
    /**
     * The three interactors are created in initialize and set to null in cleanup. Every use checks
     * for null, so calls made after cleanup do nothing.
     */
    BinderInteractor binderInteractor;
    BinderFileFolderInteractor fileFolderInteractor;
    FileImportInteractor fileImportInteractor;
    /**
     * Local model of the binder whose id is set in initialize. It is handed to the file
     * interactors and to MXUICustomizer.setResourceUploader, and is used for conversation checks,
     * member lists and the display title.
     */
    BinderObject binderObject;
    private UserBinder binder;
    /**
     * Host-app chat controller looked up by binder id. It may be null, and each use checks both it
     * and the listener it returns; when either is missing, the presenter does the work itself.
     */
    private ChatControllerImpl chatController;
    /**
     * Last known member list, first filled by subscribeMembers after load and then patched by the
     * created and deleted callbacks. It stays null until one of them runs.
     */
    private List<BinderMember> members;
    /**
     * The other participant of a one-to-one conversation. It is set on load to the first member
     * who is not the current user, may be filled by startAudioCall, and is cleared when a
     * conversation drops below two members.
     */
    private BinderMember peerMember;
    /**
     * Capability tags of the binder owner's organisation, set when fetchOwnerCap receives a map
     * with a tags entry. While the field is null, every capability check below answers enabled.
     */
    private Map<String, String> ownerCapTags;
    /**
     * Watcher created only after an up-to-date failure with code 3000. It reloads the binder once
     * the connection status reports 1.
     */
    private ConnectionStatusHelp connectionStatusHelp;
    /**
     * Items of the current uploadFiles batch that have not finished yet. Each missing file, skip,
     * success or error lowers it by one, and at zero or below the large-file alert is dismissed.
     * Example: three paths with one missing start at 3, drop to 2 inside the loop, then reach 0
     * after the two uploads end.
     */
    int pendingUploadCount = 0;
    /**
     * Pending replace-file prompts, keyed by the string the view was given. The map is static, so
     * all presenter instances share it, and cleanup clears every entry.
     */
    static final HashMap<String, ReplaceFileAction> replaceFileActions = new HashMap<>();

    /**
     * The three answers to a same-name prompt. setReplaceFileAction maps action values 0, 1 and 2
     * to them in declaration order.
     */
    interface ReplaceFileAction {
        void replaceFile();

        void keepBoth();

        void skipFile();
    }

    @Override
    public void initialize(UserBinder binder) {
        // Registered first so bus events reach the presenter from now until cleanup unregisters
        // it.
        BusProvider.getInstance().register(this);
        this.binder = binder;
        // Built before the interactors because the import and file-folder interactors are
        // initialized with this object.
        this.binderObject = new BinderObject();
        this.binderObject.setObjectId(binder.getBinderId());
        this.binderInteractor = new BinderInteractorImpl();
        // Load, member and update callbacks for the binder arrive on this presenter.
        this.binderInteractor.init(this);

        this.fileImportInteractor = new FileImportInteractorImpl();
        this.fileImportInteractor.init(binderObject);

        this.fileFolderInteractor = new BinderFileFolderInteractorImpl();
        this.fileFolderInteractor.init(this.binderObject, null, null);

        // The looked-up object is cast to ChatControllerImpl. The field may end up null, and every
        // use below checks for that.
        this.chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getBinderId(), "ChatController");

    }

    @Override
    public void onViewCreate(BinderView view) {
        super.onViewCreate(view);
        // The capability fetch starts before the load. If its answer arrives after the load,
        // onBinderLoadSuccess sees null tags and shows the binder settings.
        fetchOwnerCap();
        // The progress indicator stays up until onBinderLoadSuccess hides it.
        mView.showProgress();
        loadBinder();
    }

    /**
     * Also used to retry once the connection returns. It does nothing after cleanup has dropped
     * the interactor.
     */
    private void loadBinder() {
        if (binderInteractor != null) {
            binderInteractor.load(binder, null);
        }
    }

    /**
     * Interactors are set to null so that later calls to loadBinder, invite and the file methods
     * do nothing. The pending replace prompts and the upload counter are reset, the connection
     * watcher is stopped, and the bus is left last.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        peerMember = null;
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (fileImportInteractor != null) {
            fileImportInteractor = null;
        }

        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        // Clears the prompts of every presenter because the map is static. An answer that arrives
        // later finds no entry and does nothing.
        replaceFileActions.clear();
        pendingUploadCount = 0;

        if (connectionStatusHelp != null) {
            connectionStatusHelp.cleanup();
            connectionStatusHelp = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    /**
     * After a load, picks the conversation peer, fills in the view, and then subscribes to the
     * member list so the call button can be re-evaluated with bots filtered out. The updated flag
     * is not read.
     */
    @Override
    public void onBinderLoadSuccess(boolean updated) {
        Log.d(TAG, "The binder was loaded: {}" + binder.getBinderId());

        // In a conversation the peer is the first member, in list order, who is not the current
        // user.
        if (binderObject.isConversation()) {
            for (BinderMember mem : binderObject.getMembers()) {
                if (!mem.isMyself()) {
                    peerMember = mem;
                    break;
                }
            }
        }

        if (mView != null) {
            final String title = BinderUtil.getDisplayTitle(binderObject);
            mView.setTitle(title);
            mView.initView();
            mView.onBinderLoaded();
            // Binder options are hidden only when the Show_Binder_Options tag exists with a value
            // other than "1".
            mView.showBinderSetting(ownerCapTags == null || !ownerCapTags.containsKey("Show_Binder_Options") || ownerCapTags.get("Show_Binder_Options")
                    .equals("1"));
            mView.hideProgress();

            // Runs before the member subscription answers, so members may still be null here and
            // the single-member check is skipped.
            refreshCallButton();
        }

        // Each delivery replaces the member list and recomputes the call button. Errors are
        // ignored.
        binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> members) {
                BinderPresenterImpl.this.members = members;
                refreshCallButton();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Decides the call button in a fixed order. No view stops early. An org public conversation
     * hides it, and so does a binder with exactly one non-bot member. Otherwise a conversation
     * needs a peer with a user id, any other binder needs write access, and both also need the
     * Start_Meet_From_Binder capability. Example: a group binder where the user can write but the
     * tag is "0" hides the button.
     */
    private void refreshCallButton(){
        if (binderObject != null && binderInteractor != null) {
            if (mView == null) {
                Log.w(TAG, "checkCallButton: mView is null!");
                return;
            }
            // Public org conversations never show the call button, whatever the capability tags
            // say.
            if (isPublicConversation()) {
                mView.updateCallButton(false);
                return;
            }

            // A filtered count of 1 leaves only one non-bot member, so the button is hidden before
            // any capability check.
            if (members != null && FilterBotUtil.filterBotMembers(members).size() == 1) {
                mView.updateCallButton(false);
                return;
            }

            boolean hasCall = false;
            if (binderObject.isConversation()) {
                if (peerMember != null && !StringUtils.isEmpty(peerMember.getUserId())){
                    hasCall = isStartMeetFromBinderAllowed();
                }
            } else if (binderInteractor.canWrite()){
                hasCall = isStartMeetFromBinderAllowed();
            }
            mView.updateCallButton(hasCall);
        } else {
            Log.w(TAG,"checkCallButton: no binder object!");
        }
    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
    }


    @Override
    public void onBinderLoadError(int errCode, String errMsg) {
    }

    /**
     * Appends the new members, tells the host chat listener they JOINED, and then refreshes the
     * call button and the member count.
     */
    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersCreated");
        // Members can be created before subscribeMembers has delivered a list, so the list starts
        // from empty.
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        this.members.addAll(members);
        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            List<ChangedChatMemberInfo> infos = toChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.JOINED);
            chatController.getOnMembersChangedEventListener().onEvent(infos);
        }
        if (mView != null) {
            refreshCallButton();
            mView.updateMembersCount(this.members.size());
        }
    }

    /**
     * The call button is refreshed only when the current user's own entry is among the updates.
     * Every update is still forwarded to the host as UPDATED.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersUpdated");
        if (members != null) {
            for(BinderMember member: members) {
                if (member.isMyself()) {
                    refreshCallButton();
                    break;
                }
            }
        }

        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            List<ChangedChatMemberInfo> infos = toChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.UPDATED);
            chatController.getOnMembersChangedEventListener().onEvent(infos);
        }
    }

    /**
     * Removes each local member whose id matches a deleted one and forwards the deleted members as
     * LEFT. In a conversation left with fewer than two members it clears the peer, so
     * refreshCallButton then turns the button off.
     */
    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersDeleted");
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        Iterator<BinderMember> iterator = this.members.iterator();
        while (iterator.hasNext()) {
            BinderMember member = iterator.next();
            for(BinderMember deletedMember: members) {
                // Matched by getId equality rather than by object identity.
                if (member.getId().equals(deletedMember.getId())) {
                    iterator.remove();
                }
            }
        }

        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            List<ChangedChatMemberInfo> infos = toChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.LEFT);
            chatController.getOnMembersChangedEventListener().onEvent(infos);
        }
        if (binder != null && binder.isConversation() && this.members.size() < 2) {
            peerMember = null;
        }
        if (mView != null) {
            refreshCallButton();
            mView.updateMembersCount(this.members.size());
        }
    }

    /**
     * Feeds are fetched only after the binder reports it is up to date.
     */
    @Override
    public void onBinderUpToDate() {
        Log.d(TAG,"onBinderUpToDate");
        if (mView != null) {
            mView.fetchFeedBySequece(null,-1);
        }
    }

    /**
     * Only error code 3000 is handled. Any earlier watcher is stopped, and a new one waits for a
     * connection status of 1, then reloads the binder and discards itself, so each failure
     * triggers at most one reload. Other codes are ignored.
     */
    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMessage) {
        if (errorCode == 3000) {
            if (connectionStatusHelp != null) {
                connectionStatusHelp.cleanup();
            }
            connectionStatusHelp = new ConnectionStatusHelp();

            connectionStatusHelp.registerConnectionStatusCallback(new Interactor.Callback<Integer>() {
                @Override
                public void onCompleted(Integer connectionStatus) {
                    if (connectionStatus == 1) {
                        loadBinder();
                        // cleanup may already have dropped the watcher by the time the status
                        // arrives.
                        if (connectionStatusHelp != null) {
                            connectionStatusHelp.cleanup();
                            connectionStatusHelp = null;
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timeout) {
    }

    @Override
    public void onBinderThumbnailUpdated() {
        Log.d(TAG, "onBinderThumbnailUpdated");
        if (mView != null) {
            mView.updateViews();
        }
    }

    @Override
    public void onBinderUpdated() {
        Log.d(TAG, "onBinderUpdated");
        if (mView != null) {
            mView.updateViews();
        }
    }

    @Override
    public void onBinderDeleted() {
        Log.d(TAG, "onBinderUpdated");
        if (mView != null) {
            mView.onBinderDeleted();
        }
    }

    /**
     * Bus events for every binder arrive here. Events whose arguments carry REQUEST_FROM "MEET"
     * are skipped, and rename and cover events apply only when they name this binder. Ids not
     * listed fall through the switch untouched.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent notification) {
        if (notification.getArguments() != null && "MEET".equals(notification.getArguments().getString("REQUEST_FROM"))) {
            return;
        }

        int action = notification.getId();
        switch (action) {
            // Copies the chosen files through a short-lived interactor bound to the binder id from
            // the tag bundle. It passes this presenter's binder and the folder unwrapped from the
            // bundle, or null when no folder is present. The interactor is cleaned up on both
            // success and error.
            case ActionEvent.ACTION_IMPORT_BINDER_PAGES: {
                List<DecoratedFile> files = (List<DecoratedFile>) notification.getSource();
                String binderId = ((Bundle) notification.getTag()).getString("binder_id", null);
                if (files != null && binderId != null) {
                    List<BinderFile> mediaFileList = new ArrayList<>();
                    for (DecoratedFile file : files) {
                        mediaFileList.add((BinderFile) file.getSource());
                    }
                    BinderFileFolderInteractor fileInteractor = new BinderFileFolderInteractorImpl();
                    BinderObject binderSelected = new BinderObject();
                    binderSelected.setObjectId(binderId);
                    BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(((Bundle) notification.getTag()).getParcelable("BinderFolderVO"));
                    BinderFolder destFolder = binderFolderVO != null ? binderFolderVO.toBinderFolder() : null;
                    // A feature flag supplies the suppress-feed argument of copyFiles.
                    boolean suppressFeed = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                    fileInteractor.init(binderSelected, null, null);
                    fileInteractor.copyFiles(mediaFileList, binder, destFolder, suppressFeed, false, new Interactor.Callback<List<BinderFile>>() {
                        @Override
                        public void onCompleted(List<BinderFile> copiedFiles) {
                            if (fileInteractor != null) {
                                fileInteractor.cleanup();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                            if (fileInteractor != null) {
                                fileInteractor.cleanup();
                            }
                        }
                    });
                } else {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                }
                break;
            }
            // The source is the agent and the tag is the entry. importAgentFiles ignores the event
            // when either is null.
            case ActionEvent.ACTION_IMPORT_AGENT_FILE: {
                importAgentFiles((XeAgent) notification.getSource(), (Entry) notification.getTag());
                break;
            }
            // When the host registered an upload listener, it receives the paths after this binder
            // and folder are set as resource uploader. Otherwise this presenter uploads them
            // itself.
            case ActionEvent.ACTION_ON_UPLOAD_RESOURCE: {
                BinderFolder folder = (BinderFolder) notification.getSource();
                List<String> paths = (List<String>) notification.getTag();
                if (chatController != null && chatController.getUploadFilesDataEventListener() != null) {
                    MXUICustomizer.setResourceUploader(binderObject, folder);
                    // The binder's used total size is what is passed as the size argument of
                    // UploadFilesData.
                    long maxFileSize = binderObject.getUsedTotalSize();
                    chatController.getUploadFilesDataEventListener().onEvent(new UploadFilesData(maxFileSize, paths));
                } else {
                    uploadFiles(folder, paths);
                }

                break;
            }

            // A null peer falls back to startAudioCall, which chooses the peer itself. Otherwise
            // the call goes straight to the given member with this binder recorded as the original
            // binder.
            case ActionEvent.ACTION_BINDER_INITIATE_AUDIO_CALL: {
                BinderMember peer = (BinderMember) notification.getSource();
                if (peer == null) {
                    // default start audio call
                    startAudioCall();
                    return;
                }
                if (mView != null) {
                    mView.showAudioCallProgress();
                }
                CallModel.CallConfig config = new CallModel.CallConfig();
                config.originalBinder = binder;
                LiveMeetManager.getInst().startAudioCall(null, new UserImpl(peer), config, new BinderPresenterImplPeerCallCallback(this, peer));
                break;
            }

            case ActionEvent.ACTION_SCROLL_TO_FEED: {
                if (mView != null) {
                    mView.switchToChatTab();
                }
                break;
            }

            case ActionEvent.ACTION_SWITCH_TO_TODO: {
                BinderTodo todo = (BinderTodo) notification.getSource();
                if (todo == null) {
                    return;
                }
                if (mView != null) {
                    mView.switchToTodo(todo);
                }
                break;
            }

            case ActionEvent.ACTION_ON_RENAME_BINDER_SUCCESS: {
                UserBinder changedBinder = (UserBinder) notification.getSource();
                // Ignored unless BinderUtil.isSameUserBinder matches the changed binder to this
                // one.
                if (changedBinder == null || binder == null || !BinderUtil.isSameUserBinder(changedBinder, binder)) {
                    return;
                }
                String newName = (String) notification.getTag();
                if (mView != null) {
                    mView.setTitle(newName);
                }
                break;
            }
            case ActionEvent.ACTION_ON_BINDER_COVER_CHANGE_SUCCESS: {
                UserBinder changedBinder = (UserBinder) notification.getSource();
                if (changedBinder == null || binder == null || !BinderUtil.isSameUserBinder(changedBinder, binder)) {
                    return;
                }
                String coverPath = (String) notification.getTag();
                if (mView != null) {
                    mView.setBinderCover(coverPath);
                }
                break;
            }
            case ActionEvent.ACTION_DELETE_BINDER_SUCCESS: {
                if (mView != null) {
                    mView.onBinderClosed();
                }
                break;
            }
            case ActionEvent.ACTION_CHAT_VOICE_BUTTON_HOLD: {
                // The source is a Boolean. The view pager stops scrolling while it is true.
                boolean isShowAnnotationToolbar = (boolean) notification.getSource();
                if (mView != null) {
                    mView.setViewPagerScrollEnable(!isShowAnnotationToolbar);
                }
                break;
            }
        }
    }

    /**
     * Imports an agent entry into the binder held by the interactor, with progress shown until the
     * result arrives. A new XeAgentInteractor is made for each call and cleaned up on both
     * outcomes, and a failure also opens the upload error dialog.
     */
    public void importAgentFiles(XeAgent agent, Entry entry) {
        if (agent == null || entry == null) {
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }
        Me currentUser = MyProfileInteractorImpl.getInstance().getCurrentUser();
        final XeAgentInteractor xeAgentInteractor = new XeAgentInteractorImpl();
        xeAgentInteractor.init(currentUser, null);
        if (binderInteractor != null) {
            // This local binder shadows the field and is read from the interactor.
            UserBinder binder = binderInteractor.getUserBinder();
            if (binder != null) {
                xeAgentInteractor.importEntryTo(agent, entry, binder.getBinderId(), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(TAG, "import desktop files - import files successfully!");
                        if (mView != null) {
                            mView.hideProgress();
                        }
                        if (xeAgentInteractor != null) {
                            xeAgentInteractor.cleanup();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "import desktop files failed and error code is " + errorCode + ", error message is " + errorMessage);
                        if (mView != null) {
                            mView.hideProgress();
                        }
                        if (mView != null) {
                            mView.showUploadFileErrorDialog(errorCode, errorMessage);
                        }
                        if (xeAgentInteractor != null) {
                            xeAgentInteractor.cleanup();
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates a whiteboard file of the given size and name in the folder. On success the view
     * receives the new file; errors are only logged.
     */
    @Override
    public void createWhiteboardFile(BinderFolder parent, int width, int height, String name) {
        if (fileImportInteractor != null) {
            fileImportInteractor.createWhiteboardFile(parent, width, height, name, false, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile file) {
                    if (mView != null) {
                        mView.onBinderFileCreatedSuccess(file);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                }

            });
        }
    }

    /**
     * Wraps each member as a ChatMemberImpl with the same status. Null or empty input gives an
     * empty list, so listeners always receive a non-null list.
     */
    private static List<ChangedChatMemberInfo> toChangedMemberInfos(List<BinderMember> list, ChangedChatMemberInfo.ChangedStatus status) {
        List<ChangedChatMemberInfo> infos = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return infos;
        }
        for (BinderMember member : list) {
            infos.add(new ChangedChatMemberInfo(status, new ChatMemberImpl(member)));
        }
        return infos;
    }

    /**
     * Starts a batch. It returns false without uploading when UserCapUtil.checkFileSize reports
     * true for the paths. Otherwise it may warn about large files, sets pendingUploadCount to the
     * number of paths, counts missing files as done at once, and sends each existing file through
     * uploadResourceFile.
     */
    private boolean uploadFiles(BinderFolder folder, List<String> paths) {
        if (UserCapUtil.checkFileSize(paths)) {
            return false;
        } else {
            if (MXFileUtil.isFilesSizeLarger(paths) && mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }
        // Set before the loop so that items finishing during the loop count down from the full
        // size.
        pendingUploadCount = paths.size();
        for (int i = 0; i < paths.size(); i++) {
            String filePath = paths.get(i);
            File file = new File(filePath);
            if (!file.exists()) {
                pendingUploadCount--;
                // If every path is missing, the alert closes here, because no upload callback will
                // run.
                if (pendingUploadCount <= 0 && mView != null) {
                    mView.dismissLargerFileAlertDialog();
                }
            } else {
                uploadResourceFile(folder, filePath, file.getName());
            }
        }
        return true;
    }

    /**
     * Checks the target folder for a file with the resolved name before uploading;
     * BinderPresenterImplResourceUploadStarter then uploads or counts a skip. When this is called
     * outside uploadFiles, its outcome still lowers pendingUploadCount, and the checks for zero or
     * below still dismiss the alert.
     */
    @Override
    public void uploadResourceFile(final BinderFolder folder, final String filePath, final String name) {
        checkDuplicateFile(folder, resolveFileName(filePath, name), new BinderPresenterImplResourceUploadStarter(this, folder, filePath, name));
    }

    /**
     * Guards run in order: missing info, empty path, a size that checkFileSize rejects, and a file
     * that does not exist. A large-file warning may appear before the existence check. The upload
     * then waits on the duplicate check, and its callbacks dismiss the warning directly instead of
     * going through pendingUploadCount.
     */
    @Override
    public void createVideoFile(final ImageProcessor.VideoInfo info, final BinderFolder folder) {
        if (info == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }

        if (TextUtils.isEmpty(info.path)) {
            return;
        }

        if (UserCapUtil.checkFileSize(info.path)) {
            Log.w(TAG, "createVideoFile: exceed max file size!");
            return;
        } else {
            if (MXFileUtil.isFilesSizeLarger(Arrays.asList(info.path)) && mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }

        final File file = new File(info.path);
        if (!file.exists()) {
            return;
        }

        // No name is given, so the name comes from the last segment of the absolute path.
        checkDuplicateFile(folder, resolveFileName(file.getAbsolutePath(), null), new BinderPresenterImplVideoUploadStarter(this, folder, file, info));
    }

    /**
     * Drops images that the size check rejects, then uploads after the duplicate-name check. Image
     * uploads neither show the large-file alert nor change pendingUploadCount.
     */
    @Override
    public void createImageFile(final ImageProcessor.BitmapInfo info, final BinderFolder folder) {
        if (UserCapUtil.checkFileSize(info.path)) {
            return;
        }

        checkDuplicateFile(folder,resolveFileName(info.path,null),new BinderPresenterImplImageUploadStarter(this, info, folder));
    }

    /**
     * Each image is checked and prompted on its own, so one batch can raise several replace
     * prompts at once, each under its own key.
     */
    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> model, BinderFolder folder) {
        if (model == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }
        if (model.size() > 0) {
            for (ImageProcessor.BitmapInfo bitmapInfo : model) {
                createImageFile(bitmapInfo, folder);
            }
        }
    }

    /**
     * Returns true only when the host's more-files listener took the click, after this binder and
     * folder are set as resource uploader. A false result leaves the click unhandled here.
     */
    @Override
    public boolean handleMoreBtnClick(final Context context, final BinderFolder folder) {
        boolean ret = false;
        if (chatController != null && chatController.getMoreFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, folder);
            chatController.getMoreFilesActionListener().onAction(null, null);
            ret = true;
        }
        return ret;
    }

    /**
     * Uploads a location snapshot image with its dimensions, thumbnail and tags under the given
     * name. Results are only logged.
     */
    @Override
    public void createLocationFile(ImageProcessor.BitmapInfo bitmapInfo, BinderFolder binderFolder, String name) {
        if (fileImportInteractor != null) {
            fileImportInteractor.createLocationFile(binderFolder, bitmapInfo.path, name, bitmapInfo.outWidth, bitmapInfo.outHeight,
                    bitmapInfo.thumbnailPath, bitmapInfo.tags, false, new Interactor.Callback<BinderFile>() {
                        @Override
                        public void onCompleted(BinderFile binderFile) {

                            Log.d(TAG, "createLocationFile onCompleted(),getName {}", binderFile.getName());
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, errorMessage);

                        }
                    });
        }
    }

    @Override
    public boolean handleInviteMembers() {
        return false;
    }

    /**
     * Sends the invitation through the binder interactor. BinderPresenterImplInviteCallback then
     * reports success, a pending approval or a failure to the view.
     */
    @Override
    public void invite(InviteesVO inviteesVO) {
        if (binderInteractor != null) {
            binderInteractor.inviteMembers(inviteesVO, 200, null, true, new BinderPresenterImplInviteCallback(this));
        }
    }

    /**
     * May be null before load, in group binders, or after the peer has left.
     */
    @Override
    public BinderMember getPeerMember() {
        return peerMember;
    }

    @Deprecated
    @Override
    public void makeCall(String number) {
    }

    /**
     * Chooses how to call. A binder without exactly two members opens a meet with all members.
     * With two members, a team member or a missing peer also opens that meet. Otherwise, with VOIP
     * the peer is called directly; without VOIP a meet is started and the peer is invited by
     * email, or by user id when no email is known. Example: three members go straight to
     * navigateToMeet.
     */
    @Override
    public void startAudioCall() {
        Log.d(TAG, "startAudioCall: begin");

        if (binderObject != null) {
            if (binderObject.getMemberCount() != 2) {
                mView.navigateToMeet(getMemberVOs());
            } else {
                boolean hasTeamMember = false;
                List<BinderMember> members = binderObject.getMembers(true);
                if (members != null) {
                    for (BinderMember mem : members) {
                        if (mem.isTeam()) {
                            hasTeamMember = true;
                        } else if (!mem.isMyself() && peerMember == null) {
                            peerMember = mem;
                        }
                    }
                }
                Log.d(TAG, "startAudioCall: mPeerMember={}", peerMember);
                if (peerMember != null && !hasTeamMember) {
                    if (MXUIFeatureConfig.hasVOIP()) {
                        mView.showAudioCallProgress();
                        CallModel.CallConfig config = new CallModel.CallConfig();
                        config.originalBinder = binder;
                        LiveMeetManager.getInst().startAudioCall(null, new UserImpl(peerMember), config, new ApiCallback<CallSession>() {
                            @Override
                            public void onCompleted(CallSession session) {
                                MXAudioCallManager.getInstance().setCallSession(session);
                                if (mView != null) {
                                    mView.navigateToAudioCall(peerMember);
                                    mView.hideProgress();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (mView != null) {
                                    mView.showCallFailedAlert();
                                    mView.hideProgress();
                                }
                            }
                        });

                    } else {
                        if (mView != null) {
                            mView.showStartMeetProgress();
                        }
                        // The meet title is the _Meet string formatted with the current user's
                        // name.
                        LiveMeetManager.getInst().startMeet(ApplicationDelegate.getString(R.string._Meet, MyProfileInteractorImpl.getInstance().getCurrentUser().getName()), null, new LiveMeetManager
                                .OnMeetStartCallback() {
                            @Override
                            public void onMeetStarted(String meetId) {
                                InviteesVO inviteesVO = new InviteesVO();
                                List<String> emails = new ArrayList<String>();
                                if (!TextUtils.isEmpty(peerMember.getEmail())) {
                                    emails.add(peerMember.getEmail());
                                }
                                inviteesVO.setEmails(emails);
                                // The user id is added only when no email was added, so the peer
                                // is invited by exactly one identifier.
                                if (emails.isEmpty()) {
                                    List<String> contactIds = new ArrayList<String>();
                                    contactIds.add(peerMember.getUserId());
                                    inviteesVO.setUserIds(contactIds);
                                }
                                LiveMeetManager.getInst().invite(inviteesVO, null, null);
                                if (mView != null) {
                                    mView.navigateToMeet(meetId);
                                    mView.hideProgress();
                                }
                            }

                            @Override
                            public void onMeetStartFailed(int code, String error) {
                                if (mView != null) {
                                    mView.hideProgress();
                                }
                            }
                        });
                    }
                } else {
                    // Reached when a team member is present or no peer was found.
                    mView.navigateToMeet(getMemberVOs());
                }
            }
        }

        Log.d(TAG, "startAudioCall: end");


    }

    /**
     * Members with bots filtered out, for scheduling a meet. Returns null until a member list has
     * arrived.
     */
    @Override
    public List<BinderMember> preScheduleMeet() {
        List<BinderMember> mems = null;
        if (members != null) {
            mems = FilterBotUtil.filterBotMembers(members);
        }
        return mems;
    }

    /**
     * open TodoFlowDetail by todo
     */
    @Override
    public void openTodoFlowDetail(@NonNull final BinderTodo todo) {
        Log.d(TAG, "openTodoFlowDetail: task={}", todo);
        if (binderInteractor != null) {
            binderInteractor.fetchFlow(todo, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    Log.d(TAG, "openTodoFlowDetail: success. flow={}", flow);
                    if (mView != null) {
                        mView.openFlowDetail(flow);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "openTodoFlowDetail: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Builds minimal VOs that carry only the object id and item id of each member, for
     * navigateToMeet. Returns null when there is no binder object.
     */
    private ArrayList<EntityVO> getMemberVOs() {
        if (binderObject != null) {
            List<BinderMember> members = binderObject.getMembers(true);
            ArrayList<EntityVO> vos = new ArrayList<>();
            for (BinderMember mem : members) {
                BinderMemberVO vo = new BinderMemberVO();
                vo.setObjectId(mem.getObjectId());
                vo.setItemId(mem.getId());
                vos.add(vo);
            }
            return vos;
        }
        return null;
    }

    /**
     * Does nothing while another meet runs or when the binder is not a meet, and a meet that has
     * already started is joined. Otherwise, when BinderUtil finds a second participant and VOIP is
     * on, an audio call is placed to that participant. In every other case the scheduled meet is
     * started.
     */
    @Override
    public void startMeet(UserBinder binder) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        if (binder == null || !binder.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            return;
        }

        if (binder.isMeetStarted()) {
            joinMeet(binder);
        } else {
            BinderMember peer = BinderUtil.getSecondParticipant(binder);
            Log.d(TAG, "startScheduledMeet: peer={}", peer);
            if (peer != null && MXUIFeatureConfig.hasVOIP()) {
                if (peer != null) {
                    if (mView != null) {
                        mView.showAudioCallProgress();
                    }
                    CallModel.CallConfig config = new CallModel.CallConfig();
                    // The presenter's own binder, not the parameter, is recorded as the original
                    // binder in the call config.
                    config.originalBinder = this.binder;
                    LiveMeetManager.getInst().startAudioCall(binder, new UserImpl(peer), null, config, new BinderPresenterImplMeetPeerCallCallback(this, peer));
                } else {
                    Log.w(TAG, "startAudioCall: no peer!");
                }
            } else {
                if (mView != null) {
                    mView.showStartMeetProgress();
                }
                LiveMeetManager.getInst().startScheduledMeet(binder, null, new BinderPresenterImplScheduledMeetCallback(this), null);
            }
        }
    }

    /**
     * Joins by the binder's session key. It requires that no meet is in progress and that the key
     * is not empty. Success opens the meet, failure only hides progress, and the personal-room
     * callback does nothing.
     */
    @Override
    public void joinMeet(UserBinder binder) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        Log.d("CalendarPresenterImpl", "joinMeet meetId" + binder.getSessionKey());
        if (TextUtils.isEmpty(binder.getSessionKey())) {
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }
        LiveMeetManager.getInst().joinMeet(binder.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                if (mView != null) {
                    mView.navigateToMeet(meetId);
                    mView.hideProgress();
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus status) {

            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMsg) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        }, null);
    }

    @Override
    public void fetchEntityBySequence(String entityId, final long objectId) {
        if (binderInteractor != null) {
            binderInteractor.fetchEntityBySequence(entityId, objectId, new Interactor.Callback<EntityBase>() {
                @Override
                public void onCompleted(EntityBase bean) {
                    if (mView != null && bean != null) {
                        if (bean instanceof BinderFeed) {
                            BinderFeed feed = (BinderFeed) bean;
                            mView.scrollToFeed(feed);
                        } else if (bean instanceof BinderFlow) {
                            BinderFlow flow = (BinderFlow) bean;
                            mView.showDetailFlow(flow);
                        } else if (bean instanceof AbsTodo) {
                            AbsTodo flow = (AbsTodo) bean;
                            mView.showTodoDetail(flow);
                        } else if (bean instanceof BinderPage) {
                            BinderPage page = (BinderPage) bean;
                            mView.showBinderPage(page);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchEntityBySequence onError(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void fetchOwnerCap() {
        BinderOwnerBranding.fetchOwnerCap(binder.getOwner().getOrgId(), new Interactor.Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> map) {
                if (map.containsKey("tags")) {
                    // Stored for the other capability checks, which read it later.
                    ownerCapTags = ((Map<String, String>) map.get("tags"));
                    boolean hasTodo = true;
                    if (ownerCapTags.containsKey("Show_Todo")) {
                        String cap = ownerCapTags.get("Show_Todo");
                        if (!cap.equals("1")) {
                            hasTodo = false;
                            if (mView != null) {
                                mView.notifyOwnerCapUpdated(false);
                            }
                        }
                    }
                    if (hasTodo) {
                        if (mView != null) {
                            mView.notifyOwnerCapUpdated(true);
                        }
                    }
                } else {
                    if (mView != null) {
                        mView.notifyOwnerCapUpdated(true);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (mView != null) {
                    mView.notifyOwnerCapUpdated(true);
                }
            }
        });
    }

    /**
     * All four capability checks share one rule: enabled when no tags were fetched, when the key
     * is absent, or when its value is exactly "1". Example: Start_Meet_From_Binder set to "0"
     * gives false, and a missing key gives true.
     */
    private boolean isStartMeetFromBinderAllowed() {
        return ownerCapTags == null || !ownerCapTags.containsKey("Start_Meet_From_Binder") || ownerCapTags.get("Start_Meet_From_Binder")
                .equals("1");
    }

    @Override
    public boolean hasAddFile() {
        return ownerCapTags == null || !ownerCapTags.containsKey("Show_Add_File") || ownerCapTags.get("Show_Add_File").equals("1");
    }

    @Override
    public boolean isMeetNowEnable() {
        return ownerCapTags == null || !ownerCapTags.containsKey("Show_Meet_Now") || ownerCapTags.get("Show_Meet_Now").equals("1");
    }

    @Override
    public boolean isScheduleMeetEnable() {
        return ownerCapTags == null || !ownerCapTags.containsKey("Show_Schedule_Meet") || ownerCapTags.get("Show_Schedule_Meet").equals("1");
    }

    @Deprecated
    @Override
    public boolean supportSipCall() {
        return false;
    }

    /**
     * Delivers the user's answer to a replace prompt. The entry is removed first so each prompt is
     * answered at most once; then 0 replaces, 1 keeps both and 2 skips. An unknown key does
     * nothing, and any other action value removes the entry without running a choice.
     */
    @Override
    public void setReplaceFileAction(String name, int action) {
        ReplaceFileAction replaceFileAction = replaceFileActions.remove(name);
        if (replaceFileAction != null) {
            switch (action) {
                case 0:
                    replaceFileAction.replaceFile();
                    break;
                case 1:
                    replaceFileAction.keepBoth();
                    break;
                case 2:
                    replaceFileAction.skipFile();
                    break;
                default:
            }
        }
    }

    /**
     * True only when a binder is set and flagged as org public. refreshCallButton uses it to hide
     * the call button.
     */
    @Override
    public boolean isPublicConversation() {
        return binder != null && binder.isOrgPublicBinder();
    }

    /**
     * Chains the lookup: SameNameFinder scans the folder's files for the name and passes any match
     * to DuplicatePrompt. DuplicatePrompt either answers the callback with true to upload or asks
     * the user. Without a file-folder interactor, as after cleanup, the prompt receives null and
     * the upload proceeds at once.
     */
    private void checkDuplicateFile(@Nullable BinderFolder folder, @NonNull String fileName, @NonNull final Interactor.Callback<Boolean> callback) {
        Interactor.Callback<BinderFile> duplicatePrompt = new BinderPresenterImplDuplicatePrompt(this, callback, fileName);
        if (fileFolderInteractor == null) {
            duplicatePrompt.onCompleted(null);
            return;
        }
        fileFolderInteractor.subscribeSubFiles(folder, new BinderPresenterImplSameNameFinder(this, fileName, duplicatePrompt));
    }

    /**
     * An explicit name wins; otherwise the text after the last File.separator is used. Example:
     * "/sdcard/Download/report.pdf" with no name gives "report.pdf". A path with no separator is
     * returned whole, and both empty gives "".
     */
    private static String resolveFileName(@Nullable String filePath, @Nullable String name) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        if (!TextUtils.isEmpty(filePath)) {
            int pos = filePath.lastIndexOf(File.separator);
            if (pos >= 0) {
                return filePath.substring(pos + 1);
            }
            return filePath;
        }
        return "";
    }
}
