/*
 * Backs a pinned or favorite list of feeds and plays voice comments inline. newView inflates a row
 * layout for each item type and stores a ViewHolder as the view's tag, and bindView fills that
 * holder from the DecoratedFeed at the position. One MediaPlayer is shared by all rows, and
 * playingFeed marks the row whose audio was started. A tap on a play button stops any current
 * playback, then either starts the tapped feed's local file or marks the row for download. While
 * audio plays, progressHandler repaints the attached progress bar and countdown every 200 ms, and
 * release ends that loop and frees the player.
 */
package com.belrazo.binder.ui.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.flow.VoiceFeedHolder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Comparator;

public class PinFavoriteAdapter extends EnhancedArrayAdapter<DecoratedFeed> implements View.OnClickListener {

    /**
     * Shared by every row. release sets it to null, and onClick creates a new one on the next tap.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * The feed whose playback was started last. It is compared by identity to decide whether a tap
     * stops the current audio or switches to another row.
     */
    private DecoratedFeed playingFeed = null;
    /**
     * FAVORITE_TYPE or PINNED_TYPE. newView reads it to choose the indicator icon.
     */
    private int listType;
    private OnPinFavoriteListener listener;
    /**
     * Formats seconds with one decimal and an s suffix, for example 12.0f gives 12.0s and 0.5f
     * gives 0.5s, because the pattern keeps a leading zero.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#0.0s");
    private final OnPinFavoriteProvider provider;
    /**
     * The bar and timer of the row last passed to progressbarUpdate. progressHandler writes into
     * these two fields.
     */
    private ProgressBar progressBar = null;
    private TextView timerText = null;

    /**
     * The adapter view types start at 0 and incremented by 1 to a number of types not greater than {@link #getViewTypeCount()}.
     * Please override {@link #getItemViewType(int)}} if you have want to return other
     * value.
     */
    public static final int ITEM_TYPE_CHAT = 0;
    public static final int ITEM_TYPE_FILE = 1;
    public static final int ITEM_TYPE_PIC = 2;
    public static final int ITEM_TYPE_AUDIO = 3;
    public static final int ITEM_TYPE_BOOKMARK = 4;
    public static final int ITEM_TYPE_COMMON = 5;

    /**
     * The accepted values of listType.
     */
    public static final int FAVORITE_TYPE = 1;
    public static final int PINNED_TYPE = 2;
    /**
     * When true, text is black instead of white and the audio bar uses the horizontal progress
     * drawable. Only newView reads this, so it must be set before rows are created.
     */
    private boolean inverseBackground;
    private Activity activity;

    /**
     * Message 1 drives a polling loop on the thread that created the adapter. Each pass repaints
     * and then re-posts itself after 200 ms. The loop ends when audio stops, when the bar's tag is
     * no longer playingFeed, or when completion or release removes the pending messages.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && isAudioPlaying()) {
                if (((DecoratedFeed) progressBar.getTag()) == playingFeed) {
                    // Sets the bar to 100 and the timer to 0.0s. For example, with a duration of
                    // 5000 and a position of 4700, the remaining 300 is below 400.
                    if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() < 400) { // if remaining time < 0.4S progress
                                                                                              // will not complete!!!
                        progressBar.setProgress(100 * mediaPlayer.getDuration()
                                / mediaPlayer.getDuration());
                        timerText.setText(DECIMAL_FORMAT.format((mediaPlayer.getDuration() - mediaPlayer.getDuration())
                                / 1000f));
                    } else {
                        // Integer percentage and remaining seconds. With a duration of 5000 ms at
                        // position 1500, the bar gets 100*1500/5000 = 30 and the timer shows
                        // (5000-1500)/1000f = 3.5s.
                        progressBar.setProgress(100 * mediaPlayer.getCurrentPosition()
                                / mediaPlayer.getDuration());
                        timerText.setText(DECIMAL_FORMAT.format((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition())
                                / 1000f));
                    }
                    sendMessageDelayed(obtainMessage(1), 200);
                }
            }
        }
    };

    /**
     * Caches a row's child views. Fields stay null for types whose layout lacks them, so each use
     * checks or relies on the type.
     */
    public static class ViewHolder {
        ImageView indicator;
        TextView title;
        TextView content;
        ImageView thumbnail;

