package com.belrazo.binder.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

/**
 * An alert in a dialog fragment. The buttons report to the listener given with each of them; the
 * builder's extras become the fragment's arguments, and the tag it is shown with tells the
 * listener which dialog answered.
 */
public class AlertDialogFragment extends DialogFragment {

    public interface OnClickListener {
        void onClickPositive(AlertDialogFragment dialogFragment);

        void onClickNeutral(AlertDialogFragment dialogFragment);

        void onClickNegative(AlertDialogFragment dialogFragment);
    }

    public interface ViewDelegate {
        View getView(AlertDialogFragment dialogFragment);
    }

    public interface OnDismissListener {
        void onDismiss(AlertDialogFragment dialogFragment);
    }

    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence neutralText;
    private CharSequence negativeText;
    private OnClickListener positiveListener;
    private OnClickListener neutralListener;
    private OnClickListener negativeListener;
    private ViewDelegate viewDelegate;
    private OnDismissListener dismissListener;
    private boolean positiveEnable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // A listener shown beside the dialog, in its own manager, is kept as its target.
            if (positiveListener instanceof Fragment && ((Fragment) positiveListener).getFragmentManager() == getFragmentManager()) {
                setTargetFragment((Fragment) positiveListener, 0);
            }
            return;
        }
        // Recreated with its activity: the texts come back from the saved state, and each listener
        // that was set is again the fragment or activity that showed the dialog, as callers set it.
        title = savedInstanceState.getCharSequence("title");
        message = savedInstanceState.getCharSequence("message");
        positiveText = savedInstanceState.getCharSequence("positiveText");
        neutralText = savedInstanceState.getCharSequence("neutralText");
        negativeText = savedInstanceState.getCharSequence("negativeText");
        positiveEnable = savedInstanceState.getBoolean("positiveEnable");
        boolean[] set = savedInstanceState.getBooleanArray("listeners");
        Object host = getTargetFragment() != null ? getTargetFragment() : getParentFragment() != null ? getParentFragment() : getActivity();
        if (host instanceof OnClickListener) {
            positiveListener = set[0] ? (OnClickListener) host : null;
            neutralListener = set[1] ? (OnClickListener) host : null;
            negativeListener = set[2] ? (OnClickListener) host : null;
        }
        if (set[3] && host instanceof ViewDelegate) viewDelegate = (ViewDelegate) host;
        if (set[4] && host instanceof OnDismissListener) dismissListener = (OnDismissListener) host;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("title", title);
        outState.putCharSequence("message", message);
        outState.putCharSequence("positiveText", positiveText);
        outState.putCharSequence("neutralText", neutralText);
        outState.putCharSequence("negativeText", negativeText);
        outState.putBoolean("positiveEnable", positiveEnable);
        outState.putBooleanArray("listeners", new boolean[]{positiveListener != null, neutralListener != null,
                negativeListener != null, viewDelegate != null, dismissListener != null});
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        if (title != null) b.setTitle(title);
        if (message != null) b.setMessage(message);
        if (viewDelegate != null) {
            View view = viewDelegate.getView(this);
            if (view != null) b.setView(view);
        }
        if (positiveText != null) {
            b.setPositiveButton(positiveText, (d, w) -> {
                if (positiveListener != null) positiveListener.onClickPositive(this);
            });
        }
        if (neutralText != null) {
            b.setNeutralButton(neutralText, (d, w) -> {
                if (neutralListener != null) neutralListener.onClickNeutral(this);
            });
        }
        if (negativeText != null) {
            b.setNegativeButton(negativeText, (d, w) -> {
                if (negativeListener != null) negativeListener.onClickNegative(this);
            });
        }
        AlertDialog dialog = b.create();
        dialog.setOnShowListener(d -> setPositiveEnable(positiveEnable));
        return dialog;
    }

    public void setPositiveEnable(boolean enable) {
        positiveEnable = enable;
        if (getDialog() instanceof AlertDialog) {
            Button button = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            if (button != null) button.setEnabled(enable);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismiss(this);
    }

    public static class Builder {
        private final Context context;
        private final AlertDialogFragment fragment = new AlertDialogFragment();

        public Builder(Context context) {
            this.context = context;
        }

        private CharSequence text(int resId) {
            return context.getString(resId);
        }

        public Builder setTitle(int resId) {
            return setTitle(text(resId));
        }

        public Builder setTitle(CharSequence title) {
            fragment.title = title;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(text(resId));
        }

        public Builder setMessage(CharSequence message) {
            fragment.message = message;
            return this;
        }

        public Builder setPositiveButton(int resId, OnClickListener listener) {
            return setPositiveButton(text(resId), listener);
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            fragment.positiveText = text;
            fragment.positiveListener = listener;
            return this;
        }

        public Builder setNeutralButton(int resId, OnClickListener listener) {
            return setNeutralButton(text(resId), listener);
        }

        public Builder setNeutralButton(CharSequence text, OnClickListener listener) {
            fragment.neutralText = text;
            fragment.neutralListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId) {
            return setNegativeButton(text(resId), null);
        }

        public Builder setNegativeButton(int resId, OnClickListener listener) {
            return setNegativeButton(text(resId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            fragment.negativeText = text;
            fragment.negativeListener = listener;
            return this;
        }

        public Builder setView(ViewDelegate delegate) {
            fragment.viewDelegate = delegate;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            fragment.dismissListener = listener;
            return this;
        }

        public Builder setPositiveEnable(boolean enable) {
            fragment.positiveEnable = enable;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            fragment.setArguments(extras);
            return this;
        }

        public AlertDialogFragment create() {
            return fragment;
        }

        public AlertDialogFragment show(android.support.v4.app.FragmentManager fm, String tag) {
            fragment.show(fm, tag);
            return fragment;
        }
    }
}
