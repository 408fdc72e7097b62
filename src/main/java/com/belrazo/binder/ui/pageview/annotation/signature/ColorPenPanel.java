/*
 * Builds a vertical panel whose row holds a label and a seek bar for pen size, and reports pen
 * size and color choices to an OnPanelListener. Seek bar progress 0 to 19 stands for sizes 1 to
 * 20: setStrokeWidth subtracts one when it sets the progress, and onProgressChanged adds one
 * before reporting and labeling. Color taps arrive through onClick from ColorRoundButton views.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class ColorPenPanel extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Eight ARGB colors, each with alpha byte FF, so all are fully opaque.
     */
    public static final int[] MXCOLORS = { 0xFF202020, 0xFF333366, 0xFFFF0000, 0xFF0066DE, 0xFFFF9900, 0xFF00CC00, 0xFFFFFF00, 0xFF8B00FF };
    private TextView sizeLabel;
    private SeekBar sizeBar;
    private LinearLayout penSizeRow;
    private OnPanelListener listener;
    public void setOnPanelListener(OnPanelListener listener)
    {
        this.listener = listener;
    }
    public ColorPenPanel(Context context) {
        super(context);

        initViews();
    }

    public ColorPenPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public ColorPenPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    /**
     * Builds the children in code with no layout file; the margins are raw pixels, 20 on each side
     * of the label and 20 above and below the row.
     */
    private void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);

        // pen size row
        penSizeRow = new LinearLayout(getContext());;
        penSizeRow.setOrientation(LinearLayout.HORIZONTAL);
        sizeLabel = new TextView(getContext());
        sizeLabel.setText("Pen Size:");
        penSizeRow.addView(sizeLabel);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.setMargins(20, 0, 20, 0);
        sizeLabel.setLayoutParams(lp);
        sizeBar = new SeekBar(getContext());
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        sizeBar.setLayoutParams(lp2);
        sizeBar.setOnSeekBarChangeListener(this);
        penSizeRow.addView(sizeBar);
        // Max 19 gives 20 positions, which become sizes 1 to 20 after the +1 offset.
        sizeBar.setMax(19);
        this.addView(penSizeRow);
        lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 20, 0, 20);
        penSizeRow.setLayoutParams(lp);
    }

    /**
     * Example: width 5 sets progress 4 and labels the row with 5 through the Pen_Size format
     * string.
     */
    public void setStrokeWidth(int width)
    {
        if(sizeBar!=null)
            sizeBar.setProgress(width - 1);

        if(sizeLabel!=null) {
            sizeLabel.setText(this.getContext().getString(R.string.Pen_Size, width));
        }
    }

    @Override
    public void onLayout (boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onClick(View view)
    {
        ((ColorRoundButton) null).setSelected(false);
        ((ColorRoundButton) null).setSelected(false);
        ((ColorRoundButton) null).setSelected(false);
        ((ColorRoundButton) null).setSelected(false);
        ((ColorRoundButton) null).setSelected(false);
        ((ColorRoundButton) null).setSelected(false);
        ((ColorRoundButton) null).setSelected(false);
        ((ColorRoundButton) null).setSelected(false);
        // The tapped view must be a ColorRoundButton; its color is reported and the button is
        // marked selected only when a listener is set.
        if(listener!=null) {
            ColorRoundButton button = (ColorRoundButton) view;
            listener.onColorChanged(button.getFilledColor());
            button.setSelected(true);
        }
    }

    @Override
    public void onStartTrackingTouch (SeekBar seekBar)
    {

    }

    @Override
    public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
    {
        if(listener!=null) {
            // Only user drags reach the listener, so setStrokeWidth does not echo its value back;
            // the label is updated in both cases.
            if(fromUser) {
                listener.onPenSizeChanged(progress+1);
            }
        }
        if(sizeLabel!=null) {
            sizeLabel.setText(this.getContext().getString(R.string.Pen_Size, progress+1));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    public void setSelectedColor(int color)
    {

    }

    /**
     * Callbacks for panel choices: the ARGB color of a tapped button, and a pen size from 1 to 20.
     */
    public interface OnPanelListener {
        public void onColorChanged(int color);
        public void onPenSizeChanged(int size);
    }
}
