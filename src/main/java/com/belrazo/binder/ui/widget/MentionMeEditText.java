package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.binder.ui.util.MentionMeUtil;

public class MentionMeEditText extends AutoMentionedTextView implements ClearFocusInterface {

    public MentionMeEditText(Context context) {
        super(context);
    }

    public MentionMeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionMeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence charSequence, TextView.BufferType bufferType) {
        // TextView.setText(CharSequence) also ends up here. Empty text is kept as is; any other
        // text passes through MentionMeUtil.wrapText first.
        super.setText(charSequence.length() == 0 ? charSequence : MentionMeUtil.wrapText(charSequence), bufferType);
    }
}
