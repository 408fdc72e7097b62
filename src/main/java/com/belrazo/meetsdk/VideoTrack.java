package com.belrazo.meetsdk;

public interface VideoTrack {

    enum VideoTrackType {
        Local, Remote
    }

    enum VideoQuality {
        Low, HD
    }

    class VideoDimension {
        public int width;
        public int height;
    }

    Participant getSender();

    VideoDimension getVideoDimension();

    void attach(RenderViewGroup view, VideoQuality quality);

    void detach(RenderViewGroup view);
}
