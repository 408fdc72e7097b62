/*
 * Base fragment for editing a bubble annotation that pairs a text-style panel with a
 * voice-recording panel. Recording events from AudioRecorderPanel record into a temp file through
 * the AudioRecorder singleton, play it through MediaPlayerHelper, or delete it, with
 * mAudioFilePath as the state these steps share. Style callbacks first write each choice into
 * mBubbleTagData and then mirror it onto mEdtText, while refreshUI pushes the whole of
 * mBubbleTagData into both the editor and the style panel. Layout resizes are posted through
 * KeyboardHandler to the subclass's keyboard hooks, and subclasses also supply the title and must
 * set the protected view and data fields before these callbacks run.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class AbsVoiceEditFragment extends MXFragment
        implements SensorEventListener,
        MediaPlayer.OnCompletionListener,
        SimpleBarConfigurationFactory,
        AudioRecorderPanel.OnAudioRecordEventListener,
        ResizeLinearLayout.OnResizeListener,
        TextStyleSelectView.TextStyleListener {

    private static final String TAG = "AbsVoiceEditFragment";

    protected TextStyleSelectView mTextPanel;

    protected AudioRecorderPanel mAudioRecPanel;
    private SensorManager sensorManager;
    /**
     * Absolute path of the current recording, or null when there is none; the play, delete and
     * duration-restore paths all return early on null.
     */
    protected String mAudioFilePath;
    protected OutlinedEditText mEdtText;

    /**
     * Created on the thread that builds the fragment, so keyboard callbacks are delivered through
     * that thread's looper rather than inside the resize call itself.
     */
    private KeyboardHandler handler = new KeyboardHandler();

    protected BubbleTagData mBubbleTagData;

    final class KeyboardHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // OnResize sets arg1 to 1 when the layout got shorter, which is read as the
                    // soft keyboard opening.
                    if (msg.arg1 == 1) {
                        onKeyboardShown();
                    } else {
                        onKeyBoardHidden();
                    }
                    break;
                default:
            }
            super.handleMessage(msg);
        }
    }

    protected abstract int getTitle();

    /**
     * Restores the panel to its finished state for an existing file by reading the duration
     * metadata, which is in milliseconds, and truncating it to whole seconds; any failure is
     * logged and the panel is left as it was.
     */
    public void initAudioStatus() {
        if (mAudioFilePath == null) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream is = null;

        try {
            is = new FileInputStream(mAudioFilePath);
            retriever.setDataSource(is.getFD());
            String duration =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                // For example, a duration string of "65400" gives 65 seconds, which the panel
                // shows as 01:05.
                long seconds = Long.parseLong(duration) / 1000;
                mAudioRecPanel.initRecState(AudioRecorderPanel.RecorderState.REC_DONE,
                        (int) seconds);
            }
        } catch (Throwable t) {
            Log.e(TAG, "initAudioStatus", t);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The retriever is released in the finally block, so it is freed even when
            // setDataSource or the metadata parse throws.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Called when playback reaches its end; passing null makes the panel copy the recorded
        // length back into the replay time and leave REC_PLAYING, which stops its countdown ticks.
        mAudioRecPanel.setPlayDone(null);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Stops any recording in progress and cleans up the shared player, so subclasses can free
     * audio resources when leaving the editor.
     */
    protected void releaseAudioPlayer() {
        AudioRecorder.getInstance().stop(false);
        MediaPlayerHelper.getInstance(getActivity()).cleanUp();
    }

    protected abstract void onKeyboardShown();

    protected abstract void onKeyBoardHidden();

    @Override
    public boolean onStartRecord(View view) {
        // A fresh file path is generated in the app's temp folder for each recording; a null path
        // aborts, and returning false makes the panel show its microphone error instead of its
        // recording UI.
        AudioRecorder.getInstance().setRecordPath(ApplicationDelegate.getTempFolder());
        AudioRecorder.getInstance().createFilePath();
        mAudioFilePath = AudioRecorder.getInstance().getRecordAbsPath();
        if (mAudioFilePath == null) {
            Log.e(TAG, "onStartRecord getRecordAbsPath is null");
            return false;
        }
        return AudioRecorder.getInstance().start();
    }

    @Override
    public void onPauseRecord(View view) {
    }

    @Override
    public void onResumeRecord(View view) {
    }

    @Override
    public void onStopRecord(View view) {
        // Only the recorder is stopped here; the panel has already switched itself to its finished
        // state before calling this.
        AudioRecorder.getInstance().stop(false);
    }

    @Override
    public void onPlayRecord(View view) {
        if (mAudioFilePath == null) {
            return;
        }
        MediaPlayerHelper.getInstance(getActivity()).playAudio(mAudioFilePath);
    }

    @Override
    public void onDeleteRecord(View view) {
        if (mAudioFilePath == null) {
            return;
        }
        File recFile = new File(mAudioFilePath);
        if (recFile.exists()) {
            // The file is deleted only if it exists, and the path is cleared regardless, so a
            // later play or restore finds nothing to act on.
            recFile.delete();
        }
        mAudioFilePath = null;
    }

    @Override
    public void checkPermission(View view) {
        // When AndroidUtils.checkSelfPermission returns true, RECORD_AUDIO is requested under code
        // 104 and recording begins from onRequestPermissionsResult; otherwise recording starts on
        // the panel right away.
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request <RECORD_AUDIO> permission");
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 104);
        } else {
            mAudioRecPanel.startRecording(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 104:
                // An empty result array, which happens when the request is interrupted, is handled
                // the same way as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mAudioRecPanel.startRecording(null);
                } else {
                    Log.w(TAG, "Permission RECORD_AUDIO was not granted.");
                }
                break;
        }
    }

    /**
     * The left and right buttons show Cancel and a bold Done; what they do is left to the action
     * bar's own handling.
     */
    protected void setActionBar(ActionBarView actionBarView) {
        actionBarView.setTitle(getTitle());
        actionBarView.showLeftButtonAsNormal(R.string.Cancel);
        actionBarView.showRightButtonAsBold(R.string.Done);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean child) {
        // A new configuration is built on each call and only defers to setActionBar, so subclasses
        // can change the bar by overriding that method.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                setActionBar(actionBarView);
            }
        };
    }

    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        Message msg = new Message();
        msg.what = 1;
        // For example, a height change from 1800 to 1100 gives arg1 1 (shown), and a change from
        // 1100 to 1800 gives 0 (hidden).
        msg.arg1 = (oldh > h) ? 1 : 0;
        handler.sendMessage(msg);
    }

    @Override
    public void onFont(String fontName) {
        // Name, bold and italic all feed one typeface built by mBubbleTagData, so each change
        // rebuilds it from all three stored values.
        mBubbleTagData.mFontName = fontName;
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
    }

    @Override
    public void onFontBold(boolean checked) {
        mBubbleTagData.mIsFontBold = checked;
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
    }

    @Override
    public void onFontItalic(boolean checked) {
        mBubbleTagData.mIsFontItalic = checked;
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
    }

    @Override
    public void onFontColor(int color) {
        mBubbleTagData.mFontColor = color;
        mEdtText.setFontColor(color);
    }

    @Override
    public void onOutlineColor(int color) {
        mBubbleTagData.mOutlineColor = color;
        mEdtText.setOutlineColor(color);
    }

    @Override
    public void onAlign(String alignment) {
        mBubbleTagData.mAlign = alignment;
        applyAlignment(alignment);
    }

    @Override
    public void onTextEditDone() {
        // Hides the soft keyboard tied to the editor's window.
        InputMethodManager imm =
                (InputMethodManager)
                        mEdtText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtText.getWindowToken(), 0);
    }

    @Override
    public void onFontSizeSmaller() {
        // Each tap changes the stored size by one unit before applyFontSize converts it for
        // display.
        mBubbleTagData.mFontSize -= 1.0F;
        applyFontSize();
    }

    @Override
    public void onFontSizeBigger() {
        mBubbleTagData.mFontSize += 1.0F;
        applyFontSize();
    }

    private void applyAlignment(String alignment) {
        // Matching ignores case; null or any other value leaves the editor's gravity unchanged.
        if ("center".equalsIgnoreCase(alignment)) {
            mEdtText.setGravity(Gravity.CENTER);
        } else if ("start".equalsIgnoreCase(alignment)) {
            mEdtText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if ("end".equalsIgnoreCase(alignment)) {
            mEdtText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    private void applyFontSize() {
        // The stored size is divided by scaledDensity because setTextSize takes sp; with a stored
        // size of 30 and scaledDensity 3, the editor gets 10 sp, which renders at 30 pixels.
        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        float fontSize = mBubbleTagData.mFontSize / scale;
        mEdtText.setTextSize(fontSize);
    }

    /**
     * mBubbleTagData, mEdtText and mTextPanel must all be set before calling, since each is
     * dereferenced without a check.
     */
    protected void refreshUI() {
        applyFontSize();
        // Null colors leave the editor's current color in place instead of overwriting it.
        if (mBubbleTagData.mFontColor != null) {
            mEdtText.setFontColor(mBubbleTagData.mFontColor);
        }
        if (mBubbleTagData.mOutlineColor != null) {
            mEdtText.setOutlineColor(mBubbleTagData.mOutlineColor);
        }
        mEdtText.setTypeface(mBubbleTagData.getTypeface());
        mEdtText.setStrokeWidth(mBubbleTagData.mStrokeWidth);
        applyAlignment(mBubbleTagData.mAlign);
        mTextPanel.setBold(mBubbleTagData.mIsFontBold);
        mTextPanel.setItalic(mBubbleTagData.mIsFontItalic);
        mTextPanel.setAlign(mBubbleTagData.mAlign);
        mTextPanel.setFontColor(mBubbleTagData.mFontColor);
        if (mBubbleTagData.mOutlineColor != null) {
            mTextPanel.setOutlineColor(mBubbleTagData.mOutlineColor);
        }
        mTextPanel.setFontName(mBubbleTagData.mFontName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The proximity listener uses rate 2, the UI delay in SensorManager, and it is registered
        // here and removed in onPause so it only runs while the fragment is resumed.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(
                this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), 2);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }
}
