/*
 * A FrameLayout that drives a record, stop, play and delete control through RecorderState and
 * forwards each user action to an OnAudioRecordEventListener. Child views are looked up in
 * onFinishInflate, and the rest of the class assumes they were found there. A TimerHandler tick
 * runs once per second, counting the recording time up or the replay time down, and keeps its
 * counters as Integer tags on the two time views. The tick chain only continues while the state is
 * REC_IN_PROGRESS or REC_PLAYING, so any move to another state stops it at the next tick.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.sdk.R;

public class AudioRecorderPanel extends FrameLayout implements View.OnClickListener {

    private FrameLayout recordingLayout;
    private FrameLayout stopLayout;
    private ImageButton startButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageButton playButton;
    private ImageButton deleteButton;
    private TextView recordTimeView;
    private TextView replayTimeView;

    /**
     * Stays null until recording starts, the panel is restored, or stop or play is pressed; a null
     * state counts as not playing.
     */
    private RecorderState state;
    private OnAudioRecordEventListener listener;

    private TimerHandler handler = new TimerHandler();

    public enum RecorderState {
        REC_NONE,
        REC_IN_PROGRESS,
        REC_PAUSE,
        REC_DONE,
        REC_PLAYING
    }

    public interface OnAudioRecordEventListener {
        void checkPermission(View v);

        boolean onStartRecord(View v);

        void onResumeRecord(View v);

        void onPauseRecord(View v);

        void onStopRecord(View v);

        void onPlayRecord(View v);

        void onDeleteRecord(View v);
    }

    /**
     * Every tick reschedules itself while recording or playing, and in any other state it sends
     * nothing, which ends the chain.
     */
    final class TimerHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            if (state == RecorderState.REC_IN_PROGRESS) {
                Integer curSeconds = (Integer) recordTimeView.getTag();
                if (curSeconds == null) {
                    curSeconds = Integer.valueOf(0);
                }
                // For example, a tag of 64 becomes 65 and shows "01:05".
                curSeconds = curSeconds + 1;
                int curMinutes = curSeconds / 60;
                int seconds = curSeconds - curMinutes * 60;
                recordTimeView.setText(
                        String.format("%1$02d:%2$02d", curMinutes, seconds));
                recordTimeView.setTag(curSeconds);

                this.sendMessageDelayed(this.obtainMessage(0), 1000);
            } else if (state == RecorderState.REC_PLAYING) {
                // The replay tag holds the remaining seconds as a negative number, so -65 is shown
                // as "-01:05" and -64 is stored for the next tick.
                Integer curSeconds = (Integer) replayTimeView.getTag();
                curSeconds = -curSeconds;
                int curMinutes = curSeconds / 60;
                int seconds = curSeconds - curMinutes * 60;
                replayTimeView.setText(
                        String.format("-%1$02d:%2$02d", curMinutes, seconds));

                curSeconds = curSeconds - 1;
                // The count is held at zero, so ticks go on showing "-00:00" until playback
                // completion changes the state.
                if (curSeconds <= 0) {
                    curSeconds = 0;
                }
                replayTimeView.setTag(-curSeconds);

                this.sendMessageDelayed(this.obtainMessage(0), 1000);
            }
        }

        /**
         * Each call adds a new what-0 message, so callers remove pending ones first if only one
         * chain should run.
         */
        public final void scheduleTick(int delayInMillis) {
            Message msg = new Message();
            msg.what = 0;
            this.sendMessageDelayed(msg, delayInMillis);
        }
    }

    public AudioRecorderPanel(Context context) {
        super(context);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRecorderPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEventListener(OnAudioRecordEventListener listener) {
        this.listener = listener;
    }

    public RecorderState getRecordState() {
        return this.state;
    }

    /**
     * A null message restores the replay time to the full recorded length; since the state leaves
     * REC_PLAYING, the countdown stops.
     */
    public void setPlayDone(String msg) {
        state = RecorderState.REC_DONE;
        if (msg == null) {
            replayTimeView.setText(recordTimeView.getText());
        } else {
            replayTimeView.setText(msg);
        }
    }

    /**
     * Only REC_DONE is acted upon; a duration of 125 seconds becomes "02:05" on both views, with
     * 125 stored as the tag for later playback countdowns.
     */
    public void initRecState(RecorderState recState, int duration) {
        int minutes = duration / 60;
        int seconds = duration - minutes * 60;

        String timeStr = String.format("%1$02d:%2$02d", minutes, seconds);

        switch (recState) {
            case REC_DONE:
                showDoneState();
                recordTimeView.setText(timeStr);
                recordTimeView.setTag(duration);
                replayTimeView.setText(timeStr);
                replayTimeView.setTag(duration);

                break;
            default:
                break;
        }
    }

    private void showDoneState() {
        state = RecorderState.REC_DONE;
        replayTimeView.setText(recordTimeView.getText());

        if (stopLayout != null) {
            stopLayout.setVisibility(View.VISIBLE);
        }
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);
        }
        // Hiding the start button means the only way back to it is delete.
        startButton.setVisibility(View.GONE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The start button is looked up with no null check, while the other two groups are
        // optional layouts whose buttons are set only when the layout is present.
        this.startButton = (ImageButton) findViewById(R.id.btn_start_rec);
        startButton.setOnClickListener(this);

        recordingLayout = (FrameLayout) findViewById(R.id.fl_rec_recording);
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);
            // Pause is wired up but disabled, so its click branch never runs.
            pauseButton = (ImageButton) recordingLayout.findViewById(R.id.btn_pause_rec);
            pauseButton.setOnClickListener(this);
            pauseButton.setEnabled(false);
            stopButton = (ImageButton) recordingLayout.findViewById(R.id.btn_stop_rec);
            stopButton.setOnClickListener(this);

            recordTimeView = (TextView) recordingLayout.findViewById(R.id.tv_rec_time);
        }

        stopLayout = (FrameLayout) findViewById(R.id.fl_rec_stop);
        if (stopLayout != null) {
            stopLayout.setVisibility(View.GONE);
            this.playButton = (ImageButton) stopLayout.findViewById(R.id.btn_play_rec);
            playButton.setOnClickListener(this);
            deleteButton = (ImageButton) stopLayout.findViewById(R.id.btn_delete_rec);
            deleteButton.setOnClickListener(this);

            replayTimeView = (TextView) stopLayout.findViewById(R.id.tv_replay_time);
        }
    }

    private boolean isPlaying() {
        return state == RecorderState.REC_PLAYING;
    }

    public void startRecording(View view) {
        // Without a listener the UI still switches to recording; with one, a false return shows a
        // toast and leaves the UI unchanged.
        if (listener != null && !listener.onStartRecord(view)) {
            Toast.makeText(getContext(), R.string.Unable_to_access_microphone, Toast.LENGTH_LONG)
                    .show();
            return;
        }

        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.VISIBLE);
        }
        startButton.setVisibility(View.GONE);

        // The seconds counter is reset to 0 before the first tick, which fires one second later
        // and shows 00:01.
        recordTimeView.setTag(Integer.valueOf(0));
        recordTimeView.setText("00:00");
        handler.scheduleTick(1000);
        state = RecorderState.REC_IN_PROGRESS;
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();

        // Start asks the listener to check permission first; the listener then calls
        // startRecording once recording is allowed.
        if (viewID == R.id.btn_start_rec) {
            if (listener != null) {
                listener.checkPermission(view);
            }
        } else if (viewID == R.id.btn_pause_rec) {
            // the pause button is disabled, nothing to do
        } else if (viewID == R.id.btn_stop_rec) {
            // Moving the state to REC_DONE stops the recording ticks before the listener stops the
            // recorder.
            showDoneState();
            if (listener != null) {
                listener.onStopRecord(view);
            }
        } else if (viewID == R.id.btn_play_rec) {
            if (!isPlaying()) {
                state = RecorderState.REC_PLAYING;
                // The recorded length is stored negated on the replay view; the handler's
                // REC_PLAYING branch reads it that way.
                Integer curSeconds = (Integer) recordTimeView.getTag();
                if (curSeconds == null) {
                    curSeconds = Integer.valueOf(0);
                }
                curSeconds = -curSeconds;
                replayTimeView.setTag(curSeconds);

                // Pending ticks are dropped before an immediate one is scheduled, so only one
                // chain counts down.
                handler.removeMessages(0);
                handler.scheduleTick(0);
                if (this.listener != null) {
                    this.listener.onPlayRecord(view);
                }
            }
        } else if (viewID == R.id.btn_delete_rec) {
            if (!isPlaying()) {
                // Delete is ignored during playback; otherwise both layouts are hidden and start
                // is shown again before the listener removes the file.
                if (stopLayout != null) {
                    stopLayout.setVisibility(View.GONE);
                }
                if (recordingLayout != null) {
                    recordingLayout.setVisibility(View.GONE);
                }
                startButton.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onDeleteRecord(view);
                }
            }
        }
    }

    /**
     * Pairs a position with a selection flag; new instances always start with selected set to
     * false.
     */
    static class SelectableItem {
        public int index;
        public boolean selected;

        public SelectableItem(TagsEditFragment fragment, int index, boolean selected) {
            this.index = index;
            this.selected = false;
        }
    }
}
