/*
 * Shows one progress dialog at a time through static methods. Every show overload funnels into the
 * five-argument one, which first dismisses any showing dialog, then builds a ProgressHUD with a
 * spinner and message text and stores it in a static field. That field and the remembered context
 * are shared by all callers, so update, dismiss, isShowing and destory act on the dialog from the
 * latest successful show. destory clears state only when given the same context last used to show.
 * The nested ProgressHUD is its own show, dismiss and cancel listener and starts its spinner when
 * its window's focus changes.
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
public class MXProgressHUD {
    private final static String logTag = MXProgressHUD.class.getSimpleName();

    /**
     * The dialog currently held; it is assigned only after a new one is fully configured and reset
     * to null when dismiss() closes it.
     */
    protected static ProgressHUD progressDlg;
    /**
     * Last context passed to show, compared by identity in destory; it is cleared when show is
     * called with a finishing Activity.
     */
    protected static Context context;

    public static void show(Context context, CharSequence message) {
        show(context, message, true, null);

    }

    public static void show(Context context, CharSequence message, CharSequence submessage) {
        show(context, message, submessage, true, null);

    }

    /**
     * Changes the text of the held dialog only; with no dialog it does nothing, and the message is
     * not kept for a later show.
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
        if (context == null) {
            return;
        }
        // Closes a showing dialog before the field is overwritten below, so at most one HUD is on
        // screen from this class.
        dismiss();
        // A finishing Activity gets no dialog at all, and the stored context is forgotten as well.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            Log.w(logTag, "{} destroyed", (Activity) context);
            MXProgressHUD.context = null;
            return;
        }
        if (context != MXProgressHUD.context) {
            MXProgressHUD.context = context;
        }
        final ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);
        dialog.setAnimationEnabled(true);
        dialog.setTitle("");
        // The content must be set before the lookups and setMessage calls, because the message
        // views exist only once the layout is inflated.
        dialog.setContentView(R.layout.progress_hud);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.message);
        TextView tvSubTitle = (TextView) dialog.findViewById(R.id.submessage);

        // setMessage copies the spinner's current visibility onto the spacing view, so with the
        // spinner visible a non-empty message also shows the spacer.
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);

        //set the layout vertical center
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        // Writing the params back applies the CENTER gravity that was set on the same attributes
        // object above.
        dialog.getWindow().setAttributes(lp);
        progressDlg = dialog;

        progressDlg.setMessage(message);
        if (!TextUtils.isEmpty(submessage)) {
            progressDlg.setSubMessage(submessage);
        }
        // show() comes after the field is assigned, so isShowing() and dismiss() see this dialog
        // as soon as it is on screen.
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
     * Returns true only when a showing dialog was dismissed; a held dialog that is not showing
     * stays in the field and yields false. Any Throwable from dismiss is logged and swallowed,
     * leaving the field unchanged.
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
     * Identity comparison: passing any context other than the stored one does nothing, even while
     * a HUD is showing.
     */
    public static void destory(Context context) {
        if (MXProgressHUD.context == context) {
            dismiss();
            MXProgressHUD.context = null;
        }
    }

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

        private void init() {
            // Registers the dialog as its own listeners; a later setOnCancelListener call, as show
            // makes, replaces the cancel one with the caller's.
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

            // Runs on every focus change, gained or lost. The layout must hold an ImageView whose
            // background is an AnimationDrawable, and start() is called each time while animation
            // is enabled.
            final ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
            if (!this.isAnimationEnabled()) {
                imageView.setVisibility(View.GONE);
                return;
            }
            imageView.setVisibility(View.VISIBLE);
            final AnimationDrawable spinner = (AnimationDrawable) imageView
                    .getBackground();
            spinner.start();
        }

        @SuppressWarnings("static-method")
        @Override
        public void onCancel(final DialogInterface dialog) { /* Stub */ }

        public void setMessage(final CharSequence message) {
            final TextView txt = (TextView) findViewById(R.id.message);
            // Returns quietly when no content view is set, because the message view cannot be
            // found.
            if (txt == null) {
                return;
            }

            // The spacer mirrors the spinner: with message text it takes the spinner's visibility,
            // so a hidden spinner also hides the gap; with no text both spacer and message are
            // gone.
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
         * Unlike setMessage there is no empty check here, so callers that want the line hidden for
         * empty text must skip the call, as show does.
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
