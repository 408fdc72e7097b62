package com.am.svg.parser;

import com.annotation.svg.SvgEllipse;

import org.xmlpull.v1.XmlPullParser;

public class EllipseParser extends BaseParser
{
	/**
	 * A missing cx, cy, rx or ry defaults to 0, and a non-numeric value throws
	 * NumberFormatException out of parse.
	 */
	public static void parse(XmlPullParser xmlParser, SvgEllipse ellipseElement)
	{		
		// Parse all common SVG properties
		ElementParser.parseCommon(xmlParser, ellipseElement);
		
		// Now we can do actual <ellipse>-specific stuff
		ellipseElement.setCx(getFloatAttributeOrZero(xmlParser, "cx"));
		ellipseElement.setCy(getFloatAttributeOrZero(xmlParser, "cy"));
		ellipseElement.setRx(getFloatAttributeOrZero(xmlParser, "rx"));
		ellipseElement.setRy(getFloatAttributeOrZero(xmlParser, "ry"));
	}
}
