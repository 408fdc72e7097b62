package com.annotation.svg;

/**
 * The label drawn over a sign field (Signature, Initials, Date, Text) until it is filled.
 */
public class Decoration extends SVGTextareaElement {
    private final SvgElement owner;
    private boolean interactive = true;

    public Decoration(SvgElement owner) {
        this.owner = owner;
        setCenterVertically(true);
    }

    public SvgElement getOwner() {
        return owner;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setAlignment(String align) {
        setAlign(align);
    }

    public void setColor(Integer color) {
        setFillColor(color);
    }
}
