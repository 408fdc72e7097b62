/*
 * Reads a g element's common properties and the scale and rotate functions of its transform
 * attribute. Spaces are removed and the string is split on ")" into one piece per function. Each
 * piece is matched by its prefix, and a later matching piece overwrites the values set by an
 * earlier one.
 */
package com.am.svg.parser;

import android.graphics.PointF;

import com.annotation.svg.SvgGroup;

import org.xmlpull.v1.XmlPullParser;

public class GroupParser extends BaseParser {

	public static void parse(XmlPullParser xmlParser, SvgGroup group) {
		ElementParser.parseCommon(xmlParser, group);
		String transform = getAttribute(xmlParser, "transform");
		if (transform != null) {
			transform = transform.replace(" ", "");
			// "scale(2) rotate(45, 10, 20)" becomes ["scale(2", "rotate(45,10,20"]. Pieces with a
			// "transform(" prefix or any other prefix change nothing.
			String[] transformValues = transform.split("\\)");
			for (String transformValue : transformValues) {
				if (transformValue.startsWith("transform(")) {

				} else if (transformValue.startsWith("scale(")) {
					transformValue = transformValue.replace("scale(", "");
					transformValue = transformValue.replace(")", "");
					String[] values = transformValue.split(",");
					if(values.length > 0){
						// Only the first scale value is used, so "scale(2,3)" sets 2.
						group.setScale(Float.parseFloat(values[0]));
					}else{
						group.setScale(0);
					}
				} else if (transformValue.startsWith("rotate")) {
					transformValue = transformValue.replace("rotate(", "");
					transformValue = transformValue.replace(")", "");
					String[] values = transformValue.split(",");
					if(values.length > 0){
						group.setRotation(Float.parseFloat(values[0]));
					}else{
						group.setRotation(0);
					}
					if(values.length >= 3){
						// Center coordinates are truncated to whole numbers. With only an angle,
						// as in "rotate(30)", the center is (0,0).
						group.setCenter(new PointF((int) Float.parseFloat(values[1]), (int) Float.parseFloat(values[2])));
					}else{
						group.setCenter(new PointF(0, 0));
					}
				}
			}
		}
	}

}
