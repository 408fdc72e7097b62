/*
 * Draws position-comment markers over a page and lets the user drag them. Page-space comment
 * coordinates are mapped to the screen through the display matrix given to onDisplayMatrixChanged,
 * which also records the page's screen bounds and redraws; until a matrix arrives,
 * showPositionComments only stores the list. Each redraw removes every child and adds one
 * PositionView per comment, plus a pending marker while a new comment is being placed.
 * PositionTouchListener moves a marker with the finger, clamps it to the page bounds, and on
 * release converts the screen drag back to page units for the PositionCommentDragListener. A tap
 * without dragging, outside preview mode, passes the marker's comment to the page control instead.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionView;
import com.belrazo.binder.ui.annotation.util.GraphicsUtil;
import com.belrazo.util.Log;

import java.util.List;

public class PositionCommentLayer extends FrameLayout implements ILayer, ILayer.MatrixListener, IPositionCommentLayer {
    private static final String TAG = "PositionCommentLayer";

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;

    /**
     * Marker size in pixels (40dp); half of it is subtracted from the mapped point so the marker
     * is centred on the comment position.
     */
    private int iconSize;
    /**
     * Page size in page units from setPageSize; dividing the screen-bounds height by pageHeight
     * gives the scale used to turn screen drags into page units.
     */
    private float pageWidth;
    private float pageHeight;
    /**
     * Latest page-to-screen matrix; while null, showPositionComments stores its list but draws
     * nothing.
     */
    private Matrix displayMatrix;
    private List<BinderPositionComment> positionComments;
    private IPageControl pageControl;
    private boolean previewMode = false;
    /**
     * Shared by all markers' listeners: becomes DRAGGING once a move goes past 2 px on either
     * axis, and returns to IDLE on down and after a drag ends.
     */
    private int dragState = STATE_IDLE;
    /**
     * Page rectangle in screen coordinates, recomputed on each matrix change and used as the drag
     * clamp.
     */
    private RectF pageBounds = new RectF();

    /**
     * Page-space point of the marker being created; it is drawn only when both are positive, and
     * showPositionComments(list) resets them to 0, which hides it.
     */
    private float pendingX, pendingY;
    /**
     * Gesture state kept on the layer rather than per listener: downX/downY are the view-local
     * down point, deltaX/deltaY the last move step, and rawDownX/rawDownY the screen down point
     * used to measure the whole drag on release.
     */
    private int downX = 0;
    private int downY = 0;
    private int deltaX = 0;
    private int deltaY = 0;
    private float rawDownX = 0f;
    private float rawDownY = 0f;

    private PositionCommentDragListener dragListener;
    private Context context;

    public PositionCommentLayer(@NonNull Context context) {
        super(context);
        this.context = context;
        this.iconSize = GraphicsUtil.dip2px(context, 40f);
    }

    @Override
    public void setPageSize(float width, float height) {
        this.pageWidth = width;
        this.pageHeight = height;
    }

    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        displayMatrix = matrix;
        /* Get the page boundary, in screen coordinates */
        RectF pageBounds = new RectF(0, 0, pageWidth, pageHeight);
        // Maps into the field rather than the local of the same name, so the listeners keep
        // reading the same RectF.
        matrix.mapRect(this.pageBounds, pageBounds);
        // The redraw is posted and keeps showPending set, so a marker being created is remapped
        // with the new matrix instead of dropped.
        post(new Runnable() {
            @Override
            public void run() {
                showPositionComments(positionComments, true);
            }
        });
    }

    @Override
    public void showPositionComments(List<BinderPositionComment> positionComments) {
        Log.i(TAG, "showPositionComments() called with: positionComments = {}", positionComments);
        // A new list discards any marker being created.
        pendingX = 0f;
        pendingY = 0f;
        showPositionComments(positionComments, false);
    }

    public void showPositionComments(List<BinderPositionComment> positionComments, boolean showPending) {
        this.positionComments = positionComments;

        // Without a matrix the list is only stored; the next onDisplayMatrixChanged draws it.
        if (displayMatrix == null) return;

        // Views are rebuilt from scratch on every call, so markers, listeners and positions follow
        // the current list and matrix.
        removeAllViews();
        if (positionComments != null) {
            for (BinderPositionComment comment : positionComments) {
                float[] positionInScreen = new float[]{
                        comment.getX(),
                        comment.getY()
                };
                displayMatrix.mapPoints(positionInScreen);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Example: a comment mapped to (300, 500) with a 120 px icon gets margins (240,
                // 440), centring the marker on the point.
                params.leftMargin = (int) (positionInScreen[0] - iconSize / 2);
                params.topMargin = (int) (positionInScreen[1] - iconSize / 2);
                params.gravity = Gravity.LEFT | Gravity.TOP;
                PositionView positionView = new PositionView(getContext(), comment.getPagePosition());
                // Own comments get the drag listener, which also handles taps; other comments get
                // only a click handler, and none at all in preview mode.
                if (comment.getCommenter().isMyself()) {
                    positionView.setOnTouchListener(new PositionTouchListener(comment, positionView, false));
                } else if (!previewMode) {
                    positionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (pageControl != null) {
                                pageControl.showPositionComment(comment);
                            }
                        }
                    });
                }
                addView(positionView, params);
            }
        }

        // Drawn only when showPending is set and both coordinates are positive, so a point exactly
        // on the page's left or top edge (0) is not shown.
        if (pendingX > 0 && pendingY > 0 && showPending) {
            float[] positionInScreen = new float[]{
                    pendingX,
                    pendingY
            };
            displayMatrix.mapPoints(positionInScreen);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (positionInScreen[0] - iconSize / 2);
            params.topMargin = (int) (positionInScreen[1] - iconSize / 2);
            params.gravity = Gravity.LEFT | Gravity.TOP;
            // The pending marker carries no comment; its listener runs in creating mode.
            PositionView positionView = new PositionView(getContext(), 0, false);
            positionView.setOnTouchListener(new PositionTouchListener(null, positionView, true));
            addView(positionView, params);
        }
        invalidate();
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
    }

    @Override
    public void showCreatePositionComment(float x, float y) {
        Log.i(TAG, "showCreatePositionComment() called with: x = {}, y = {}", x, y);
        // Stores the page-space point for a new comment and redraws with the pending marker;
        // nothing appears until a matrix exists.
        pendingX = x;
        pendingY = y;
        showPositionComments(positionComments, true);
    }

    @Override
    public void setPreviewMode(boolean preview) {
        this.previewMode = preview;
    }

    public void setPositionCommentDragListener(PositionCommentDragListener listener) {
        this.dragListener = listener;
    }

    @Override
    public boolean scaleTo(float centerX, float centerY, float scaleDelta, float scale) {
        return false;
    }

    @Override
    public boolean doubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        return false;
    }

    @Override
    public void onScaleBegin() {
    }

    @Override
    public void onScaleEnd() {
    }

    @Override
    public boolean rotate(int rotate) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return false;
    }

    /**
     * Drives one marker; the creating flag decides whether a finished drag moves the pending point
     * or reports a new position for an existing comment.
     */
    final class PositionTouchListener implements View.OnTouchListener {
        private PositionCommentLayer owner;
        private BinderPositionComment comment;
        private View view;
        private boolean creating = false;

        public PositionTouchListener(BinderPositionComment comment, View view, boolean creating) {
            this.owner = PositionCommentLayer.this;
            this.comment = comment;
            this.view = view;
            this.creating = creating;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Local to the marker, which moves with the finger, so the difference from the stored
            // down point is the step since the last layout.
            int downX = (int) event.getX();
            int downY = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    owner.dragState = STATE_IDLE;
                    owner.rawDownX = event.getRawX();
                    owner.rawDownY = event.getRawY();
                    owner.downX = downX;
                    owner.downY = downY;
                    owner.deltaX = 0;
                    owner.deltaY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The check uses the step from the previous move, so dragging is recognised
                    // one event after the finger passes 2 px.
                    if ((Math.abs(owner.deltaX) > 2 || Math.abs(owner.deltaY) > 2)
                            && owner.dragState != STATE_DRAGGING) {
                        owner.dragState = STATE_DRAGGING;
                    }
                    // Keeps parent views from intercepting the rest of the gesture while a marker
                    // is held.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    owner.deltaX = downX - owner.downX;
                    owner.deltaY = downY - owner.downY;
                    float left = view.getLeft() + owner.deltaX;
                    float top = view.getTop() + owner.deltaY;
                    float right = view.getRight() + owner.deltaX;
                    float bottom = view.getBottom() + owner.deltaY;
                    /* make sure still visible */
                    left = left <= owner.pageBounds.left ? owner.pageBounds.left : left;
                    /* make sure element don't dispear from left-top */
                    if (right - GraphicsUtil.dip2px(owner.context, 40f) <= owner.pageBounds.left) {
                        // Pins the marker to a span of 40dp plus 10 px from the left edge; e.g.
                        // with a 120 px icon and bounds left 100, a right edge at 120 gives left
                        // 100, right 230.
                        left = owner.pageBounds.left;
                        right = owner.pageBounds.left + GraphicsUtil.dip2px(owner.context, 40f) + 10f;
                    }
                    right = right >= owner.pageBounds.right ? owner.pageBounds.right : right;
                    /* make sure element don't dispear from right-bottom */
                    if (left + GraphicsUtil.dip2px(owner.context, 40f) > owner.pageBounds.right) {
                        // Mirror of the left rule: with a 120 px icon and bounds right 800, a left
                        // edge past 680 becomes 670 with right 800.
                        left = owner.pageBounds.right - GraphicsUtil.dip2px(owner.context, 40f) - 10f;
                        right = owner.pageBounds.right;
                    }
                    top = top <= owner.pageBounds.top ? owner.pageBounds.top : top;
                    /* make sure element don't dispear from top-left */
                    if (bottom - GraphicsUtil.dip2px(owner.context, 40f) < owner.pageBounds.top) {
                        // Same pinning for the top edge; the bottom rule below mirrors it against
                        // the page bottom.
                        top = owner.pageBounds.top;
                        bottom = owner.pageBounds.top + GraphicsUtil.dip2px(owner.context, 40f) + 10f;
                    }
                    bottom = bottom >= owner.pageBounds.bottom ? owner.pageBounds.bottom : bottom;
                    /* make sure element don't dispear from right-bottom */
                    if (top + GraphicsUtil.dip2px(owner.context, 40f) >= owner.pageBounds.bottom) {
                        top = owner.pageBounds.bottom - GraphicsUtil.dip2px(owner.context, 40f) - 10f;
                        bottom = owner.pageBounds.bottom;
                    }
                    // Moves the view directly; its margins stay unchanged, so the next redraw
                    // places it from the model coordinates again.
                    view.layout((int) left, (int) top, (int) right, (int) bottom);
                    break;
                case MotionEvent.ACTION_UP:
                    // Parents may intercept again once the finger lifts.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    if (owner.dragState == STATE_DRAGGING) {
                        if (creating) {
                            // Divides the screen drag by the screen-per-page scale (bounds height
                            // / page height); e.g. a 60 px drag at scale 2 moves the pending point
                            // 30 units. Both axes use the height ratio.
                            owner.pendingX += (event.getRawX() - owner.rawDownX) /
                                    ((owner.pageBounds.bottom - owner.pageBounds.top) / owner.pageHeight);
                            owner.pendingY += (event.getRawY() - owner.rawDownY) /
                                    ((owner.pageBounds.bottom - owner.pageBounds.top) / owner.pageHeight);
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            if (owner.dragListener != null) {
                                owner.dragListener.onDragChanged(owner.pendingX, owner.pendingY);
                            }
                        } else {
                            if (comment != null) {
                                int startX = (int) comment.getX();
                                int startY = (int) comment.getY();
                                float[] start = new float[]{
                                        startX,
                                        startY
                                };
                                owner.displayMatrix.mapPoints(start);
                                float scale = (owner.pageBounds.bottom - owner.pageBounds.top) / owner.pageHeight;
                                // Half an icon in page units; e.g. a 120 px icon at scale 2 gives
                                // 30, so x 10 becomes 30 and, on a 600-wide page, x 590 becomes
                                // 565 (5 units extra off the right and bottom).
                                int padding = (int) (owner.iconSize / 2 / scale);
                                // The new page position is the comment's truncated position plus
                                // the raw drag divided by scale.
                                int x = (int) (startX + (event.getRawX() - owner.rawDownX) / scale);
                                int y = (int) (startY + (event.getRawY() - owner.rawDownY) / scale);
                                if (x <= padding) {
                                    x = padding;
                                }
                                if (x > owner.pageWidth - padding) {
                                    x = (int) (owner.pageWidth - padding - 5);
                                }
                                if (y >= owner.pageHeight - padding) {
                                    y = (int) (owner.pageHeight - padding) - 5;
                                }
                                if (y <= padding) {
                                    y = padding;
                                }
                                // Only reports the new position; the marker is redrawn from the
                                // model on the next list, matrix or create call.
                                if (owner.dragListener != null) {
                                    owner.dragListener.onPositionChanged(comment, x, y);
                                }
                            }
                        }
                        owner.dragState = STATE_IDLE;
                    } else if (!owner.previewMode) {
                        if (owner.pageControl != null) {
                            owner.pageControl.showPositionComment(comment);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled drag is committed the same way as a release, but a cancelled tap
                    // opens nothing.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    if (owner.dragState == STATE_DRAGGING) {
                        if (creating) {
                            owner.pendingX += (event.getRawX() - owner.rawDownX) /
                                    ((owner.pageBounds.bottom - owner.pageBounds.top) / owner.pageHeight);
                            owner.pendingY += (event.getRawY() - owner.rawDownY) /
                                    ((owner.pageBounds.bottom - owner.pageBounds.top) / owner.pageHeight);
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            if (owner.dragListener != null) {
                                owner.dragListener.onDragChanged(owner.pendingX, owner.pendingY);
                            }
                        } else {
                            if (comment != null) {
                                int startX = (int) comment.getX();
                                int startY = (int) comment.getY();
                                float[] start = new float[]{
                                        startX,
                                        startY
                                };
                                owner.displayMatrix.mapPoints(start);
                                float scale = (owner.pageBounds.bottom - owner.pageBounds.top) / owner.pageHeight;
                                int padding = (int) (owner.iconSize / 2 / scale);
                                int x = (int) (startX + (event.getRawX() - owner.rawDownX) / scale);
                                int y = (int) (startY + (event.getRawY() - owner.rawDownY) / scale);
                                if (x <= padding) {
                                    x = padding;
                                }
                                if (x > owner.pageWidth - padding) {
                                    x = (int) (owner.pageWidth - padding - 5);
                                }
                                if (y >= owner.pageHeight - padding) {
                                    y = (int) (owner.pageHeight - padding) - 5;
                                }
                                if (y <= padding) {
                                    y = padding;
                                }
                                if (owner.dragListener != null) {
                                    owner.dragListener.onPositionChanged(comment, x, y);
                                }
                            }
                        }
                        owner.dragState = STATE_IDLE;
                    }
                    break;
            }
            // Returning true keeps the rest of the gesture coming to this listener.
            return true;
        }
    }

    /**
     * Receives drag results in page units: onDragChanged with the new pending point,
     * onPositionChanged with an existing comment's clamped position.
     */
    public interface PositionCommentDragListener {
        void onDragChanged(float pendingX, float pendingY);

        void onPositionChanged(BinderPositionComment positionComment, float x, float y);
    }
}
