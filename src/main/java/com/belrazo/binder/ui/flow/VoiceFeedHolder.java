/*
 * Binds the play button, spinner, progress bar and timer text of one voice-comment row and redraws
 * them from the feed's audio state. updateAudioState handles NORMAL, DOWNLOAD, PLAYING and
 * RECORDING, and clears the row when the feed has no voice comment. For each case it sets the
 * icon, timer text, progress and spinner visibility to match. needFixed decides whether the
 * progress bar's width follows the length of the clip.
 */
package com.belrazo.binder.ui.flow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.base.VoiceComment;
import com.belrazo.binder.ui.util.ViewUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class VoiceFeedHolder {
    public final ImageView ivPlay;
    private final ProgressBar sendingProgress;
    private final ProgressBar audioProgress;
    private final TextView timerText;

    private boolean needFixed = false;// when true, the progress bar keeps its width instead of scaling with the duration

    public VoiceFeedHolder(View convertView) {
        // findViewById returns null when a layout lacks a view, which is why each use of
        // sendingProgress below checks it for null.
        ivPlay = (ImageView) convertView.findViewById(R.id.iv_play_btn);
        sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
        audioProgress = (ProgressBar) convertView.findViewById(R.id.pb_audio_progressing);
        timerText = (TextView) convertView.findViewById(R.id.tv_timer_counter);
    }

    public void setNeedFixed(boolean needFixed) {
        this.needFixed = needFixed;
    }

    public void updateAudioState(DecoratedFeed feed) {

        VoiceComment voiceComment = feed.getVoiceComment();
        long duration = 0;// 0 when there is no voice comment

        // state stays null only when there is no voice comment, and that case falls to the final
        // else; any other state means voiceComment is non-null, so the PLAYING and RECORDING
        // branches can read it without a check.
        AudioFeedState state = null;
        if (voiceComment != null) {
            duration = voiceComment.getMediaDuration();
            state = voiceComment.getAudioState();
            if (state == null) {
                state = AudioFeedState.NORMAL;
            }
        }

        boolean isServer = feed.getOriginalFeed() != null && feed.getOriginalFeed().isServerFeed();

        // The feed is stored as a tag so code holding either view can find out which feed the view
        // belongs to.
        ivPlay.setTag(feed);
        audioProgress.setTag(feed);


        if (state == AudioFeedState.NORMAL) {
            // A user's own feeds and other people's feeds use different icons.
            if (feed.isMyself()) {
                ivPlay.setImageResource(R.drawable.ic_my_feed_audio_play);
            } else {
                ivPlay.setImageResource(R.drawable.ic_feed_audio_play);
            }


            // The duration is in milliseconds, as formatDuration expects; for example 75000
            // formats as 01:15.
            String timeText = DurationFormatUtils.formatDuration(duration, "mm:ss");

            timerText.setText(timeText);

            // Unless the width is fixed, the bar is resized to a width that ViewUtil derives from
            // the clip length.
            if (!needFixed) {
                ViewGroup.LayoutParams params = audioProgress.getLayoutParams();
                params.width = ViewUtil.getPbAudioProgressWidth(duration);
                audioProgress.setLayoutParams(params);
            }
            audioProgress.setProgress(0);

            if (sendingProgress != null) {
                int vis = View.VISIBLE;
                // In NORMAL the spinner stays visible for feeds that are not server feeds and is
                // hidden once isServerFeed is true.
                if (isServer) {
                    vis = View.GONE;
                }
                sendingProgress.setVisibility(vis);
            }
        } else if (state == AudioFeedState.DOWNLOAD) {
            if (feed.isMyself()) {
                ivPlay.setImageResource(R.drawable.ic_my_feed_audio_play);
            } else {
                ivPlay.setImageResource(R.drawable.ic_feed_audio_play);
            }

            // While downloading, the spinner is shown whatever the feed's origin.
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.VISIBLE);
            }

            String timeText = DurationFormatUtils.formatDuration(duration, "mm:ss");
            timerText.setText(timeText);
            audioProgress.setProgress(0);

        } else if (state == AudioFeedState.PLAYING) {
            if (feed.isMyself()) {
                ivPlay.setImageResource(R.drawable.ic_my_feed_audio_stop);
            } else {
                ivPlay.setImageResource(R.drawable.ic_feed_audio_stop);
            }

            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
            // Progress and elapsed time come from the values that FeedPlayListener writes into the
            // comment on each position tick.
            audioProgress.setProgress(voiceComment.getProgress());
            String timeText = DurationFormatUtils.formatDuration((long) voiceComment.getDuration(), "mm:ss");
            timerText.setText(timeText);

        } else if (state == AudioFeedState.RECORDING) {
            ivPlay.setImageResource(R.drawable.chat_recording);

            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }

            audioProgress.setProgress(voiceComment.getProgress());
            String timeText = DurationFormatUtils.formatDuration((long) voiceComment.getDuration(), "mm:ss");
            timerText.setText(timeText);
        } else {
            // Resource id 0 clears the icon.
            ivPlay.setImageResource(0);
            timerText.setText("");
            audioProgress.setProgress(0);
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
        }
    }

    public void setTimerTextColor(int color) {
        if (timerText != null) {
            timerText.setTextColor(color);
        }

    }
}
