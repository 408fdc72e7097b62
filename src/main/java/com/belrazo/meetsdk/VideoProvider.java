package com.belrazo.meetsdk;

import java.util.List;

public interface VideoProvider {

    interface OnVideoEventListener {
        void onVideoConnecting(VideoProvider provider);

        void onVideoConnected(VideoProvider provider);

        void onVideoDisconnected(VideoProvider provider, SessionError error);

        void onVideoTrackAdded(VideoProvider provider, VideoTrack track);

        void onVideoTrackRemoved(VideoProvider provider, VideoTrack track);

        void onVideoTrackStuckStatusChanged(VideoProvider provider, VideoTrack track, boolean isStuck);

        void onVideoTrackDimensionChanged(VideoProvider provider, VideoTrack track, VideoTrack.VideoDimension dimension);

        void onSpotlightVideoTrackChanged(VideoProvider provider, VideoTrack track);

        void onActiveSpeakerVideoTrackChanged(VideoProvider provider, VideoTrack track);
    }

    CameraCapture getCameraCapture();

    VideoTrack getSpotlightVideoTrack();

    List<VideoTrack> getVideoTracks();

    void quitVideo(ApiCallback<Void> callback);

    void setSpotlightVideoTrack(VideoTrack track, ApiCallback<Void> callback);
}
