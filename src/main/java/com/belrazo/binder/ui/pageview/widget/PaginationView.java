/*
 * Compound row that shows a page label and an optional group icon with a separator beside it.
 * Every constructor inflates the same layout into this view, and the two setters update those
 * children. Each setter skips a child the layout lacks.
 */
package com.belrazo.binder.ui.pageview.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.sdk.R;

/**
 * A view to show the page number and the group indicator
 */

public class PaginationView extends LinearLayout {

    private TextView pageText;
    private ImageView pagesIcon;
    private View separator;

    public PaginationView(Context context) {
        super(context);
        initViews();
    }

    public PaginationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PaginationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Four-argument platform constructor, available from API 21 only.
     */
    @TargetApi(21)
    public PaginationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the layout's children children of this LinearLayout.
        View view = mLayoutInflater.inflate(R.layout.page_detail_pagination, this, true);
        pageText = (TextView) view.findViewById(R.id.tv_page_text);
        pagesIcon = (ImageView) view.findViewById(R.id.iv_pages);
        separator = view.findViewById(R.id.separator);
    }

    public void setText(String text) {
        if (pageText != null) {
            pageText.setText(text);
        }
    }

    public void showGroupIndicator(boolean show) {
        if (pagesIcon != null) {
            // The icon and the separator are toggled together. GONE frees their space, so the text
            // takes the row when hidden.
            pagesIcon.setVisibility(show ? VISIBLE : GONE);
        }

        if (separator != null) {
            separator.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
