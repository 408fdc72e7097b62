/*
 * Represents a circle by centre and radius and rebuilds an Android Path from them in
 * computeBounds, reusing the existing Path object. drawShape builds the path lazily when none
 * exists and paints fill, then stroke. translate shifts the centre and rebuilds.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public class SvgCircle extends SvgElement{
    
	private float cx; //Center
    private float cy;
    private float r; //radius
   
	public SvgCircle() {
		super();
	}

	@Override
	public void copyFrom(SvgElement other) {
		super.copyFrom(other);
		// other must be an SvgCircle, or this cast throws ClassCastException.
		SvgCircle otherCircle = (SvgCircle)other;
		this.cx=otherCircle.cx;
		this.cy=otherCircle.cy;
		this.r=otherCircle.r;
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
	 * @return the r
	 */
	public float getRadius() {
		return r;
	}

	/**
	 * @param r the r to set
	 */
	public void setRadius(float r) {
		this.r = r;
	}
	
	@Override
	public ElementType getType() {
		return ElementType.svgCircle;
	}
	
	/** Rebuild the path of the circle. */
	@Override
	public void computeBounds(){
		
		if(path == null) {
			path = new Path();
		}
		else {
			// rewind clears the contours but keeps the same Path object, which setPath then
			// receives again.
			path.rewind();
		}
		path.addCircle(getCx(), getCy(), getRadius(), Path.Direction.CW);
		setPath(path);
	}  
	 
	@Override
	public void drawShape(Canvas canvas) {
		
		if (!isSelectable()) return;
		if (path == null){
			computeBounds();
		}
		
		if (path != null) {
			//fill color
			Paint fillpaint = createFillPaint();
			if (fillpaint != null) {
				canvas.drawPath(path, fillpaint);
			}

			Paint strokePaint = createStrokePaint();
			if (strokePaint != null) {
				canvas.drawPath(path, strokePaint);
			} 
		}
	}
	
	@Override
    public void translate(float deltaX, float deltaY){
		this.cx += deltaX;
		this.cy += deltaY;
		computeBounds();
    }

	@Override
	public String getSummary() {
		return null;
	}

	@Override
	public ShapeDrawStyle getDrawStyle() {
		return ShapeDrawStyle.None;
	}	

}
