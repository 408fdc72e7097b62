package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.annotation.svg.SvgImageElement;

/**
 * Places a picture; a tap on an empty spot asks for one.
 */
public class ImageDrawer extends ImageDrawerBase<SvgImageElement> {

    @Override
    protected SvgImageElement newSvgElementInstance() {
        return new SvgImageElement();
    }

    @Override
    protected void addNewImage() {
        mPageControl.pickImage();
    }
}
