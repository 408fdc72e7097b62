package com.am.svg.parser;

import com.annotation.svg.SvgPolygon;

import org.apache.a.b.g;
import org.apache.a.b.j;
import org.apache.a.b.k;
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
		k pathParser = new k();
		pathParser.a(ppt);
		pathParser.a(pointsString);

	}

	private static final class PolygonPointHandler implements j {
		private SvgPolygon polygon = null;

		public PolygonPointHandler(SvgPolygon p) {
			polygon = p;
		}

		@Override
		public final void a(float x, float y) throws g {
			// Points are stored exactly as received, with no offset applied.
			polygon.addPoint(x, y);
		}

		@Override
		public final void a() throws g {
		}

		@Override
		public final void b() throws g {
		}

	}
}