        ImageView playButton;
        ProgressBar audioProgress;
        TextView timerText;
        public VoiceFeedHolder voiceCommentHolder;
    }

    public interface OnPinFavoriteListener {
        void onIndicatorClick(DecoratedFeed feed);
    }

    public interface OnPinFavoriteProvider {

        String getTitle(Context context, DecoratedFeed feed);

        boolean hasThumbnail(DecoratedFeed feed);
    }

    /**
     * Orders feeds by favorite timestamp, newest first. A null on either side compares as equal.
     */
    private static final Comparator<DecoratedFeed> favoriteComparator = new Comparator<DecoratedFeed>() {
        @Override
        public int compare(DecoratedFeed lhs, DecoratedFeed rhs) {
            if (lhs != null && rhs != null) {
                BinderFeed lhsBinderFeed = lhs.getOriginalFeed();
                BinderFeed rhsBinderFeed = rhs.getOriginalFeed();
                long lhsTime = lhsBinderFeed.getFavoriteTimestamp();
                long rhsTime = rhsBinderFeed.getFavoriteTimestamp();
                if (lhsTime > rhsTime) {
                    return -1;
                } else if (lhsTime < rhsTime) {
                    return 1;
                } else {
                    return 0;
                }

            }
            return 0;
        }
    };

    public PinFavoriteAdapter(Context context, int listType, OnPinFavoriteListener listener,
            OnPinFavoriteProvider feedUtil) {

        super(context);
        // The context must be an Activity, since it is cast here and later used to lock screen
        // rotation.
        activity = (Activity) context;
        this.listType = listType;
        this.listener = listener;
        this.provider = feedUtil;
    }

    @Override
    public void onClick(View v) {

        // Only the indicator and the play button register this listener in newView. Each carries
        // its feed as the view tag, which bindView sets.
        if (v.getId() == R.id.indicator) {
            if (listener != null) {
                DecoratedFeed feed = (DecoratedFeed) v.getTag();
                listener.onIndicatorClick(feed);
            }
        } else if (v.getId() == R.id.iv_play_btn) {
            final DecoratedFeed feed = (DecoratedFeed) v.getTag();
            if (feed != null) {
                // Recreates the player after release has set it to null.
                if (mediaPlayer == null)
                    mediaPlayer = new MediaPlayer();

                boolean isCurrentPlaying = false;

                if (feed == playingFeed && mediaPlayer != null && mediaPlayer.isPlaying()) { // current
                                                                                             // playing
                                                                                             // record,
                                                                                             // stop
                                                                                             // it.
                    isCurrentPlaying = true;
                }

                BinderComment voiceComment = null;
                // For type 102 the comment comes from getBinderComment, and for 260 from
                // getPageComment. Any other type leaves it null, so the method returns further
                // down after any stop step.
                int type = feed.getFeedType();
                if (type == 102) {
                    voiceComment = feed.getOriginalFeed().getBinderComment();
                } else if (type == 260) {
                    voiceComment = feed.getOriginalFeed().getPageComment();
                }

                // A second tap on the playing row stops it, unlocks rotation, restores its normal
                // state and clears playingFeed without starting anything.
                if (isCurrentPlaying) {
                    mediaPlayer.reset();
                    AndroidUtils.lockScreenRotation(false, activity);
                    feed.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
                    this.notifyDataSetChanged();
                    playingFeed = null;
                    return;
                } else if (isAudioPlaying()) { // play another record while
                                               // there have a record
                                               // playing, stop it
                    mediaPlayer.reset();
                    // Reached when a different row was playing. The player was reset just above,
                    // so the old row goes back to normal before the tapped one starts.
                    AndroidUtils.lockScreenRotation(false, activity);
                    playingFeed.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
                    this.notifyDataSetChanged();
                }

                if (voiceComment == null || !voiceComment.hasMedia()) {
                    return;
                }

                // Set before the file is opened. The catch blocks in startVoicePlayback clear it
                // again if starting fails.
                playingFeed = feed;

                String mediaPath = voiceComment.getMediaPath();
                // A non-empty local path plays at once. An empty path only switches the row to the
                // DOWNLOAD state and redraws, and nothing is played.
                if (!TextUtils.isEmpty(mediaPath)) {
                    startVoicePlayback(feed, mediaPath);
                } else { //download
                    feed.getVoiceComment().setAudioState(AudioFeedState.DOWNLOAD);
                    this.notifyDataSetChanged();
                }
            }
        }
    }

