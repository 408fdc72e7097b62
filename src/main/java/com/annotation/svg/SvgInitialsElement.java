package com.annotation.svg;

/**
 * An initials sign field: filled with the signer's initials picture.
 */
public class SvgInitialsElement extends SvgSignElement {

    @Override
    public int getHandleCount() {
        return 70;
    }
}
