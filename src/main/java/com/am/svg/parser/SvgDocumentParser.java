/*
 * Pull-parses SVG XML into an SvgImage model. For each recognised start tag it creates the model
 * object and passes it to the matching element parser. The object is then attached either to the
 * image's top level or to the innermost open group. The svg tag sets the image size, and g start
 * and end tags push and pop a stack of open groups.
 */
package com.am.svg.parser;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SvgAudio;
import com.annotation.svg.SvgCircle;
import com.annotation.svg.SvgElement;
import com.annotation.svg.SvgEllipse;
import com.annotation.svg.SvgGroup;
import com.annotation.svg.SvgImage;
import com.annotation.svg.SvgImageElement;
import com.annotation.svg.SvgLine;
import com.annotation.svg.SvgPath;
import com.annotation.svg.SvgPolygon;
import com.annotation.svg.SvgPolyline;
import com.annotation.svg.SvgRect;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Entry point for parsing SVG documents into an {@link SvgImage}.
 **/
public class SvgDocumentParser extends BaseParser {

	/**
	 * Parse SVG document text and return an SVG picture.
	 * 
	 * @param contents
	 *            document contents to parse
	 * @return a new SvgImage instance
	 * @throws XmlPullParserException
	 *             if there is an error while parsing
	 * @throws IOException
	 *             if the contents cannot be read
	 */
	public static SvgImage parse(String contents)
			throws XmlPullParserException, IOException {
		// Encoded as UTF-8, which matches the encoding passed to the parser below.
		InputStream is = new ByteArrayInputStream(contents.getBytes("UTF8"));
		return parse(is);
	}

	public static SvgImage parse(InputStream is) throws XmlPullParserException,
			IOException {
		SvgImage image = new SvgImage();
		// currentGroup always mirrors the last entry of openGroups, or is null when the list is
		// empty.
		SvgGroup currentGroup = null;
		ArrayList<SvgGroup> openGroups = new ArrayList<SvgGroup>();
		// A factory instance left at its defaults is not namespace-aware, so prefixed names such
		// as "xlink:href" are looked up as written.
		XmlPullParser xmlParser = XmlPullParserFactory.newInstance().newPullParser();
		xmlParser.setInput(is, "utf-8");
		// Start tags and g end tags are handled; other end tags, text and unknown element names are skipped.
		for (int eventType = xmlParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlParser.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				String name = xmlParser.getName();
				if ("svg".equals(name)) {
					// Uses the non-defaulting reader, so the root needs numeric width and height;
					// a value like "100%" throws.
					image.setWidth(getFloatAttribute(xmlParser, "width"));
					image.setHeight(getFloatAttribute(xmlParser, "height"));
				} else if ("path".equals(name)) {
					SvgPath path = new SvgPath();
					PathParser.parse(xmlParser, path);
					// Elements go to the top level outside any g; inside one they go to the
					// innermost open group.
					if (currentGroup == null) {
						image.addElement(path);
					} else {
						currentGroup.getChildren().add(path);
						path.setParent(currentGroup);
					}
					// refresh runs after the element is parsed and attached; for audio (below), it
					// runs before attaching.
					path.refresh();
				} else if ("rect".equals(name)) {
					SvgRect rect = new SvgRect();
					RectParser.parse(xmlParser, rect);
					if (currentGroup == null) {
						image.addElement(rect);
					} else {
						currentGroup.getChildren().add(rect);
						rect.setParent(currentGroup);
					}
					rect.refresh();
				} else if ("circle".equals(name)) {
					SvgCircle circle = new SvgCircle();
					CircleParser.parse(xmlParser, circle);
					if (currentGroup == null) {
						image.addElement(circle);
					} else {
						currentGroup.getChildren().add(circle);
						circle.setParent(currentGroup);
					}
					circle.refresh();
				} else if ("ellipse".equals(name)) {
					SvgEllipse ellipse = new SvgEllipse();
					EllipseParser.parse(xmlParser, ellipse);
					if (currentGroup == null) {
						image.addElement(ellipse);
					} else {
						currentGroup.getChildren().add(ellipse);
						ellipse.setParent(currentGroup);
					}
					ellipse.refresh();
				} else if ("line".equals(name)) {
					SvgLine line = new SvgLine();
					LineParser.parse(xmlParser, line);
					if (currentGroup == null) {
						image.addElement(line);
					} else {
						currentGroup.getChildren().add(line);
						line.setParent(currentGroup);
					}
					line.refresh();
				} else if ("polyline".equals(name)) {
					SvgPolyline polyline = new SvgPolyline();
					PolylineParser.parse(xmlParser, polyline);
					if (currentGroup == null) {
						image.addElement(polyline);
					} else {
						currentGroup.getChildren().add(polyline);
						polyline.setParent(currentGroup);
					}
					polyline.refresh();
				} else if ("polygon".equals(name)) {
					SvgPolygon polygon = new SvgPolygon();
					PolygonParser.parse(xmlParser, polygon);
					if (currentGroup == null) {
						image.addElement(polygon);
					} else {
						currentGroup.getChildren().add(polygon);
						polygon.setParent(currentGroup);
					}
					polygon.refresh();
				} else if ("textArea".equals(name)) {
					SVGTextareaElement textArea = new SVGTextareaElement();
					TextAreaParser.parse(xmlParser, textArea);
					if (currentGroup == null) {
						image.addElement(textArea);
					} else {
						currentGroup.getChildren().add(textArea);
						textArea.setParent(currentGroup);
					}
					textArea.refresh();
				} else if ("image".equals(name)) {
					SvgImageElement imageElement = new SvgImageElement();
					ImageParser.parse(xmlParser, imageElement);
					if (currentGroup == null) {
						image.addElement(imageElement);
					} else {
						currentGroup.getChildren().add(imageElement);
						imageElement.setParent(currentGroup);
					}
					imageElement.refresh();
				} else if ("audio".equals(name)) {
					SvgAudio audioElement = new SvgAudio();
					AudioParser.parse(xmlParser, audioElement);
					audioElement.refresh();
					if (currentGroup == null) {
						image.addElement(audioElement);
					} else {
						currentGroup.getChildren().add(audioElement);
						audioElement.setParent(currentGroup);
					}
				} else if ("g".equals(name)) {
					final SvgGroup group = new SvgGroup();
					GroupParser.parse(xmlParser, group);
					if (currentGroup == null) {
						image.addElement(group);
					} else {
						currentGroup.getChildren().add(group);
						group.setParent(currentGroup);
					}
					// Gives the group a new, empty children list before it becomes currentGroup,
					// so every child parsed later goes into this list.
					group.setChildren(new ArrayList<SvgElement>());
					group.refresh();
					// currentGroup moves to the newly opened group and goes back to the enclosing
					// group at its end tag, so elements are attached following the nesting.
					openGroups.add(group);
					currentGroup = group;
				}
				break;
			}
			case XmlPullParser.END_TAG: {
				// A </g> with no open group is ignored. For <g A><g B></g>, the stack returns to
				// [A] and A becomes current again.
				if ("g".equals(xmlParser.getName()) && !openGroups.isEmpty()) {
					openGroups.remove(openGroups.size() - 1);
					currentGroup = openGroups.isEmpty() ? null : openGroups.get(openGroups.size() - 1);
				}
				break;
			}
			}
		}
		// Tags for other elements are skipped but the loop is flat, so shapes nested inside them
		// are still added.
		return image;
	}

	
}
