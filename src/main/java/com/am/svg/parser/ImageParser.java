/*
 * Fills an SvgImageElement from an image tag. It sets the common properties, then position and
 * size (defaulting to 0), the href and a local file path from "localLink". Finally, pieces of the
 * transform attribute shift the position and set the rotation around the box center.
 */
package com.am.svg.parser;

import android.graphics.PointF;

import com.annotation.svg.SvgImageElement;

import org.xmlpull.v1.XmlPullParser;

public class ImageParser extends BaseParser {

    public static void parse(XmlPullParser xmlParser, SvgImageElement imageElement) {
        // Parse all common SVG properties
        ElementParser.parseCommon(xmlParser, imageElement);

        imageElement.setX(getFloatAttributeOrZero(xmlParser, "x"));
        imageElement.setY(getFloatAttributeOrZero(xmlParser, "y"));
        imageElement.setWidth(getFloatAttributeOrZero(xmlParser, "width"));
        imageElement.setHeight(getFloatAttributeOrZero(xmlParser, "height"));
        // xlink:href is tried first; plain href is read only when it yields null.
        imageElement.setHref(getAttribute(xmlParser, "xlink:href"));
        if (imageElement.getHref() == null) {
            imageElement.setHref(getAttribute(xmlParser, "href"));
        }
        imageElement.setFilePath(getAttribute(xmlParser, "localLink"));
        String transform = getAttribute(xmlParser, "transform");
        if (transform != null) {
            transform = transform.replace(" ", "");
            // Same splitting as the group parser: spaces removed, then one piece per ")".
            String[] transformValues = transform.split("\\)");
            for (String transformValue : transformValues) {
                if (transformValue.startsWith("transform(")) {
                    transformValue = transformValue.replace("transform(", "");
                    transformValue = transformValue.replace(")", "");
                    String[] values = transformValue.split(",");
                    // Offsets are parsed as integers and added to the current position: with x=3,
                    // y=4, "transform(10,-5)" gives x=13, y=-1. A single value shifts only x.
                    if (values.length == 2) {
                        imageElement.setX(imageElement.getX() + Integer.parseInt(values[0]));
                        imageElement.setY(imageElement.getY() + Integer.parseInt(values[1]));
                    } else if (values.length == 1) {
                        imageElement.setX(imageElement.getX() + Integer.parseInt(values[0]));
                    }
                } else if (transformValue.startsWith("scaleTo(")) {

                } else if (transformValue.startsWith("rotate")) {
                    transformValue = transformValue.replace("rotate(", "");
                    transformValue = transformValue.replace(")", "");
                    String[] values = transformValue.split(",");
                    // The center is the middle of the box at its position at this point: x=10 with
                    // width 40 gives a center x of 30. A "transform(" piece that comes after
                    // rotate in the string moves the image but not this center.
                    imageElement.setCenter(new PointF(imageElement.getX()
                            + imageElement.getWidth() / 2, imageElement
                            .getY()
                            + imageElement.getHeight() / 2));
                    if (values.length > 0) {
                        // The angle is truncated to an int, so 45.7 becomes 45.
                        imageElement.setRotation((int) Float.parseFloat(values[0]));
                    }
                }
            }
        }
    }

}
