package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Rect;

/**
 * What a drawer did with a touch event.
 */
public class TouchResult {
    public boolean mIsHandled;
    public boolean mIsDrawRequired;
    public boolean mIsShowSelectContextMenu;
    public Rect mDirtyRect;
}
