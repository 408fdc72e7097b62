package com.annotation.svg;

/**
 * The date field that the sign tool places.
 */
public class SvgDateElement extends TextState {
}
