package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.annotation.svg.SvgElement;

/**
 * A tool for a plain shape, drawn with the chosen stroke.
 */
public abstract class SimpleShapeDrawerBase<T extends SvgElement> extends DrawerBase<T> {

    @Override
    public boolean isSupportStokeSetting() {
        return true;
    }
}
