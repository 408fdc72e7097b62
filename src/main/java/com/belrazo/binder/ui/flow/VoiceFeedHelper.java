/*
 * Plays the voice comment of one feed item at a time and reports audio state changes to an
 * OnVoiceCommentListener. play() works as a toggle: calling it on the feed that is audibly playing
 * stops that feed, and calling it on any other feed silences the current one and starts a media
 * download through VoiceDownloadListener. When that download completes and its feed is still
 * current, the shared MediaPlayerHelper plays the file. A FeedPlayListener then pushes progress,
 * completion and NORMAL state back through updateFeedState. playingFeed is the shared marker that
 * the callbacks check before they act.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.VoiceComment;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class VoiceFeedHelper {

    private static final String TAG = "VoiceFeedHelper";

    OnVoiceCommentListener listener;

    /**
     * The current feed; play() sets it as soon as a download starts, before any audio plays, and
     * toggling, stop(), completion and cleanup() clear it.
     */
    DecoratedFeed playingFeed;

    private MediaPlayerHelper mediaPlayer;

    private VoiceDownloadListener downloadListener;


    public VoiceFeedHelper(OnVoiceCommentListener listener) {
        this.listener = listener;
        mediaPlayer = MediaPlayerHelper.getInstance(ApplicationDelegate.getContext());
    }

    public void play(final DecoratedFeed feed) {
        // Re-fetched on every call because cleanup() sets the field to null, so play() still works
        // after a cleanup.
        mediaPlayer = MediaPlayerHelper.getInstance(ApplicationDelegate.getContext());

        if (feed == null) {
            return;
        }

        // Toggle: the same feed, already audible, is reset to NORMAL and no new download starts.
        if (isCurFeedPlaying(feed)) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }

            updateFeedState(playingFeed, AudioFeedState.NORMAL);
            playingFeed = null;
            return;

        }

        if (isPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            updateFeedState(playingFeed, AudioFeedState.NORMAL);
        }

        playingFeed = feed;

        // Clearing the old listener empties its feed, so a late onComplete from the earlier
        // download finds nothing to play.
        if (downloadListener != null) {
            downloadListener.clear();
            downloadListener = null;
        }

        downloadListener = new VoiceDownloadListener();

        downloadListener.startDownload(playingFeed);
    }

    public void stop() {
        // isPlaying() is false while a download is still pending, so in that phase this leaves
        // playingFeed and its DOWNLOAD state as they are.
        if (isPlaying()) {

            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }

            updateFeedState(playingFeed, AudioFeedState.NORMAL);
            playingFeed = null;
        }
    }

    public boolean isCurFeedPlaying(DecoratedFeed feed) {
        return feed == playingFeed && isPlaying();
    }

    public boolean isCurFeedPlaying(BinderFeed feed) {
        if (isPlaying() && playingFeed != null && feed == playingFeed.getOriginalFeed()) {
            return true;
        }
        return false;
    }

    public void cleanup() {
        if (mediaPlayer != null) {
            mediaPlayer.cleanUp();
            mediaPlayer = null;
        }

        if (downloadListener != null) {
            downloadListener.clear();
            downloadListener = null;
        }

        playingFeed = null;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Sets the audio state on the feed's voice comment and notifies the listener.
     */
    final void updateFeedState(DecoratedFeed feed, AudioFeedState state) {
        // The listener is notified even when feed is null, so it must accept a null argument.
        if (feed != null) {
            if (feed.getVoiceComment() != null) {
                feed.getVoiceComment().setAudioState(state);
            }
        }
        if (listener != null) {
            listener.onPlayStateChanged(feed);
        }
    }

    public boolean isScreenOn() {
        if (mediaPlayer != null) {
            return mediaPlayer.isScreenOn();
        }
        return false;
    }

    public interface OnVoiceCommentListener {

        void onPlayCompleted(DecoratedFeed feed);

        void onPlayStateChanged(DecoratedFeed feed);
    }

    final class VoiceDownloadListener implements EntityBase.OnDownloadListener {

        private DecoratedFeed feed;

        public final void clear() {
            feed = null;
        }

        /**
         * The feed is marked DOWNLOAD first, so the row shows its spinner at once; the download is
         * requested only when the comment carries media.
         */
        public final void startDownload(DecoratedFeed feed) {
            if (feed == null) {
                return;
            }
            updateFeedState(feed, AudioFeedState.DOWNLOAD);
            this.feed = feed;

            BinderFeed originalFeed = feed.getOriginalFeed();
            BinderComment comment = BinderFeedUtil.getComment(originalFeed);
            if (comment != null && comment.hasMedia()) {
                comment.downloadMediaPath(this);
            }
        }

        @Override
        public final void onProgressUpdate(String entityId, long current, final long total) {

        }

        @Override
        public final void onComplete(String entityId, String filePath) {
            Log.d(TAG, "onComplete(), result = {}", filePath);
            // Plays only if this feed is still current, which is not the case after clear() or a
            // newer play(); an empty path shows a failure toast instead.
            if (feed != null && feed.equals(playingFeed)) {
                if (TextUtils.isEmpty(filePath)) {
                    UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.playAudio(filePath);

                        mediaPlayer.setOnAudioPlayListener(new FeedPlayListener(VoiceFeedHelper.this, feed));
                    }
                }
                // Nulled so that a repeated onComplete cannot play the file a second time.
                feed = null;
            }
        }

        @Override
        public final void onError(String entityId, int errCode, String errMsg) {

        }
    }

    /**
     * Static, so it holds the helper explicitly and reaches its package-private playingFeed and
     * listener fields through it.
     */
    static final class FeedPlayListener implements MediaPlayerHelper.OnAudioPlayListener {
        private VoiceFeedHelper helper;
        private DecoratedFeed feed;

        FeedPlayListener(VoiceFeedHelper helper, DecoratedFeed feed) {
            this.helper = helper;
            this.feed = feed;
        }

        @Override
        public final void onPlayPositionChanged(float pos, float duration) {
            helper.updateFeedState(this.feed, AudioFeedState.PLAYING);

            // Progress is written only while this feed is still current, so ticks that arrive
            // after a switch leave the old feed's comment alone.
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
            // Resets the row and clears the helper's current feed before the listener hears of
            // completion.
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
}
