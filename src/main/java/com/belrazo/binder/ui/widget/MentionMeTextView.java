/*
 * Routes every non-null, non-empty text given to setText through MentionMeUtil.wrapText before the
 * text view shows it, so callers can pass raw text.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.ui.util.MentionMeUtil;

public class MentionMeTextView extends AppCompatTextView {

    public MentionMeTextView(Context context) {
        super(context);
    }

    public MentionMeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionMeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        // Null and empty text skip wrapText and reach the superclass as given; the buffer type is
        // always passed through unchanged.
        super.setText(charSequence == null || charSequence.length() == 0 ? charSequence : MentionMeUtil.wrapText(charSequence), bufferType);
    }
}
