/*
 * Builds an Android Dialog from a layout resource by editing the views inside it directly: each
 * setter looks up a view by id in the dialog's content, changes its text or visibility, and
 * returns the builder so calls can be chained. The three-argument constructor creates the dialog,
 * sets its content and sets its width, so every later call works on views that already exist.
 * create() returns that same instance rather than building a new one. Button clicks pass through
 * an inner listener that reports the button constant, hides the soft keyboard and then dismisses
 * the dialog.
 */
package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

/**
 * A dialog builder for building Belrazo dialog.
 */
public final class BelrazoDialogBuilder {

    /**
     * The single dialog that every setter edits; it is created in the constructor, so calling
     * create() twice yields the same object.
     */
    private Dialog dialog;

    public BelrazoDialogBuilder(Context context) {
        // The one-argument form uses the default alert layout and then hides its list container;
        // the other constructors leave that container as the layout defines it.
        this(context, R.layout.alert_dialog, R.style.MXDialog);

        //hide the listview parent default
        View listviewParent = dialog.findViewById(R.id.layout_listview_parent_container);
        listviewParent.setVisibility(View.GONE);
    }

    public BelrazoDialogBuilder(Context context, int layoutId) {
        this(context, layoutId, R.style.MXDialog);
    }

    public BelrazoDialogBuilder(Context context, int layoutId, int themeId) {
        dialog = new Dialog(context, themeId);
        dialog.setContentView(layoutId);
        // The content view is set before the width is applied. The width comes from a dimension
        // resource, so the height keeps the window's own setting.
        setDialogWidth(context);
    }

    /**
     * Reads the window's current layout params, replaces only the width and writes them back,
     * since changing the params object alone does not reach the window.
     */
    public final void setDialogWidth(Context context) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        lp.width = context.getResources().getDimensionPixelSize(R.dimen.alter_dialog_width);

        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Adapts a view click to the DialogInterface callback style. The caller's listener, if any,
     * runs first with the dialog and the button constant; then the keyboard is hidden and the
     * dialog dismissed, so every wired button closes the dialog even with a null listener.
     */
    public class ClickListenerImpl implements View.OnClickListener {
        private DialogInterface.OnClickListener listener;
        private int whichButton;
        /**
         * Holds the enclosing builder so onClick can reach its dialog.
         */
        private BelrazoDialogBuilder builder = BelrazoDialogBuilder.this;

        public ClickListenerImpl(DialogInterface.OnClickListener listener, int whichButton) {
            this.listener = listener;
            this.whichButton = whichButton;
        }

        @Override
        public void onClick(View v) {
            if (null != listener) {
                listener.onClick(builder.dialog, whichButton);
            }
            AndroidUtils.hideSoftKeyboard(v.getContext(), v);
            builder.dialog.dismiss();
        }
    }

    /**
     * Shared by the three button setters. The view must be a Button in the layout; it gets its
     * text from a string resource id, a new click listener and visible state, so buttons the
     * caller never sets keep whatever visibility the layout gives them.
     */
    private void setButton(int buttonText, DialogInterface.OnClickListener listener, int buttonId, int which) {
        View view = dialog.findViewById(buttonId);
        ((Button) view).setText(buttonText);
        view.setOnClickListener(new ClickListenerImpl(listener, which));
        view.setVisibility(View.VISIBLE);
    }

    public final void enableButton(int buttonId, boolean enable) {
        View view = dialog.findViewById(buttonId);
        view.setEnabled(enable);
    }

    public final Dialog create() {
        return dialog;
    }

    public final BelrazoDialogBuilder setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    public final BelrazoDialogBuilder setCanceledOnTouchOutside(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
        return this;
    }

    public final BelrazoDialogBuilder setMessage(int messageId) {
        View view = dialog.findViewById(R.id.message);
        // A resource id of 0 means no message; for example setMessage(0) hides the message area
        // instead of showing empty text.
        if (messageId != 0) {
            ((TextView) view).setText(messageId);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public final BelrazoDialogBuilder setMessage(CharSequence msg) {
        View view = dialog.findViewById(R.id.message);
        // TextUtils.isEmpty treats null and an empty sequence alike, so both hide the message
        // view.
        if (!TextUtils.isEmpty(msg)) {
            ((TextView) view).setText(msg);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
        return this;
    }

    public final BelrazoDialogBuilder setNegativeButton(int buttonText, DialogInterface.OnClickListener listener) {
        setButton(buttonText, listener, R.id.btn_negative, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public final BelrazoDialogBuilder hideNegativeButton() {
        View view = dialog.findViewById(R.id.btn_negative);
        view.setVisibility(View.GONE);
        return this;
    }

    public final BelrazoDialogBuilder setNeutralButton(int buttonText, DialogInterface.OnClickListener listener) {
        setButton(buttonText, listener, R.id.btn_neutral, DialogInterface.BUTTON_NEUTRAL);
        return this;
    }

    public final BelrazoDialogBuilder setPositiveButton(int buttonText, DialogInterface.OnClickListener listener) {
        setButton(buttonText, listener, R.id.btn_positive, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public final BelrazoDialogBuilder setPositiveButtonEnabled(int buttonText, DialogInterface.OnClickListener listener) {
        setButton(buttonText, listener, R.id.btn_positive, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public final BelrazoDialogBuilder setTitle(int id) {
        View view = dialog.findViewById(R.id.alertTitle);
        View barHeader = dialog.findViewById(R.id.layout_bar_header);
        // Visibility is toggled on the whole header bar, not only the title text, so an id of 0
        // removes the header strip entirely.
        if (id == 0) {
            barHeader.setVisibility(View.GONE);
        } else {
            barHeader.setVisibility(View.VISIBLE);
            ((TextView) view).setText(id);
            view.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public final BelrazoDialogBuilder setTitle(CharSequence title) {
        View view = dialog.findViewById(R.id.alertTitle);
        View barHeader = dialog.findViewById(R.id.layout_bar_header);
        if (title != null && title.length() != 0) {
            barHeader.setVisibility(View.VISIBLE);
            ((TextView) view).setText(title);
            view.setVisibility(View.VISIBLE);
        } else {
            barHeader.setVisibility(View.GONE);
        }
        return this;
    }

    public final BelrazoDialogBuilder setCustomView(View contentView) {
        ViewGroup viewHolder = (ViewGroup) dialog.findViewById(R.id.customViewHolder);
        // addView appends, so calling this more than once stacks the views in the holder rather
        // than replacing the earlier one.
        viewHolder.addView(contentView);
        viewHolder.setVisibility(View.VISIBLE);
        return this;
    }
}
