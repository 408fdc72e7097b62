/*
 * Splits the text of a multi-entry autocomplete field into tokens separated by spaces, and ends
 * each chosen completion with one space while keeping any spans the completion carried.
 */
package com.evrizo.mobile.android.conference;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

public class ContactTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public int findTokenStart(CharSequence charSequence, int cursor) {

        // Walks left from the cursor until the character before is a space, so in "Ann Bo" with
        // the cursor at 6 the token starts at 4.
        int start = cursor;
        while(start > 0 && (charSequence.charAt(start - 1) != ' '))
            start--;

        while(start < cursor && (charSequence.charAt(start) == ' '))
            start++;

        return start;
    }

    @Override
    public int findTokenEnd(CharSequence charSequence, int cursor) {
        int length = charSequence.length();

        // The token ends at the first space at or after the cursor, or at the end of the text when
        // no space follows.
        for(int j=cursor; j<length; j++){
            if (charSequence.charAt(j) == ' ')
                return j;
        }

        return length;
    }

    @Override
    public CharSequence terminateToken(CharSequence charSequence) {
        int end = charSequence.length();

        while(end > 0 && (charSequence.charAt(end - 1) == ' '))
            end--;

        // Text that already ends in a space comes back unchanged; otherwise "Ann" becomes "Ann ".
        if(end < charSequence.length())
            return charSequence;
        else {
            if(charSequence instanceof Spanned){

                // Spans from the original are copied to the same offsets, so styling on the
                // completion survives the added space.
                SpannableString spannableString = new SpannableString(charSequence + " ");

                TextUtils.copySpansFrom((Spanned)charSequence, 0, charSequence.length(), Object.class, spannableString, 0);

                return spannableString;

            } else return charSequence + " ";
        }
    }
}
