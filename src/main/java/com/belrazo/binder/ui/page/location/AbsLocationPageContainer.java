/*
 * Base page container for location pages: it supplies the location layout and, each time it is
 * attached, asks the inherited page control to show its action panel. Subclasses must render their
 * map into a Bitmap through saveMapAsBitmap.
 */
package com.belrazo.binder.ui.page.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.core.R;

public abstract class AbsLocationPageContainer extends PageContainer {
    public AbsLocationPageContainer(Context context) {
        super(context);
    }

    public AbsLocationPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsLocationPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_location_page;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // update ActionPanel
        if (mPageControl != null) {
            mPageControl.showActionPanel();
        }
    }

    public abstract Bitmap saveMapAsBitmap();
}
