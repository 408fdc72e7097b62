/*
 * Builds a closed arrow outline from two editable points. computeBounds turns startPoint and
 * endPoint into path segments: a rounded tail, a shaft that widens toward the head, and a barbed
 * head whose tip is endPoint. It uses computeParallelEnds and lerpPoint for the geometry.
 * translate, setScale and movePoint change the points and then rebuild, so the segment list
 * follows them. copyFrom takes the points from another arrow or recovers them from a generic path,
 * and toSvgString writes only a style attribute from the inherited colours, alpha and stroke
 * width.
 */
package com.annotation.svg;

import android.graphics.Color;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.util.GraphicsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SvgArrowLine extends SvgPath{
	
	/**
	 * Both points must be set before any geometry is built; computeBounds, translate and setScale
	 * return early while either is null.
	 */
	public PointF startPoint;
	public PointF endPoint;
	
	/**
	 * Compute the 2 ends of the segment through c that is perpendicular to the line c-d and centred on c.
	 * @param c the start point of the line
	 * @param d the end point of the line
	 * @param bLength the length of the segment; each end lies half of it away from c
	 * @param a first end, output
	 * @param b second end, output
	 * @return false if c and d coincide, in which case both ends are c
	 */
	private static boolean computeParallelEnds(PointF c, PointF d, float bLength, PointF a, PointF b) {
		float l = (float) (bLength / 2.0);
        PointF cd = new PointF();
        PointF df1 = new PointF();
    	PointF df2 = new PointF();
        cd.x = d.x - c.x;
        cd.y = d.y - c.y;
        // df1 and df2 are cd rotated by +90 and -90 degrees, and scaling them by l/len below makes
        // each half of bLength long; for example c=(0,0), d=(10,0), bLength=4 gives a=(0,2) and
        // b=(0,-2).
        df1.x = -cd.y;
        df1.y = cd.x;
        df2.x = cd.y;
        df2.y = -cd.x;
 		
		float len = GraphicsUtil.distanceBetweenPoints(c, d);
		// A near-zero length would divide by about zero below, so a degenerate line collapses both
		// ends onto c.
		if(len <= 0.0001) {
	    	a.x = c.x;
	    	a.y = c.y;
	    	b.x = c.x;
	    	b.y = c.y;
	    	return false;
		}
		len = l / len; 
    	
    	a.x = c.x + df1.x * len;
    	a.y = c.y + df1.y * len;

    	b.x = c.x + df2.x * len;
    	b.y = c.y + df2.y * len;

		return true;
	}
	
	private static PointF lerpPoint(PointF p1, PointF p2, float fraction) {
		PointF p = new PointF();
		// Fractions outside 0..1, including NaN from a zero-length line, fall back to the
		// midpoint; 0 returns p1 and 1 returns p2.
		if(!(fraction >= 0 && fraction <= 1)) {
			p = GraphicsUtil.midPoint(p1, p2);
			return p;
		}
		p.x = (1 - fraction) * p1.x + fraction * p2.x;
		p.y = (1 - fraction) * p1.y + fraction * p2.y;
		return p;
	}
	
	/**
	 * Rebuilds the arrow outline: a rounded tail around the start point, the shaft and the head at the end point.
	 */
	@Override
	public void computeBounds() {
		
		if(startPoint == null || endPoint == null) {
			return;
		}
		segments.clear();

		PointF p1 = new PointF(); //tail side 1
		PointF p2 = new PointF(); //tail side 2
		PointF p3 = new PointF(); //shaft side 2 at the head
		PointF p4 = new PointF(); //head barb 2
		PointF p5 = new PointF(); //head barb 1
		PointF p6 = new PointF(); //shaft side 1 at the head
		PointF p7 = new PointF();
		PointF p8 = new PointF();
		PointF p0 = new PointF();
		PointF p6a = new PointF();
		PointF p5a = new PointF();
		
	    // Every size scales with the arrow length but is clamped; at length 150, P0P1Len is 10,
	    // outlineLen is 5 and qLength is 18.75.
	    float line = GraphicsUtil.distanceBetweenPoints(startPoint, endPoint);
        float P0P1Len = line / 15.0f;
		if (P0P1Len < 2.0f) {
			P0P1Len = 2.0f;
		} else if (P0P1Len > 10.0f) {
			P0P1Len = 10.0f;
		}
		float outlineLen = line / 30.0f;
		if (outlineLen < 2.0f) {
			outlineLen = 2.0f;
		} else if (outlineLen > 6.0f) {
			outlineLen = 6.0f;
		}
		float qLength = line / 8.0f;
		if (qLength < 2.0f) {
			qLength = 2.0f;
		} else if (qLength > 25.0f) {
			qLength = 25.0f;
		}
		
		float p7Ratio = 5.0f;
		float p8Ratio = 6.0f;
		
		//shrink the head for short arrows
		if(p8Ratio * P0P1Len > line) {
			// Scales both ratios so the head base lands exactly on startPoint; length 10 gives
			// P0P1Len 2 (clamped), a ratio of 10/2/6, about 0.83, p8Ratio 5, and so pc at fraction
			// 1.
			float ratio = line/P0P1Len/p8Ratio;
			p7Ratio *= ratio;
			p8Ratio *= ratio;
		}
		
        // The tail is outlineLen wide across startPoint, giving p1 and p2.
        computeParallelEnds(startPoint, endPoint, outlineLen, p1, p2);
		
		// Fractions are measured from endPoint back toward startPoint; at length 150, pb lies 50
		// units behind the tip where the shaft is qLength wide, and pc lies 60 behind with barbs
		// P0P1Len*p8Ratio, here 60, apart.
		PointF pb = lerpPoint(endPoint, startPoint, (p7Ratio*P0P1Len)/line);
		computeParallelEnds(pb, endPoint, qLength, p6, p3);
		
		PointF pc = lerpPoint(endPoint, startPoint, (p8Ratio*P0P1Len)/line);
		computeParallelEnds(pc, endPoint, P0P1Len*p8Ratio, p5, p4);
        
		PointF p0rt1 = new PointF();
		p0rt1.x = startPoint.x;
		p0rt1.y = startPoint.y;
		// Because p1-p2 is perpendicular to the line, half its y extent equals the x part of a
		// step of outlineLen/2 along the line, and the reverse; the signs below push p0rt1 behind
		// startPoint, away from endPoint.
		float lineWidth = Math.abs((p2.y-p1.y)/2.0f);
		float lineHeight = Math.abs((p2.x-p1.x)/2.0f);
		if( startPoint.x - endPoint.x > 0) {
			p0rt1.x += lineWidth;
		}else {
			 p0rt1.x -= lineWidth;
		}
		if( startPoint.y - endPoint.y > 0) {
			p0rt1.y += lineHeight;
		}else {
			p0rt1.y-=lineHeight;
		}
	 
		// p6a and p5a are the tail ends shifted by the same offset, giving the two cubic segments
		// points behind the start to round the tail.
		p6a.x = p0rt1.x - startPoint.x + p1.x;
		p6a.y = p0rt1.y - startPoint.y + p1.y;

		p5a.x = p0rt1.x - startPoint.x + p2.x;
		p5a.y = p0rt1.y - startPoint.y + p2.y;
	  
		// Outline order is p1, the two tail curves, shaft side to p3, out to barb p4, the tip at
		// endPoint, barb p5, back along the shaft to p6, then closed.
		MoveToSegment p1Segment = new MoveToSegment(p1.x,p1.y);
		segments.add(p1Segment);
		
		CurveToSegment q = new CurveToSegment(p0rt1.x,p0rt1.y,p6a.x,p6a.y,(p0rt1.x + p6a.x)/2.0f,(p0rt1.y + p6a.y)/2.0f);
		segments.add(q);	
		
	    CurveToSegment r = new CurveToSegment(p2.x,p2.y,(p0rt1.x + p5a.x)/2.0f,(p0rt1.y + p5a.y)/2.0f,p5a.x,p5a.y);
	    segments.add(r);
	    
		segments.add(new LineToSegment(p3.x,p3.y));
		segments.add(new LineToSegment(p4.x,p4.y));
		segments.add(new LineToSegment(endPoint.x,endPoint.y));
		segments.add(new LineToSegment(p5.x,p5.y));
		segments.add(new LineToSegment(p6.x,p6.y));
		segments.add(new ClosePathSegment());
		
		// The rebuilt segments are set before the inherited computeBounds runs last, so it sees
		// this outline.
		setSegments(segments);

		super.computeBounds();
	}
	
	@Override
	public void copyFrom(SvgElement other) {
		super.copyFrom(other);
		
		if(other instanceof SvgArrowLine) {
			SvgArrowLine line = (SvgArrowLine)other;
			if(line.startPoint == null || line.endPoint == null) {
				return;
			}
			// New PointF objects keep this arrow's points separate from other's; when other lacks
			// either point, this arrow's points stay as they were.
			startPoint = new PointF(line.startPoint.x, line.startPoint.y);
			endPoint = new PointF(line.endPoint.x, line.endPoint.y);
		} else if (other instanceof SvgPath) {
			// Recovers points from an outline laid out like computeBounds output. startPoint
			// begins at the moveTo point and becomes its midpoint with each cubic segment's end
			// point. The count restarts at each curve, so the third lineTo after the last curve
			// becomes endPoint; in that layout this is the tip.
			SvgPath path = (SvgPath)other;
			int count = 0;
			for(int i = 0; i < path.getSegments().size(); i++) {
				PathSegment seg = path.getSegments().get(i);
				PathSegment.SegmentType type = seg.getSegmentType();
				if(type == PathSegment.SegmentType.moveTo) {
					MoveToSegment move = (MoveToSegment) seg;
					startPoint = new PointF(move.getX(), move.getY());
				}else if(type == PathSegment.SegmentType.lineTo) {
					LineToSegment lineto = (LineToSegment) seg;
					count++;
					// An endPoint that is already set is kept.
					if(count == 3 && endPoint == null) {
						endPoint = new PointF(lineto.getX(), lineto.getY());
					}
				}
				else if(type == PathSegment.SegmentType.curveToCubic) {
					CurveToSegment curve = (CurveToSegment) seg;
					PointF tmp = new PointF(curve.getX(), curve.getY());
					startPoint.set((startPoint.x + tmp.x)/2 , (startPoint.y + tmp.y)/2);
					count = 0;
				}
			}
		}
	}
	
	@Override
	public void translate(float dx, float dy) {
		
		if(startPoint == null || endPoint == null) {
			return;
		}
		startPoint.x = startPoint.x + dx;
		startPoint.y = startPoint.y + dy;
		endPoint.x = endPoint.x + dx;
		endPoint.y = endPoint.y + dy;
		computeBounds();
	}
	
	@Override
	public void setScale(float scale) {
		super.setScale(scale); 
		if(startPoint == null || endPoint == null) {
			return;
		}
		// Points scale about the origin, so scale 2 moves (10,5) to (20,10); the outline is then
		// rebuilt.
		startPoint.x = startPoint.x * scale;
		startPoint.y = startPoint.y * scale;
		endPoint.x = endPoint.x * scale;
		endPoint.y = endPoint.y * scale;
		computeBounds();
	}

	@Override
	public List<PointF> getHandlePoints() {
		// The live point objects are returned, not copies, and movePoint recognises the dragged
		// handle by comparing coordinates with them.
		List<PointF> ps = new ArrayList<>(2);
		ps.add(startPoint);
		ps.add(endPoint);
		return ps;
	}

	@Override
	public void movePoint(float dx, float dy) {
		// dx and dy are the handle's new absolute position, not an offset; PointF.equals compares
		// coordinates, so when start and end coincide the start point is the one moved.
		if (selectedHandle.equals(startPoint)) {
			startPoint.x = dx;
			startPoint.y = dy;
			computeBounds();
		} else if (selectedHandle.equals(endPoint)) {
			endPoint.x = dx;
			endPoint.y = dy;
			computeBounds();
		}
	}

	@Override
	public String toSvgString() {

		StringBuffer sb = new StringBuffer();

		String strokeString ="none";
		String fillString = "none";
		Integer color = getStrokeColor();
		if(color != null) {
			int strokeRed = Color.red(color);
			int strokeBlue = Color.blue(color);
			int strokeGreen = Color.green(color);
			strokeString = String.format(Locale.US, "rgb(%d,%d,%d)",
					strokeRed,strokeGreen,strokeBlue);
		}
		if(getFillColor() != null) {
			int fillRed = Color.red(getFillColor());
			int fillGreen = Color.green(getFillColor());
			int fillBlue = Color.blue(getFillColor());
			fillString = String.format(Locale.US, "rgb(%d,%d,%d)",
					fillRed,fillGreen,fillBlue);
		}

		// Opacity is alpha/255 printed with six decimals, so 128 gives 0.501961, and Locale.US
		// keeps the decimal point a dot; the stroke width is truncated to an int and reused as the
		// miter limit.
		String dString = sb.append( String.format(Locale.US,"style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"", 
				fillString, strokeString, getAlpha()/255.0, (int) getStrokeWidth(), "butt", "miter", (int) getStrokeWidth())).toString();
		return dString;
	}

	@Override
	public int getAnnotationType() {
		return 10;
	}

	@Override
	public ShapeDrawStyle getDrawStyle() {
		return ShapeDrawStyle.ArrowLine;
	}
}
