package com.belrazo.meetsdk;

import android.app.Application;

import com.belrazo.meetsdk.internal.MxActivityMonitor;

import java.util.List;

public abstract class MxSession {

    /** Follows the app's activities, so the session knows when the app goes to the background. */
    public static void initialize(Application app) throws Exception {
        MxActivityMonitor.getInstance().initialize(app);
    }

    public enum ComponentType {
        Chat, Audio, Video, ScreenShare, FilePresenting
    }

    public enum RecordingStatus {
        None, Started, Paused
    }

    public static class PhoneNumberInfo {
        public String number;
        public String location;
    }

    public static class GhostSession {
        public final boolean mIsHost;
        public final long mTime;
        public final String mSessionId;

        public GhostSession(boolean isHost, long time, String sessionId) {
            mIsHost = isHost;
            mTime = time;
            mSessionId = sessionId;
        }

        @Override
        public String toString() {
            return "GhostSession[host=" + mIsHost + " sessionId=" + mSessionId + "]";
        }
    }

    public interface OnSessionEventListener {
        void onSessionStartReconnecting(MxSession mxSession);

        void onSessionReconnected(MxSession mxSession);

        void onSessionReconnectTimeout(MxSession mxSession);

        void onRecordingStatusChanged(MxSession mxSession, RecordingStatus status);

        void onComponentStarted(MxSession mxSession, ComponentType type);

        void onParticipantJoined(MxSession mxSession, Participant participant);

        void onParticipantUpdated(MxSession mxSession, Participant participant);

        void onParticipantLeft(MxSession mxSession, Participant participant);

        void onSessionEnded(MxSession mxSession);

        void onSessionLockStateChange(boolean isLocked);
    }

    public abstract void joinChat(ChatProvider.OnChatEventListener listener, ApiCallback<ChatProvider> callback) throws Exception;

    public abstract void joinAudioWithVoip(boolean isMuted, VoipProvider.OnVoipEventListener listener, ApiCallback<VoipProvider> callback) throws Exception;

    public abstract void joinVideo(VideoProvider.OnVideoEventListener listener, ApiCallback<VideoProvider> callback) throws Exception;

    public abstract void startScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, ApiCallback<ScreenShareProvider> callback) throws Exception;

    public abstract void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, ApiCallback<ScreenShareProvider> callback) throws Exception;

    public abstract void joinFilePresenting(FilePresentingProvider.OnFilePresentingEventListener listener, ApiCallback<FilePresentingProvider> callback) throws Exception;

    public abstract void mutePeers(List<Participant> participants, ApiCallback<Void> callback);

    public abstract void unmutePeers(List<Participant> participants, ApiCallback<Void> callback);

    public abstract void muteAllPeers(ApiCallback<Void> callback);

    public abstract void setParticipantTag(Participant participant, int tag, ApiCallback<Void> callback);

    public abstract void startRecording(ApiCallback<String> callback);

    public abstract void pauseRecording(ApiCallback<Void> callback);

    public abstract void resumeRecording(ApiCallback<Void> callback);

    public abstract void quitSession(ApiCallback<Void> callback);

    public abstract void forceEndSession(ApiCallback<Void> callback);

    public abstract String getVersion();

    public abstract String getSessionId();

    public abstract List<Participant> getParticipants();

    public abstract Participant getMyself();

    public abstract boolean isComponentStarted(ComponentType type);

    public abstract RecordingStatus getRecordingStatus();

    public abstract List<PhoneNumberInfo> getTelephonyCallinNumbers();
}
