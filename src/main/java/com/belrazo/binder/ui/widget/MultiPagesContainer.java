/*
 * A frame layout that, once inflated, finds its child RecyclerView, lays it out as a grid whose
 * column count comes from an integer resource, and attaches a MultiPagesAdapter to it. The two
 * setters forward a preview click listener and a page list to that adapter. Until onFinishInflate
 * runs the adapter is null and both calls are silently ignored, so they must be made after
 * inflation.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.files.MultiPagesAdapter;
import com.belrazo.sdk.R;

import java.util.List;

public class MultiPagesContainer extends FrameLayout {

    private RecyclerView pagesView;
    private MultiPagesAdapter adapter;

    public MultiPagesContainer(Context context) {
        super(context);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiPagesContainer(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain a RecyclerView with id recycler_pages; the cast assumes
        // that type.
        pagesView = (RecyclerView) super.findViewById(R.id.recycler_pages);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),
                getContext().getResources().getInteger(R.integer.pages_thumb_grid_columns));
        // Every item takes a single span, so each page thumbnail fills one grid column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        pagesView.setLayoutManager(gridLayoutManager);
        adapter = new MultiPagesAdapter();
        pagesView.setAdapter(adapter);
    }

    public void setOnPreviewClickListener(MultiPagesAdapter.OnPreviewClickListener listener) {
        if (adapter != null) {
            adapter.setOnPreviewClickListener(listener);
        }
    }

    public void setListItems(List<BinderPage> listItems) {
        if (adapter != null) {
            adapter.setListItems(listItems);
        }
    }
}
