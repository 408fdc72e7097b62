package com.am.svg.parser;

import com.annotation.svg.SvgPolygon;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PointsHandler;
import org.apache.batik.parser.PointsParser;
import org.xmlpull.v1.XmlPullParser;

public class PolygonParser extends BaseParser {
	/**
	 * Each coordinate pair that reaches the handler is appended to the polygon in arrival order.
	 * The other callbacks do nothing.
	 */
	public static void parse(XmlPullParser xmlParser, SvgPolygon polygon) {
		// Parse all common SVG properties
		ElementParser.parseCommon(xmlParser, polygon);

		// Now we can do actual <polygon>-specific stuff

		// Grab the points data
		String pointsString = getAttribute(xmlParser, "points");

		// Use the points data handler to process the points we find
		PolygonPointHandler ppt = new PolygonPointHandler(polygon);
		PointsParser pathParser = new PointsParser();
		pathParser.setPointsHandler(ppt);
		pathParser.parse(pointsString);

	}

	private static final class PolygonPointHandler implements PointsHandler {
		private SvgPolygon polygon = null;

		public PolygonPointHandler(SvgPolygon p) {
			polygon = p;
		}

		@Override
		public final void point(float x, float y) throws ParseException {
			// Points are stored exactly as received, with no offset applied.
			polygon.addPoint(x, y);
		}

		@Override
		public final void startPoints() throws ParseException {
		}

		@Override
		public final void endPoints() throws ParseException {
		}

	}
}
