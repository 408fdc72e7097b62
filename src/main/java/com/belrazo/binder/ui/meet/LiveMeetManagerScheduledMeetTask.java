/*
 * Starts a scheduled meet once its binder has loaded. On load success, audio and UC calls fill the
 * caller's config from the binder and request a call tag. The meet itself starts in
 * LiveMeetManagerScheduledMeetTagsCallback only after tagging succeeds. Any other meet is started
 * at once with a new config built from the binder. Every load outcome except deletion ends with
 * the interactor cleaned up, either here or in the tag callback. A failed load is also reported to
 * the start callback.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;

final class LiveMeetManagerScheduledMeetTask
implements BinderInteractor.OnBinderCallback {
    final LiveMeetManager liveMeetManager;
    /**
     * This task owns the interactor's cleanup; the tags callback reads it and the other fields
     * through package access.
     */
    final BinderInteractor interactor;
    /**
     * This config is used only for audio or UC calls; it may be null, which selects the non-call
     * branch.
     */
    final MxSessionProvider.MxSessionConfig config;
    private UserBinder binder;
    final LiveMeetManager.OnMeetStartCallback meetStartCallback;
    final LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback;

    LiveMeetManagerScheduledMeetTask(LiveMeetManager liveMeetManager, BinderInteractor binderInteractor, MxSessionProvider.MxSessionConfig mxSessionConfig, UserBinder userBinder, LiveMeetManager.OnMeetStartCallback onMeetStartCallback, LiveMeetManager.OnAudioAutoJoinCallback onAudioAutoJoinCallback) {
        this.liveMeetManager = liveMeetManager;
        this.interactor = binderInteractor;
        this.config = mxSessionConfig;
        this.binder = userBinder;
        this.meetStartCallback = onMeetStartCallback;
        this.audioAutoJoinCallback = onAudioAutoJoinCallback;
    }

    @Override
    public final void onBinderLoadSuccess(boolean loaded) {
        Log.i(LiveMeetManager.TAG, "startScheduledMeet(), auto record enabled? " + this.interactor.isMeetAutoRecordingEnabled());
        // For example, a config with isAudioCall true follows the tagging branch. A null config,
        // or one with both flags false, starts an ordinary meet.
        if (this.config != null && (this.config.isAudioCall || this.config.isUCCall)) {
            Log.i(LiveMeetManager.TAG, "startScheduledMeet: start audio call");
            // Topic, binder id and auto-record setting are overwritten on the caller's config,
            // which is later handed to startMeet by the tag callback.
            this.config.topic = this.binder.getName();
            this.config.meetBinderId = this.binder.getBinderId();
            this.config.autoRecordEnabled = this.interactor.isMeetAutoRecordingEnabled();
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("API_MXCallFlag", Boolean.TRUE.toString());
            // The meet starts in LiveMeetManagerScheduledMeetTagsCallback only after tagging succeeds, and the
            // interactor is cleaned up there.
            this.interactor.createUniqueTags(hashMap, new LiveMeetManagerScheduledMeetTagsCallback(this));
        } else {
            // Ordinary meets get a fresh config, so only topic, binder id and auto-record come
            // from the loaded binder; nothing from the passed config is carried over.
            MxSessionProvider.MxSessionConfig mxSessionConfig = new MxSessionProvider.MxSessionConfig();
            mxSessionConfig.topic = this.binder.getName();
            mxSessionConfig.meetBinderId = this.binder.getBinderId();
            mxSessionConfig.autoRecordEnabled = this.interactor.isMeetAutoRecordingEnabled();
            // This start uses no tagging step and no audio auto-join callback. The interactor is
            // released as soon as the start request is issued.
            this.liveMeetManager.startMeet(mxSessionConfig, null, this.meetStartCallback, null);
            this.interactor.cleanup();
        }
    }

    @Override
    public final void onBinderDeleted() {
    }

    @Override
    public final void onBinderLoadFailed(int code, String message) {
        Log.e(LiveMeetManager.TAG, "startScheduledMeet(), meet binder load failed, error code is " + code + ", error message is " + message);
        if (this.interactor != null) {
            this.interactor.cleanup();
        }
        if (this.meetStartCallback != null) {
            this.meetStartCallback.onMeetStartFailed(code, message);
        }
    }

    @Override
    public final void onBinderLoadError(int code, String message) {
        if (this.interactor != null) {
            this.interactor.cleanup();
        }
    }

    /**
     * The remaining binder events do not affect starting the meet and are ignored.
     */
    @Override
    public final void onBinderUpdated() {
    }

    @Override
    public final void onBinderThumbnailUpdated() {
    }

    @Override
    public final void onBinderMemberTyping(BinderMember binderMember, long time) {
    }

    @Override
    public final void onBinderMembersCreated(List<BinderMember> list) {
    }

    @Override
    public final void onBinderMembersUpdated(List<BinderMember> list) {
    }

    @Override
    public final void onBinderMembersDeleted(List<BinderMember> list) {
    }

    @Override
    public final void onBinderUpToDate() {
    }

    @Override
    public final void onBinderUpToDateFailed(int code, String message) {
    }

    @Override
    public final void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
    }
}
