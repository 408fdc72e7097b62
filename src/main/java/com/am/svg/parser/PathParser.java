/*
 * Turns a path's "d" string into absolute segments on an SvgPath. After the common properties are
 * parsed, Batik's PathParser reads the string and calls one PathDataHandler method per command.
 * The handler tracks the current pen position, so relative commands are converted to absolute
 * coordinates before each segment is added. Smooth curves read the previous segment back from the
 * path to reflect its control point.
 */
package com.am.svg.parser;

import com.annotation.svg.ArcToSegment;
import com.annotation.svg.CurveToSegment;
import com.annotation.svg.LineToSegment;
import com.annotation.svg.MoveToSegment;
import com.annotation.svg.PathSegment;
import com.annotation.svg.QuadCurveToSegment;
import com.annotation.svg.SvgPath;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PathHandler;
import org.xmlpull.v1.XmlPullParser;

public class PathParser extends BaseParser {
    public static void parse(XmlPullParser xmlParser, SvgPath pathElement) {
        // Parse all common SVG properties
        ElementParser.parseCommon(xmlParser, pathElement);

        // Now we can do actual <path>-specific stuff

        // Grab the path data
        String pointsString = getAttribute(xmlParser, "d");

        // Use the path data handler to process the points we find

        PathDataHandler pdh = new PathDataHandler(pathElement);
        // Fully qualified because it shares its simple name with this class.
        org.apache.batik.parser.PathParser pathParser = new org.apache.batik.parser.PathParser();
        pathParser.setPathHandler(pdh);
        pathParser.parse(pointsString);
    }

    /**
     * A new handler is made for each path, so the pen always starts at (0,0).
     */
    private static final class PathDataHandler implements PathHandler {
        /**
         * Pen position: each command moves it first, and the new segment's end point is read from
         * it.
         */
        private float currentX = 0;
        private float currentY = 0;

        private SvgPath path = null;

        public PathDataHandler(SvgPath p) {
            path = p;
        }

        @Override
        public final void startPath() throws ParseException {
        }

        @Override
        public final void endPath() throws ParseException {
        }



        /**
         * From (10,10), "m 5 5" adds a move to (15,15).
         */
        @Override
        public final void movetoRel(float x, float y) throws ParseException {
            offsetPosition(x, y);
            path.addSegment(new MoveToSegment(currentX, currentY));
        }

        @Override
        public final void movetoAbs(float x, float y) throws ParseException {
            setPosition(x, y);
            path.addSegment(new MoveToSegment(currentX, currentY));
        }


        /**
         * Only marks the path closed; the pen stays at the last point, so a relative command after
         * z continues from there.
         */
        @Override
        public final void closePath() throws ParseException {
            path.setClosed(true);
        }


        // Lines
        @Override
        public final void linetoRel(float x, float y) throws ParseException {
            offsetPosition(x, y);
            path.addSegment(new LineToSegment(currentX, currentY));
        }

        @Override
        public final void linetoAbs(float x, float y) throws ParseException {
            // Passes x and y straight in; they equal the pen position after setPosition.
            setPosition(x, y);
            path.addSegment(new LineToSegment(x, y));
        }

        @Override
        public final void linetoHorizontalRel(float x) throws ParseException {
            offsetPosition(x, 0);
            path.addSegment(new LineToSegment(currentX, currentY));
        }

        @Override
        public final void linetoHorizontalAbs(float x) throws ParseException {
            // Keeps the current y, so "H 40" from (10,20) ends at (40,20).
            setPosition(x, currentY);
            path.addSegment(new LineToSegment(x, currentY));
        }

        @Override
        public final void linetoVerticalRel(float y) throws ParseException {
            offsetPosition(0, y);
            path.addSegment(new LineToSegment(currentX, currentY));
        }

        @Override
        public final void linetoVerticalAbs(float y) throws ParseException {
            setPosition(currentX, y);
            path.addSegment(new LineToSegment(currentX, currentY));
        }


        // Bezier curves
        @Override
        public final void curvetoCubicRel(float x1, float y1, float x2, float y2, float x, float y) throws ParseException {
            // Control points are relative to the start point, so it is saved before the pen moves.
            // From (10,10), "c 1 2 3 4 5 6" ends at (15,16) with controls (11,12) and (13,14).
            float oldX = currentX;
            float oldY = currentY;

            offsetPosition(x, y);
            path.addSegment(new CurveToSegment(currentX, currentY, oldX + x1, oldY + y1, oldX + x2, oldY + y2));
        }

        @Override
        public final void curvetoCubicAbs(float x1, float y1, float x2, float y2, float x, float y) throws ParseException {
            setPosition(x, y);
            // The end point comes first and the two control points follow, already absolute.
            path.addSegment(new CurveToSegment(currentX, currentY, x1, y1, x2, y2));
        }

