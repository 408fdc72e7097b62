package com.belrazo.binder.ui.flow;

import com.belrazo.binder.ui.base.VoiceComment;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.core.audio.MediaPlayerHelper;

final class VoiceFeedHelper$1 implements MediaPlayerHelper.OnAudioPlayListener {
    private VoiceFeedHelper helper;
    private DecoratedFeed feed;

    VoiceFeedHelper$1(VoiceFeedHelper helper, DecoratedFeed feed) {
        this.helper = helper;
        this.feed = feed;
    }

    @Override
    public final void onPlayPositionChanged(float pos, float duration) {
        helper.updateFeedState(this.feed, AudioFeedState.PLAYING);

        if (helper.isPlaying() && this.feed != null && this.feed == helper.playingFeed) {
            VoiceComment voiceComment = this.feed.getVoiceComment();
            if (voiceComment != null) {
                if (pos - duration < 400) {
                    voiceComment.setProgress((int) ((pos * 100) / pos));
                    voiceComment.setDuration(pos - pos);
                } else {
                    voiceComment.setProgress((int) ((duration * 100) / pos));
                    voiceComment.setDuration(pos - duration);
                }
            }
            if (helper.listener != null) {
                helper.listener.onPlayStateChanged(this.feed);
            }
        }
    }

    @Override
    public final void onPlayCompleted() {
        helper.updateFeedState(this.feed, AudioFeedState.NORMAL);
        helper.playingFeed = null;
        if (helper.listener != null) {
            helper.listener.onPlayCompleted(this.feed);
        }
    }

    @Override
    public final void showNormal() {
        helper.updateFeedState(this.feed, AudioFeedState.NORMAL);
    }
}
