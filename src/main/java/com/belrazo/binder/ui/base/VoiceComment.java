/*
 * Wraps a comment with playback state for a voice item: audio state, a float duration and an int
 * progress kept on the wrapper. Media duration and download requests pass through to the wrapped
 * comment, and a null comment yields -1 or no action.
 */
package com.belrazo.binder.ui.base;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.vo.AudioFeedState;

public class VoiceComment {

    private final BinderComment comment;
    private AudioFeedState audioState;
    private float duration;
    private int progress;

    private VoiceComment(BinderComment comment) {
        this.comment = comment;
    }

    /**
     * Each call creates a new wrapper, so playback state is not shared between wrappers of the
     * same comment.
     */
    public static <T> VoiceComment wrap(BinderComment comment) {
        return new VoiceComment(comment);
    }

    public AudioFeedState getAudioState() {
        return audioState;
    }

    public void setAudioState(AudioFeedState audioState) {
        this.audioState = audioState;
        // Returning to NORMAL resets progress to 0, so a replay starts from the beginning.
        if (audioState == AudioFeedState.NORMAL) {
            setProgress(0);
        }
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getMediaDuration() {
        if (comment != null) {
            return comment.getMediaDuration();
        } else {
            // A value of -1 marks that no comment is wrapped.
            return -1;
        }
    }

    public void download(EntityBase.OnDownloadListener l) {
        if (comment != null) {
            comment.downloadMediaPath(l);
        }
    }

}
