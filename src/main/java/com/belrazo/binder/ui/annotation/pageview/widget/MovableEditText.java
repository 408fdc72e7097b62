package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.EditText;

import com.annotation.svg.SVGTextareaElement;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;

/**
 * The field in which a text element is typed, over the element and in its style.
 */
public class MovableEditText extends EditText {
    private final SVGTextareaElement element;
    private final DrawCallback drawCallback;

    public MovableEditText(Context context, SVGTextareaElement element, DrawCallback drawCallback) {
        super(context);
        this.element = element;
        this.drawCallback = drawCallback;
        setText(element.getText());
        setPadding(0, 0, 0, 0);
        refresh();
    }

    /**
     * Takes the element's font, colour and width again (after a style change). The element is in
     * the view's pixels while it is edited (its x and y place this field), so no scale applies.
     */
    public void refresh() {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, element.getFontSize());
        setTextColor(element.getFillColor());
        setTypeface(element.getTypeface2());
        setMinWidth((int) element.getBounds().width());
    }

    /**
     * The element takes the field's text as it is typed, so that either Done (the keyboard's or
     * the text style bar's) keeps it. TextView's constructor sets its text before the element is.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (element != null) {
            element.setText(text.toString());
        }
    }

    /** The element takes the field's size: its text is wrapped and drawn in it. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        element.setWidth(w);
        element.setHeight(h);
        element.computeBounds();
    }
}