    public void setInverseBackground(boolean inverse) {
        this.inverseBackground = inverse;
    }

    /**
     * Reorders the items by favorite timestamp, newest first, then redraws.
     */
    public void sort() {

        super.sort(favoriteComparator);
        super.notifyDataSetChanged();
    }

    @Override
    protected void bindView(View view, Context context, int position) {

        // Relies on newView having stored a ViewHolder as this view's tag.
        ViewHolder wrapper = (ViewHolder) view.getTag();
        DecoratedFeed feed = getItem(position);
        if (wrapper.indicator != null) {
            wrapper.indicator.setTag(feed);
        }

        BinderFeed binderFeed = feed.getOriginalFeed();
        String title = null;
        // Without a provider, the title text is set from null.
        if (provider != null) {
            title = provider.getTitle(context, feed);
        }

        if (wrapper.title != null) {
            wrapper.title.setText(title);
        }

        // The type comes from getItemViewType, so it matches the layout that newView inflated for
        // the same position.
        int viewType = getItemViewType(position);
        switch (viewType) {
        case ITEM_TYPE_CHAT:
        case ITEM_TYPE_COMMON:
            if (wrapper.content != null) {
                wrapper.content.setText(BinderFeedUtil.getFullFeedContent(binderFeed));
            }
            break;
        case ITEM_TYPE_FILE:
            if (wrapper.content != null) {
                wrapper.content.setText(binderFeed.getFileName());
            }
            break;
        // Picture rows show either the file name or the first page's thumbnail. Both visibilities
        // are set each time so that a recycled row does not keep the other state.
        case ITEM_TYPE_PIC:
            if (provider != null && !provider.hasThumbnail(feed)) {
                wrapper.content.setVisibility(View.VISIBLE);
                wrapper.thumbnail.setVisibility(View.GONE);
                if (wrapper.content != null) {
                    String sss = binderFeed.getFileName();
                    if (sss != null) {
                        wrapper.content.setText(sss);
                    }
                }
            } else {
                wrapper.content.setVisibility(View.GONE);
                wrapper.thumbnail.setVisibility(View.VISIBLE);
                BinderPage page = binderFeed.getFirstPage();
                if (page != null) {
                    MXImageLoader.loadPageThumbnail(page, wrapper.thumbnail);
                }
            }

            break;
        // The play button receives its feed so that onClick can find it, and VoiceFeedHolder draws
        // the audio state stored on the feed.
        case ITEM_TYPE_AUDIO:
            wrapper.playButton.setTag(feed);
            wrapper.voiceCommentHolder.updateAudioState(feed);
            break;
        default:
            break;
        }
    }

