package com.belrazo.binder.ui.base;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

/**
 * A {@link ClickableSpan} that is drawn without underline, shadow or background color and
 * hands its clicks to a {@link ClickableSpanNoUnderline.OnClickListener}.
 */
public class ClickableSpanNoUnderline extends ClickableSpan {

    private int color;

    private OnClickListener listener;

    public ClickableSpanNoUnderline(int color, OnClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    public ClickableSpanNoUnderline(OnClickListener listener) {
        // Draws in the link color of whatever TextPaint is in use at draw time; see
        // updateDrawState.
        this(-206, listener);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // -206 means no own color was given: use the link color
        if (color == -206)
            ds.setColor(ds.linkColor);
        else
            ds.setColor(color);
        // These run after super.updateDrawState, so they override the underline and anything else
        // it set on the paint.
        ds.clearShadowLayer();
        ds.setUnderlineText(false);
        ds.bgColor = 0;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener, a click only logs a warning.
        if (listener != null) {
            listener.onClick(widget, this);
        } else {
            Log.w("ClickableSpan", "listener was null");
        }
    }

    /**
     * Callback invoked when the span is clicked.
     * @param <T> The type of the clicked span.
     */
    public interface OnClickListener<T extends ClickableSpanNoUnderline> {
        void onClick(View widget, T span);
    }
}
