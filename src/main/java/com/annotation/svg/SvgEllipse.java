/*
 * Represents an axis-aligned ellipse by centre and two radii, rebuilds its Path from the bounding
 * rectangle, and serialises it as an ellipse element. The four handle points are that rectangle's
 * corners. movePoint resizes by dragging one corner while the opposite corner stays fixed.
 * drawShape strokes the outline only, and translate shifts the centre before rebuilding the path.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SvgEllipse extends SvgElement{
    
	private float cx; //Center
    private float cy;
    private float rx; //radius along the x axis
    private float ry; //radius along the y axis
    
	public SvgEllipse() { 
		super();
	}

	@Override
	public void copyFrom(SvgElement other) {
		super.copyFrom(other);
		// other must be an SvgEllipse, or this cast throws ClassCastException.
		SvgEllipse ellipse = (SvgEllipse)other;
		this.cx=ellipse.cx;
		this.cy=ellipse.cy;
		this.rx=ellipse.rx;
		this.ry=ellipse.ry;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * @return the cx
	 */
	public float getCx() {
		return cx;
	}
	
	/**
	 * @param cx the cx to set
	 */
	public void setCx(float cx) {
		this.cx = cx;
	}
	
	/**
	 * @return the cy
	 */
	public float getCy() {
		return cy;
	}

	/**
	 * @param cy the cy to set
	 */
	public void setCy(float cy) {
		this.cy = cy;
	}

	/**
	 * @return the rx
	 */
	public float getRx() {
		return rx;
	}

	/**
	 * @param rx the rx to set
	 */
	public void setRx(float rx) {
		this.rx = rx;
	}

	/**
	 * @return the ry
	 */
	public float getRy() {
		return ry;
	}

	/**
	 * @param ry the ry to set
	 */
	public void setRy(float ry) {
		this.ry = ry;
	}
	
	@Override
	public ElementType getType() {
		return ElementType.svgEllipse;
	}
	
	@Override
    public String toSvgString() {
		
	   StringBuffer sb = new StringBuffer(); 

 		String strokeString ="none";
		String fillString = "none";
		Integer color = getStrokeColor();
		if(color != null) {
			int strokeRed = Color.red(color);
			int strokeBlue= Color.blue(color);
			int strokeGreen= Color.green(color);
			strokeString = String.format(Locale.US, "rgb(%d,%d,%d)", strokeRed,strokeGreen,strokeBlue);
		}
		if(getFillColor() != null) {
			int fillRed = Color.red(getFillColor());
			int fillGreen = Color.green(getFillColor());
			int fillBlue = Color.blue(getFillColor());
			fillString = String.format(Locale.US, "rgb(%d,%d,%d)", fillRed,fillGreen,fillBlue);
		}
		
		// The line cap is round only for a ROUND stroke cap and butt otherwise, the join is always
		// round, the int stroke width doubles as the miter limit, and opacity is alpha/255.
		sb.append( String.format(Locale.US,
				"style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"", 
				fillString, 
				strokeString,  
				getAlpha()/255.0, 
				(int) getStrokeWidth(), 
				getStrokeCap()==Paint.Cap.ROUND ? "round" : "butt", 
				"round", 
				(int) getStrokeWidth() 
				));
		
		return sb.toString();
    }

	@Override
	public String getSummary() { 
		StringBuffer sb = new StringBuffer();
		sb.append("<ellipse ");
		// %.0f rounds to whole units, so cx 10.6 is written as 11.
		sb.append(String.format(Locale.US, "cx=\"%.0f\" cy=\"%.0f\" ", cx, cy));
		sb.append(String.format(Locale.US, "rx=\"%.0f\" ry=\"%.0f\" ", rx, ry));
		sb.append( toSvgString() );
		sb.append(" />");

		return sb.toString();
	} 
	
	/** Rebuild the path of the ellipse. */
	@Override
	public void computeBounds(){
		
		if(path == null) {
			path = new Path();
		}
		else {
			path.rewind();
		}
		
		// top is cy - ry, so y grows downward as on an Android canvas; the oval fills this
		// rectangle.
		RectF bounds = new RectF();
		bounds.top = getCy() - getRy();
		bounds.bottom = getCy() + getRy();
		
		bounds.left =  getCx() - getRx();
		bounds.right = getCx() + getRx();
		
		path.addOval(bounds, Path.Direction.CCW);
		setPath(path);
	} 
	
	@Override
	public void drawShape(Canvas  canvas) {
		
		if (!isSelectable()) return;
		if (path == null){
			computeBounds();
		}  

		// Only the stroke is painted; a fill colour shows in the SVG style but not in this
		// drawing.
		Paint strokePaint = createStrokePaint();
		if (strokePaint != null) {
			canvas.drawPath(path, strokePaint);
		} 
	}
	
	@Override
	public void setScale(float scale){
		super.setScale(scale);
		
		// Centre and radii scale about the origin, so scale 2 turns cx 5 and rx 3 into 10 and 6.
		cx *= scale;
		cy *= scale;
		rx *= scale;
		ry *= scale; 
	}
	
	@Override
    public void translate(float deltaX, float deltaY){
		cx += deltaX;
		cy += deltaY;
		computeBounds();
    }
	
	@Override
	public List<PointF> getHandlePoints() {
		
		// Corners come in the order top-left, bottom-left, bottom-right, top-right, as new PointF
		// objects on each call.
		List<PointF> ps = new ArrayList<PointF>(4);
		ps.add(new PointF(cx - rx, cy - ry ));
		ps.add(new PointF(cx - rx, cy + ry));
		ps.add(new PointF(cx + rx, cy + ry));
		ps.add(new PointF(cx + rx, cy - ry));
		return ps;
	}

	@Override
	public void movePoint(float dx, float dy) {

		float x1 = cx - rx; // left
		float y1 = cy - ry; //top
		float x2 = cx + rx; // right
		float y2 = cy + ry; // bottom

		// A handle matches a corner only by exact float equality, so selectedHandle must hold
		// coordinates from getHandlePoints. The dragged corner goes to (dx,dy) and the opposite
		// corner stays; the centre is their midpoint and each radius half their distance. A box
		// from 0,0 to 10,20 with top-left dragged to (2,4) gives cx 6, cy 12, rx 4, ry 8.
		if (selectedHandle.x == x1 && selectedHandle.y == y1) {
			cx = (dx + x2) / 2;
			cy = (dy + y2) / 2;
			rx = Math.abs(dx - x2) / 2;
			ry = Math.abs(dy - y2) / 2;

			// Writing the recomputed corner back keeps selectedHandle equal to a corner for the
			// next call; after a drag past the fixed corner the abs radii flip it, so dragging
			// that top-left to (14,4) leaves the handle at (10,4), the new top-left.
			selectedHandle.x = cx - rx ;
			selectedHandle.y = cy - ry;

		} else if (selectedHandle.x == x1 && selectedHandle.y == y2) {
			cx = (dx + x2) / 2;
			cy = (dy + y1) / 2;
			rx = Math.abs((dx - x2) / 2);
			ry = Math.abs((dy - y1) / 2);

			selectedHandle.x = cx - rx;
			selectedHandle.y = cy + ry;

		} else if (selectedHandle.x == x2 && selectedHandle.y == y2) {
			cx = (dx + x1) / 2;
			cy = (dy + y1) / 2;
			rx = Math.abs((dx - x1) / 2);
			ry = Math.abs((dy - y1) / 2);

			selectedHandle.x = cx + rx;
			selectedHandle.y = cy + ry;

		} else if (selectedHandle.x == x2 && selectedHandle.y == y1) {
			cx = (dx + x1) / 2;
			cy = (dy + y2) / 2;
			rx = Math.abs((dx - x1) / 2);
			ry = Math.abs((dy - y2) / 2);
			selectedHandle.x = cx + rx;
			selectedHandle.y = cy - ry;
		}
		// When the handle matches no corner the shape is unchanged, but the path is still rebuilt.
		computeBounds();
	}

	@Override
	public ShapeDrawStyle getDrawStyle() {
		return ShapeDrawStyle.Ellipse;
	}
}
