package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import java.util.List;

public interface LiveMeetPresenter<T extends LiveMeetView> extends MvpPresenter<T, Void> {
    boolean isSharingSupported();

    boolean isVideoSupported();

    boolean isVoIPSupported();

    void leaveMeet();

    void muteMyself();

    void unmuteMyself();

    void muteAll();

    void turnonSpeaker(boolean on);

    SessionRoster getMyself();

    void joinAudioConf(boolean voip);

    void leaveAudioConf();

    boolean isAudioStarted();

    boolean isFileShareStarted();

    boolean isScreenShareStarted();

    void startShareExistFiles();

    void startWhiteBoard(String subject);

    void startShareFile(String path);

    void startShareVideoFile(ImageProcessor.VideoInfo info);

    void startScreenSharing();

    void pauseScreenShare(boolean keepSession);

    void resumeScreenShare(boolean keepSession);

    void stopSharing(boolean isScreenShare);

    void forceEndScreenSharing(com.belrazo.meetsdk.ApiCallback<Void> userCallback);

    void forceEndFilePresenting(com.belrazo.meetsdk.ApiCallback<Void> userCallback);

    boolean isHost();

    boolean isPresenter();

    MxSessionProvider.MxRecordingStatus getRecordingStatus();

    void startRecording();

    void pauseRecording();

    void stopRecording();

    void turnOnCamera(int position);

    void turnoffCamera();

    void checkVideoStatus();

    void markChatMessagesAsRead();

    boolean hasFileToSave();

    void startShareAgentFiles(XeAgent agent, Entry entry);

    void startShareBinderFiles(String binderId, List<BinderFile> files);

    void startShareWebNote(String sources, String contentUrl);

    void startShareUrlFile(String filePath, String url);

    void startShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String url);

    void startSnap(EntityBase selectedEntity);

    boolean isInAudio();

    boolean isSessionInfoReady();

    void lockMeet();

    void unLockMeet();

    boolean isMeetLocked();

    void inviteToMeet(List<ContactInfo> inviteeList);

    void endCall();

    void sendDtmfCode(String code);

    boolean isAllowDeny();
}
