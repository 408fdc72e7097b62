package com.evrizo.mobile.android.conference;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * Splits recipients on spaces rather than commas, and appends a space after each completed entry.
 */
public class ContactTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public int findTokenStart(CharSequence charSequence, int i) {

        int j = i;
        while(j > 0 && (charSequence.charAt(j - 1) != ' '))
            j--;

        // Skips leading spaces, so the token starts at its first non-space character.
        while(j < i && (charSequence.charAt(j) == ' '))
            j++;

        return j;
    }

    @Override
    public int findTokenEnd(CharSequence charSequence, int p) {
        int i = charSequence.length();

        for(int j=p; j<i; j++){
            if (charSequence.charAt(j) == ' ')
                return j;
        }

        return i;
    }

    @Override
    public CharSequence terminateToken(CharSequence charSequence) {
        int i = charSequence.length();

        while(i > 0 && (charSequence.charAt(i - 1) == ' '))
            i--;

        if(i < charSequence.length())
            return charSequence;
        else {
            if(charSequence instanceof Spanned){

                // Spans are copied so any styling or objects attached to the completed text
                // survive the appended space.
                SpannableString spannableString = new SpannableString(charSequence + " ");

                TextUtils.copySpansFrom((Spanned)charSequence, 0, charSequence.length(), Object.class, spannableString, 0);

                return spannableString;

            } else return charSequence + " ";
        }
    }
}
