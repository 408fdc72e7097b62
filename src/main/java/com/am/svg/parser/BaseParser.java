/*
 * Static attribute readers shared by every element parser; each looks up an attribute of the
 * parser's current start tag by name, without checking its namespace.
 */
package com.am.svg.parser;

import org.xmlpull.v1.XmlPullParser;

public class BaseParser {
	protected static String getAttribute(XmlPullParser xmlParser, String name) {
		return xmlParser.getAttributeValue(null, name);
	}

	protected static float getFloatAttribute(XmlPullParser xmlParser,
			String name) {
		return Float.valueOf(getAttribute(xmlParser, name));
	}

	protected static float getFloatAttributeOrZero(XmlPullParser xmlParser,
			String name) {
		String value = getAttribute(xmlParser, name);
		// A missing attribute gives 0. A value that is present but not numeric still throws
		// NumberFormatException.
		return value == null ? 0 : Float.valueOf(value);
	}
}
