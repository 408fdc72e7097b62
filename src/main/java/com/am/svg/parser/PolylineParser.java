package com.am.svg.parser;

import com.annotation.svg.SvgPolyline;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PointsHandler;
import org.apache.batik.parser.PointsParser;
import org.xmlpull.v1.XmlPullParser;

public class PolylineParser extends BaseParser {
	/**
	 * Each coordinate pair that reaches the handler is appended to the polyline in arrival order.
	 * The other callbacks do nothing.
	 */
	public static void parse(XmlPullParser xmlParser, SvgPolyline polyline) {
		// Parse all common SVG properties
		ElementParser.parseCommon(xmlParser, polyline);

		// Now we can do actual <polyline>-specific stuff

		// Grab the points data
		String pointsString = getAttribute(xmlParser, "points");

		// Use the points data handler to process the points we find
		PolylinePointHandler ppt = new PolylinePointHandler(polyline);
		PointsParser pathParser = new PointsParser();
		pathParser.setPointsHandler(ppt);
		pathParser.parse(pointsString);

	}

	private static final class PolylinePointHandler implements PointsHandler {
		private SvgPolyline polyline = null;

		public PolylinePointHandler(SvgPolyline p) {
			polyline = p;
		}

		@Override
		public final void point(float x, float y) throws ParseException {
			// Points are stored exactly as received, with no offset applied.
			polyline.addPoint(x, y);
		}

		@Override
		public final void startPoints() throws ParseException {
		}

		@Override
		public final void endPoints() throws ParseException {
		}

	}
}
