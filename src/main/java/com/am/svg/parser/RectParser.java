package com.am.svg.parser;

import com.annotation.svg.SvgRect;

import org.xmlpull.v1.XmlPullParser;

public class RectParser extends BaseParser {

    public static void parse(XmlPullParser xmlParser, SvgRect rect) {
        ElementParser.parseCommon(xmlParser, rect);
        rect.setX(getFloatAttributeOrZero(xmlParser, "x"));
        rect.setY(getFloatAttributeOrZero(xmlParser, "y"));
        rect.setWidth(getFloatAttributeOrZero(xmlParser, "width"));
        rect.setHeight(getFloatAttributeOrZero(xmlParser, "height"));
        rect.setRx(getFloatAttributeOrZero(xmlParser, "rx"));
        rect.setRy(getFloatAttributeOrZero(xmlParser, "ry"));
    }
}
