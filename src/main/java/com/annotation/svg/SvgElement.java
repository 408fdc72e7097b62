/*
 * Base for annotation shapes read from SVG. Each element holds colors and a stroke, either set
 * directly or parsed from a style string, plus a Path whose bounds drive hit testing and handle
 * drawing, and an optional list of children with a link to the parent. getBounds asks subclasses
 * to build the path through computeBounds, then widens it by the stroke. Hidden state, the model
 * callback and completion travel down the child list, while hidden checks and unique ids are
 * resolved up through parents. Moves go through translate and can be undone when the shape leaves
 * the drawable rectangle held by AnnotationDataMgr.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class SvgElement extends AnnotationElement implements Serializable {

    /**
     * Base touch size, multiplied by scale: it pads the hit rect, sets the handle ring radius, and
     * twice its value (32) is the handle hit distance.
     */
    protected static int TOUCH_RADIUS = 16;

    /**
     * Radius of the inner blue dot of a handle, before scaling.
     */
    private static int DOT_RADIUS = 10;

    /**
     * Width of the handle ring's border, before scaling. It is also taken off the ring radius to
     * size the white disc inside.
     */
    private static int HANDLE_BORDER = 2;

    // region attributes
    private String tag;

    private String uniqueId;

    private StyleMap style;

    /**
     * Cached result of getBounds, refreshed by setPath and emptied when the path is set to null.
     */
    private RectF bounds;

    private float strokeWidth = 2f;

    private Integer strokeColor;

    private Integer fillColor;

    /**
     * Applied to the stroke paint after its color, so it replaces whatever alpha the stroke color
     * carried.
     */
    private Integer alpha = 0xFF;

    private Paint.Cap strokeCap = Paint.Cap.ROUND;

    protected Path path = null;

    /**
     * Checked together with isLocked(): either one makes the element unselectable.
     */
    private boolean locked2 = false;

    protected Decoration decoration;

    protected Map<String, String> attributes = null;

    // endregion

    private SvgGroup parent = null;

    protected PointF selectedHandle;

    protected Paint fillPaint;

    protected Paint placeholderPaint;

    protected Paint paint = new Paint();

    protected int index = -1;

    private Boolean hidden = false;

    private float scale = 1f;

    protected ModelCallback modelCallback;

    /**
     * Null for an element with no children. When it is set, setHidden, setModelCallback,
     * completeChildren and copyFrom recurse through it.
     */
    private List<SvgElement> children = null;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // copyFrom then overwrites the listed fields from this element, so the two elements share
        // style, bounds and path but not children, attributes or decoration.
        SvgElement clone = (SvgElement) super.clone();
        if (clone != null) {
            clone.copyFrom(this);
        }
        return clone;
    }

    public SvgElement copy() {
        SvgElement clone = null;
        try {
            // Returns null if cloning is refused, so callers must handle a null copy.
            clone = (SvgElement) this.clone();
        } catch (CloneNotSupportedException e) {
            Log.e("SvgElement", "cloneElement: ", e);
        }
        return clone;
    }

    public void copyFrom(SvgElement source) {
        super.copyFrom(source);
        this.tag = source.tag;
        this.uniqueId = source.uniqueId;
        // Style, bounds and path are assigned by reference, so the source and the copy use the
        // same objects.
        this.style = source.style;
        this.bounds = source.bounds;
        this.strokeColor = source.strokeColor;
        this.alpha = source.alpha;
        this.strokeCap = source.strokeCap;
        this.strokeWidth = source.strokeWidth;
        this.fillColor = source.fillColor;
        this.path = source.path;
        this.locked2 = source.locked2;
        if (source.children != null) {
            this.children = new ArrayList<>();
            // Each child is deep-copied and re-parented to the copy, so the copied tree does not
            // point back into the source tree.
            for (SvgElement child : source.children) {
                SvgElement childClone = child.copy();
                childClone.setParent((SvgGroup) this);
                this.children.add(childClone);
            }
        }
        if (source.attributes != null) {
            this.attributes = new HashMap<>(source.attributes);
        } else {
            this.attributes = null;
        }
        this.hidden = source.hidden;
        if (source.decoration != null) {
            try {
                // If the decoration cannot be cloned, the error is logged and this element keeps
                // the decoration it already had.
                this.decoration = (Decoration) source.decoration.clone();
            } catch (CloneNotSupportedException e) {
                Log.e("SvgElement", "Error when clone element", e);
            }
        }
    }

    public void setParent(SvgGroup parent) {
        this.parent = parent;
    }

    public SvgGroup getParent() {
        return this.parent;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        // if this is a group, need to set childrens too
        if (this.getChildren() != null) {
            for (SvgElement child : this.children) {
                child.setHidden(hidden);
            }
        }
    }

    public Boolean isHidden() {
        // group - if hidden, children should hidden too
        return getParent() != null ? hidden || getParent().isHidden() : hidden;
    }

    public void onRelease() {
    }

    public void setChildren(ArrayList<SvgElement> children) {
        this.children = children;
    }

    public List<SvgElement> getChildren() {
        return this.children;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }

    public String getTagName() {
        return "";
    }

    public abstract ShapeDrawStyle getDrawStyle();

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public StyleMap getStyle() {
        return this.style;
    }

    public Integer getFillColor() {
        if (fillColor != null) {
            return fillColor;
        } else if (style != null) {
            // Used only when no explicit fill is set. It returns null when the style has no
            // parsable fill, and createFillPaint then returns no paint.
            return style.parseColor("fill");
        } else {
            return null;
        }
    }

    public void setFillColor(Integer color) {
        this.fillColor = color;
    }

    public Integer getStrokeColor() {
        if (strokeColor != null) {
            return strokeColor;
        } else if (style != null) {
            return style.parseColor("stroke");
        } else {
            return null;
        }
    }

    public void setStrokeColor(Integer color) {
        this.strokeColor = color;
    }

    public Integer getAlpha() {
        return this.alpha;
    }

    public void setAlpha(Integer alpha) {
        this.alpha = alpha;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    public Paint.Cap getStrokeCap() {
        return this.strokeCap;
    }

    public void setStrokeCap(Paint.Cap cap) {
        this.strokeCap = cap;
    }

    public void setStyle(String style) {
        this.style = new StyleMap(style);
    }

    public void setPath(Path path) {
        this.path = path;
        // bounds is reused and filled from getBounds, so it includes the stroke inset for elements
        // that have a stroke color.
        if (path != null) {
            if (bounds == null) {
                bounds = new RectF();
            }
            bounds.set(getBounds());

        } else if (bounds != null) {
            bounds.setEmpty();
        }
    }

    public void drawShape(Canvas canvas) {
    }

    public boolean isDraggable() {
        return false;
    }

    public ElementType getType() {
        return ElementType.svgPath;
    }

    /** The style attribute that the element is written back with. */
    public String toSvgString() {
        return "";
    }

    /** Gets a sign field read back from its SVG ready to be edited: its label and bounds. */
    public void prepareForEdit() {
        // onRelease runs only when there is no decoration. Bounds are recomputed in both cases.
        if (decoration == null) {
            onRelease();
        }
        computeBounds();
    }

    /** Moves the selected handle to (x, y). */
    public void movePoint(float x, float y) {
    }

    public int getAnnotationType() {
        return 0;
    }

    Paint createFillPaint() {
        Integer color = getFillColor();
        if (color != null) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setColor(color);
            return p;
        } else {
            return null;
        }
    }

    Paint createStrokePaint() {
        Integer color = getStrokeColor();
        if (color != null) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(color);
            p.setStrokeWidth(strokeWidth);
            // alpha is set after setColor, so it overrides the color's own alpha.
            p.setAlpha(alpha);
            p.setStrokeCap(strokeCap);
            return p;
        } else {
            return null;
        }
    }

    public void refresh() {
        computeBounds();
    }

    @Override
    public RectF getBounds() {
        // build the path first if it has not been computed yet
        if (this.path == null) {
            computeBounds();
        }
        // A new RectF is returned on each call, so callers may change it without affecting the
        // element.
        RectF bounds = new RectF();
        if (this.path != null) {
            this.path.computeBounds(bounds, true);
        }

        boolean isDrawBorder = getStrokeColor() != null;
        if (isDrawBorder) {
            // include the stroke width in the bounds
            bounds.inset(-this.strokeWidth, -this.strokeWidth);
        }
        return bounds;
    }

    public Rect getHitRect() {
        Rect rc = new Rect();
        RectF bounds = getBounds();
        bounds.roundOut(rc);
        // Pads the rounded-out bounds by the scaled touch radius plus one: bounds (10,10,20,20) at
        // scale 1 give r = 17 and (-7,-7,37,37).
        int r = Math.round(TOUCH_RADIUS * scale) + 1;
        rc.left -= r;
        rc.top -= r;
        rc.right += r;
        rc.bottom += r;
        return rc;
    }

    public void computeBounds() {
    }

    public void setScale(float scale) {
        this.scale = scale;
        // The stroke width is multiplied by the given factor: width 2 with scale 1.5 becomes 3.
        this.strokeWidth *= this.scale;
    }

    public void translate(float dx, float dy) {
    }

    public void moveBy(float dx, float dy, boolean isConstraint) {
        translate(dx, dy);
    }

    public void onMove(float dx, float dy) {
    }

    public void moveWithinBounds(float dx, float dy) {
        translate(dx, dy);
        // Undoes the translate when the moved bounds are no longer inside the drawable rectangle,
        // so the element stays where it was.
        if (!isWithinDrawableArea()) {
            translate(-dx, -dy);
        }
    }

    public boolean isSelectable() {
        return !isLocked() && !this.locked2;
    }

    public boolean containsPoint(float x, float y) {
        RectF bounds = getBounds();
        return bounds.contains(x, y);
    }

    public List<PointF> getHandlePoints() {
        return null;
    }

    public int getHandleCount() {
        return 0;
    }

    public void resize(float distance) {
    }

    public boolean hitHandle(PointF mPoint) {
        List<PointF> points = getHandlePoints();
        if (points != null) {
            for (PointF point : points) {
                // Euclidean distance from the touch to the handle, compared with twice
                // TOUCH_RADIUS without scaling. The first handle within range is stored in
                // selectedHandle and wins.
                float d = (float) Math.sqrt(Math.pow(mPoint.x - point.x, 2) + Math.pow(mPoint.y - point.y, 2));
                if (d <= TOUCH_RADIUS * 2) {
                    this.selectedHandle = point;
                    return true;
                }
            }
        }
        return false;
    }

    public void draw(Canvas canvas) {
        drawShape(canvas);
        drawHandles(canvas);
    }

    private Paint handlePaint = new Paint();

    /**
     * Draws each handle as three stacked circles: a blue ring of radius 16·scale, a white disc of
     * radius 14·scale inside it, then a blue dot of radius 10·scale.
     */
    protected void drawHandles(Canvas canvas) {
        List<PointF> points = getHandlePoints();
        if (points != null) {
            for (PointF point : points) {
                handlePaint.setAntiAlias(true);
                handlePaint.setAlpha(200);
                handlePaint.setStyle(Paint.Style.STROKE);
                handlePaint.setColor(0xff0000ff);
                handlePaint.setStrokeWidth(HANDLE_BORDER * scale);
                canvas.drawCircle(point.x, point.y, TOUCH_RADIUS * scale, handlePaint);
                handlePaint.setStyle(Paint.Style.FILL);
                handlePaint.setColor(0xffffffff);
                canvas.drawCircle(point.x, point.y, (TOUCH_RADIUS - HANDLE_BORDER) * scale, handlePaint);
                handlePaint.setStyle(Paint.Style.FILL);
                handlePaint.setColor(0xff0000ff);
                canvas.drawCircle(point.x, point.y, DOT_RADIUS * scale, handlePaint);
            }
        }
    }

    public String getDescription() {
        return "";
    }

    public String getSummary() {
        return "";
    }

    public boolean isEditable() {
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("uniqueId = ").append(getUniqueId()).append(", ").append(getType());
        return sb.toString();
    }

    public void setIndex(int index) {

    }

    protected Paint getFillPaint() {
        // Created on first use and cached, so later calls return the same cyan fill paint.
        if (fillPaint == null) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.CYAN);
        }

        return fillPaint;
    }

    protected Paint getPlaceholderPaint() {
        if (placeholderPaint == null) {
            placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            placeholderPaint.setStyle(Paint.Style.FILL);
            placeholderPaint.setColor(Color.GRAY);
            // Half-transparent gray.
            placeholderPaint.setAlpha(127);
        }

        return placeholderPaint;
    }

    public void setModelCallback(ModelCallback modelCallback) {
        this.modelCallback = modelCallback;

        // Passed down so every descendant reports to the same callback.
        if (children != null) {
            for (SvgElement child : children) {
                child.setModelCallback(modelCallback);
            }
        }
    }

    private int completedCount = 0;

    /**
     * Calls callback once after every child has reported completion, or at once when there are no
     * children. A child error is logged and counts toward completion.
     */
    public void completeChildren(final Interactor.Callback<Void> callback) {
        if (children != null && children.size() > 0) {
            // The counter is a field of this element and is reset on each call. The callback fires
            // when the count reaches the child count at that moment. Leaf elements answer at once,
            // which ends the recursion.
            completedCount = 0;
            for (SvgElement child : children) {
                child.completeChildren(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        completedCount++;
                        if (completedCount == children.size()) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d("SvgElement", "onError() called with: errorCode = [" + errorCode + "], message = [" + message + "]");
                        // An error counts as completion, so one failing child does not keep the
                        // parent callback from firing.
                        onCompleted(null);
                    }
                });
            }
        } else {
            callback.onCompleted(null);
        }
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUniqueId() {
        // Elements without their own id take the nearest ancestor's id.
        if (uniqueId == null && getParent() != null) {
            // The lookup is recursive, so the id comes from the nearest ancestor that has one, or
            // is null if none does.
            return getParent().getUniqueId();
        }
        return uniqueId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SvgElement)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Only an element's own id counts: one without it equals only itself, so children that
        // inherit their group's id are told apart.
        if (uniqueId == null) {
            return false;
        }
        return obj != null &&
                uniqueId.equals(((SvgElement) obj).uniqueId);
    }


    // decides by the current sign stage whether the signee of the given key may use this element
    protected boolean isAccessibleBy(String stampKey) {
        // Stage 1: passes when the key has no signee, otherwise only when the assignee equals that
        // signee. Stage 2: the current signee must equal the key's signee. Stage 3 always fails,
        // and any other stage passes.
        int signStage = AnnotationDataMgr.getInstance().getSignStage();
        if (signStage == 1) {
            UserObject assignee = AnnotationDataMgr.getInstance().getAssignee();
            UserObject stampObject = AnnotationDataMgr.getInstance().getSignee(stampKey);
            if (stampObject == null) return true;
            if (assignee != null) {
                if (!assignee.equals(stampObject)) return false;
            } else {
                return false;
            }
        } else if (signStage == 3) {
            return false;
        } else if (signStage == 2) {
            UserObject user = AnnotationDataMgr.getInstance().getCurrentSignee();
            UserObject stampObject = AnnotationDataMgr.getInstance().getSignee(stampKey);
            if (user == null || stampObject == null || !user.equals(stampObject)) return false;
        }

        return true;
    }

    protected boolean isInDrawableArea(RectF bounds) {
        // A null drawable rectangle places no limit. Otherwise the bounds must lie entirely inside
        // it.
        return AnnotationDataMgr.getInstance().getDrawableRectF() == null || AnnotationDataMgr.getInstance().getDrawableRectF().contains(bounds);
    }

    public boolean isWithinDrawableArea() {
        return isInDrawableArea(getBounds());
    }

    public Decoration getDecoration() {
        return decoration;
    }

    public static class StyleMap implements Serializable {

        private HashMap<String, String> map = new HashMap<>();

        StyleMap(String text) {
            if (text == null) {
                return;
            } else {
                // Parses entries such as "fill:#f00;stroke=red". An entry is split on ':' first
                // and on '=' only when that does not give exactly two parts. An entry that has
                // neither is dropped, and a repeated key keeps its last value.
                for (String line : text.split(";")) {
                    String[] keyValue = line.split(":");
                    if (keyValue.length == 2) {
                        String key = keyValue[0].trim();
                        String value = keyValue[1].trim();
                        map.put(key, value);
                    } else {
                        keyValue = line.split("=");
                        if (keyValue.length == 2) {
                            String key = keyValue[0].trim();
                            String value = keyValue[1].trim();
                            map.put(key, value);
                        }
                    }
                }
            }
        }

        public String getProperty(String name) {
            return map.get(name);
        }

        public Integer parseColor(String name) {
            String str = map.get(name);
            if (str == null) return null;
            if (str.startsWith("#")) {
                try {
                    // Three-digit values stand for six with each digit doubled, e.g. "#f00" is
                    // "#ff0000".
                    String hex = str.length() == 4 ? str.substring(1).replaceAll("(.)", "$1$1") : str.substring(1);
                    // Integer.parseInt accepts at most 0x7fffffff, so an eight-digit value
                    // starting with 8 or higher throws and returns null.
                    int color = Integer.parseInt(hex, 16);
                    // Values with a zero top byte are made opaque: "#f00" becomes 0xff0000 and
                    // then 0xffff0000. An explicit "#00rrggbb" is made opaque as well.
                    if ((color & 0xff000000) == 0) {
                        color = color | 0xff000000;
                    }
                    return color;
                } catch (NumberFormatException e1) {
                    return null;
                }
            } else if (str.startsWith("rgb(")) {
                try {
                    str = str.substring(4);
                    str = str.replace(")", "");
                    str = str.replace(" ", "");
                    str = str.replace("\t", "");
                    str = str.replace("\n", "");
                    String[] rgb = str.split(",");
                    if (rgb.length == 3) {
                        // Packs the channels into 0xRRGGBB, for example rgb(255,128,0) gives
                        // 0xff8000, and then forces full alpha. Values above 255 are not clamped
                        // and spill into the neighbouring channels.
                        int result = Integer.parseInt(rgb[0], 10) << 16;
                        result |= Integer.parseInt(rgb[1], 10) << 8;
                        result |= Integer.parseInt(rgb[2], 10);
                        if ((result & 0xff000000) == 0) {
                            result = result | 0xff000000;
                        }
                        return result;
                    } else {
                        return null;
                    }
                } catch (NumberFormatException e1) {
                    return null;
                }
            } else if (str.startsWith("rgba(")) {
                try {
                    str = str.substring(5);
                    str = str.replace(")", "");
                    str = str.replace(" ", "");
                    str = str.replace("\t", "");
                    str = str.replace("\n", "");
                    String[] rgba = str.split(",");
                    if (rgba.length == 4) {
                        int result = Integer.parseInt(rgba[0], 10) << 16;
                        result |= Integer.parseInt(rgba[1], 10) << 8;
                        result |= Integer.parseInt(rgba[2], 10);
                        // The fourth value becomes the alpha byte, so rgba(255,0,0,128) gives
                        // 0x80ff0000. Alpha 0 is kept as fully transparent here.
                        result |= Integer.parseInt(rgba[3], 10) << 24;
                        return result;
                    } else {
                        return null;
                    }
                } catch (NumberFormatException e1) {
                    return null;
                }
            } else return null;
        }

        public static String toRgbString(Integer color) {
            if (color == null) {
                // A missing color is written as black.
                return "rgb(0,0,0)";
            }
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            // Alpha is dropped: 0x80ff8000 becomes "rgb(255,128,0)". Locale.US keeps the digits
            // ASCII on any device locale.
            return String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }
    }

    public enum ElementType {
        svgGroup, svgPath, svgRect, svgCircle, svgEllipse, svgLine, svgPolyline, svgPolygon, svgText, svgImage, svgAudio
    }
}
