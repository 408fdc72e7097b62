package com.belrazo.binder.ui.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.util.Linkify;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

/**
 * Marks of a message's text: its web addresses as links, and "(edited)" after a changed message.
 */
public class EditTagUtil {

    public static CharSequence setUrlSpan(CharSequence text) {
        if (text == null) {
            return "";
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        Linkify.addLinks(sb, Linkify.WEB_URLS);
        return sb;
    }

    public static CharSequence getEditTagString(CharSequence text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        String tag = " " + ApplicationDelegate.getString(R.string.edited_tag);
        int start = sb.length();
        sb.append(tag);
        sb.setSpan(new ForegroundColorSpan(0xFF8A8A8A), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }
}
