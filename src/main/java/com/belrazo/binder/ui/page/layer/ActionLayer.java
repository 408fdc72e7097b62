/*
 * Wraps a single progress bar, inflated from a layout into this frame, so a page can show, hide
 * and fill it without touching the bar directly.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belrazo.core.R;

/**
 * A layout to show progress bar only. This can be used by any page who need to show progress bar.
 */
public class ActionLayer extends FrameLayout {
    private ProgressBar progressBar;

    public ActionLayer(Context context) {
        super(context);
        initViews();
    }

    public ActionLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public ActionLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so hiding it does not
        // shift sibling views.
        progressBar.setVisibility(INVISIBLE);
    }

    public void setProgress(int progress, int total) {
        // The maximum is set before the value because ProgressBar clamps progress to the current
        // max: with an old max of 100, setProgress(150, 200) done the other way round would first
        // clamp 150 to 100.
        progressBar.setMax(total);
        progressBar.setProgress(progress);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_top_layer, this);
        progressBar = (ProgressBar) super.findViewById(R.id.progress);
    }
}
