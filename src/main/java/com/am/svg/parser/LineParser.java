package com.am.svg.parser;

import com.annotation.svg.SvgLine;

import org.xmlpull.v1.XmlPullParser;

public class LineParser extends BaseParser
{
	/**
	 * A missing x1, y1, x2 or y2 defaults to 0, and a non-numeric value throws
	 * NumberFormatException out of parse.
	 */
	public static void parse(XmlPullParser xmlParser, SvgLine lineElement)
	{		
		// Parse all common SVG properties
		ElementParser.parseCommon(xmlParser, lineElement);
		
		// Now we can do actual <line>-specific stuff
		lineElement.setX1(getFloatAttributeOrZero(xmlParser, "x1"));
		lineElement.setY1(getFloatAttributeOrZero(xmlParser, "y1"));
		lineElement.setX2(getFloatAttributeOrZero(xmlParser, "x2"));
		lineElement.setY2(getFloatAttributeOrZero(xmlParser, "y2"));		
	}
}
