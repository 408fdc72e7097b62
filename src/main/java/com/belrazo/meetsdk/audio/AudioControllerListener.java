/*
 * Translates callbacks from the audio controller into changes on an AudioProviderImpl and
 * notifications to that provider's listeners. Every handler reads or writes the provider's
 * package-level fields directly: the event, left and roster listeners, componentValid, voipStatus,
 * and the session interactor used to map SSRCs to participants. The Joined state sets
 * componentValid, which the provider's mute, DTMF and peer methods check before calling the
 * controller. The Left state and errors fire the one-shot left listener and then clear it. Roster
 * callbacks keep voipStatus in step with the local user's entry, found by comparing each roster
 * SSRC with the controller's own.
 */
package com.belrazo.meetsdk.audio;

import com.belrazo.audio.AudioController;
import com.belrazo.audio.AudioErrorCode;
import com.belrazo.audio.AudioRoster;
import com.belrazo.audio.AudioRosterNetwork;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.util.ErrorConverter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The provider creates one instance only when it has none and reuses it for every getInstance
 * call, so this object outlives each controller it is attached to.
 */
final class AudioControllerListener implements AudioController.OnACEventListener {
    private AudioProviderImpl provider;

    AudioControllerListener(AudioProviderImpl provider) {
        this.provider = provider;
    }

    @Override
    public final void onACStatusNotification(AudioController audioController,
                                             AudioController.AudioSessionState newStatus) {
        switch (newStatus) {
            case Joining:
                Log.i(AudioProviderImpl.TAG, "onACStatusNotification Joining");
                if (provider.eventListener != null) {
                    provider.eventListener.onVoipConnecting(provider);
                }
                break;
            // The Joined state is the only place componentValid becomes true; until then the
            // provider's mute, unmute, DTMF and peer operations fail with an error instead of
            // reaching the controller.
            case Joined: {
                Log.w(AudioProviderImpl.TAG, "onACStatusNotification Joined ");
                provider.postLogToServer("onACStatusNotification joined");
                provider.componentValid = true;
                if (provider.eventListener != null) {
                    provider.eventListener.onVoipConnected(provider);
                }
                break;
            }
            // Resetting voipStatus to None means a later session reconnect will not rejoin audio.
            // The left listener is nulled after firing so it runs at most once per registration,
            // whichever of leave, error or conference end arrives first.
            case Left: {
                Log.i(AudioProviderImpl.TAG, "onACStatusNotification Left");
                provider.postLogToServer("onACStatusNotification Left");
                provider.voipStatus = Participant.VoipStatus.None;
                if (provider.leftListener != null) {
                    provider.leftListener.onVoipLeft(provider);
                    provider.leftListener = null;
                }
                break;
            }
            case Leaving:
                Log.i(AudioProviderImpl.TAG, "onACStatusNotification leaving");
                break;

            default:
                break;
        }
    }

    /**
     * An error is treated as a disconnect: the left listener fires once and is cleared, then the
     * event listener receives the converted SessionError; componentValid and voipStatus are left
     * as they were.
     */
    @Override
    public final void onACError(AudioController audioController, AudioErrorCode code) {
        Log.e(AudioProviderImpl.TAG, "onACError code=" + code);
        provider.postLogToServer("onACError code=" + code);
        SessionError error =
                ErrorConverter.convert(MxSession.ComponentType.Audio, 0, code.getValue());

        if (provider.leftListener != null) {
            provider.leftListener.onVoipLeft(provider);
            provider.leftListener = null;
        }

        if (provider.eventListener != null) {
            provider.eventListener.onVoipDisconnected(provider, error);
        }
    }

