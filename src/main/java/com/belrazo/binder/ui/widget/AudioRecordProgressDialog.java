/*
 * Shows a dialog whose message counts up the time since it was shown, as mm:ss, once per second.
 * The count is driven by a Handler that handles message 17 by adding a second, redrawing the text
 * and posting the next 17 one second later. show() restarts the count through resetDialog(), and
 * hide() and dismiss() remove the pending 17 so the chain stops. build() sets the content layout
 * before anything calls setMessage(), which looks up R.id.message in that layout.
 */
package com.belrazo.binder.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class AudioRecordProgressDialog extends Dialog {
    static {
        AudioRecordProgressDialog.class.getSimpleName();
    }

    private Handler handler;
    private TextView messageView;
    /**
     * Seconds counted since the last resetDialog(); each handled tick adds exactly one.
     */
    private long elapsedSeconds = 0;

    public AudioRecordProgressDialog(@NonNull Context context) {
        super(context);
        initHandler();
    }

    public AudioRecordProgressDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initHandler();
    }

    protected AudioRecordProgressDialog(@NonNull Context context, boolean cancelable, @Nullable
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initHandler();
    }

    private void initHandler() {
        final AudioRecordProgressDialog self = this;
        // The handler reposts message 17 to itself, so once started the tick chain runs until
        // something removes message 17.
        handler = new Handler() {

            @Override
            public final void handleMessage(Message msg) {
                elapsedSeconds += 1;
                // Seconds are converted to milliseconds for formatting: for example, 75 seconds
                // becomes 75000 ms and is shown as "01:15".
                self.setMessage(org.apache.commons.lang3.time.DurationFormatUtils.formatDuration(elapsedSeconds * 1000, "mm:ss"));
                handler.sendMessageDelayed(obtainMessage(17), 1000);
            }
        };
    }

    @Override
    public void show() {
        super.show();
        // Resetting after super.show() makes each showing start again from zero with one fresh
        // tick chain.
        resetDialog();
    }

    @Override
    public void hide() {
        super.hide();
        // Only the pending tick is removed; elapsedSeconds keeps its value until the next show()
        // resets it.
        handler.removeMessages(17);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        handler.removeMessages(17);
    }

    public void setMessage(CharSequence msg) {
        if (messageView == null) {
            // The view is looked up once and cached, so the content view holding R.id.message must
            // already be set, as build() does before its first setMessage().
            messageView = (TextView) findViewById(R.id.message);
        }
        messageView.setText(msg);
    }

    public void resetDialog() {
        // Pending ticks are removed before posting so at most one chain runs; without this,
        // calling show() twice would make the clock advance two seconds per second.
        handler.removeMessages(17);
        elapsedSeconds = 0;
        setMessage("");
        handler.sendMessageDelayed(handler.obtainMessage(17), 1000);
    }

    public static AudioRecordProgressDialog build(Context context) {
        AudioRecordProgressDialog dialog =
                new AudioRecordProgressDialog(context, R.style.ProgressHUD);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_hud_audio_record);
        dialog.setMessage("");
        dialog.setCancelable(false);
        // The gravity is written straight into the window's attributes object, and the
        // setAttributes() call below applies it together with the dim amount.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }
}
