package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.mxvideo.AVProvider;

/** One participant's video track; attaching asks the AV layer to draw it into a view. */
class VideoTrackImp implements VideoTrack {
    private final MxVideoProviderImp provider;
    private VideoTrackType type;
    private Participant participant;
    /** 0 x 0 until the AV layer reports the track's size. */
    private VideoDimension dimension = new VideoDimension();
    private boolean blocked;

    VideoTrackImp(MxVideoProviderImp provider) {
        this.provider = provider;
    }

    void setVideoTrackType(VideoTrackType type) {
        this.type = type;
    }

    void setParticipant(Participant participant) {
        this.participant = participant;
    }

    void setVideoDimension(VideoDimension dimension) {
        this.dimension = dimension;
    }

    void setVideoBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    void cleanup() {
        AVProvider av = provider.getAvProvider();
        if (av != null && participant != null) {
            av.unsubscribeVideo(participant.getParticipantId(), null);
        }
    }

    @Override
    public Participant getSender() {
        return participant;
    }

    @Override
    public VideoDimension getVideoDimension() {
        return dimension;
    }

    @Override
    public void attach(RenderViewGroup view, VideoQuality quality) {
        AVProvider av = provider.getAvProvider();
        if (av != null && participant != null) {
            av.subscribeVideo(participant.getParticipantId(), view, quality == VideoQuality.HD);
        }
    }

    @Override
    public void detach(RenderViewGroup view) {
        AVProvider av = provider.getAvProvider();
        if (av != null && participant != null) {
            av.unsubscribeVideo(participant.getParticipantId(), view);
        }
    }
}
