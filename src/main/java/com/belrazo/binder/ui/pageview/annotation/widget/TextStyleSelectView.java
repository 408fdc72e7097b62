/*
 * A text-formatting toolbar whose buttons toggle bold and italic, step the font size, cycle the
 * alignment, open font and color popups and finish editing, each reporting through
 * TextStyleListener. It holds the current style, which the setters and setTextTagData load without
 * firing the listener and which onClick updates before calling it. The font and color popups are
 * built fresh on each tap from that state, and their callbacks write the choice back into it.
 * Popups open over the Activity window's decor view and are dismissed when the toolbar leaves its
 * window.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.coderhour.tooltip.TooltipPopupWindow;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.sdk.R;

import org.apache.commons.lang3.ArrayUtils;

public class TextStyleSelectView extends LinearLayout implements View.OnClickListener {

    public interface TextStyleListener {

        void onFontColor(int color);

        void onOutlineColor(int color);

        void onFontBold(boolean bold);

        void onFontItalic(boolean italic);

        void onFont(String fontName);

        void onFontSizeSmaller();

        void onFontSizeBigger();

        void onAlign(String align);

        void onTextEditDone();
    }

    /**
     * Outline value that means no outline; ColorSelectView shares it and writes it when its switch
     * is turned off.
     */
    public static final int INVALID_COLOR = Integer.MIN_VALUE;

    private ImageButton fontButton;
    private ImageButton boldButton;
    private ImageButton italicButton;
    private ImageButton biggerButton;
    private ImageButton smallerButton;
    private ImageButton alignButton;
    private ColorRoundButton colorButton;

    private TooltipPopupWindow colorPopup;
    private TooltipPopupWindow fontPopup;

    private Button doneButton;

    private TextStyleListener listener;

    /**
     * The order defines the cycle used by the align button: start, center, end, then back to
     * start.
     */
    private static final String[] alignValues = {"start", "center", "end"};

    /**
     * Starts as center to match the icon the align button is created with.
     */
    private String align = "center";
    private boolean bold = false;
    private boolean italic = false;
    private int outlineColor = INVALID_COLOR;
    /**
     * Starts at 0 while the swatch shows its own fixed fill; setFontColor or setTextTagData brings
     * the two into line.
     */
    private int fontColor;
    private String fontName;

    public TextStyleSelectView(Context context) {
        super(context);
        init();
    }

    public TextStyleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Adds the button directly to this layout, so the left-to-right toolbar order is the order of
     * calls in init.
     */
    private ImageButton createToolbarButton(int image, int selectRes, LayoutParams params) {
        ImageButton btn = new ImageButton(getContext());
        btn.setImageDrawable(ContextCompat.getDrawable(getContext(), image));
        btn.setBackgroundResource(selectRes);
        btn.setOnClickListener(this);
        addView(btn, params);
        return btn;
    }

    public void init() {

        setBackgroundResource(R.drawable.general_toolbar_bg);

        // Resolves the theme's selectableItemBackground so the buttons get the platform's touch
        // feedback instead of a solid background.
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        params.gravity = Gravity.CENTER_VERTICAL;

        // The resulting order is font, bold, italic, smaller, bigger, color swatch, align, then a
        // weighted space that pushes Done to the right end.
        fontButton = createToolbarButton(R.drawable.text_font, outValue.resourceId, params);
        boldButton = createToolbarButton(R.drawable.text_font_bold, outValue.resourceId, params);
        italicButton = createToolbarButton(R.drawable.text_font_italic, outValue.resourceId, params);
        smallerButton = createToolbarButton(R.drawable.text_font_small, outValue.resourceId, params);
        biggerButton = createToolbarButton(R.drawable.text_font_bigger, outValue.resourceId, params);

        colorButton = new ColorRoundButton(getContext());
        colorButton.setFilledColor(0xFFFF0000);
        colorButton.setOnClickListener(this);

        // A fixed 56-pixel square, the same size as the ColorPanel swatches.
        LayoutParams colorParams = new LayoutParams(56, 56);
        colorParams.setMargins(10, 0, 10, 0);
        colorParams.gravity = Gravity.CENTER_VERTICAL;
        addView(colorButton, colorParams);

        alignButton = createToolbarButton(R.drawable.text_center_selected,outValue.resourceId, params);

        LayoutParams spaceParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        Space space = new Space(getContext());
        addView(space, spaceParams);

        doneButton = new Button(getContext());
        doneButton.setText(R.string.Done);
        doneButton.setOnClickListener(this);
        doneButton.setBackgroundResource(outValue.resourceId);
        addView(doneButton, params);
    }

    public void setListener(TextStyleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Every button does nothing until setListener supplies a non-null listener.
        if (listener == null) {
            return;
        }

        if (v == fontButton) {

            // Tapping the font button while its popup is open closes that popup and opens a fresh
            // one.
            if (fontPopup != null && fontPopup.isShowing()) {
                fontPopup.dismiss();
            }

            // Built with the stored fontName so the current font shows as checked.
            FontSelectView view = new FontSelectView(getContext(), fontName);
            fontPopup = new TooltipPopupWindow(view,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            view.setListener(new FontSelectView.FontListener() {
                @Override
                public void onFont(String fontName) {
                    Log.d("TextStyleSelectView", "onFont() called with: fontName = [" + fontName + "]");
                    if (listener != null) {
                        // The new name is stored before the listener call, so the next popup marks
                        // it as checked.
                        TextStyleSelectView.this.fontName = fontName;
                        listener.onFont(fontName);
                        fontPopup.dismiss();
                    }
                }
            });

            // getContext must be an Activity, since the popup is shown over that Activity's decor
            // view; any other context fails the cast.
            fontPopup.position(1).anchor(fontButton)
                    .dismissOnTouchOutside(true).backgroundColor(R.color.mxGray)
                    .show(((Activity) getContext()).getWindow().getDecorView());

        } else if (v == boldButton) {
            // Toggles, then updates the icon, then notifies, so the listener sees the same value
            // the icon shows.
            bold = !bold;
            updateBoldIcon();
            listener.onFontBold(bold);
        } else if (v == italicButton) {
            italic = !italic;
            updateItalicIcon();
            listener.onFontItalic(italic);
        } else if (v == colorButton) {

            if (colorPopup != null && colorPopup.isShowing()) {
                colorPopup.dismiss();
            }

            // Seeded with the current colors so both panels and the outline switch open in the
            // present state.
            ColorSelectView view = new ColorSelectView(getContext(), fontColor, outlineColor);
            view.setListener(new ColorSelectView.ColorSelectListener() {
                @Override
                public void onFontColor(int color) {
                    // The swatch mirrors the choices: its fill shows the font color, and its ring
                    // shows the outline color or is hidden for INVALID_COLOR.
                    colorButton.setFilledColor(color);
                    if (listener != null) {
                        fontColor = color;
                        listener.onFontColor(color);
                    }
                }

                @Override
                public void onOutlineColor(int color) {
                    if (color != INVALID_COLOR) {
                        colorButton.setSelected(true);
                        colorButton.setStrokeColor(color);
                    } else {
                        colorButton.setSelected(false);
                    }
                    if (listener != null) {
                        outlineColor = color;
                        listener.onOutlineColor(color);
                    }
                }
            });

            // Same show path as the font popup, but placed with position 4 and anchored to the
            // swatch.
            colorPopup = new TooltipPopupWindow(view,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).position(4)
                    .anchor(colorButton).dismissOnTouchOutside(true).backgroundColor(R.color.mxGray);
            colorPopup.show(((Activity) getContext()).getWindow().getDecorView());

        } else if (v == alignButton) {

            // indexOf gives -1 for a value not in alignValues, so an unknown or null align moves
            // to "start"; "center" (1) becomes "end" (2), and "end" wraps to 0.
            int pos = ArrayUtils.indexOf(alignValues, align);
            pos = (pos == 2 ? 0 : pos + 1);

            align = alignValues[pos];
            updateAlignIcon();

            listener.onAlign(align);

        } else if (v == doneButton) {
            listener.onTextEditDone();
        } else if (v == smallerButton) {
            listener.onFontSizeSmaller();
        } else if (v == biggerButton) {
            listener.onFontSizeBigger();
        }
    }

    private void updateBoldIcon() {
        boldButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
                bold ? R.drawable.text_font_bold_selected :
                        R.drawable.text_font_bold));
    }

    private void updateItalicIcon() {
        italicButton.setImageDrawable(ContextCompat.getDrawable(getContext(),
                italic ? R.drawable.text_font_italic_selected :
                        R.drawable.text_font_italic));
    }

    private void updateAlignIcon() {
        int align_icon = R.drawable.text_center_selected;
        if ("start".equalsIgnoreCase(align)) {
            align_icon = R.drawable.text_left_selected;
        } else if ("end".equalsIgnoreCase(align)) {
            align_icon = R.drawable.text_right_selected;
        }
        alignButton.setImageDrawable(ContextCompat.getDrawable(getContext(), align_icon));
    }

    /**
     * These setters only load state and icons and never call the listener, so they can sync the
     * toolbar to existing text without echoing changes back.
     */
    public void setBold(boolean val) {
        bold = val;
        updateBoldIcon();
    }

    public void setItalic(boolean val) {
        italic = val;
        updateItalicIcon();
    }

    /**
     * Any value other than start or end shows the center icon but is stored unchanged.
     */
    public void setAlign(String align) {
        this.align = align;
        updateAlignIcon();
    }

    public void setFontColor(int color) {
        fontColor = color;
        colorButton.setFilledColor(fontColor);
    }

    /**
     * Uses the same swatch rule as the popup callback: a real color turns the ring on in that
     * color, and INVALID_COLOR hides it.
     */
    public void setOutlineColor(int color) {
        this.outlineColor = color;
        if (outlineColor != INVALID_COLOR) {
            colorButton.setSelected(true);
            colorButton.setStrokeColor(outlineColor);
        } else {
            colorButton.setSelected(false);
        }
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * Loads a tag's style into the toolbar; a null outline color leaves the current outline state
     * unchanged rather than clearing it.
     */
    public void setTextTagData(TextTagData tag) {
        setBold(tag.mIsFontBold);
        setItalic(tag.mIsFontItalic);
        setAlign(tag.mAlign);
        setFontName(tag.mFontName);
        setFontColor(tag.mFontColor);
        if (tag.mOutlineColor != null) {
            setOutlineColor(tag.mOutlineColor);
        }
    }

    public void hideAlignButton() {
        alignButton.setVisibility(GONE);
    }

    /**
     * Closes any open popup so none stays on screen after the toolbar is gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (fontPopup != null && fontPopup.isShowing()) {
            fontPopup.dismiss();
        }
        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
        }
    }
}
