/*
 * An auto-complete field that completes only the "@" mention the cursor is in, not the whole text.
 * performFiltering() cuts the text from the last '@' before the cursor up to the cursor, passes
 * that query to an optional listener and to the normal filter, and closes the drop-down when no
 * '@' precedes the cursor. When a suggestion is picked, replaceText() replaces only the characters
 * after that '@' and keeps the rest of the text.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.util.Log;

public class AutoMentionedTextView extends AppCompatAutoCompleteTextView {

    public AutoMentionedTextView(Context context) {
        super(context);
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private OnAutoMentionedListener listener;

    public void setOnAutoMentionedListener(OnAutoMentionedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void replaceText(CharSequence text) {
        Log.d("AutoMentionedTextView", " replaceText(), " + text);
        CharSequence mText = super.getText();
        // The current text is read before the replacement is built, because super.replaceText()
        // receives the whole rebuilt string.
        String mTextString = mText.toString();

        int curPos = getSelectionStart();
        // where to start replacing
        int pos = mTextString.substring(0, curPos).lastIndexOf('@');

        // no '@' before the cursor, or nothing to insert
        if (pos == -1 || TextUtils.isEmpty(text)) {
            super.replaceText(text);
            return;
        }

        StringBuilder sb = new StringBuilder(mTextString);
        // For "hi @jo there" with the cursor after "jo", curPos is 6 and pos is 3, so characters 4
        // to 6 become "john " and the result is "hi @john  there". The suggestion is trimmed and
        // then gets one trailing space.
        sb.replace(pos + 1, curPos, text.toString().trim() + " ");
        super.replaceText(sb);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        Log.d("AutoMentionedTextView", "performFiltering(), text = " + text + ", keyCode = "
                + keyCode);
        String textString = text.toString();
        int curPos = getSelectionStart();

        // where to start filtering
        int pos = textString.substring(0, curPos).lastIndexOf('@');

        if (pos != -1) {
            // The query keeps its leading '@', so for "hi @jo" the listener and the filter both
            // receive "@jo".
            String newString = textString.substring(pos, curPos);
            if (listener != null) {
                listener.onPerformFiltering(newString);
            }
            super.performFiltering(newString, keyCode);
        } else {
            // With no '@' before the cursor nothing is filtered, and any open suggestion list is
            // closed.
            dismissDropDown();
        }
    }

    /**
     * Receives the same '@'-prefixed query that is handed to the normal filter, before that
     * filtering runs.
     */
    public interface OnAutoMentionedListener {
        void onPerformFiltering(CharSequence text);
    }
}
