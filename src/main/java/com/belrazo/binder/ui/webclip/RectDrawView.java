/*
 * Draws an editable selection rectangle made of eight draggable handle bitmaps, four corners and
 * four edge midpoints, and reports it to a listener. setBounds must run first: it fixes where
 * handles may move and clears them, and the next touch-down lays out a default rectangle through
 * initRect. A drag moves one handle with its partners, or shifts all eight, and onDraw redraws the
 * box through the handle centers. After initRect and on each touch-up, onSelected receives the
 * rectangle between the centers of handles 0 and 4.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;

public class RectDrawView extends View {
    private final static String logTag = "RectDrawView";
    private Paint paint;
    /**
     * Slots by index: 0 top-left, 1 left-middle, 2 bottom-left, 3 bottom-middle, 4 bottom-right, 5
     * right-middle, 6 top-right, 7 top-middle; even indices are corners. Each ColorBall keeps the
     * same Point object as its slot, so moving a ball updates this array, which onDraw reads.
     */
    private Point[] corners = new Point[8];
    /**
     * Same index order as corners; the touch code indexes it by ball id, so it must hold eight
     * balls whose ids equal their positions.
     */
    private ArrayList<ColorBall> balls = new ArrayList<ColorBall>();

    /**
     * Static, so shared by every instance; each new ColorBall takes the current value as its id
     * and increments it.
     */
    static int nextBallId = -1;
    private int lastX;
    private int lastY;
    public int ballWidth;
    public int ballHeight;
    /**
     * Limits a ball's top-left position, not its center; null until setBounds runs, and initRect
     * and ACTION_MOVE read it.
     */
    private Rect bounds;
    private int selectedIndex = 0;
    private OnRectSelectedListener listener;

    public void setOnRectSelectedListener(OnRectSelectedListener l) {
        listener = l;
    }

    public RectDrawView(Context context) {
        super(context);
        paint = new Paint();
        setFocusable(true);
        new Canvas();
        nextBallId = 0;
    }

    public RectDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        setFocusable(true);
        new Canvas();
        nextBallId = 0;
    }

    public RectDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        nextBallId = 0;
    }

    public void setBounds(Rect bounds) {
        Bitmap map = BitmapFactory.decodeResource(getResources(), R.drawable.ball);
        ballWidth = map.getWidth();
        ballHeight = map.getHeight();
        // Shifting up and left by half a handle keeps the handle center inside the given area.
        // Example: (0, 0, 400, 300) with a 40 x 40 handle becomes (-20, -20, 380, 280).
        this.bounds = new Rect(bounds.left - ballWidth / 2, bounds.top - ballHeight / 2, bounds.right - ballWidth / 2, bounds.bottom - ballHeight / 2);
        for (int i = 0; i < corners.length; i++) {
            corners[i] = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // initRect fills all eight slots and setBounds clears them all, so a null last slot means
        // nothing is laid out yet.
        if (corners[7] == null) {
            return;
        }

        int leftX = corners[0].x;
        int TopY = corners[0].y;
        int rightX = corners[0].x;
        int bottomY = corners[0].y;

        for (int i = 1; i < corners.length; i++) {
            if (leftX > corners[i].x) {
                leftX = corners[i].x;
            }

            if (TopY > corners[i].y) {
                TopY = corners[i].y;
            }

            if (rightX < corners[i].x) {
                rightX = corners[i].x;
            }

            if (bottomY < corners[i].y) {
                bottomY = corners[i].y;
            }
        }
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);

        //draw border
        paint.setColor(Color.parseColor("#AADB1255"));
        paint.setStrokeWidth(2);
        // Half a handle width moves the box from top-left positions to handle centers; the width
        // is used for both the x and y offset.
        canvas.drawRect(leftX + balls.get(0).getWidthOfBall() / 2, TopY + balls.get(0).getWidthOfBall() / 2, rightX + balls.get(4).getWidthOfBall() / 2, bottomY + balls.get(4).getWidthOfBall() / 2, paint);

        //draw fill
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#55DB1255"));
        paint.setStrokeWidth(0);
        canvas.drawRect(leftX + balls.get(0).getWidthOfBall() / 2, TopY + balls.get(0).getWidthOfBall() / 2, rightX + balls.get(4).getWidthOfBall() / 2, bottomY + balls.get(4).getWidthOfBall() / 2, paint);

        paint.setColor(Color.BLUE);
        paint.setTextSize(18);
        paint.setStrokeWidth(0);
        for (int i = 0; i < balls.size(); i++) {
            ColorBall ball = balls.get(i);
            canvas.drawBitmap(ball.getBitmap(), ball.getX(), ball.getY(), paint);
        }

    }

    /**
     * Puts each odd-index handle at the average of its two neighbors, wrapping so 7 sits between 6
     * and 0. Example: 6 at (285, 70) and 0 at (95, 70) put 7 at (190, 70). Indices are taken
     * modulo 8, so it assumes eight balls.
     */
    private void adjustMidBalls() {
        for (int i = 0; i < balls.size(); i++) {
            if (i % 2 == 1) {
                ColorBall ball1 = balls.get((i + 7) % 8);
                ColorBall ball2 = balls.get((i + 1) % 8);
                ColorBall ballMid = balls.get(i);

                int nX = (ball1.getX() + ball2.getX()) / 2;
                int nY = (ball1.getY() + ball2.getY()) / 2;
                ballMid.setX(nX);
                ballMid.setY(nY);
            }
        }
    }


    /**
     * Derives the default box from bounds.right and bounds.bottom only, so bounds.left and
     * bounds.top do not enter the layout.
     */
    public void initRect() {
        int quarterW = bounds.right / 4;
        int quarterH = bounds.bottom / 4;
        // Integer division throughout. Example: right 380, bottom 280 give 95 and 70,
        // three-quarter values 285 and 210, middle y 105 + 35 = 140 and middle x 142 + 47 = 189.
        int threeQuarterW = bounds.right / 4 * 3;
        int threeQuarterH = bounds.bottom / 4 * 3;
        corners[0] = new Point();
        corners[0].x = quarterW;
        corners[0].y = quarterH;

        corners[1] = new Point();
        corners[1].x = quarterW;
        corners[1].y = threeQuarterH / 2 + quarterH / 2;

        corners[2] = new Point();
        corners[2].x = quarterW;
        corners[2].y = threeQuarterH;

        corners[3] = new Point();
        corners[3].x = threeQuarterW / 2 + quarterW / 2;
        corners[3].y = threeQuarterH;

        corners[4] = new Point();
        corners[4].x = threeQuarterW;
        corners[4].y = threeQuarterH;

        corners[5] = new Point();
        corners[5].x = threeQuarterW;
        corners[5].y = threeQuarterH / 2 + quarterH / 2;

        corners[6] = new Point();
        corners[6].x = threeQuarterW;
        corners[6].y = quarterH;

        corners[7] = new Point();
        corners[7].x = threeQuarterW / 2 + quarterW / 2;
        corners[7].y = quarterH;

        // The counter restarts just before the loop so the new balls get ids 0 to 7 in list order.
        balls.clear();
        nextBallId = 0;
        for (Point pt : corners) {
            balls.add(new ColorBall(getContext(), R.drawable.ball, pt));
        }

        invalidate();
        notifySelected();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction() is unmasked, so only single-pointer down, up and move match; other actions
        // just redraw.
        int action = event.getAction();
        int X = (int) event.getX();
        int Y = (int) event.getY();
        boolean moveall = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartMove();
                }
                // This touch only lays out the rectangle; selectedIndex keeps its earlier value, 0
                // on a new view, so moves in this gesture drag that ball.
                if (corners[0] == null) {
                    initRect();
                } else {
                    selectedIndex = -1;
                    // Scans from the last ball, which is drawn on top, so overlapping handles
                    // resolve to the visible one.
                    for (int i = balls.size() - 1; i >= 0; i--) {
                        ColorBall ball = balls.get(i);
                        int cX = ball.getX() + ball.getWidthOfBall() / 2;
                        int cY = ball.getY() + ball.getHeightOfBall() / 2;
                        paint.setColor(Color.CYAN);
                        // A hit is any touch within one full handle width of its center. Example:
                        // with a 40 px handle, 30 px away selects it, 45 px does not.
                        if (Math.sqrt((cX - X) * (cX - X) + (cY - Y) * (cY - Y)) < ball.getWidthOfBall()) {
                            selectedIndex = ball.getID();
                            invalidate();
                            break;
                        }
                        invalidate();
                    }
                    if (selectedIndex == -1) {
                        //Move all
                        lastX = X;
                        lastY = Y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                notifySelected();
                break;
            case MotionEvent.ACTION_MOVE:
                if (X < bounds.left) {
                    X = bounds.left;
                }
                if (X > bounds.right) {
                    X = bounds.right;
                }
                if (Y < bounds.top) {
                    Y = bounds.top;
                }
                if (Y > bounds.bottom) {
                    Y = bounds.bottom;
                }

                if (selectedIndex >= 0) {
                    ColorBall ball = balls.get(selectedIndex);
                    ball.setX(X);
                    ball.setY(Y);
                    if (selectedIndex % 2 == 0) {
                        Log.d(logTag, "Corner move");
                        int cornerCount = corners.length;
                        // A corner shares x with the corner on its vertical side and y with the
                        // one on its horizontal side. Example: dragging 0 sets x of 2 and y of 6;
                        // dragging 4 sets x of 6 and y of 2.
                        ColorBall ballX = balls.get((10 - selectedIndex) % cornerCount);
                        ballX.setX(X);
                        ColorBall ballY = balls.get((6 - selectedIndex) % cornerCount);
                        ballY.setY(Y);
                    } else {
                        Log.d(logTag, "No Corner move");
                        // Indices 1 and 5 are the left and right midpoints, so both neighbors take
                        // the new x; 3 and 7 are bottom and top, so theirs take the new y.
                        if (selectedIndex % 4 == 1) {
                            balls.get((selectedIndex + 7) % 8).setX(X);
                            balls.get((selectedIndex + 1) % 8).setX(X);
                        } else {
                            balls.get((selectedIndex + 7) % 8).setY(Y);
                            balls.get((selectedIndex + 1) % 8).setY(Y);
                        }
                    }

                    adjustMidBalls();
                    paint.setColor(Color.CYAN);
                    invalidate();
                } else {
                    // lastX and lastY advance even if the move is rejected below, so a rejected
                    // offset is dropped, not applied later.
                    int offX = X - lastX;
                    int offY = Y - lastY;
                    lastX = X;
                    lastY = Y;
                    moveall = true;
                    for (ColorBall ball : balls) {
                        int newX = ball.getX() + offX;
                        int newY = ball.getY() + offY;
                        // All or nothing: if any ball would leave the bounds none moves, keeping
                        // the shape. Example: a ball at bounds.right - 5 with offX 10 blocks the
                        // move.
                        if (newX < bounds.left || newX > bounds.right || newY < bounds.top || newY > bounds.bottom) {
                            moveall = false;
                            break;
                        }
                    }

                    if (moveall) {
                        for (ColorBall ball : balls) {
                            ball.setX(ball.getX() + offX);
                            ball.setY(ball.getY() + offY);
                        }
                    }

                    invalidate();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void notifySelected() {
        if (listener != null) {
            // Adds half the handle size saved by setBounds to the top-left positions of balls 0
            // and 4, giving their centers; it needs the balls built by initRect.
            Rect rt = new Rect(balls.get(0).getX() + ballWidth / 2, balls.get(0).getY() + ballHeight / 2, balls.get(4).getX() + ballWidth / 2, balls.get(4).getY() + ballHeight / 2);
            Log.d(logTag, "selected: " + rt);
            listener.onSelected(rt);
        }
    }

    public static class ColorBall {
        private Bitmap bitmap;
        private Point position;
        private int id;

        public ColorBall(Context context, int resourceId, Point position) {
            super();
            this.id = nextBallId++;
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            this.position = position;
        }

        public int getWidthOfBall() {
            return bitmap.getWidth();
        }

        public int getHeightOfBall() {
            return bitmap.getHeight();
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getX() {
            return position.x;
        }

        public int getY() {
            return position.y;
        }

        public int getID() {
            return id;
        }

        public void setX(int x) {
            position.x = x;
        }

        public void setY(int y) {
            position.y = y;
        }
    }

    public interface OnRectSelectedListener {
        public void onStartMove();

        public void onSelected(Rect rt);
    }
}
