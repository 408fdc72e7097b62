/*
 * Provides signature image elements to the image drawer base; when adding, it places the saved
 * signature image and redraws, or calls editSignature when no signature path exists yet.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.text.TextUtils;

import com.annotation.svg.SvgSignatureElement;

/**
 * This class implements the signature image drawing.
 */
public class SignatureDrawer extends ImageDrawerBase<SvgSignatureElement> {

    @Override
    protected SvgSignatureElement newSvgElementInstance() {
        return new SvgSignatureElement();
    }

    @Override
    protected void addNewImage() {
        String signaturePath = mPageControl.getSignaturePath();
        if (!TextUtils.isEmpty(signaturePath)) {
            addImage(signaturePath);
            drawRequired();
        } else {
            mPageControl.editSignature();
        }
    }
}
