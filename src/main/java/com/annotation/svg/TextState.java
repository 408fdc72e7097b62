package com.annotation.svg;

/**
 * A date sign field: a text field that is filled with the date of signing.
 */
public class TextState extends SignTextareaElement {

    @Override
    public int getHandleCount() {
        return 80;
    }
}
