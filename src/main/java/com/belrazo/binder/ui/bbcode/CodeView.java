/*
 * A text view for code blocks that applies a resource colour and 8dp padding when constructed, and
 * renders any String set through setText in a monospace typeface.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.belrazo.sdk.R;

public class CodeView extends AppCompatTextView {
    public CodeView(Context context) {
        super(context);
        initStyle();
    }

    public CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public CodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    private void initStyle() {
        int textColor = getResources().getColor(R.color.code_content);
        setTextColor(textColor);
        // Converts 8dp to pixels using the display density, for example 16px at a density of 2.0.
        int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
    }

    public void setText(String text) {
        super.setText(text);
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new TypefaceSpan("monospace"), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A Spannable argument selects the CharSequence overload, not this String one, so the call
        // does not recurse.
        setText(spannable);

    }
}
