package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/*
 * MXSignatureView is an {@link android.view.View} based component that allows drawing bezier curve.
 * In order to save the signature, you should call the onTouchBegin / onTouchMove / onTouchEnd
 * methods of this class when the corresponding onTouch methods are called for
 * it.
 */
public class MXSignatureView extends View {
    /**
     * Every computed pen width is clamped into the range 1 to 20 by clampWidth.
     */
    private static final float MAX_PEN_WIDTH = 20f;
    private static final float MIN_PEN_WIDTH = 1f;

    private Bitmap bitmap;
    private Canvas canvas;

    private int strokeColor = 0xFF0000FF;

    private ArrayList<MXSignatureBezier.MXSignaturePoint> allPoints = new ArrayList<>();
    private ArrayList<MXSignatureBezier.MXSignaturePoint> pendingPoints = new ArrayList<>();

    private int bezierStart = 0;

    private float touchX, touchY;
    private float strokeWidth = 15f;

    private Paint paint;

    /**
     * Field initializers run before the constructor body, so this is clampWidth(15) = 15, not a
     * value derived from the 5 assigned at the end of the constructor. It is the start width of
     * the first curve.
     */
    private float prevWidth = clampWidth(strokeWidth);
    /**
     * The previous smoothed velocity, blended 50/50 with each new one. Neither this nor prevWidth
     * is reset between strokes.
     */
    private float lastVelocity = 3.0f;

    public MXSignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXSignatureView(Context context) {
        this(context, null);
    }

    /*
     * Constructor
     * @param context The current context
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public MXSignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        touchX = touchY = Float.NaN; // no touch yet
        strokeWidth = 5;
    }

    /**
     * Get current stroke color
     * @return
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Set current stroke color.
     * @param color {@link Color}
     */
    public void setStrokeColor(int color) {
        this.strokeColor = color;

        // Re-draw to apply changed color.
        rebuildPoints();
    }

    /**
     * Set current stroke width.
     * @param width
     */
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;

        // Re-draw to apply changed width.
        rebuildPoints();
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    /**
     * Get all points of the signature.
     * @return
     */
    public ArrayList<MXSignatureBezier.MXSignaturePoint> getAllPoints() {
        return allPoints;
    }

    /**
     * Init MXSignatureView with all points
     * @param points
     */
    public void initWithPoints(ArrayList<MXSignatureBezier.MXSignaturePoint> points, int color, int strokeWidth) {

        // Each setter replays the existing allPoints. The given points are then appended to them,
        // not substituted.
        setStrokeColor(color);
        setStrokeWidth(strokeWidth);

        for (MXSignatureBezier.MXSignaturePoint point : points) {
            // The end flag is read before addPoint, which may drop the point as a duplicate, so
            // the stroke is closed either way. Resetting bezierStart starts the next stroke's
            // grouping at index 0.
            boolean isEndPoint = point.isEndPoint();
            addPoint(point);

            if (isEndPoint) {
                allPoints.addAll(pendingPoints);
                pendingPoints.clear();
                bezierStart = 0;
            }
        }
    }

