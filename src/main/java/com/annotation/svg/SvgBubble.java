/*
 * Groups an image, a text area and an audio child under one annotation, looking each up by exact
 * class and creating it on first use with the group's stroke and fill. setBubble lays out and
 * styles the text from a BubbleTagData, and toBubbleTagData reads the text and audio children back
 * into one. getAnnotationType and getSummary branch on that data's bubble and voice flags.
 * translate and setScale move the anchor and pass the change to every child.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.HashMap;

public class SvgBubble extends SvgGroup  {

	/**
	 * Matches the exact runtime class, so subclasses are not found; a null child list is replaced
	 * with an empty one, so callers can add to getChildren() right after a null result.
	 */
	public SvgElement findChild(Class clz) {
		if (getChildren() ==null) {
			this.setChildren(new ArrayList<SvgElement>());
			return null;
		}
		for(SvgElement child: getChildren()){
			if (child.getClass() == clz) {
				return child;
			}
		}
		return null;
	}
	
	private void applyStyle(SvgElement child) {
		child.setStrokeColor(getStrokeColor());
		child.setStrokeWidth(getStrokeWidth());
		child.setFillColor(getFillColor());
	}
	 
	public void setImage(String file, PointF p, int w, int h) {
		
		SvgImageElement svgImage = (SvgImageElement)findChild(SvgImageElement.class);
		if (svgImage == null) {
			svgImage = new SvgImageElement();
			applyStyle(svgImage);
			svgImage.setParent(this);
			getChildren().add(svgImage);
		
			svgImage.setWidth(w);
			svgImage.setHeight(h);
			// Size and position are set only when the image is created, centring it on p; w/2 and
			// h/2 are integer divisions, so w=101 offsets by 50. Later calls change only the file.
			svgImage.setX(p.x - w/2);
			svgImage.setY(p.y - h/2);
		
			svgImage.setCenter(new PointF(w/2, h/2));
		}
		
		svgImage.setFilePath(file);
		// The href holds only the file name part of the path.
		svgImage.setHref(org.apache.commons.io.FilenameUtils.getName(file));
		
		svgImage.computeBounds();
	}

	public void setBubble(BubbleTagData bubbleTagData, PointF p, int width, int height) {
		SVGTextareaElement svgText = (SVGTextareaElement)findChild(SVGTextareaElement.class);
		if (svgText == null) { 
			svgText = new SVGTextareaElement();
			applyStyle(svgText);
			svgText.setParent(this);
			getChildren().add(svgText);
		}
		
		svgText.setWidth(width);
		svgText.setHeight(height);
		svgText.setText(bubbleTagData.mTextString);
		
		// cy is an int, so cy/2 truncates; a bubble sits 64 units above the centred spot, plain
		// text is centred on p, and voice-only data leaves the position unchanged.
		int cy = svgText.measureTextHeight(); 
		if(bubbleTagData.mIsBubble){
			svgText.setX(p.x -  width/2);
			svgText.setY(p.y - cy/2 - 64.0f);
		}
		else if(!bubbleTagData.mIsBubble && !bubbleTagData.mIsVoice){
			svgText.setX(p.x - width/2);
			svgText.setY(p.y - cy/2);
		}
		
		// Integer.MIN_VALUE, like null, means no outline colour.
		if (bubbleTagData.mOutlineColor != null && bubbleTagData.mOutlineColor.intValue() != Integer.MIN_VALUE) {
			svgText.setStrokeColor(bubbleTagData.mOutlineColor);
		} else {
			svgText.setStrokeColor((Integer)null);
		}
		
		svgText.setStrokeWidth(bubbleTagData.mStrokeWidth);
		svgText.setFillColor(bubbleTagData.mFontColor);
		svgText.setFontWeight(bubbleTagData.mIsFontBold?"bold":"normal");
		svgText.setFontStyle(bubbleTagData.mIsFontItalic?"italic":"normal");
		svgText.setFontSize(bubbleTagData.mFontSize);
		svgText.setAlign(bubbleTagData.mAlign);
		svgText.setFontFamily(bubbleTagData.mFontName == null?"sans-serif" : bubbleTagData.mFontName);
		
		svgText.computeBounds();
	}
	
	public void setAudio(String path) {
		SvgAudio audio = (SvgAudio) findChild(SvgAudio.class);
		// A null or empty path removes the audio child; otherwise the child is created once and
		// its key is the file name part of path.
		if (TextUtils.isEmpty(path)) {
			if (audio != null) {
				this.getChildren().remove(audio);
			}
			return;
		}
		if (audio == null) {
			audio = new SvgAudio();
			applyStyle(audio);
			audio.setParent(this);
			this.getChildren().add(audio);
		}
		audio.setLocalPath(path);
		audio.setResourceKey(org.apache.commons.io.FilenameUtils.getName(path));		
	}
	
	public void adjustSize(float scale) {
		 
	}
	
    @Override
    public void translate(float deltaX, float deltaY){
		// The anchor and each child move by the same delta.
		this.anchorPoint.x += deltaX;
		this.anchorPoint.y += deltaY;
		for(SvgElement child : getChildren()) {
			child.translate(deltaX,  deltaY);  
		}
    }
  
    @Override
    public void setScale(float scale) {
    	super.setScale(scale);
		this.anchorPoint.x *= scale;
		this.anchorPoint.y *= scale;
		for(SvgElement child : getChildren()) {
			child.setScale(scale); 
		}
    }
    
	@Override
	public void draw(Canvas canvas) {
		// Only the children are painted; the group draws no shape of its own.
		drawChildren(canvas, true);
	}

	@Override
	public ShapeDrawStyle getDrawStyle() {
		return ShapeDrawStyle.AudioBubble;
	}
	
	public BubbleTagData toBubbleTagData() {
		BubbleTagData audioData = new BubbleTagData(true);
		audioData.mId = getTag();
		audioData.parseID();
		
		// Text fields are filled only when a text child exists, and a missing align reads as
		// center.
		SVGTextareaElement text = (SVGTextareaElement)findChild(SVGTextareaElement.class);
		if (text != null) {
			audioData.mTextString = text.getText();
			audioData.mFontColor = text.getFillColor();
			audioData.mOutlineColor = text.getStrokeColor();
			audioData.mIsFontBold = text.isBold();
			audioData.mIsFontItalic = text.isItalic();
			audioData.mFontName = text.fontFamily;
			audioData.mFontSize = text.getFontSize();
			audioData.mAlign = (text.align == null?"center":text.align);
			audioData.mStrokeWidth = text.getStrokeWidth();
		}
		
		SvgAudio audio = (SvgAudio) findChild(SvgAudio.class);
		if (audio != null) {
			audioData.mVoicePath = audio.getLocalPath();
		}	
		return audioData;
	}
	
	@Override
	public String getSummary() {
		
		BubbleTagData audioData = toBubbleTagData();
		
		//neither voice nor bubble: react to a click on this element
		if(!audioData.mIsVoice && !audioData.mIsBubble) {
			
			if(attributes == null) {
				attributes = new HashMap<String,String>();
			}
			// Kept in attributes after this call; tag t gives view="t.click".
			attributes.put("view", getTag() + ".click");
		}
		
		return super.getSummary(); 
	}
	

	@Override
    public int getAnnotationType() {
		BubbleTagData audioData = toBubbleTagData();
		
		// Bubble takes precedence over voice when both flags are set.
		if( audioData.mIsBubble ) {
			return 0;
		}
		else if( audioData.mIsVoice ) {
			return 40;
		}
		else {
			return 50;
		}
    } 
}
