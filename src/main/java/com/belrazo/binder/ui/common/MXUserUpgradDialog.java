/*
 * Manages a single static progress-style dialog with a spinner, a message and an optional
 * submessage. Each show overload fills in defaults and reaches the five-argument show, which
 * closes any dialog it holds that is showing, refuses a finishing Activity, builds and configures
 * a new ProgressHUD, stores it, and only then displays it. The stored dialog and context are
 * class-wide, so update, dismiss, isShowing and destory all work on whatever show created last.
 * The nested ProgressHUD listens to its own show, dismiss and cancel events and drives its spinner
 * from window focus changes.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * This is an util class for showing or dismissing progress HUD
 */
public class MXUserUpgradDialog {
    private final static String logTag = MXUserUpgradDialog.class.getSimpleName();

    /**
     * Class-wide reference to the last built dialog, cleared only when dismiss() closes it.
     */
    protected static ProgressHUD progressDlg;
    /**
     * Remembered host for destory; overwritten when show gets a different context, and nulled for
     * a finishing Activity or by destory.
     */
    protected static Context context;

    /**
     * Defaults to cancelable, with no cancel listener and no submessage.
     */
    public static void show(Context context, CharSequence message) {
        show(context, message, true, null);

    }

    public static void show(Context context, CharSequence message, CharSequence submessage) {
        show(context, message, submessage, true, null);

    }

    /**
     * Does nothing before any show or after dismiss() has nulled the field; otherwise the new text
     * goes through setMessage's visibility rules.
     */
    public static void update(CharSequence message) {
        if (progressDlg == null) {
            return;
        }
        progressDlg.setMessage(message);
    }

    public static void show(Context context, CharSequence message, boolean cancelable) {
        show(context, message, cancelable, null);
    }

    public static void show(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        show(context, message, null, cancelable, cancelListener);
    }

    public static void show(Context context, CharSequence message, CharSequence submessage, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // A null context returns at once, before anything is dismissed, so a held HUD keeps
        // showing.
        if (context == null) {
            return;
        }
        dismiss();
        // Checked after dismiss(), so an existing HUD is closed even when no new one can be shown
        // for a finishing Activity.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            Log.w(logTag, "{} destroyed", (Activity) context);
            MXUserUpgradDialog.context = null;
            return;
        }
        if (context != MXUserUpgradDialog.context) {
            MXUserUpgradDialog.context = context;
        }
        final ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
        // The spinner in onWindowFocusChanged shows and animates only while this flag is true.
        dialog.setAnimationEnabled(true);
        dialog.setTitle("");
        dialog.setContentView(R.layout.progress_hud);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.message);
        TextView tvSubTitle = (TextView) dialog.findViewById(R.id.submessage);

        // With an empty message the message line and the spacer are hidden; the same call is
        // repeated once the field is assigned below.
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Passing null here drops the self-registered cancel listener from init and leaves none.
        dialog.setOnCancelListener(cancelListener);

        //set the layout vertical center
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        // The same params object had its gravity changed above; setAttributes pushes it to the
        // window so the HUD is centered.
        dialog.getWindow().setAttributes(lp);
        progressDlg = dialog;

        progressDlg.setMessage(message);
        // A null or empty submessage leaves the submessage view hidden, so that line shows only
        // when there is text for it.
        if (!TextUtils.isEmpty(submessage)) {
            progressDlg.setSubMessage(submessage);
        }
        // Shown only once it is fully configured and stored.
        progressDlg.show();
    }

    public static void show(Context context) {
        show(context, null);
    }


    public static void show(Context context, boolean cancelable) {
        show(context, null, cancelable, null);
    }

    public static void show(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        show(context, null, cancelable, cancelListener);
    }

    /**
     * Dismiss is attempted only on a dialog that is showing; failures are logged rather than
     * thrown, and the return value says whether a dialog was actually closed.
     */
    public static boolean dismiss() {
        try {
            if (progressDlg != null && progressDlg.isShowing()) {
                progressDlg.dismiss();
                progressDlg = null;
                return true;
            }
        } catch (Throwable x) {
            Log.e(logTag, "dismiss() {}", x);
        }
        return false;
    }

    /**
     * Matches by reference, so only the context that last called show can clear the state here;
     * any other context leaves everything as it is.
     */
    public static void destory(Context context) {
        if (MXUserUpgradDialog.context == context) {
            dismiss();
            MXUserUpgradDialog.context = null;
        }
    }

    /**
     * False when no dialog is held or the held one is not on screen.
     */
    public static boolean isShowing() {
        return progressDlg != null && progressDlg.isShowing();
    }

    public static class ProgressHUD extends Dialog
            implements DialogInterface.OnCancelListener,
            DialogInterface.OnDismissListener,
            DialogInterface.OnShowListener {
        private boolean animationEnabled;

        public ProgressHUD(final Context context) {
            super(context);

            init();
        }

        public ProgressHUD(final Context context, final int theme) {
            super(context, theme);

            init();
        }

        /**
         * Being its own dismiss, show and cancel listener means these stubs receive the events
         * unless a caller replaces them through the Dialog setters.
         */
        private void init() {
            super.setOnDismissListener(this);
            super.setOnShowListener(this);
            super.setOnCancelListener(this);

            setAnimationEnabled(true);
        }

        @SuppressWarnings("static-method")
        @Override
        public void onDismiss(final DialogInterface dialog) { /* Stub */ }

        @Override
        public void onWindowFocusChanged(final boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            // Expects the spinner ImageView in the content layout; when the flag is off the
            // spinner is removed from layout instead of animated.
            final ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
            if (!this.isAnimationEnabled()) {
                imageView.setVisibility(View.GONE);
                return;
            }
            imageView.setVisibility(View.VISIBLE);
            // The cast requires the spinner's background to be an AnimationDrawable; start() is
            // repeated on each focus change while animation is enabled.
            final AnimationDrawable spinner = (AnimationDrawable) imageView
                    .getBackground();
            spinner.start();
        }

        @SuppressWarnings("static-method")
        @Override
        public void onCancel(final DialogInterface dialog) { /* Stub */ }

        public void setMessage(final CharSequence message) {
            final TextView txt = (TextView) findViewById(R.id.message);
            // Before setContentView there is no message view, and the call does nothing.
            if (txt == null) {
                return;
            }

            // The spacer takes the spinner's visibility only when there is text, so the gap
            // appears only when both the spinner and the message show.
            int spinnerVisibility = findViewById(R.id.spinnerImageView)
                    .getVisibility();
            if (!TextUtils.isEmpty(message)) {
                findViewById(R.id.spacing).setVisibility(spinnerVisibility);
                txt.setVisibility(View.VISIBLE);
                txt.setText(message);
            } else {
                findViewById(R.id.spacing).setVisibility(View.GONE);
                txt.setVisibility(View.GONE);
            }
        }

        /**
         * Always makes the submessage view visible, even for empty text, so the caller must filter
         * out empty values.
         */
        public void setSubMessage(CharSequence subMessage) {
            TextView txtSubmessage = (TextView) findViewById(R.id.submessage);
            txtSubmessage.setText(subMessage);
            txtSubmessage.setVisibility(View.VISIBLE);

        }

        @SuppressWarnings("static-method")
        @Override
        public void onShow(final DialogInterface dialog) { /* Stub */ }

        public boolean isAnimationEnabled() {
            return this.animationEnabled;
        }

        public void setAnimationEnabled(final boolean animationEnabled) {
            this.animationEnabled = animationEnabled;
        }
    }
}
