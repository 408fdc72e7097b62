package com.belrazo.binder.ui.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

/**
 * Shows in bold where a text mentions the signed-in user ("@" and the user's name).
 */
public class MentionMeUtil {

    public static CharSequence wrapText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String name = UserNameUtil.getDisplayName(MyProfileInteractorImpl.getInstance().getCurrentUser());
        if (TextUtils.isEmpty(name)) {
            return text;
        }
        String mention = "@" + name;
        String plain = text.toString();
        int at = plain.indexOf(mention);
        if (at < 0) {
            return text;
        }
        // A Spannable text is marked in place; any other text is copied first.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        while (at >= 0) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), at, at + mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            at = plain.indexOf(mention, at + mention.length());
        }
        return spannable;
    }
}
