/*
 * An emoji-capable text view that optionally wraps mentions and then applies URL spans. When the
 * edit-tag marker is present, it also renders the edit tag.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;

import com.belrazo.binder.ui.util.EditTagUtil;
import com.belrazo.binder.ui.util.MentionMeUtil;
import io.github.rockerhieu.emojicon.EmojiconTextView;

public class LaTeXtView extends EmojiconTextView {

    /**
     * Defaults to true, and the constructor's argument replaces the default.
     */
    private boolean mentionMeEnabled = true;
    public int     align;

    public LaTeXtView(final Context context, boolean mentionMeEnabled) {
        super(context);
        this.mentionMeEnabled = mentionMeEnabled;
    }

    public void setMentionMeEnabled(boolean enabled) {
        this.mentionMeEnabled = enabled;
    }

    public void setTextWithFormula(TextWithFormula text) {
        // Mention wrapping runs first, so it sees the text while the marker is still present.
        if (mentionMeEnabled) {
            MentionMeUtil.wrapText(text);
        }
        // text marked with the 18-character edit tag: strip the trailing marker and show the edit tag
        if (text.toString().contains("~!@#_EDIT_TAG_~!@#")) {
            // Removes exactly the marker's length from the end, so the marker must be the last
            // thing in the text.
            text.replace(text.length() - 18,
                    text.length(), "");
            // set text and setSpans for text
            CharSequence str = EditTagUtil.setUrlSpan(text);
            setText(EditTagUtil.getEditTagString(str));
        } else {
            setText(EditTagUtil.setUrlSpan(text));
        }
    }
}
