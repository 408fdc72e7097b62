/*
 * Fills an SvgAudio from the current audio start tag. ElementParser.parseCommon runs first to set
 * the shared id, style and raw attributes, then the volume, source key and MIME type are read from
 * the same tag.
 */
package com.am.svg.parser;

import com.annotation.svg.SvgAudio;

import org.xmlpull.v1.XmlPullParser;

public class AudioParser extends BaseParser {

    public static void parse(XmlPullParser xmlParser, SvgAudio audioElement) {
        // Parse all common SVG properties
        ElementParser.parseCommon(xmlParser, audioElement);

        audioElement.setAudioLevel(getFloatAttributeOrZero(xmlParser, "audio-level"));

        // xlink:href takes priority over plain href; if neither is present, the resource key is
        // left as it was.
        if (getAttribute(xmlParser, "xlink:href") != null) {
            audioElement.setResourceKey(getAttribute(xmlParser, "xlink:href"));
        } else if (getAttribute(xmlParser, "href") != null) {
            audioElement.setResourceKey(getAttribute(xmlParser, "href"));
        }

        audioElement.setMimeType(getAttribute(xmlParser, "type"));

    }

}
