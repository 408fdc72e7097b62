// Stands in for the native audio library's per-stream network report (com.belrazo.audio).
package com.belrazo.audio;

public class AudioRosterNetwork {
    public enum Quality {
        Good(0), Bad(1);

        private final int value;

        Quality(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public long ssrc;
    public Quality quality = Quality.Good;
}
