/*
 * Applies the properties every element shares, and each element parser calls it before its own
 * attributes. The id becomes the element's tag, and the style string is handed to the element.
 * Stroke alpha, width and cap are then read back from the resulting StyleMap. Every remaining
 * attribute is copied into a plain map on the element.
 */
package com.am.svg.parser;

import android.graphics.Paint;

import com.annotation.svg.SvgElement;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ElementParser extends BaseParser {
	private static final String TAG = "c";

	public static void parseCommon(XmlPullParser xmlParser,
			SvgElement svgElement) {
		String id = getAttribute(xmlParser, "id");
		String style = getAttribute(xmlParser, "style");
		svgElement.setTag(id);
		svgElement.setStyle(style);
		SvgElement.StyleMap styleMap = svgElement.getStyle();
		if (styleMap != null) {
			try {
				String opacity = styleMap.getProperty("stroke-opacity");
				// The literal value "${stroke-opacity}" is skipped and leaves alpha unchanged;
				// otherwise 0.5 becomes (int)(0.5 * 255) = 127.
				if (opacity != null
						&& !opacity.equals("${stroke-opacity}")) {
					svgElement
							.setAlpha(Integer.valueOf((int) (Float.parseFloat(opacity) * 255)));
				}
				String width = styleMap.getProperty("stroke-width");
				if (width != null) {
					// "2.5px" is lowercased, stripped to "2.5" and truncated to 2; a missing width
					// sets 0.
					int w = (int) Float.parseFloat(width.toLowerCase().replaceAll(
							"px", ""));
					svgElement.setStrokeWidth(w);
				} else {
					svgElement.setStrokeWidth(0);
				}
				// Runs after the width step, so stroke:none overrides any width with 0.
				String stroke = styleMap.getProperty("stroke");
				if (stroke != null && stroke.toLowerCase().equals("none")) {
					svgElement.setStrokeWidth(0);
				}
				String linecap = styleMap.getProperty("stroke-linecap");
				if (linecap != null) {
					if (linecap.equalsIgnoreCase("round")) {
						svgElement.setStrokeCap(Paint.Cap.ROUND);
					} else if (linecap.equalsIgnoreCase("butt")) {
						svgElement.setStrokeCap(Paint.Cap.BUTT);
					}
				}
			} catch (Exception e) {
				// All style steps share one try, so a bad value (for example a non-numeric width)
				// logs and skips every style property after it.
				Log.e(TAG, "Error when parse svg", e);
			}
		}

		try {
			int count = xmlParser.getAttributeCount();
			Map<String, String> attributes = new HashMap<String, String>();
			for (int i = 0; i < count; i++) {
				String key = xmlParser.getAttributeName(i);
				// The id and style are left out of the map, compared case-insensitively, because
				// they are already stored above.
				if (key != null
						&& (!key.equalsIgnoreCase("id") && !key
								.equalsIgnoreCase("style"))) {
					attributes.put(key, xmlParser.getAttributeValue(i));
				}
			}
			// Only reached when the whole loop succeeds, so on an exception no attribute map is
			// set.
			svgElement.setAttributes(attributes);
		} catch (Exception e) {
			// failures while collecting the raw attributes are ignored
		}
	}
}
