package com.annotation.svg;

/**
 * The freehand stroke of the pen tool.
 */
public class SvgPen extends SvgPolyline {
}
