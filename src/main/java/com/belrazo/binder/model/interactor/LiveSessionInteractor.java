package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import java.util.List;
import java.util.Map;
import com.belrazo.meetsdk.MxSession;

public interface LiveSessionInteractor extends Interactor {

    void init(MxBinderSdk sdk, LiveSessionInteractor.OnLiveSessionEventListener sessionEventListener, LiveSessionInteractor.OnSessionRosterEventsListener rosterEventsListener);

    void cleanup();

    void startMeet(MxSessionProvider.MxSessionConfig sessionConfig, Interactor.Callback<String> callback);

    void joinMeet(String meetId, String userName, Interactor.Callback<String> callback);

    void leaveMeet(Interactor.Callback<Boolean> callback);

    void endMeet(Interactor.Callback<Boolean> callback);

    void switchToMeet(Interactor.Callback<Void> callback);

    void switchToPage(String pageId, Interactor.Callback<Void> callback);

    void setPresenterTo(Participant participant, Interactor.Callback<Boolean> callback);

    void setPresenterToSelf(boolean grabOnIdle, Interactor.Callback<Boolean> callback);

    void setHostTo(Participant host, Interactor.Callback<Boolean> callback);

    void reclaimHost(Interactor.Callback<Boolean> callback);

    void sameUser(SessionRoster roster1, SessionRoster roster2, Interactor.Callback<Void> callback);

    boolean isAudioConfReady();

    boolean isVideoConfReady();

    boolean isScreenShareConfReady();

    boolean isPresenter();

    boolean isHost();

    boolean isFlexible();

    boolean isUCMeet();

    Participant getPresenter();

    Participant getParticipantBySSRC(long ssrc);

    Participant getParticipantByRosterId(String rosterId);

    BinderPage getSharingPage();

    BinderPage getPageById(String pageId);

    int getRecordingState();

    void fetchRecordingUrl(Interactor.Callback<String> callback);

    Participant getMyRoster();

    Participant getHostRoster();

    List<Participant> getParticipants();

    String getSessionTopic();

    String getSessionKey();

    String getBinderId();

    UserBinder getUserBinder();

    boolean hasDSPage();

    void stopPageSharing(Interactor.Callback<Void> callback);

    boolean isFileShareStarted();

    boolean isVideoStarted();

    boolean isAudioStarted();

    boolean isChatStarted();

    boolean isScreenShareStarted();

    boolean isPageSwitched();

    boolean isMeetLocked();

    void inviteToMeet(List<String> emails, List<String> memberIds, List<String> ucUniqueIds, List<String> pugPivotIds, Map<String, List<String>> cross_org_ucUniqueIds, String message, Interactor.Callback<Void> callback);

    void setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus status, Interactor.Callback<Void> callback);

    void stopScreenSharing(Interactor.Callback<Void> callback);

    void retrievePages(Interactor.Callback<List<EntityBase>> callback);

    void deleteFiles(List<BinderFile> files, Interactor.Callback<Void> callback);

    List<EntityBase> getAllPages();

    List<BinderFile> getAllFiles();

    void deleteAllFiles(Interactor.Callback<Void> callback);

    void addOnFilePageEventListener(LiveSessionInteractor.OnFilePageEventListener listener);

    void removeOnFilePageEventListener(LiveSessionInteractor.OnFilePageEventListener listener);

    void postServerLog(String tag, String message);

    List<SessionRoster> getLeftRosters();

    BinderObject getBinderObject();

    void setOnComponentStatusListener(LiveSessionInteractor.OnComponentStartedListener listener);

    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback);

    boolean isOtherVideoStarted();

    void expelUser(SessionRoster participant, Interactor.Callback<Void> callback);

    void lockMeet(Interactor.Callback<Void> callback);

    void unlockMeet(Interactor.Callback<Void> callback);

    void setVideoStatus(String pageId, int status, long timestamp, Interactor.Callback<Void> callback);

    interface OnLiveSessionEventListener {
        void onSessionReady(String sessionKey);

        void onSessionUpdated();

        void onSessionEnded();

        void onSessionExpired();

        void onSessionLockStateChange();

        void onSessionDisconnected();

        void onSessionReconnected();

        void onSessionReconnectingTimeout();

        void onSessionRecordStateChanged(int state);

        void onSessionTimeElapsed(long timeInSeconds);
    }

    interface OnSessionRosterEventsListener {
        void onRosterEnter(Participant participant);

        void onRosterUpdate(Participant participant);

        void onRosterLeft(Participant participant);

        void onPresenterChanged();

        void onHostChanged();
    }

    interface OnComponentStartedListener {
        void onComponentStarted(MxSession.ComponentType type);
    }

    interface OnFilePageEventListener {
        void onFileCreated(BinderFile file);

        void onFileDeleted(BinderFile file);

        void onFileConvertFailed(BinderFile file);

        void onPageCreated(List<BinderPage> pages);

        void onPageDeleted(List<BinderPage> pages);
    }
}
