/*
 * Defines the contract between the meeting SDK and a live-session backend. It covers joining from
 * a config, querying roles, media readiness and what is being shared, changing host and presenter,
 * inviting people and reading recording status. Callers can register three listener types: one for
 * session time and expiry, one for session end, and one for host or presenter changes. Nested
 * config classes carry the join parameters, and MxRecordingStatus maps numeric recording codes to
 * constants.
 */
package com.belrazo.meetsdk.internal;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;

import java.util.List;
import java.util.Map;

public interface MxSessionProvider {

    interface MxSessionEventListener {
        void onSessionTimeElapsed(MxSession session, long l);
        void onSessionExpired(MxSession session);
        void onSessionUpToDate(MxSession session);
    }

    interface OnLifeCycleEventListener {
        void onSessionEnded();
        void onSessionEndFailed(MxSession.GhostSession session, int errorCode, String error);
    }

    interface OnRosterRoleChangedListener {
        void onHostChanged();
        void onPresenterChanged();
    }

    // Server logs
    void postServerLog(String sessionId, String data);

    boolean isVideoConfReady();

    boolean isAudioConfReady();

    boolean isScreenShareConfReady();

    /**
     * There are two overloads, one taking the base SessionConfig and one taking the
     * MxSessionConfig subtype; both require non-null result and event listeners.
     */
    void joinSession(SessionConfig config,
                     @NonNull ApiCallback<String> listener,
                     @NonNull MxSession.OnSessionEventListener sessionEventListener);

    void joinSession(MxSessionConfig config,
                     @NonNull ApiCallback<String> listener,
                     @NonNull MxSession.OnSessionEventListener sessionEventListener);

    boolean isOtherVideoStarted();

    boolean isScreenSharing();

    boolean isFilePresenting();

    BinderPage getSharingPage();

    BinderObject getBinderObject();

    boolean isPresenter();

    boolean isHost();

    boolean isAttendee();

    boolean isFlexible();

    SessionRoster getPresenter();

    LiveSessionInteractor getLiveSessionInteractor();

    void setHostTo(Participant participant);

    void setPresenterTo(Participant participant);

    Bitmap getMonitorBitmap();

    void setSessionValid(boolean isValid);

    void cleanup();

    void setMxSessionEventListener(MxSessionEventListener listener);

    void setOnLifeCycleEventListener(OnLifeCycleEventListener listener);

    void setOnRosterRoleChangedListener(OnRosterRoleChangedListener listener);

    /**
     * Reports its answer through the callback rather than a return value.
     */
    void IsSameUser(SessionRoster roster1, SessionRoster roster2, Interactor.Callback<Void> callback);

    List<BinderFile> getAllFiles();

    List<EntityBase> getAllPages();

    boolean hasFilesToSave();

    UserBinder getUserBinder();

    String getSessionTopic();

    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback);

    void inviteToMeet(List<String> userIds, List<String> emails, List<String> phonelist,
        List<String> orgList, Map<String, List<String>> groupList, String message,
        ApiCallback<Void> callback);

    void reclaimHost(ApiCallback<Void> callback);

    MxRecordingStatus getMxRecordingStatus();

    /**
     * Each constant holds a fixed code, spaced ten apart: 0, 10, 20 and 30.
     */
    enum MxRecordingStatus {
        STOPPED(0x0),
        STARTED(0xa),
        PAUSED(0x14),
        RESUMED(0x1e);

        private int value;

        MxRecordingStatus(int value) {
            this.value = value;
        }

        public final int value() {
            return value;
        }

        /**
         * Overloads the generated valueOf(String) with a lookup by code, scanning the constants in
         * declaration order. For example, valueOf(20) gives PAUSED, while an unmatched code such
         * as 5 or -1 falls back to STOPPED instead of throwing.
         */
        public static MxRecordingStatus valueOf(int state) {
            for (MxRecordingStatus s : MxRecordingStatus.values()) {
                if (s.value() == state) {
                    return s;
                }
            }
            return MxRecordingStatus.STOPPED;
        }
    }

    /**
     * A mutable holder of join parameters with public fields. Its toString prints topic, session
     * id and the auto-record flag in one bracketed line, for example [topic=Weekly sessionId=42
     * autoRecordEnabled=false].
     */
    class SessionConfig {
        public String sessionId;
        public String topic;
        public boolean autoRecordEnabled;

        public SessionConfig() {}

        public String toString() {
            return new StringBuilder("[")
                .append("topic=").append(this.topic)
                .append(" sessionId=").append(this.sessionId)
                .append(" autoRecordEnabled=").append(this.autoRecordEnabled)
                .append("]")
                .toString();
        }
    }

    class MxSessionConfig extends SessionConfig {
        public String meetBinderId;
        public String originalBinderId;
        public boolean isAudioCall;
        public boolean isUCCall;
        public String username;
        public UserBinder personalRoom;

        public MxSessionConfig() {}

        /**
         * Copies only the three base fields and sets both binder ids to empty strings rather than
         * null. The call flags stay false, and username and personalRoom stay null.
         */
        public MxSessionConfig(SessionConfig config) {
            this.autoRecordEnabled = config.autoRecordEnabled;
            this.sessionId = config.sessionId;
            this.topic = config.topic;
            this.originalBinderId = "";
            this.meetBinderId = "";
        }

        @Override
        public String toString() {
            // Appends only meetBinderId to the base text, so the other added fields are not
            // printed.
            return new StringBuilder(super.toString())
                .append(" meetBinderId=").append(this.meetBinderId)
                .toString();
        }
    }
}
