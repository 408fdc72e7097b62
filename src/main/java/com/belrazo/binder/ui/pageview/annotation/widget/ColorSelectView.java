/*
 * Popup content with two ColorPanels, one for font color and one for outline color, plus a switch
 * that turns the outline on or off. It keeps the current font and outline colors and forwards each
 * change to its ColorSelectListener. TextStyleSelectView.INVALID_COLOR stands for "no outline".
 * The switch attaches or detaches the shared outline listener, so taps on the outline panel only
 * count while the switch is on.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class ColorSelectView extends LinearLayout {

    public interface ColorSelectListener {
        void onFontColor(int color);

        void onOutlineColor(int color);
    }

    private int fontColor;
    private int outlineColor;

    private ColorSelectListener listener;

    /**
     * Shared between the initial setup and the switch handler so the outline panel can be
     * reconnected to the same handler.
     */
    private ColorPanel.OnPanelListener panelListener = new ColorPanel.OnPanelListener() {
        @Override
        public void onColorChanged(int color) {
            outlineColor = color;
            if (listener != null) {
                listener.onOutlineColor(color);
            }
        }
    };

    public ColorSelectView(Context context, int fontColor, int outlineColor) {
        super(context);

        this.fontColor = fontColor;
        this.outlineColor = outlineColor;

        setPadding(20, 0, 20, 0);

        init();
    }

    public void init() {
        setOrientation(VERTICAL);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        TextView textView = new TextView(getContext());
        textView.setText(R.string.Text_Color);
        addView(textView, params);

        // Font color panel
        final ColorPanel fontPanel = new ColorPanel(getContext());
        fontPanel.setPadding(0, 10, 0, 10);
        fontPanel.setSelectedColor(fontColor);

        // Outline color panel
        final ColorPanel outlinePanel = new ColorPanel(getContext());
        outlinePanel.setPadding(0, 10, 0, 10);
        // With no outline, the panel starts without a listener, so taps on it neither select nor
        // report anything until the switch is turned on.
        if (outlineColor != TextStyleSelectView.INVALID_COLOR) {

            outlinePanel.setOnPanelListener(panelListener);
            outlinePanel.setSelectedColor(outlineColor);
        }

        // Children end up in this order: title, font panel, label-and-switch row, outline panel.
        addView(fontPanel, params);
        fontPanel.setOnPanelListener(new ColorPanel.OnPanelListener() {
            @Override
            public void onColorChanged(int color) {
                fontColor = color;
                if (listener != null) {
                    listener.onFontColor(color);
                }
            }
        });

        LinearLayout lineLayout = new LinearLayout(getContext());
        textView = new TextView(getContext());
        textView.setText(R.string.Text_Outline);
        lineLayout.setOrientation(HORIZONTAL);
        lineLayout.addView(textView, params);

        Switch aSwitch = new Switch(getContext());
        aSwitch.setChecked(outlineColor != TextStyleSelectView.INVALID_COLOR);
        lineLayout.addView(aSwitch, params);
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch off resets the outline to INVALID_COLOR, clears the highlight
                // and disconnects the panel before reporting.
                if (!isChecked) {
                    outlineColor = TextStyleSelectView.INVALID_COLOR;
                    outlinePanel.clearSelect();
                    outlinePanel.setOnPanelListener(null);
                } else {
                    // Turning the switch on only reconnects the panel, so the value reported below
                    // stays INVALID_COLOR after an earlier switch-off until a swatch is tapped.
                    outlinePanel.setOnPanelListener(panelListener);
                }
                // Reports on both transitions, so the owner always learns the outline state after
                // a toggle.
                if (listener != null) {
                    listener.onOutlineColor(outlineColor);
                }
            }
        });
        addView(lineLayout, params);

        addView(outlinePanel, params);
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }
}
