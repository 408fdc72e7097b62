package com.belrazo.meetsdk.audio;

import android.support.annotation.NonNull;

import com.belrazo.audio.AudioRoster;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VoipProvider;

import java.util.List;

/**
 * The voip component provider interface
 */

public interface MxVoipProvider extends VoipProvider {

    /**
     * Register the voip roster left listener
     */
    void setOnLeftListener(OnVoipLeftListener listener);

    /**
     * Enable one voip participant, it is host, speaker
     */
    void unmutePeer(String userId, ApiCallback<Boolean> callback);

    /**
     * Disable one voip participant
     */
    void mutePeer(String userId, ApiCallback<Boolean> callback);

    /**
     * Disable all voip participants
     */
    void muteAll(ApiCallback<Boolean> callback);

    /**
     * Send DTMF to voip peers
     */
    void sendDTMF(char toneChar, ApiCallback<Boolean> callback);

    /**
     * Register the roster updates listener
     */
    void setOnRosterEventListener(OnVoipRosterEventListener listener);

    /**
     * Get the audio status according the SSRC.
     * SSRC is the audio stream ID. If a Peer has multiple audio streams, there are multiple SSRC.
     */
    Participant.VoipStatus getAudioStatusBySSRC(long ssrc);

    /**
     * Return the self SSRC
     */
    Long getSelfSSRC();

    /**
     * Join Voip with the voip configuration
     */
    void joinVoip(VoipConfig config, VoipProvider.OnVoipEventListener listener, ApiCallback<Void> callback);

    /**
     * Init the component with the SDK, MxLiveSession
     */
    void initWith(MxBinderSdk mxBinderSdk, LiveSessionInteractor liveSessionInteractor);

    /**
     * The listener callbacks when a voip peer left
     */
    interface OnVoipLeftListener {

        /**
         * The callback when the component has been cleaned up,
         * and all of the component APIs are invalid after this callback.
         * <p>
         * If user implement this component completely by himself, this callback is the place to
         * clean up the components and callbacks.
         * </p>
         */
        void onVoipLeft(@NonNull VoipProvider provider);
    }

    /**
     * The voip roster update listener
     */
    interface OnVoipRosterEventListener {

        /**
         * The callback when some voip rosters updated(start talking, stop talking, mute, unmute)
         *
         * @param voipRosters the updated voip rosters
         */
        void onVoipRostersUpdated(List<AudioRoster> voipRosters);

        /**
         * The callback when some voip rosters left(out meet or dial-out, dial-in)
         *
         * @param leftVoipRosters who has left the voip session
         */
        void onVoipRostersLeft(List<AudioRoster> leftVoipRosters);
    }

    /**
     * Voip Configuration
     */
    class VoipConfig {

        // User want to mute or not after joining audio
        public boolean isMuted = false;

        /**
         * A default config has isMuted false, so joining without setting it asks for audio
         * unmuted; toString then gives "isMute=false".
         */
        @Override
        public String toString() {
            // The printed key is "isMute", not the field name, so a config with isMuted set to
            // true prints "isMute=true".
            return "isMute=" + isMuted;
        }

    }

}
