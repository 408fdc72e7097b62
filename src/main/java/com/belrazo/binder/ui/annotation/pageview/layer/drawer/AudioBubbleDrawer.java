/*
 * Places, selects, drags, scales and rotates one audio bubble element on the page. A down event
 * inside the current bubble's bounds grabs it, hides it and records the drag origin, and later
 * single-finger moves shift it by the offset from the last point. An up event finishes a bubble
 * when the finger lifts outside it, can ask the select callback to pick whatever lies at the tap,
 * and can hand a new bubble request to the page control, styled from the current text settings.
 * updateBubble builds or rebuilds the SvgBubble around the last down point once its background
 * image and size are known.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.annotation.svg.SvgBubble;
import com.annotation.svg.SvgElement;
import com.annotation.svg.SvgImageElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.util.Log;

public class AudioBubbleDrawer extends DrawerBase<SvgBubble> {

    /**
     * Last down position; updateBubble uses it as the anchor for the bubble's background image.
     */
    private PointF mDownPoint = new PointF();
    /**
     * An x of -1 means no drag origin has been recorded, so moves before a down on the bubble do
     * nothing.
     */
    private PointF mLastDragPoint = new PointF(-1f, -1f);
    /**
     * Position of the last tap that asked the select callback for an element.
     */
    private PointF mTouchPoint = new PointF();

    /**
     * True while the current bubble is grabbed by touch or was handed in by selection; it decides
     * whether a move drags and whether an up may select or create.
     */
    private boolean mIsSelectedByTouch = false;

    @Override
    public void drawSelectedSvgElement(SvgElement e) {
        super.drawSelectedSvgElement(e);
        // Set after the base call so a bubble handed in by selection counts as already grabbed,
        // and the next up event neither reselects nor creates a bubble.
        mIsSelectedByTouch = true;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mapPoint(mDownPoint, event);
                if (mSvgElement != null && mSvgElement.getBounds()
                        .contains(event.getX(), event.getY())) {
                    mSvgElement.setHidden(true);
                    mIsSelectedByTouch = true;
                    mTouchResult.mIsShowSelectContextMenu = true;
                    drawRequired();
                    mapPoint(mLastDragPoint, event);
                } else {
                    mIsSelectedByTouch = false;
                    mTouchResult.mIsShowSelectContextMenu = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mSvgElement != null && !mSvgElement.getBounds()
                        .contains(event.getX(), event.getY())) {
                    // Lifting outside the current bubble finishes it before any new selection or
                    // creation below.
                    mDrawCallback.onDrawFinished();
                }
                if (isPointValid(event) && !mIsSelectedByTouch) {
                    mTouchPoint.x = event.getX();
                    mTouchPoint.y = event.getY();
                    // Only taps inside the drawable area that did not grab a bubble ask the
                    // callback to select the element at that point.
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                }
                // Add sticker should not overlap with existing shape
                if (mSvgElement == null || (!mSvgElement.getBounds()
                        .contains(event.getX(), event.getY()) && !mIsSelectedByTouch)) {
                    // Without text settings, the default style is a black font of size 50 with no
                    // outline; the alignment is set to center in every case.
                    BubbleTagData btd = new BubbleTagData(true);
                    if (mTextTagData == null) {
                        mTextTagData = new TextTagData();
                        mTextTagData.mFontColor = Color.BLACK;
                        mTextTagData.mOutlineColor = null;
                        mTextTagData.mFontSize = 50;
                    }
                    if (mTextTagData != null) {
                        btd.mFontName = mTextTagData.mFontName;
                        btd.mAlign = "center";
                        btd.mIsFontBold = mTextTagData.mIsFontBold;
                        btd.mIsFontItalic = mTextTagData.mIsFontItalic;
                        btd.mOutlineColor = mTextTagData.mOutlineColor;
                        btd.mStrokeWidth = mTextTagData.mStrokeWidth;
                        btd.mFontColor = mTextTagData.mFontColor;
                        btd.mFontSize = mTextTagData.mFontSize;
                    }
                    // Creation is handed to the page control along with the style data.
                    mPageControl.createAudioBubble(btd);
                }

                if (mSvgElement != null) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsSelectedByTouch && event.getPointerCount() == 1
                        && mLastDragPoint.x != -1f) {
                    // Moves by the offset since the last point: last point (100,100) and event
                    // (110,95) shift the bubble by (10,-5), and (110,95) becomes the new last
                    // point.
                    mSvgElement.moveWithinBounds((event.getX() - mLastDragPoint.x),
                            (event.getY() - mLastDragPoint.y));
                    mapPoint(mLastDragPoint, event);
                    // The context menu is hidden while dragging.
                    mTouchResult.mIsShowSelectContextMenu = false;
                    drawRequired();
                }
                break;
        }
        return mTouchResult;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            mSvgElement.draw(canvas);
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isSupportGestureDetect() {
        // Gestures are accepted only while a bubble exists, because scaleTo and rotate use
        // mSvgElement without a null check.
        return mSvgElement != null;
    }

    @Override
    public boolean scaleTo(float scaleX, float scaleY, float pivotX, float pivotY) {
        mSvgElement.resize(scaleX);
        return true;
    }

    @Override
    public boolean rotate(int angle) {
        // The angle is subtracted: a rotation of 30 with an angle of 10 becomes 20.
        mSvgElement.setRotation(mSvgElement.getRotation() - angle);
        return true;
    }

    public void updateBubble(BubbleTagData bubbleTagData, String backgroundFileName, int width,
                             int height) {
        Log.d("AudioBubbleDrawer", "updateBubble() called with: " + "bubbleTagData = [" + bubbleTagData + "], " + "backgroundFileName = ["
                + backgroundFileName + "], width = [" + width + "], height = [" + height + "]");
        PointF center;

        // The first call creates the bubble, tags it with a fresh ID, applies the current style
        // and sets a temporary center at the origin.
        if (mSvgElement == null) {
            mSvgElement = new SvgBubble();
            bubbleTagData.genNewID();
            mSvgElement.setTag(bubbleTagData.mId);
            initSvgElement(mSvgElement);
            mSvgElement.setCenter(new PointF(0, 0));
        } else {
            SvgBubble svgBubble = mSvgElement;
            BubbleTagData data = svgBubble.toBubbleTagData();

            // A different resource index or flip counts as a new bubble: the old element is erased
            // by its unique ID and the tag switches to a new ID.
            if (data.mResIndex != bubbleTagData.mResIndex
                    || data.mIsFlip != bubbleTagData.mIsFlip) {
                bubbleTagData.genNewID();
                mSelectCallback.eraseElementById(mSvgElement.getUniqueId());
                mSvgElement.setTag(bubbleTagData.mId);
            }
        }

        // The background image is anchored at the last down point.
        mSvgElement.setImage(backgroundFileName, mDownPoint, width, height);

        SvgImageElement imageElem = (SvgImageElement) mSvgElement.findChild(SvgImageElement.class);

        // Center of the image: an image at x 100 with width 200 gives a center x of 200.
        center = new PointF(imageElem.getX() + (imageElem.getWidth() / 2),
                imageElem.getY() + (imageElem.getHeight() / 2));
        if (bubbleTagData.mIsBubble) {
            // The text area of a bubble is 40 narrower than the image.
            mSvgElement.setBubble(bubbleTagData, center, width - 40, height);
        }

        if (!bubbleTagData.mIsBubble && !bubbleTagData.mIsVoice) {
            // When the data is neither a bubble nor a voice, the bubble data is applied with a
            // zero-size text area.
            mSvgElement.setBubble(bubbleTagData, center, 0, 0);
        }

        // The voice path is attached on every call, whatever the bubble type.
        mSvgElement.setAudio(bubbleTagData.mVoicePath);
    }

}
