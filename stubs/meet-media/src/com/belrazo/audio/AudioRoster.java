// Stands in for the native audio library's roster entry (com.belrazo.audio): one joined stream.
package com.belrazo.audio;

public class AudioRoster {
    public long ssrc;
    public String rosterId;
    public boolean isMuted;

    @Override
    public String toString() {
        return "AudioRoster[ssrc=" + ssrc + " rosterId=" + rosterId + " muted=" + isMuted + "]";
    }
}
