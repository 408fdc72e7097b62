package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The number field of the dialer: it takes its input from the dialer's own keys, so it never
 * shows the soft keyboard, and edits at the cursor.
 */
public class KeyboardlessEditText extends AppCompatEditText {

    public KeyboardlessEditText(Context context) {
        super(context);
        setShowSoftInputOnFocus(false);
    }

    public KeyboardlessEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShowSoftInputOnFocus(false);
    }

    public void insertChar(char c) {
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        getText().replace(Math.min(start, end), Math.max(start, end), String.valueOf(c));
    }

    public void deleteChar() {
        int start = Math.max(getSelectionStart(), 0);
        int end = Math.max(getSelectionEnd(), 0);
        if (start != end) {
            getText().delete(Math.min(start, end), Math.max(start, end));
        } else if (start > 0) {
            getText().delete(start - 1, start);
        }
    }

    public void clearNumber() {
        getText().clear();
    }

    public void requestInputFocus() {
        requestFocus();
        setSelection(getText().length());
    }
}
