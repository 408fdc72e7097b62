/*
 * A tab item that pairs a DonutChart with a name, a count and an icon taken from its inflated
 * layout. Each setter looks up its child by id on every call, so it works only once those children
 * exist. Selection is shown by the chart's grey disc, a bold name and a white count. The touch
 * listener dims the whole item while it is pressed.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrizo.mobile.android.R;

import java.util.ArrayList;

/**
 * Class for showing Donut Chart and Tab Title
 */
public class DonutTabItem extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    private DonutChart donutChart = null;

    private TextView nameView = null;

    private TextView countView = null;

    private ImageView iconView = null;

    private ArrayList<TabProgressSegment> portions;

    public DonutTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setOnTouchListener(this);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setSelected(boolean value) {
        // Children are looked up again here, and any that are missing are skipped. The font is set
        // bold when selected and normal otherwise, and the count switches between white and the
        // app's black.
        donutChart = (DonutChart) findViewById(R.id.donut_chart);
        nameView = (TextView) findViewById(R.id.donut_tab_name);
        countView = (TextView) findViewById(R.id.donut_tab_count);
        if (value) {
            if (donutChart != null) {
                donutChart.setSelected(true);
            }

            if (nameView != null) {
                nameView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.museo_sans), Typeface.BOLD);
            }

            if (countView != null){
                countView.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            if (donutChart != null) {
                donutChart.setSelected(false);
            }

            if (nameView != null) {
                nameView.setTypeface(ResourcesCompat.getFont(getContext(), R.font.museo_sans), Typeface.NORMAL);
            }
            if (countView != null){
                countView.setTextColor(getResources().getColor(R.color.evrizo_black));
            }
        }
        invalidate();
    }



    public void setCount(int count) {
        countView = (TextView) findViewById(R.id.donut_tab_count);
        if (countView != null) {
            // Concatenating with an empty string turns the int into text, so 7 becomes "7".
            countView.setText("" + count);
        }
        invalidate();
    }

    public void setTabTitle(String string) {
        nameView = (TextView) findViewById(R.id.donut_tab_name);
        // Unlike setSelected, this has no null check, so donut_tab_name must be present.
        nameView.setText(string);
        invalidate();
    }

    public void setTabIconVisible(boolean value) {
        iconView = (ImageView) findViewById(R.id.donut_tab_icon);
        if (value) {
            iconView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout.
            iconView.setVisibility(INVISIBLE);
        }
        invalidate();
    }

    public void setTabIconHidden(boolean value) {
        iconView = (ImageView) findViewById(R.id.donut_tab_icon);
        if (value) {
            iconView.setVisibility(VISIBLE);
        } else {
            // true shows the icon, and false removes it with GONE, so the layout closes up the
            // space it took.
            iconView.setVisibility(GONE);
        }
        invalidate();
    }

    public void setTabIconImage(int resourceId) {
        iconView = (ImageView) findViewById(R.id.donut_tab_icon);
        iconView.setImageResource(resourceId);
        invalidate();
    }

    public void setCountAndTitle(int count, String string) {
        setCount(count);
        setTabTitle(string);
    }


    public void setPortions(TabProgressSegment... cs) {
        // One list is created on first use, then cleared and refilled on each call. The chart
        // keeps this same list, so a call with no segments leaves it empty and the chart draws no
        // arcs.
        if (portions == null) {
            portions = new ArrayList<>();
        }
        portions.clear();

        for (int i = 0; i < cs.length; i++) {
            portions.add(cs[i]);
        }
        donutChart = (DonutChart) findViewById(R.id.donut_chart);
        donutChart.setChartPortions(portions);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.setAlpha(0.6f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.setAlpha(1f);
                break;
        }
        // Returning false leaves the event unconsumed, so normal click handling still runs after
        // the alpha change. Up or cancel restores full opacity.
        return false;
    }
}
