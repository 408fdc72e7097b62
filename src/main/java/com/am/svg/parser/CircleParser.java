package com.am.svg.parser;

import com.annotation.svg.SvgCircle;

import org.xmlpull.v1.XmlPullParser;

public class CircleParser extends BaseParser
{
	/**
	 * A missing cx, cy or r defaults to 0, and a non-numeric value throws NumberFormatException
	 * out of parse.
	 */
	public static void parse(XmlPullParser xmlParser, SvgCircle circleElement)
	{		
		// Parse all common SVG properties
		ElementParser.parseCommon(xmlParser, circleElement);
		
		// Now we can do actual <circle>-specific stuff
		circleElement.setCx(getFloatAttributeOrZero(xmlParser, "cx"));
		circleElement.setCy(getFloatAttributeOrZero(xmlParser, "cy"));
		circleElement.setRadius(getFloatAttributeOrZero(xmlParser, "r"));
	}
}
