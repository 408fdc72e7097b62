package com.belrazo.meetsdk;

import java.util.List;

public interface VoipProvider {

    enum VoipQuality {
        Good(0), Bad(1);

        private final int value;

        VoipQuality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VoipQuality valueOf(int value) {
            for (VoipQuality q : values()) {
                if (q.value == value) {
                    return q;
                }
            }
            return Good;
        }
    }

    class VoipQualityData {
        public Participant participant;
        public VoipQuality quality;
    }

    interface OnVoipEventListener {
        void onVoipConnecting(VoipProvider provider);

        void onVoipConnected(VoipProvider provider);

        void onVoipDisconnected(VoipProvider provider, SessionError error);

        void onActiveSpeakers(VoipProvider provider, List<Participant> activeSpeakers);

        void onVoipQualityUpdated(VoipProvider provider, List<VoipQualityData> qualities);
    }

    void quitVoip(ApiCallback<Void> callback);

    void muteSelf(ApiCallback<Void> callback);

    void unmuteSelf(ApiCallback<Void> callback);

    boolean isMuted();
}
