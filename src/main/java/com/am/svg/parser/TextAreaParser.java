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
                try {
                    textArea.setFontSize(Float.parseFloat(fontSize.toLowerCase().replace("px", "")));
                } catch (NumberFormatException e) {
                    // unsupported unit; keep the default font size
                }
            }
        }
        try {
            textArea.setText(readText(xmlParser));
        } catch (XmlPullParserException | IOException e) {
            textArea.setText(null);
        }
    }

    private static String readText(XmlPullParser xmlParser) throws XmlPullParserException, IOException {
        int depth = xmlParser.getDepth();
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = xmlParser.next()) != XmlPullParser.END_DOCUMENT
                && (event != XmlPullParser.END_TAG || xmlParser.getDepth() > depth)) {
            if (event == XmlPullParser.TEXT) {
                text.append(xmlParser.getText());
            } else if (event == XmlPullParser.START_TAG && "tbreak".equals(xmlParser.getName())) {
                text.append('\n');
            }
        }
        return text.toString();
    }
}
