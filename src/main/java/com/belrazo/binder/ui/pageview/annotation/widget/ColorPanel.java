/*
 * A horizontal row of eight rounded color swatches taken from MXCOLORS that acts as a
 * single-choice picker. initButtons creates each swatch and registers it in a color-to-button map.
 * A click on a swatch goes to onClick, which clears every highlight and, when a listener is set,
 * reports the swatch color and highlights it. setSelectedColor lets the owner show a color without
 * firing the listener.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class ColorPanel extends LinearLayout implements View.OnClickListener {

    /**
     * Opaque ARGB palette whose values become the keys of buttonsByColor, so a color passed to
     * setSelectedColor must match an entry exactly to be highlighted.
     */
    public static final int[] MXCOLORS = new int[]{
            0xff202020,
            0xff333366,
            0xffff0000,
            0xff0066de,
            0xffff9900,
            0xff00cc00,
            0xffffff00,
            0xff8b00ff
    };

    public interface OnPanelListener {
        void onColorChanged(int color);
    }

    private OnPanelListener panelListener;

    /**
     * Lets setSelectedColor find the swatch for a color; if the palette had duplicate entries,
     * only the last button would be kept.
     */
    private Map<Integer, ColorRoundButton> buttonsByColor = new HashMap<Integer, ColorRoundButton>(MXCOLORS.length);

    private ColorRoundButton colorButton7;
    private ColorRoundButton colorButton6;
    private ColorRoundButton colorButton5;
    private ColorRoundButton colorButton4;
    private ColorRoundButton colorButton3;
    private ColorRoundButton colorButton2;
    private ColorRoundButton colorButton1;
    private ColorRoundButton colorButton0;

    public ColorPanel(Context context) {
        super(context);
        initButtons();
    }

    public ColorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initButtons();
    }

    public ColorPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initButtons();
    }

    public void setOnPanelListener(OnPanelListener listener) {
        panelListener = listener;
    }

    private void initButtons() {
        setOrientation(HORIZONTAL);

        // Sizes and margins are raw pixels, and the one params object is shared by all eight
        // swatches, with weight 1 spreading any spare width evenly.
        int size = 56;
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(5, 5, 5, 5);
        params.weight = 1f;
        // Swatches are added in reverse index order, so the leftmost shows MXCOLORS[7] and the
        // rightmost MXCOLORS[0].
        colorButton7 = createColorButton(MXCOLORS[7], params);
        colorButton6 = createColorButton(MXCOLORS[6], params);
        colorButton5 = createColorButton(MXCOLORS[5], params);
        colorButton4 = createColorButton(MXCOLORS[4], params);
        colorButton3 = createColorButton(MXCOLORS[3], params);
        colorButton2 = createColorButton(MXCOLORS[2], params);
        colorButton1 = createColorButton(MXCOLORS[1], params);
        colorButton0 = createColorButton(MXCOLORS[0], params);
    }

    private ColorRoundButton createColorButton(int color, LayoutParams params) {
        ColorRoundButton btn = new ColorRoundButton(getContext());
        btn.setFilledColor(color);
        btn.setOnClickListener(this);
        addView(btn, params);
        buttonsByColor.put(color, btn);
        return btn;
    }

    /**
     * Clearing first keeps at most one swatch highlighted; a color not in the palette leaves every
     * swatch unselected.
     */
    public void setSelectedColor(int color) {
        clearSelect();
        if (buttonsByColor.containsKey(color)) {
            buttonsByColor.get(color).setSelected(true);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Goes through the eight fields rather than the map, so every swatch is reset.
     */
    public void clearSelect() {
        colorButton7.setSelected(false);
        colorButton6.setSelected(false);
        colorButton5.setSelected(false);
        colorButton4.setSelected(false);
        colorButton3.setSelected(false);
        colorButton2.setSelected(false);
        colorButton1.setSelected(false);
        colorButton0.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // With no listener the click only clears highlights and leaves the panel with no
        // selection; ColorSelectView relies on this to make its outline row inert while the
        // outline is off.
        clearSelect();
        if (panelListener != null) {
            ColorRoundButton btn = (ColorRoundButton) v;
            panelListener.onColorChanged(btn.getFilledColor());
            btn.setSelected(true);
        }
    }
}
