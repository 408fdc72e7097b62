package com.am.svg.parser;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SvgElement;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextAreaParser extends BaseParser {

    /**
     * Reads the box, the font from the style and the text; the parser is left on the end tag.
     */
    public static void parse(XmlPullParser xmlParser, SVGTextareaElement textArea) {
        ElementParser.parseCommon(xmlParser, textArea);
        textArea.setX(getFloatAttributeOrZero(xmlParser, "x"));
        textArea.setY(getFloatAttributeOrZero(xmlParser, "y"));
        textArea.setWidth(getFloatAttributeOrZero(xmlParser, "width"));
        textArea.setHeight(getFloatAttributeOrZero(xmlParser, "height"));
        SvgElement.StyleMap style = textArea.getStyle();
        if (style != null) {
            textArea.setFontFamily(style.getProperty("font-family"));
            textArea.setFontWeight(style.getProperty("font-weight"));
            textArea.setFontStyle(style.getProperty("font-style"));
            textArea.setAlign(style.getProperty("text-align"));
            String fontSize = style.getProperty("font-size");
            if (fontSize != null) {
                textArea.setFontSize(Float.parseFloat(fontSize.toLowerCase().replace("px", "")));
            }
        }
        try {
            textArea.setText(xmlParser.nextText());
        } catch (XmlPullParserException | IOException e) {
            textArea.setText(null);
        }
    }
}
