/*
 * Binds one flow comment into a list row, showing either rich text or an audio player, plus an
 * optional to-do switch. The constructor looks up the views and wires click, long-click and switch
 * callbacks to the listeners passed in. setBaseObject wraps the comment in a DecoratedComment, and
 * onBindViewHolder then picks the audio or the text layout. Audio state lives on DecoratedComment
 * objects: playingComment is the one started from this holder, decoratedComment is the one
 * currently bound, and updateAudioState redraws the controls from the bound one. The holder is
 * also the media player's listener, so playback callbacks advance progress or return the state to
 * NORMAL.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.pageview.comment.DecoratedComment;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.ViewUtil;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.sdk.R;

import org.apache.commons.lang3.time.DurationFormatUtils;

public class TextMessageViewHolder extends BaseFlowDetailsViewHolder<BinderComment> implements MediaPlayerHelper.OnAudioPlayListener {
    private final static String TAG = TextMessageViewHolder.class.getSimpleName();

    private FlexibleRichTextView commentView;    // The message content
    /**
     * Applied only to text comments; the default 0 means no limit has been set, so bind leaves the
     * view's own max lines alone.
     */
    private int maxLines;
    /**
     * Null means bind leaves the view's ellipsize setting unchanged.
     */
    private TextUtils.TruncateAt truncateAt;

    private LinearLayout audioLayout;           // Audio content layout
    private ImageView playButton;               // Audio play control button
    private ProgressBar sendingProgress;        // Audio sending progress
    private ProgressBar audioProgress;          // Audio playing and recording process
    private TextView timerCounter;              // The audio timer

    private RelativeLayout todoOptionLayout;    // TODO option layout
    private BrandingSwitch todoSwitch;          // TODO switch
    private TextView todoTitle;                 // TODO title

    /**
     * Null until the play button is first clicked, when it is filled from
     * MediaPlayerHelper.getInstance; stop() does nothing while it is null.
     */
    MediaPlayerHelper mediaPlayer = null; // audio player
    private DecoratedComment decoratedComment;
    /**
     * The comment whose playback was started from this holder. It can differ from decoratedComment
     * once the holder is bound to another comment, and progress callbacks only redraw when the two
     * are the same object.
     */
    private DecoratedComment playingComment = null; // playing comment

    /**
     * Callback listener to be invoked when the view is clicked
     */
    public interface OnRootViewClickListener {
        /**
         * Callback method be invoked when the item is clicked
         *
         * @param view      The view have been clicked.
         */
        void onRootViewClick(View view);
    }

    public interface OnMxButtonListener {
        void onMxButtonClick(View v);
    }

    /**
     * Set at the end of the constructor; the rich text view's callback reads it through the holder
     * when clicked, not when wired.
     */
    private OnMxButtonListener mxButtonListener;

    /**
     * Callback interface to be invoked when the checked is changed.
     *
     */
    public interface OnCheckedChangeListener {
        /**
         * Called when the checked state of a compound button has changed.
         *
         * @param buttonView The compound button view whose state has changed.
         * @param isChecked  The new checked state of buttonView.
         */
        void onCheckedChange(CompoundButton buttonView, boolean isChecked);
    }

    private OnCheckedChangeListener checkedChangeListener;

    public TextMessageViewHolder(Context context, View view, OnItemClickListener listener,
                                 OnMxButtonListener mxButtonListener, OnRootViewClickListener rootViewClickListener,
                                 View.OnClickListener statusClickListener) {
        this(context, view, listener, mxButtonListener, rootViewClickListener, statusClickListener,
                false);
    }

    /**
     * The holder reference lets the anonymous listeners below reach its fields, including
     * mxButtonListener, which is assigned only after the listeners are wired.
     */
    public TextMessageViewHolder(Context context, final View itemView,
                                 OnItemClickListener listener,
                                 OnMxButtonListener mxButtonListener,
                                 final OnRootViewClickListener rootViewClickListener,
                                 View.OnClickListener statusClickListener, boolean isEditorMode) {
        super(context, itemView, listener, isEditorMode, !isEditorMode);
        final TextMessageViewHolder holder = this;
        commentView = itemView.findViewById(R.id.tv_comment);
        commentView.setImgClickable(true);
        commentView.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        commentView.setLinkTextColor(ApplicationDelegate.getColor(R.color.mxColorPrimary));
        commentView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);
        commentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {

            @Override
            public void onImgClick(ImageView ivImg) {
                UIDevice.tapOnBBCodeImage(mContext, ivImg);
            }

            @Override
            public void onAttClick(Attachment attachment) {
            }

            @Override
            public void onRootViewClick(View view) {
                if (rootViewClickListener != null) {
                    rootViewClickListener.onRootViewClick(view);
                }
            }

            @Override
            public boolean onRootViewLongClick(View view) {
                // A long press on the rich text content is forwarded to the whole row, so the
                // row's own long-click handling runs wherever the user presses.
                itemView.performLongClick();
                return true;
            }

            @Override
            public void onMxButtonClick(View view) {
                if (holder.mxButtonListener != null) {
                    holder.mxButtonListener.onMxButtonClick(view);
                }
            }

            @Override
            public void onQuoteButtonClick(View view, boolean hasNotes) {
            }
        });
        commentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemView.performLongClick();
                return true;
            }
        });
        audioLayout = itemView.findViewById(R.id.layout_audio);
        playButton = itemView.findViewById(R.id.iv_play_btn);
        sendingProgress = itemView.findViewById(R.id.pb_sending);
        audioProgress = itemView.findViewById(R.id.pb_audio_progressing);
        timerCounter = itemView.findViewById(R.id.tv_timer_counter);

        todoOptionLayout = itemView.findViewById(R.id.layout_todo_option);
        todoSwitch = itemView.findViewById(R.id.btn_todo_switch);
        // Depends on mCanWrite from the base class, so it has to run after super(); it runs again
        // whenever the role changes.
        setTodoOptionVisibility();
        todoTitle = itemView.findViewById(R.id.switch_todo_title);
        if (todoSwitch != null) {
            if (todoTitle != null) {
                // Title colour starts out matching the switch's current checked state, before any
                // listener is attached.
                todoTitle.setTextColor(ApplicationDelegate.getColor(
                        todoSwitch.isChecked() ? R.color.flow_todo_title_enable
                                : R.color.flow_todo_title_disable));
            }
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Clears the inherited mNeedAlert flag only when the user touches the switch,
                    // not when the state is set from code in onBindViewHolder. Returning false
                    // leaves the touch unconsumed, so the switch still toggles normally.
                    holder.mNeedAlert = false;
                    return false;
                }
            });
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Fires for toggles made in code as well, such as setChecked during bind, so
                    // listeners see both kinds of change.
                    if (checkedChangeListener != null) {
                        checkedChangeListener.onCheckedChange(buttonView, isChecked);
                    }

                    if (todoTitle != null) {
                        todoTitle.setTextColor(ApplicationDelegate.getColor(
                                isChecked ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable));
                    }
                }
            });
        }
        this.mxButtonListener = mxButtonListener;
    }

    @Override
    public void setBaseObject(BinderComment comment) {
        super.setBaseObject(comment);
        decoratedComment = DecoratedComment.wrap(mBaseObject);
        // Swapping in the existing playingComment instance keeps the DOWNLOAD or PLAYING state,
        // progress and remaining time that the player callbacks write onto it.
        if (decoratedComment.equals(playingComment)) {
            // bound again to the comment that plays: it keeps showing its state and progress
            decoratedComment = playingComment;
        }
    }

    @Override
    public void onBindViewHolder(int position) {
        // In editor mode the row at position 0 is left completely unbound, including the to-do
        // switch and the base class binding.
        if (mIsEditorMode && position == 0) {
            return;
        }
        if (mFlow != null && todoSwitch != null) {
            // Set before super.onBindViewHolder, and it triggers the checked-change listener
            // whenever the value differs from the switch's current state.
            todoSwitch.setChecked(mFlow.hasTodoFlag());
        }
        super.onBindViewHolder(position);
        if (mBaseObject != null) {
            setCreatorAndTime(mBaseObject.getCommenter(), mBaseObject.getCreatedTime());
            // Media comments hide the text view and show the audio controls; otherwise the
            // reverse. Both branches set both visibilities because views are reused for both kinds
            // of row.
            if (mBaseObject.hasMedia()) {
                audioLayout.setVisibility(View.VISIBLE);
                commentView.setVisibility(View.GONE);
                final TextMessageViewHolder holder = this;
                // Draws the controls from the bound comment's stored state, so a row rebound to
                // the playing comment shows its live progress at once.
                updateAudioState();
                playButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // play audio comment
                        final DecoratedComment comment = holder.decoratedComment;
                        if (comment != null) {
                            holder.mediaPlayer = MediaPlayerHelper.getInstance(ApplicationDelegate.getContext());
                            // check if same comment
                            boolean isSame = holder.playingComment != null && holder.playingComment.equals(comment) &&
                                    MediaPlayerHelper
                                            .getInstance(ApplicationDelegate.getContext())
                                            .isPlaying();
                            if (isSame) {
                                if (holder.mediaPlayer != null) {
                                    holder.mediaPlayer.reset();
                                }
                                // applyAudioState always acts on this holder's bound comment,
                                // which is the clicked one here.
                                holder.applyAudioState(AudioFeedState.NORMAL);
                                holder.playingComment = null;
                            } else {
                                // check if it has stop the playing comment
                                if (MediaPlayerHelper.getInstance(ApplicationDelegate.getContext()).isPlaying()) {
                                    if (holder.mediaPlayer != null) {
                                        holder.mediaPlayer.reset();
                                    }
                                    if (holder.playingComment != null) {
                                        holder.applyAudioState(AudioFeedState.NORMAL);
                                        holder.playingComment = null;
                                    }
                                }
                                // apply state and start the play process
                                holder.playingComment = comment;
                                comment.getComment().downloadMediaPath(new EntityBase.OnDownloadListener() {
                                    @Override
                                    public void onProgressUpdate(String path, long current, long total) {
                                        // Each download progress update moves the bound comment to
                                        // DOWNLOAD, which shows the sending spinner and a zero
                                        // progress bar.
                                        holder.applyAudioState(AudioFeedState.DOWNLOAD);
                                    }

                                    @Override
                                    public void onComplete(String path, String data) {
                                        if (holder.mediaPlayer != null) {
                                            // The downloaded data is handed to the player, and
                                            // this holder is registered as its listener for
                                            // completion and position callbacks.
                                            holder.mediaPlayer.playAudio(data);
                                            holder.mediaPlayer.setOnAudioPlayListener(holder);
                                        }
                                    }

                                    @Override
                                    public void onError(String path, int errorCode, String errorInfo) {
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                audioLayout.setVisibility(View.GONE);
                commentView.setVisibility(View.VISIBLE);
                // maxLines and truncateAt apply only to text rows and are set through setMaxLines
                // and setTruncateAt before binding.
                if (maxLines != 0) {
                    commentView.setMaxLines(maxLines);
                }
                if (truncateAt != null) {
                    commentView.setEllipsize(truncateAt);
                }
                String text = BinderCommentUtil.getComment(mBaseObject);
                if (mBaseObject.isModified()) {
                    text += "";
                }
                commentView.setText(text);
            }
        }
    }

    /**
     * Redraws the play icon, timer, progress bar and sending spinner from the bound comment's
     * audio state, treating a null state as NORMAL. Times go through DurationFormatUtils, which
     * takes milliseconds, so 65000 shows as 01:05.
     */
    public void updateAudioState() {
        // With no bound comment the duration falls back to 0, which formats as 00:00.
        long audioDuration = decoratedComment != null ? decoratedComment.getMediaDuration() : 0;
        if (sendingProgress != null) {
            // The spinner is hidden up front, and only the DOWNLOAD branch shows it again.
            sendingProgress.setVisibility(View.GONE);
        }
        AudioFeedState state = decoratedComment.getAudioState();
        if (state == null) {
            state = AudioFeedState.NORMAL;
        }
        if (state == AudioFeedState.NORMAL) {
            playButton.setImageResource(R.drawable.ic_feed_audio_play);
            // update timer
            String formatTimer = DurationFormatUtils.formatDuration(audioDuration, "mm:ss");
            timerCounter.setText(formatTimer);
            // update audio progress
            ViewGroup.LayoutParams layoutParams = audioProgress.getLayoutParams();
            // The bar's width is derived from the clip length, so it is resized only in the NORMAL
            // state and keeps that width while downloading or playing.
            layoutParams.width = ViewUtil.getPbAudioProgressWidth(audioDuration);
            audioProgress.setLayoutParams(layoutParams);
            audioProgress.setProgress(0);
        } else if (state == AudioFeedState.DOWNLOAD) {
            playButton.setImageResource(R.drawable.ic_feed_audio_play);
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.VISIBLE);
            }
            // update timer
            String formatTimer = DurationFormatUtils.formatDuration(audioDuration, "mm:ss");
            timerCounter.setText(formatTimer);
            // update audio progress
            audioProgress.setProgress(0);
        } else if (state == AudioFeedState.PLAYING) {
            // While playing, the timer shows the time remaining that onPlayPositionChanged stored,
            // not the full length.
            playButton.setImageResource(R.drawable.ic_feed_audio_stop);
            // update audio progress
            audioProgress.setProgress(decoratedComment.getProgress());
            // update timer
            String formatTimer = DurationFormatUtils.formatDuration((long) decoratedComment.getDuration(), "mm:ss");
            timerCounter.setText(formatTimer);
        } else {
            // disabled
            playButton.setImageResource(0);
            timerCounter.setText("");
            // update audio progress
            audioProgress.setProgress(0);
            if (sendingProgress != null) {
                sendingProgress.setVisibility(View.GONE);
            }
        }
    }

    // set the audio state
    void applyAudioState(AudioFeedState state) {
        // The state is stored on the decorated comment first, so that updateAudioState reads the
        // new value.
        decoratedComment.setAudioState(state);
        updateAudioState();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setTruncateAt(TextUtils.TruncateAt truncateAt) {
        this.truncateAt = truncateAt;
    }

    @Override
    protected boolean canEdit() {
        // Editing needs write permission and a flow that exists and is not completed.
        return mCanWrite && mFlow != null && !mFlow.isCompleted();
    }

    @Override
    public void updateViewsAfterRoleChange(boolean isWritable) {
        super.updateViewsAfterRoleChange(isWritable);
        setTodoOptionVisibility();
    }

    /**
     * set visibility of todo option
     */
    public void setTodoOptionVisibility() {
        if (todoOptionLayout != null) {
            // Shown only when the user can write and the to-do feature flag is on.
            todoOptionLayout.setVisibility(mCanWrite &&
                    Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ?
                    View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
    }

    /**
     * The audio play workflow is completed
     */
    @Override
    public void onPlayCompleted() {
        // Playback finished on its own, so the bound comment goes back to NORMAL and no comment is
        // marked as playing.
        applyAudioState(AudioFeedState.NORMAL);
        playingComment = null;
    }

    /**
     * The audio play workflow is updated
     */
    @Override
    public void onPlayPositionChanged(float all, float current) {
        // Callbacks that arrive after playingComment is cleared are ignored.
        if (playingComment != null) {
            playingComment.setAudioState(AudioFeedState.PLAYING);
            // Remaining time is in the player's units, which updateAudioState formats as
            // milliseconds. With all 10000 and current 2500, the remainder is 7500, progress is 25
            // and the timer shows 00:07.
            float timer = all - current;
            // Near the end, with under 400 remaining (for example all 10000 and current 9700), the
            // bar is shown full and the timer 00:00, instead of showing a sliver of progress left.
            if (timer < 400.0f) {
                int progress = (int) (all * 100.0f / all);
                playingComment.setProgress(progress);
                playingComment.setDuration(all - all);
            } else {
                int progress = (int) (current * 100.0f / all);
                playingComment.setProgress(progress);
                playingComment.setDuration(timer);
            }
            // Compared by identity: redraw only when this holder is still bound to the playing
            // instance, which setBaseObject ensures whenever the rows match.
            if (playingComment == decoratedComment) {
                updateAudioState();
            }
        }
    }

    /**
     * Reset to the normal audio state
     */
    @Override
    public void showNormal() {
        // Called by the player to reset this holder; it clears the playing comment in the same way
        // as completion.
        applyAudioState(AudioFeedState.NORMAL);
        playingComment = null;
    }

    /**
     * Register a callback to be invoked when the checked state of this button changes.
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /**
     * Stop audio player
     */
    public void stop() {
        // Only acts while the player reports playing, so a holder that never started audio, or one
        // whose clip has finished, is left as it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (mediaPlayer != null) {
                // The player is stopped and then reset before the controls go back to NORMAL.
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            applyAudioState(AudioFeedState.NORMAL);
            playingComment = null;
        }
    }
}
