/*
 * Keeps the impl's audioConfReady flag in step with the audio conference, and posts a server log
 * for each audio event. Started and updated set the flag, and ended clears it. Being muted or
 * unmuted by the host is only logged: neither the flag nor any listener is touched.
 */
package com.belrazo.binder.model.interactor;

final class LiveSessionInteractorImplVoiceEventListener implements LiveSessionEvents.OnVoiceEventListener {
    private LiveSessionInteractorImpl impl;

    LiveSessionInteractorImplVoiceEventListener(LiveSessionInteractorImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void onAudioConfStarted() {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onAudioConfStarted");
        this.impl.audioConfReady = true;
    }

    @Override
    public final void onAudioConfUpdated() {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onAudioConfUpdated");
        // Updated sets the same value as started, so the flag stays true until an end event
        // arrives.
        this.impl.audioConfReady = true;
    }

    @Override
    public final void onAudioConfEnded() {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onAudioConfEnded");
        this.impl.audioConfReady = false;
    }

    @Override
    public final void onAudioMutedByHost() {
        // Host mute changes leave audioConfReady unchanged, so muted audio still counts as ready.
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onAudioMutedByHost");
    }

    @Override
    public final void onAudioUnmutedByHost() {
        this.impl.postServerLog(LiveSessionInteractorImpl.TAG, "onAudioUnmutedByHost");
    }
}