    // Clears the currently drawn strokes from the view.
    public void clear() {
        // Before the first curve is drawn there is no canvas, and only the points are cleared.
        allPoints.clear();
        pendingPoints.clear();

        if(canvas != null) canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (bitmap != null) {
            // Once recycled, the bitmap is dropped so that drawBezier allocates a new one, and
            // onDraw then replays allPoints into it.
            bitmap.recycle();
            bitmap = null;
            canvas = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * Get the signature's bitmap with transparent background.
     * @return
     */
    public Bitmap getSignatureBitmap() {
        if(bitmap == null) return null;

        RectF rectF = null;
        // Bounding box of all stroke points, padded by 10 px and clamped to the bitmap. Example:
        // points spanning x 30..130 and y 40..90 in a 200x100 view give (20, 30, 140, 100).
        if(0 != allPoints.size()) {
            float minX = getWidth();
            float minY = getHeight();
            float maxX = 0f;
            float maxY = 0f;

            for (MXSignatureBezier.MXSignaturePoint point : allPoints) {
                if (minX > point.x) {
                    minX = point.x;
                }
                if (maxX < point.x) {
                    maxX = point.x;
                }

                if (minY > point.y) {
                    minY = point.y;
                }
                if (maxY < point.y) {
                    maxY = point.y;
                }
            }

            minX -= 10f;
            maxX += 10f;
            minY -= 10f;
            maxY += 10f;

            minX = (minX < 0) ? 0 : minX;
            maxX = (maxX > bitmap.getWidth()) ? bitmap.getWidth() : maxX;
            minY = (minY < 0) ? 0 : minY;
            maxY = (maxY > bitmap.getHeight()) ? bitmap.getHeight() : maxY;

            rectF = new RectF(minX, minY, maxX, maxY);
        }

        // Returns null when there are no points or the box has no area. The crop uses truncated
        // int edges.
        if(rectF == null || rectF.isEmpty()) return null;
        return Bitmap.createBitmap(bitmap, (int)rectF.left, (int)rectF.top, (int)rectF.width(), (int)rectF.height());
    }

    private void rebuildPoints() {
        // Only completed strokes are in allPoints, so points of an unfinished stroke are not
        // replayed.
        ArrayList<MXSignatureBezier.MXSignaturePoint> points = new ArrayList<>();
        points.addAll(allPoints);

        // Clear current signature; allPoints is rebuilt below from the copy.
        clear();

        // Re-draw to apply changed color or width.
        allPoints.clear();

        for (MXSignatureBezier.MXSignaturePoint point : points) {
            boolean isEndPoint = point.isEndPoint();
            addPoint(point);

            if (isEndPoint) {
                allPoints.addAll(pendingPoints);
                pendingPoints.clear();
                bezierStart = 0;
            }
        }
    }

    private void drawPendingCurve() {
        // Four points make one cubic curve. bezierStart then advances by 3 so the next curve
        // starts at this one's last point (indices 0-3, 3-6, 6-9, ...).
        if (pendingPoints.size() >= 4 && bezierStart + 4 <= pendingPoints.size()) {
            MXSignatureBezier.MXSignaturePoint p0 = pendingPoints.get(bezierStart);
            MXSignatureBezier.MXSignaturePoint p1 = pendingPoints.get(bezierStart + 1);
            MXSignatureBezier.MXSignaturePoint p2 = pendingPoints.get(bezierStart + 2);
            MXSignatureBezier.MXSignaturePoint p3 = pendingPoints.get(bezierStart + 3);

            MXSignatureBezier curve = new MXSignatureBezier(p0, p1, p2, p3);
            curve.setColor(strokeColor);

            float velocity = p3.velocityFrom(p0);
            // Faster movement gives a thinner line. Example: strokeWidth 5 and a smoothed velocity
            // of 2.5 give width 2, while velocity 0.1 gives 50, clamped to 20. The curve tapers
            // from prevWidth to the new width.
            velocity = velocity * 0.5f + lastVelocity * 0.5f;
            float newWidth = strokeWidth / velocity;
            newWidth = clampWidth(newWidth);
            drawBezier(curve, prevWidth, newWidth);
            invalidate();


            prevWidth = newWidth;
            lastVelocity = velocity;

            bezierStart += 3;
        } else if (pendingPoints.size() > 0) {
            MXSignatureBezier.MXSignaturePoint p0 = pendingPoints.get(0);
            MXSignatureBezier.MXSignaturePoint p3 = pendingPoints.get(0);
            MXSignatureBezier curve = new MXSignatureBezier(p0, p0, p3, p3);

            float velocity = p3.velocityFrom(p0);
            float newWidth = strokeWidth / velocity;
            newWidth = clampWidth(newWidth);

            drawBezier(curve, prevWidth, newWidth);
            invalidate();
        }
    }

    private static float clampWidth(float newWidth) {
        if (newWidth > MAX_PEN_WIDTH) {
            newWidth = MAX_PEN_WIDTH;
        }

        if (newWidth < MIN_PEN_WIDTH) {
            newWidth = MIN_PEN_WIDTH;
        }

        return newWidth;
    }

    private void drawBezier(MXSignatureBezier curve, float startWidth, float endWidth) {
        // Nothing is drawn until the view has been laid out. The bitmap is then sized once to the
        // current view size.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        if(null == bitmap) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        curve.draw(canvas, paint, startWidth, endWidth);
    }

    // Add a point to pendingPoints, and draw its control point curve.
    private void addPoint(MXSignatureBezier.MXSignaturePoint newPoint) {
        // A point is kept only if it differs from the last pending point in both position and
        // timestamp. The first point of a stroke is always kept, and the pending curve is drawn
        // even when the point was dropped.
        if (pendingPoints.size() > 0) {
            MXSignatureBezier.MXSignaturePoint lastPoint = pendingPoints.get(pendingPoints.size() - 1);
            if (lastPoint.x != newPoint.x || lastPoint.y != newPoint.y) {
                if (lastPoint.time != newPoint.time) {
                    pendingPoints.add(newPoint);
                }
            }
        } else {
            pendingPoints.add(newPoint);
        }

        // Draw whatever curve the pending points now allow.
        drawPendingCurve();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no bitmap yet (before the first layout, or after detach) the strokes are replayed
        // from allPoints, which recreates the bitmap once the view has a size.
        if (null != bitmap) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        } else if (allPoints.size() > 0) {
            rebuildPoints();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the full size offered by both specs, whatever their mode.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * This is called whenever the user puts the finger in contact with the screen.
     */
    public boolean onTouchBegin(MotionEvent mEvent) {
        Log.d("MXSignatureView", "onTouchBegin totalPoints=" + pendingPoints.size());
        touchX = mEvent.getX();
        touchY = mEvent.getY();

        MXSignatureBezier.MXSignaturePoint point = new MXSignatureBezier.MXSignaturePoint(touchX, touchY, mEvent.getEventTime(), true, false);
        addPoint(point);

        // Keeps scrolling parents from taking over the gesture while the user signs.
        getParent().requestDisallowInterceptTouchEvent(true);

        return true;
    }

    /**
     * This is called whenever the user moves the finger in contact with the screen
     *
     * @param event – The motion event.
     * @return
     */
    public boolean onTouchMove(MotionEvent event) {
        drawPendingCurve();

        float eventX;
        float eventY;
        long eventTime;

        // Samples batched into this move event are added oldest first, before the current
        // position, so fast strokes keep all their points.
        final int historySize = event.getHistorySize();
        for (int i = 0; i < historySize; i++) {
            eventX = event.getHistoricalX(i);
            eventY = event.getHistoricalY(i);
            eventTime = event.getHistoricalEventTime(i);

            MXSignatureBezier.MXSignaturePoint point = new MXSignatureBezier.MXSignaturePoint(eventX, eventY, eventTime, false, false);
            addPoint(point);
        }

        MXSignatureBezier.MXSignaturePoint point = new MXSignatureBezier.MXSignaturePoint(event.getX(), event.getY(), event.getEventTime(), false, false);
        addPoint(point);

        return true;
    }

    /**
     * This is called whenever the user lifts the finger from the screen
     * @return – True if the event was handled, false otherwise.
     */
    public boolean onTouchEnd(MotionEvent event) {
        // Pads the stroke to 3n + 1 points so it splits exactly into 4-point curves that share
        // endpoints. Examples: 7 points need no padding; 6 give groupCount 2 and expected 7, so
        // one point is added; a single point is padded with 3.
        int totalPoints = pendingPoints.size();
        int groupCount = (totalPoints - 1) / 3;
        if (totalPoints > groupCount * 3 + 1) {
            groupCount++;
        }

        int expectedPoints = groupCount * 3 + 1;
        if (totalPoints == 1) {
            expectedPoints = 4;
        }

        int missPoints = expectedPoints - pendingPoints.size();

        Log.d("MXSignatureView", "onTouchEnd totalPoints=" + totalPoints + " missPoints=" + missPoints + " expectedPoints=" + expectedPoints);

        if (missPoints == 0) {
            // This is the last point of this curve
            pendingPoints.get(totalPoints - 1).setEndPoint();
        } else {
            for (int i = 0; i < missPoints; i++) {
                // Pad the stroke up to a full bezier group; the last padding point ends the stroke.
                boolean isEndPoint = (i == missPoints - 1);
                // Each padding point is offset by 1, 2, ... px and ms, so addPoint does not drop
                // it as a duplicate.
                MXSignatureBezier.MXSignaturePoint point = new MXSignatureBezier.MXSignaturePoint(event.getX() + i + 1, event.getY() + i + 1, event.getEventTime() + i + 1, false, isEndPoint);
                addPoint(point);
            }
        }

        touchY = touchX = 0;

        // The finished stroke moves to allPoints, which getSignatureBitmap and rebuildPoints read.
        allPoints.addAll(pendingPoints);
        pendingPoints.clear();
        bezierStart = 0;

        getParent().requestDisallowInterceptTouchEvent(false);

        return true;
    }
}
