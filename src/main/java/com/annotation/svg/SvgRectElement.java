package com.annotation.svg;

/**
 * The rectangle that the rectangle tool draws.
 */
public class SvgRectElement extends SvgRect {
}
