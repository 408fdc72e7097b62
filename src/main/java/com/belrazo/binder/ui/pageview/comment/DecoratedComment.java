package com.belrazo.binder.ui.pageview.comment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.ui.vo.AudioFeedState;

/**
 * A comment as a list shows it: the comment and, for a voice comment, how far it has played.
 */
public class DecoratedComment {
    private final BinderComment comment;
    private AudioFeedState audioState = AudioFeedState.NORMAL;
    private float duration;
    private int progress;

    private DecoratedComment(BinderComment comment) {
        this.comment = comment;
    }

    public static DecoratedComment wrap(BinderComment comment) {
        return new DecoratedComment(comment);
    }

    public BinderComment getComment() {
        return comment;
    }

    public AudioFeedState getAudioState() {
        return audioState;
    }

    /** Back to NORMAL starts the next playing from the beginning. */
    public void setAudioState(AudioFeedState audioState) {
        this.audioState = audioState;
        if (audioState == AudioFeedState.NORMAL) {
            progress = 0;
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

    /** The length of the comment's recording, or -1 without a comment. */
    public long getMediaDuration() {
        return comment != null ? comment.getMediaDuration() : -1;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DecoratedComment && comment != null && comment.equals(((DecoratedComment) o).comment);
    }

    @Override
    public int hashCode() {
        return comment != null ? comment.hashCode() : 0;
    }
}