        @Override
        public final void curvetoCubicSmoothRel(float x2, float y2, float x, float y) throws ParseException {

            // If the previous segment is not cubic, or there is none, the first control point is
            // the current point.
            float c1x = currentX;
            float c1y = currentY;

            // Calculate control point 1 based on last segment in path
            PathSegment lastSegment = path.getLastSegment();
            if (lastSegment != null && lastSegment.getType() == PathSegment.SegmentType.curveToCubic) {
                CurveToSegment lastCurve = (CurveToSegment) lastSegment;
                // The previous second control point is mirrored through the current point: pen
                // (10,10) and previous control (8,6) give (12,14).
                c1x = currentX * 2 - lastCurve.getControlX2();
                c1y = currentY * 2 - lastCurve.getControlY2();
            }

            // The second control point is relative to the start point, so it is computed before
            // offsetPosition.
            float c2x = currentX + x2;
            float c2y = currentY + y2;

            offsetPosition(x, y);
            path.addSegment(new CurveToSegment(currentX, currentY, c1x, c1y, c2x, c2y));
        }

        @Override
        public final void curvetoCubicSmoothAbs(float x2, float y2, float x, float y) throws ParseException {

            float c1x = currentX;
            float c1y = currentY;

            // Calculate control point 1 based on last segment in path
            PathSegment lastSegment = path.getLastSegment();
            if (lastSegment != null && lastSegment.getType() == PathSegment.SegmentType.curveToCubic) {
                CurveToSegment lastCurve = (CurveToSegment) lastSegment;
                c1x = currentX * 2 - lastCurve.getControlX2();
                c1y = currentY * 2 - lastCurve.getControlY2();
            }

            setPosition(x, y);
            // In the absolute form the second control point is used as given.
            path.addSegment(new CurveToSegment(currentX, currentY, c1x, c1y, x2, y2));
        }

        // Quadratic Bezier curves
        @Override
        public final void curvetoQuadraticRel(float x1, float y1, float x, float y) throws ParseException {
            // The control point is relative to the start point, so it is computed before the pen
            // moves.
            float c1x = currentX + x1;
            float c1y = currentY + y1;

            offsetPosition(x, y);
            path.addSegment(new QuadCurveToSegment(currentX, currentY, c1x, c1y));
        }

        @Override
        public final void curvetoQuadraticAbs(float x1, float y1, float x, float y) throws ParseException {
            setPosition(x, y);
            path.addSegment(new QuadCurveToSegment(currentX, currentY, x1, y1));
        }

        @Override
        public final void curvetoQuadraticSmoothRel(float x, float y) throws ParseException {

            float c1x = currentX;
            float c1y = currentY;

            // Calculate control point 1 based on last segment in path
            PathSegment lastSegment = path.getLastSegment();
            // Mirrors the previous quadratic's single control point. After any other kind of
            // segment, the control point equals the start point, so the curve is drawn straight.
            if (lastSegment != null && lastSegment.getType() == PathSegment.SegmentType.curveToQuadratic) {
                QuadCurveToSegment lastCurve = (QuadCurveToSegment) lastSegment;
                c1x = currentX * 2 - lastCurve.getControlX();
                c1y = currentY * 2 - lastCurve.getControlY();
            }

            offsetPosition(x, y);
            path.addSegment(new QuadCurveToSegment(currentX, currentY, c1x, c1y));
        }

        @Override
        public final void curvetoQuadraticSmoothAbs(float x, float y) throws ParseException {

            float c1x = currentX;
            float c1y = currentY;

            // Calculate control point 1 based on last segment in path
            PathSegment lastSegment = path.getLastSegment();
            if (lastSegment != null && lastSegment.getType() == PathSegment.SegmentType.curveToQuadratic) {
                QuadCurveToSegment lastCurve = (QuadCurveToSegment) lastSegment;
                c1x = currentX * 2 - lastCurve.getControlX();
                c1y = currentY * 2 - lastCurve.getControlY();
            }

            setPosition(x, y);
            path.addSegment(new QuadCurveToSegment(currentX, currentY, c1x, c1y));
        }

        // Arcs
        @Override
        public final void arcRel(float rx, float ry, float rotation, boolean largeArc, boolean sweep, float x, float y) throws ParseException  {
            // Only the end point is converted. Radii, rotation and flags are stored as given, and
            // the segment holds no start point.
            offsetPosition(x, y);
            path.addSegment(new ArcToSegment(currentX, currentY, rx, ry, rotation, largeArc, sweep));
        }

        @Override
        public final void arcAbs(float rx, float ry, float rotation, boolean largeArc, boolean sweep, float x, float y) throws ParseException {
            setPosition(x, y);
            path.addSegment(new ArcToSegment(currentX, currentY, rx, ry, rotation, largeArc, sweep));
        }

        /**
         * Used by absolute commands.
         */
        private void setPosition(float x, float y) {
            currentX = x;
            currentY = y;
        }

        /**
         * Used by relative commands; adds to the pen position.
         */
        private void offsetPosition(float x, float y) {
            currentX += x;
            currentY += y;
        }
    }
}