    @Override
    public final void onACRosterNetworkInfo(AudioController audioController,
                                            AudioRosterNetwork[] rosterNetworkInfo) {
        Log.i(AudioProviderImpl.TAG, "onACNetworkIndication mxRosterNetworks size= "
                + (rosterNetworkInfo == null ? "null" : String.valueOf(rosterNetworkInfo.length)));

        // A null or empty array produces no callback at all; otherwise the listener gets a list of
        // only the entries whose SSRC resolved to a participant, which is empty if none did.
        if (rosterNetworkInfo != null && rosterNetworkInfo.length > 0) {
            // onNetwork callback
            ArrayList<VoipProvider.VoipQualityData> datas =
                    new ArrayList<VoipProvider.VoipQualityData>();
            for (int i = 0; i < rosterNetworkInfo.length; i++) {
                VoipProvider.VoipQualityData data = new VoipProvider.VoipQualityData();
                Participant participant =
                        provider.sessionInteractor.getParticipantBySSRC(rosterNetworkInfo[i].ssrc);
                if (participant != null) {
                    data.participant = participant;
                    // The controller's numeric quality is mapped through VoipQuality.valueOf, so
                    // the two enums are matched by their numeric codes.
                    data.quality =
                            VoipProvider.VoipQuality.valueOf(rosterNetworkInfo[i].quality
                                    .getValue());
                    datas.add(data);
                } else {
                    Log.e(AudioProviderImpl.TAG, "onACRostersNetwork can't find the participant! ssrc="
                            + rosterNetworkInfo[i].ssrc);
                }
            }

            if (provider.eventListener != null) {
                provider.eventListener.onVoipQualityUpdated(provider, datas);
            }
        }
    }

    @Override
    public final void onACActiveSpeakers(AudioController audioController, long[] activeSsrcList) {
        Log.i(AudioProviderImpl.TAG, "");
        provider.postLogToServer("onACStreamActivedSpeakers speakers="
                + Arrays.toString(activeSsrcList));
        // A null or empty speaker list posts nothing to the listener.
        if (activeSsrcList == null || activeSsrcList.length == 0) {
            return;
        }

        if (provider.eventListener != null) {
            ArrayList<Participant> participants = new ArrayList<Participant>();
            // The lookup result is added without a check, so the list has one element per active
            // SSRC, in the same order, whatever the lookup returns.
            for (int i = 0; i < activeSsrcList.length; i++) {

                Participant participant =
                        provider.sessionInteractor.getParticipantBySSRC(activeSsrcList[i]);
                participants.add(participant);
            }
            provider.eventListener.onActiveSpeakers(provider, participants);
        }
    }

    @Override
    public final void onACDeviceVolumeLevel(AudioController audioController, long speakerVol, long micVol) {
        Log.i(AudioProviderImpl.TAG, "onACDeviceVolumeLevel speaker= " + speakerVol + " micphone=" + micVol);
    }

    @Override
    public final void onACRostersUpdated(AudioController audioController, List<AudioRoster> rosters) {
        Log.d(AudioProviderImpl.TAG, "onACRosterUpdated roster count:" + rosters.size() + " mLiveSessionInteractor="
                + provider.sessionInteractor);
        provider.postLogToServer("onACRosterUpdated roster count:" + rosters.size()
                + " mLiveSessionInteractor=" + provider.sessionInteractor);
        if (provider.rosterEventListener != null) {
            provider.rosterEventListener.onVoipRostersUpdated(rosters);
        }

        // The local roster is the one whose SSRC equals the controller's. For example, with a
        // controller SSRC of 42 and rosters 7 (muted) and 42 (unmuted), voipStatus becomes Unmute.
        // The loop stops at the first match.
        for (AudioRoster r : rosters) {
            if (provider.audioController.getSSRC() == r.ssrc) {
                provider.postLogToServer("onACRosterUpdated selfAudio status changed r.isMuted="
                        + r.isMuted);
                provider.voipStatus =
                        r.isMuted ? Participant.VoipStatus.Mute : Participant.VoipStatus.Unmute;
                break;
            }
        }
    }

    @Override
    public final void onACRostersLeft(AudioController audioController, List<AudioRoster> rosters) {
        Log.d(AudioProviderImpl.TAG, "onACRosterLeft roster" + rosters + " mLiveSessionInteractor="
                + provider.sessionInteractor);
        provider.postLogToServer("onACRosterLeft roster" + rosters + " mLiveSessionInteractor="
                + provider.sessionInteractor);
        if (provider.rosterEventListener != null) {
            provider.rosterEventListener.onVoipRostersLeft(rosters);
        }

        // If the local SSRC is among the rosters that left, voipStatus becomes None, so
        // onSessionReconnected will not rejoin.
        for (AudioRoster r : rosters) {
            if (provider.audioController.getSSRC() == r.ssrc) {
                provider.postLogToServer("onACRosterLeft selfAudio status changed to left ");
                provider.voipStatus = Participant.VoipStatus.None;
                break;
            }
        }
    }
}