    /**
     * Takes a row's bar and timer, and the bar's tag must be a DecoratedFeed. The polling loop
     * starts only when that feed's tag is PLAYING, and a null timer leaves the previous targets in
     * place.
     */
    public void progressbarUpdate(ProgressBar audioProgress, TextView timerText,
            boolean isLastPosition) {

        if (timerText != null) {
            progressBar = audioProgress;
            this.timerText = timerText;
            if (((DecoratedFeed) progressBar.getTag()).getTag() == AudioFeedState.PLAYING) {
                progressHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Opens the file, hands its descriptor to the player, and prepares synchronously before
     * starting, locking rotation for the duration of playback. Each caught failure clears
     * playingFeed and returns the row to NORMAL, and the IOException path also resets the player.
     * The stream is closed in finally once the player has the descriptor.
     */
    private void startVoicePlayback(final DecoratedFeed feedVo, String mediaPath) {
        if (TextUtils.isEmpty(mediaPath)) {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
            return;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(mediaPath);
            mediaPlayer.setDataSource(fis.getFD());
            mediaPlayer.prepare();
            AndroidUtils.lockScreenRotation(true, activity);
            mediaPlayer.start();
            feedVo.getVoiceComment().setAudioState(AudioFeedState.PLAYING);
            this.notifyDataSetChanged();
        } catch (FileNotFoundException e) {
            playingFeed = null;
            feedVo.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
            this.notifyDataSetChanged();
        } catch (IllegalArgumentException iae) {
            playingFeed = null;
            feedVo.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
            this.notifyDataSetChanged();
        } catch (SecurityException se) {
            playingFeed = null;
            feedVo.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
            this.notifyDataSetChanged();
        } catch (IllegalStateException ise) {
            playingFeed = null;
            feedVo.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
            this.notifyDataSetChanged();
        } catch (IOException e) {
            mediaPlayer.reset();
            playingFeed = null;
            feedVo.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
            this.notifyDataSetChanged();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // When playback ends, the player is reset for reuse, rotation is unlocked, the row returns
        // to NORMAL, and pending progress messages are dropped.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                AndroidUtils.lockScreenRotation(false, activity);
                feedVo.getVoiceComment().setAudioState(AudioFeedState.NORMAL);
                PinFavoriteAdapter.this.notifyDataSetChanged();
                playingFeed = null;
                progressHandler.removeMessages(1);
            }
        });
    }

    /**
     * Stops any playback and frees the player when the screen's list goes away. A later tap makes
     * a new player.
     */
    public void release() {
        // Rotation was locked by startVoicePlayback, so it is unlocked here only while audio is
        // still playing.
        if (isAudioPlaying()) {
            AndroidUtils.lockScreenRotation(false, activity);
        }
        progressHandler.removeMessages(1);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Checks for null because release sets the player to null.
     */
    private boolean isAudioPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {

        ViewHolder wrapper = new ViewHolder();

        View view = null;

        // The type is read again from getItemViewType rather than from the viewType argument.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
        case ITEM_TYPE_AUDIO:
            view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_audio, null);
            wrapper.playButton = (ImageView) view.findViewById(R.id.iv_play_btn);
            wrapper.playButton.setOnClickListener(this);
            wrapper.audioProgress = (ProgressBar) view.findViewById(R.id.pb_audio_progressing);
            wrapper.audioProgress
                    .setProgressDrawable(ApplicationDelegate
                            .getDrawable(inverseBackground ? R.drawable.progress_horizontal
                                    : R.drawable.progress_audio_comment));
            view.findViewById(R.id.pb_audio_loading);
            wrapper.timerText = (TextView) view.findViewById(R.id.tv_timer_conter);
            wrapper.timerText.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
            wrapper.voiceCommentHolder = new VoiceFeedHolder(view);

            break;
        case ITEM_TYPE_BOOKMARK:
        case ITEM_TYPE_CHAT:
        case ITEM_TYPE_COMMON:
            view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_chat, null);
            wrapper.content = (TextView) view.findViewById(R.id.content);
            wrapper.content.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
            break;
        case ITEM_TYPE_FILE:
            view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_file, null);
            wrapper.content = (TextView) view.findViewById(R.id.content);
            wrapper.content.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
            break;
        case ITEM_TYPE_PIC:
            view = View.inflate(parent.getContext(), R.layout.row_pin_favorite_pic, null);
            wrapper.thumbnail = (ImageView) view.findViewById(R.id.content);
            wrapper.content = (TextView) view.findViewById(R.id.content_name);
            wrapper.content.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
            break;
        default:
            // Unknown types get an empty layout. The lookups below then find nothing, so the
            // holder's fields stay null.
            view = new RelativeLayout(parent.getContext());
        }

        wrapper.indicator = (ImageView) view.findViewById(R.id.indicator);
        if (wrapper.indicator != null) {
            wrapper.indicator.setOnClickListener(this);
            // Any other listType leaves the layout's own indicator image.
            switch (listType) {
            case FAVORITE_TYPE:
                wrapper.indicator.setImageResource(R.drawable.ic_bookmark_on);
                break;
            case PINNED_TYPE:
                wrapper.indicator.setImageResource(R.drawable.search_pin_button);
                break;
            }
        }

        wrapper.title = (TextView) view.findViewById(R.id.title);
        if (wrapper.title != null) {
            wrapper.title.setTextColor(inverseBackground ? Color.BLACK : Color.WHITE);
        }

        view.setTag(wrapper);
        return view;
    }

    /**
     * Every position reports the common type, so in this class only the chat/common branches of
     * newView and bindView run. Using the other types means overriding this together with
     * getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_COMMON;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
