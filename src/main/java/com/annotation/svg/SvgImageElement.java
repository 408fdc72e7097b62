/*
 * Raster image annotation placed by top-left corner, size and a rotation in degrees about its
 * center. Geometry changes refresh the center, then computeBounds rebuilds the rotated outline
 * path and bounds fields; all except setIndex also move the label decoration. Drawing resolves the
 * file from href through the page element when needed, decodes it and draws it rotated about the
 * center, keeping the bitmap only while hidden. getSummary writes an SVG image tag, and the to...
 * methods copy this state into other element types.
 */
package com.annotation.svg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SvgImageElement extends SvgElement {

    protected float posX, posY, width, height;
    private int rotation;
    /**
     * Midpoint of the unrotated rect, kept current by updateCenter; drawing translates the canvas
     * here before rotating.
     */
    private PointF center = new PointF();
    protected String href;
    protected String filePath;
    /**
     * Decoded bitmap kept only while the element is hidden; recycled and cleared when it becomes
     * visible again.
     */
    private Bitmap cachedBitmap = null;
    /**
     * When set, computeBounds shrinks the bounds to the bitmap's aspect ratio and drawing uses
     * those bounds instead of width and height.
     */
    protected boolean scaleToBitmap = false;
    /**
     * Output of computeBounds: origin equals posX and posY, size is the rotated rect or the
     * bitmap-fitted size.
     */
    protected float boundsX, boundsY, boundsWidth, boundsHeight;
    protected Paint borderPaint;
    /**
     * Read only in drawImage, where it adds the rounded outline during animated draws.
     */
    protected boolean highlighted = false;
    protected Paint imagePaint = new Paint();
    public SvgImageElement() {
        super();

        imagePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void copyFrom(SvgElement elem) {
        super.copyFrom(elem);

        // The cast assumes elem is an image element. center gets a fresh PointF so the two
        // elements never share it, while the cached bitmap, paints and highlight state are not
        // copied.
        SvgImageElement imageElem = (SvgImageElement) elem;
        this.posX = imageElem.posX;
        this.posY = imageElem.posY;
        this.width = imageElem.width;
        this.height = imageElem.height;
        this.rotation = imageElem.rotation;
        this.center = new PointF(imageElem.center.x, imageElem.center.y);
        this.href = imageElem.href;
        this.filePath = imageElem.filePath;
        this.scaleToBitmap = imageElem.scaleToBitmap;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgImage;
    }

    public float getX() {
        return posX;
    }

    public void setX(float posX) {
        this.posX = posX;
    }

    public float getY() {
        return posY;
    }

    public void setY(float posY) {
        this.posY = posY;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String path) {
        this.filePath = path;
    }

    @Override
    public boolean collectResources(ArrayList<String> hrefs, ArrayList<String> filePaths) {
        // Returns false if any argument or field is null; otherwise true even when the file is
        // missing, in which case nothing is added. href and filePath are added together so both
        // lists stay index-aligned.
        if (hrefs == null || filePaths == null || filePath == null || href == null) {
            return false;
        }
        File file = new File(filePath);
        if (file.exists()) {
            hrefs.add(href);
            filePaths.add(filePath);
        }
        return true;
    }

    @Override
    public void translate(float dx, float dy) {
        this.posX += dx;
        this.posY += dy;
        this.updateCenter();
        this.computeBounds();
        this.updateLabel();
    }

    @Override
    public String getDescription() {
        if (attributes == null || attributes.size() == 0)
            return "";

        // getSummary writes these from the fields, so they are dropped here; the removal changes
        // the attributes map itself and persists after the call.
        attributes.remove("x");
        attributes.remove("y");
        attributes.remove("width");
        attributes.remove("height");
        attributes.remove("preserveAspectRatio");
        attributes.remove("transform");
        attributes.remove("xlink:href");
        if (attributes.size() == 0) {
            return "";
        }

        // Each pair is written as key="value" plus a trailing space, and the first also gets a
        // leading space, so {fill: red} gives ' fill="red" '.
        Boolean firstAttr = true;
        StringBuffer buffer = new StringBuffer();
        Set<Map.Entry<String, String>> entrySet = attributes.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            Object key = entry.getKey();
            String value = entry.getValue();
            if (firstAttr) {
                firstAttr = false;
                buffer.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
            } else {
                buffer.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
            }
        }
        return buffer.toString();
    }

    @Override
    public String getSummary() {
        StringBuffer buffer = new StringBuffer();
        // The int casts truncate the float geometry, so posX 10.9 is written as 10;
        // preserveAspectRatio is always none and the rotation is written around the center.
        buffer.append(String.format(Locale.US,
                "<image x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" preserveAspectRatio=\"none\" "
                        + "transform=\"rotate(%d, %d, %d)\" ",
                (int) posX, (int) posY,
                (int) width, (int) height,
                rotation,
                (int) center.x, (int) center.y));
        buffer.append(this.getTagName());
        buffer.append("xlink:href=\"");
        buffer.append(href == null ? "" : href);
        buffer.append("\"");
        String attrsDesc = getDescription();
        if (attrsDesc.length() > 0) {
            buffer.append(" ").append(attrsDesc);
        }
        buffer.append("/>");
        return buffer.toString();
    }

    @Override
    public void computeBounds() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }

        float x = posX, y = posY, w = width, h = height;
        RectF r = new RectF(x, y, x + w, y + h);
        // rotate the rect, then re-center it on the original center
        Matrix mx = new Matrix();
        PointF pf = new PointF(r.centerX(), r.centerY());
        // Matrix rotation is about the origin, so mapRect yields the right size but a shifted
        // position, which the following lines undo; a 100x50 rect at 90 degrees becomes 50x100
        // around the same center.
        mx.postRotate(this.getRotation());
        mx.mapRect(r);
        float newW = r.width();
        float newH = r.height();
        r.left = pf.x - newW / 2;
        r.right = r.left + newW;
        r.top = pf.y - newH / 2;
        r.bottom = r.top + newH;
        path.addRect(r, Path.Direction.CCW);

        // Bounds keep the unrotated corner as origin but take the rotated size.
        boundsX = posX;
        boundsY = posY;
        boundsWidth = newW;
        boundsHeight = newH;

        Bitmap bitmap;
        // Reuses the cache when it is live; otherwise decodes the file just to read its
        // dimensions.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            bitmap = cachedBitmap;
        } else {
            bitmap = BitmapFactory.decodeFile(this.filePath);
        }

        // Fits the bitmap inside the rotated size keeping its aspect ratio, using the smaller
        // scale: a 200x100 bitmap in 100x100 gives scales 0.5 and 1, so bounds become 100x50.
        if (bitmap != null && scaleToBitmap) {
            float scaleWidth = newW / bitmap.getWidth();
            float scaleHeight = newH / bitmap.getHeight();
            float scale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;
            boundsWidth = bitmap.getWidth() * scale;
            boundsHeight = bitmap.getHeight() * scale;

            boundsX = posX;
            boundsY = posY;
        }

        setPath(path);
    }

    @SuppressLint("NewApi")
    public boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return false;
        File file = new File(filePath);
        return file.exists();
    }

    @Override
    public void drawShape(Canvas canvas) {
        drawImage(canvas, false, null);
    }

    /**
     * With anim set, a background rect padded by 5 on every side is drawn with paint, plus an
     * outline when highlighted; drawShape passes false and null, so paint is never used on that
     * path.
     */
    protected void drawImage(Canvas canvas, boolean anim, Paint paint) {
        if (canvas == null)
            return;

        // A missing file is resolved from href through this element's page element, falling back
        // to the parent's; if it still does not exist nothing is drawn and the canvas is left
        // untouched.
        if (this.filePath == null || !fileExists(this.filePath)) {
            if (getPageElement() != null) {
                this.filePath = getPageElement().getResourcePath(this.href);
            } else if (getParent() != null && getParent().getPageElement() != null) {
                this.filePath = getParent().getPageElement().getResourcePath(this.href);
            }
        }

        if (!fileExists(this.filePath)) {
            if (!fileExists(this.filePath)) {
                return;
            }
        }

        // Save and restore bracket the translate and rotate so the canvas state is unchanged for
        // later elements.
        canvas.save();

        if (this.filePath != null) {
            Bitmap bitmap;
            if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                bitmap = cachedBitmap;
            } else {
                bitmap = BitmapFactory.decodeFile(this.filePath);
            }

            if (bitmap != null) {
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect dst;
                // dst is relative to the center because the canvas is moved there first; with posX
                // 10, posY 20 and size 100x50 the center is (60,45) and dst is (-50,-25,50,25), so
                // rotation turns the image about its center.
                if (scaleToBitmap) {
                    dst = new Rect((int) (boundsX - getCenter().x), (int) (boundsY - getCenter().y),
                            (int) boundsWidth + (int) (boundsX - getCenter().x),
                            (int) boundsHeight + (int) (boundsY - getCenter().y));
                } else {
                    dst = new Rect((int) (posX - getCenter().x), (int) (posY - getCenter().y),
                            (int) getWidth() + (int) (posX - getCenter().x),
                            (int) getHeight() + (int) (posY - getCenter().y));
                }

                canvas.translate(getCenter().x, getCenter().y);
                canvas.rotate(getRotation());

                if (anim) {
                    canvas.drawRect(dst.left - 5, dst.top - 5, dst.right + 5, dst.bottom + 5, paint);
                    // createStrokePaint returns null in sign stage 0, so the outline is skipped
                    // then.
                    if (createStrokePaint() != null && highlighted) {
                        RectF bounds = new RectF(dst);
                        canvas.drawRoundRect(bounds, 3, 3, createStrokePaint());
                    }
                }

                canvas.drawBitmap(bitmap, src, dst, imagePaint);
                if (isHidden()) {
                    if (cachedBitmap != bitmap) {
                        cachedBitmap = bitmap;
                    }
                }

                // While hidden, the decoded bitmap becomes the cache and survives; any other
                // bitmap is recycled right after drawing, so a visible element decodes its file
                // again on every draw.
                if (cachedBitmap != bitmap && bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        canvas.restore();
    }

    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
        // Becoming visible drops and recycles the cache, so the next draw decodes the file anew.
        if (!hidden && cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    @Override
    public void setScale(float ratio) {
        // Scales about the origin, moving the position as well as the size: ratio 2 turns corner
        // (10,20) and size 100x50 into (20,40) and 200x100.
        this.posX *= ratio;
        this.posY *= ratio;
        this.width *= ratio;
        this.height *= ratio;

        this.updateCenter();
        this.computeBounds();

        if (this.decoration != null) {
            this.decoration.setScale(ratio);
        }
        this.updateLabel();
    }

    @Override
    public void resize(float scale) {
        // Scales about the center: the corner moves back by half the growth, so with posX 10,
        // width 100 and scale 2 the corner becomes -40, width 200, and the center stays at 60.
        this.posX -= (scale - 1) * this.width / 2.0f;
        this.posY -= (scale - 1) * this.height / 2.0f;
        this.width *= scale;
        this.height *= scale;

        this.updateCenter();
        this.computeBounds();

        if (this.decoration != null) {
            this.decoration.setScale(scale);
        }
        this.updateLabel();
    }

    @Override
    public void setIndex(int index) {
        // index is subtracted from the rotation in degrees; the label is not updated here.
        this.rotation -= index;

        this.updateCenter();
        this.computeBounds();
    }

    private void updateCenter() {
        this.center.x = this.posX + this.width / 2.0f;
        this.center.y = this.posY + this.height / 2.0f;
    }

    @Override
    protected Paint createStrokePaint() {
        // In sign stage 0 no stroke paint is returned; drawImage checks for null before using it.
        if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
            return null;
        }
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2 * AnnotationDataMgr.getInstance().getDensity());
            borderPaint.setColor(Color.parseColor("#5252E5"));
        }

        // One Paint is reused and reset on every call, thicker and in a different color when the
        // element is accessible by its own id.
        if (isAccessibleBy(getUniqueId())) {
            borderPaint.setStrokeWidth(2 * AnnotationDataMgr.getInstance().getDensity());
            borderPaint.setColor(Color.parseColor("#5252E5"));
        } else {
            borderPaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 1.0F);
            borderPaint.setColor(Color.parseColor("#C8C8C8"));
        }

        return borderPaint;
    }

    public void drawWithPaint(Canvas canvas, Paint paint) {
        this.drawImage(canvas, true, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        this.drawImage(canvas, true, getFillPaint());
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Image;
    }

    @Override
    public void completeChildren(final Interactor.Callback<Void> callback) {
        // The caller's callback completes with null on every branch, including lookup errors, so
        // completion never reports failure.
        if (modelCallback != null) {
            modelCallback.getResourcePath(getUniqueId(), href, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String path) {
                    // The resolved path is stored as given, without an existence check.
                    filePath = path;
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    //如果本地缓存没有 则在临时文件中查找
                    if (!TextUtils.isEmpty(AnnotationDataMgr.getInstance().getAnonymousTmpSvgPath())) {
                        // The fallback path is the temporary directory joined directly with href;
                        // filePath changes only if that file exists.
                        String path = AnnotationDataMgr.getInstance().getAnonymousTmpSvgPath() + href;
                        if (new File(path).exists()) {
                            filePath = path;
                        }
                    }
                    callback.onCompleted(null);
                }
            });
        } else {
            callback.onCompleted(null);
        }
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    public SvgSignatureElement toSignature() {
        // Unlike the other conversions, no onRelease call follows, so no label decoration is built
        // here.
        SvgSignatureElement obj = new SvgSignatureElement();
        obj.copyFrom(this);
        return obj;
    }

    public SvgSignElement toTextElement() {
        SvgSignElement obj = new SvgSignElement();
        obj.copyFrom(this);
        obj.onRelease();
        return obj;
    }

    public SvgInitialsElement toDateElement() {
        SvgInitialsElement dateElement = new SvgInitialsElement();
        dateElement.copyFrom(this);
        dateElement.onRelease();
        return dateElement;
    }

    public SvgCheckboxElement toCheckboxElement() {
        SvgCheckboxElement checkboxElement = new SvgCheckboxElement();
        checkboxElement.copyFrom(this);
        // Checked unless the attribute equals "0"; a missing attribute also means checked.
        checkboxElement.setChecked(!"0".equals(attributes.get("sign-checkbox-value")));
        checkboxElement.onRelease();
        return checkboxElement;
    }

    @Override
    public void onRelease() {
        //create label’s decoration
        Decoration deco = new Decoration(this);
        // The label covers the same rect as the image, centered, with zero stroke width.
        deco.setX(posX);
        deco.setY(posY);
        deco.setWidth(width);
        deco.setHeight(height);
        deco.setAlignment("center");
        deco.computeBounds();
        deco.setColor(Integer.valueOf(Color.parseColor("#646466")));
        deco.setStrokeWidth(0.0F);
        deco.setFontSize(AnnotationDataMgr.getInstance().getLabelFontSize());
        // Label text depends on getHandleCount: 60 and 70 select the two manager labels, and any
        // other count leaves the text unset.
        switch (this.getHandleCount()) {
            case 60:
                deco.setText(AnnotationDataMgr.getInstance().getLabelSignature());
                break;
            case 70:
                deco.setText(AnnotationDataMgr.getInstance().getLabelInitials());
                break;
            default:
                break;
        }
        this.decoration = deco;
    }

    private void updateLabel() {
        if (this.decoration != null) {
            this.decoration.setX(posX);
            this.decoration.setY(posY);
            this.decoration.setWidth(width);
            this.decoration.setHeight(height);
        }
    }

  /**
   * Takes the last computed bounds as the new geometry: for a 100x50 image at 90 degrees, width
   * and height become 50 and 100.
   */
  public void restoreBounds() {
    posX = boundsX;
    posY = boundsY;
    width = boundsWidth;
    height = boundsHeight;
    computeBounds();
  }

  public void clampToDrawable() {
    RectF drawable = AnnotationDataMgr.getInstance().getDrawableRectF();
    // Left and top are applied before right and bottom, so an element wider than the drawable area
    // ends flush right: an area from 0 to 100 with width 150 puts posX at -50. Center, path and
    // label are not recomputed.
    if (drawable.left > posX) {
      posX = drawable.left;
    }

    if (drawable.top > posY) {
      posY = drawable.top;
    }

    if (posX + width > drawable.right) {
      posX = drawable.right - width;
    }

    if (posY + height > drawable.bottom) {
      posY = drawable.bottom - height;
    }
  }
}
