package com.belrazo.binder.ui.bbcode;

import android.text.SpannableStringBuilder;

/**
 * A message's text as LaTeXtView shows it: text with spans that may stand for formulas.
 */
public class TextWithFormula extends SpannableStringBuilder {

    public TextWithFormula(CharSequence text) {
        super(text);
    }
}
