package com.am.svg.parser;

import com.annotation.svg.SvgPolyline;

import org.apache.a.b.g;
import org.apache.a.b.j;
import org.apache.a.b.k;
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
		k pathParser = new k();
		pathParser.a(ppt);
		pathParser.a(pointsString);

	}

	private static final class PolylinePointHandler implements j {
		private SvgPolyline polyline = null;

		public PolylinePointHandler(SvgPolyline p) {
			polyline = p;
		}

		@Override
		public final void a(float x, float y) throws g {
			// Points are stored exactly as received, with no offset applied.
			polyline.addPoint(x, y);
		}

		@Override
		public final void a() throws g {
		}

		@Override
		public final void b() throws g {
		}

	}
}
