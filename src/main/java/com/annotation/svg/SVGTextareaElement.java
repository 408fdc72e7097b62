/*
 * A text-area annotation element. It holds a box (x, y, width, height), font settings and text. It
 * serializes them as a textArea tag with an inline style string, and renders the text inside the
 * box with StaticLayout. prepareTextPaint turns the font weight, style, family, size and colors
 * into the TextPaint, and drawShape calls it before laying out the text at the box's top-left
 * corner, optionally ellipsized, stroked and vertically centered. translate and setScale rebuild
 * the rectangular path and push the box and font size to the decoration label that onRelease
 * creates. toTextTagData and applyTextTagData convert to and from the editor's text-style record.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class SVGTextareaElement extends SvgElement {
    /**
     * Top-left corner of the box; computeBounds builds the rectangle from here to (x + width, y +
     * height), and drawShape translates the canvas to this point.
     */
    float x;
    float y;
    float height;
    float width;

    String fontFamily = null;
    String align = null;
    private String fontWeight = null;
    private String fontStyle = null;
    /**
     * Raw size; zero or below means unset, for which getFontSize reports 13, while setFontSize
     * stores 20 instead.
     */
    private float fontSize;

    String text = null;
    /**
     * Derived from align by setAlign and passed to every StaticLayout this class builds.
     */
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    protected TextPaint textPaint;
    /**
     * Recomputed on each prepareTextPaint call: true when a stroke color is set and the stroke
     * width is positive, which makes drawShape add an outline pass.
     */
    private boolean stroked;
    private boolean centerVertically = false;

    protected Paint paint;
    protected Paint borderPaint;
    /**
     * Used as both the x and y radius of the gray rounded border.
     */
    protected int cornerRadius = 20;
    /**
     * When set, the layout width becomes the measured text width plus 5 instead of the box width.
     */
    protected boolean fitToWidth = false;
    protected boolean ellipsize = false;


    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement source) {
        // The cast throws ClassCastException for any other element type. Only geometry, font,
        // alignment, text and vertical centering are copied; paints and the fitToWidth, ellipsize
        // and cornerRadius settings keep this object's values.
        super.copyFrom(source);
        SVGTextareaElement element = (SVGTextareaElement) source;
        this.x = element.x;
        this.y = element.y;
        this.width = element.width;
        this.height = element.height;
        this.fontFamily = element.fontFamily;
        this.align = element.align;
        this.alignment = element.alignment;
        this.fontWeight = element.fontWeight;
        this.fontStyle = element.fontStyle;
        this.fontSize = element.fontSize;
        this.text = element.text;
        this.centerVertically = element.centerVertically;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgText;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getAlign() {
        return align;
    }

    /**
     * A null value is stored as "start". "start" maps to normal, "center" to centered, and "right"
     * or "end" (the latter case-insensitively) to opposite alignment. Any other string is stored
     * but leaves the previous Layout alignment in place.
     */
    public void setAlign(String align) {
        this.align = align;
        if (this.align == null) {
            this.align = "start";
        }
        if (this.align == null) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (this.align.equals("start")) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (this.align.equals("center")) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (this.align.equals("right")) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (this.align.equalsIgnoreCase("end")) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public float getFontSize() {
        if (fontSize <= 0) {
            return 13;
        }
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        if (this.fontSize <= 0) {
            this.fontSize = 20;
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getTagName() {
        // Stroke stays "none" unless the width is positive and the color is neither null nor
        // Integer.MIN_VALUE. Opacity is alpha/255 printed with %f, e.g. alpha 128 gives 0.501961.
        // Font size is truncated, so 13.7 becomes 13. Locale.US keeps '.' as the decimal
        // separator.
        StringBuffer sb = new StringBuffer();
        String sStroke = "none";
        if (getStrokeWidth() > 0 && getStrokeColor() != null && getStrokeColor() != Integer.MIN_VALUE) {
            sStroke = StyleMap.toRgbString(getStrokeColor());
        }

        String s = String.format(Locale.US,
                "style=\"fill:%s;stroke:%s;stroke-width:%s;stroke-opacity:%f;" +
                        "font-family:%s;font-weight:%s;font-style:%s;font-size:%d;text-align:%s\"",
                StyleMap.toRgbString(getFillColor()),
                sStroke,
                getStrokeWidth() + "px",
                (float) getAlpha() / 255,
                nullToEmpty(getFontFamily()),
                nullToEmpty(getFontWeight()),
                nullToEmpty(getFontStyle()),
                (int) getFontSize(),
                nullToEmpty(getAlign())
        );
        return sb.append(s).toString();
    }

    @Override
    public String getDescription() {
        if (this.attributes == null
                || this.attributes.size() == 0) {
            return "";
        }
        // Removes the geometry keys from the shared attributes map itself, because getSummary
        // writes those four values from the fields. Each entry is followed by a space and the
        // first is also preceded by one, e.g. {id=a} gives ` id="a" `.
        this.attributes.remove("x");
        this.attributes.remove("y");
        this.attributes.remove("width");
        this.attributes.remove("height");
        if (this.attributes.size() == 0) return "";
        Boolean first = true;
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> e : this.attributes.entrySet()) {
            String key = e.getKey();
            String value = e.getValue();
            if (first) {
                first = false;
                sb.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
            } else {
                sb.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
            }
        }
        return sb.toString();
    }

    @Override
    public String getSummary() {
        StringBuffer sb = new StringBuffer();
        // Coordinates are truncated to whole numbers, e.g. x 12.9 prints as 12. The text body is
        // XML-escaped before being placed between the tags.
        sb.append(String.format(Locale.US, "<textArea x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" ", (int) x, (int) y, (int) width, (int) height));
        sb.append(getTagName());
        String s = getDescription();
        if (s.length() > 0) sb.append(" ").append(s);
        sb.append(">");
        String content = getText();
        if (!TextUtils.isEmpty(content)) {
            content = StringEscapeUtils.escapeXml10(content);
            sb.append(content);
        }
        sb.append("</textArea>");
        return sb.toString();
    }

    @Override
    public void computeBounds() {
        // Reuses the existing Path after a rewind rather than allocating a new one on every move
        // or scale.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }

        path.addRect(x, y, x + width, y + height, Path.Direction.CCW);
        setPath(path);
    }

    public boolean isBold() {
        // Case-insensitive, so "bold" and "BOLD" count, but numeric weights such as "700" do not.
        return "Bold".equalsIgnoreCase(fontWeight);
    }

    public boolean isItalic() {
        return "italic".equalsIgnoreCase(fontStyle);
    }

    @Override
    public void drawShape(Canvas canvas) {
        // Runs before the early returns, so the paint reflects current settings even when nothing
        // is drawn.
        prepareTextPaint();

        if (!isSelectable()) return;
        if (width <= 0) return;
        if (TextUtils.isEmpty(text)) return;
        if (path == null) computeBounds();
        if (path.isEmpty()) return;

        Rect bounds = new Rect();
        // The bounds come from the text as a single line, so centering offsets by that line's
        // height; e.g. a box height of 100 and glyph height of 20 moves textY down by 40.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        float textWidth = textPaint.measureText(text);
        float textX = x;
        float textY = y;
        if (centerVertically) {
            textY += (height - bounds.height()) / 2;
        }
        float drawWidth = width;
        if (fitToWidth) {
            drawWidth = textWidth + 5;
        }

        String str = text;
        // Drops one character at a time from the original text and appends "...", re-measuring
        // until the result fits or n reaches 0. So "Hello" may become "Hell...", then "Hel...",
        // and at worst just "...".
        if (ellipsize && textWidth > drawWidth) {
            int n = str.length();
            while (textWidth > drawWidth && n > 0) {
                str = text.substring(0, --n) + "...";
                textWidth = textPaint.measureText(str);
            }
        }
        StaticLayout layout;
        // The outline pass is drawn first so the fill pass painted over it covers the inner half
        // of each stroke. Both layouts use spacing multiplier 1, no extra spacing and include font
        // padding.
        if (stroked) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(getStrokeWidth());
            textPaint.setColor(getStrokeColor());
            layout = new StaticLayout(str, textPaint, (int) drawWidth, alignment, 1.0F,
                    0.0F, true);
            canvas.save();
            canvas.translate(textX, textY);
            layout.draw(canvas);
            canvas.restore();
        }
        canvas.save();
        // The stroke pass changed style and color on the shared paint, so both are reset before
        // the fill pass.
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getFillColor());
        layout = new StaticLayout(str, textPaint, (int) drawWidth, alignment, 1.0F,
                0.0F, true);
        canvas.translate(textX, textY);
        layout.draw(canvas);
        canvas.restore();
    }

    protected void prepareTextPaint() {
        if (textPaint == null) textPaint = new TextPaint();
        int typefaceStyle = Typeface.NORMAL;
        if (isBold() && isItalic()) {
            typefaceStyle = Typeface.BOLD_ITALIC;
        } else if (isBold()) {
            typefaceStyle = Typeface.BOLD;
        } else if (isItalic()) {
            typefaceStyle = Typeface.ITALIC;
        }
        stroked = false;
        Integer fillColor = getFillColor();
        if (fillColor == null) {
            fillColor = getStrokeColor();
        }
        if (fillColor != null) {
            textPaint.setColor(fillColor);
        }

        Integer strokeColor = getStrokeColor();
        if (strokeColor != null && getStrokeWidth() > 0) {
            stroked = true;
        }
        // For a named family, fake bold and a -0.25 horizontal skew are applied on top of the
        // requested style. The default-typeface branch sets only the style.
        if (fontFamily != null && !fontFamily.equals("")) {
            Typeface typeface = Typeface.create(fontFamily, typefaceStyle);
            textPaint.setTypeface(typeface);
            textPaint.setFakeBoldText(isBold());
            textPaint.setTextSkewX(isItalic() ? -0.25f : 0);
        } else {
            Typeface typeface = Typeface.create(Typeface.DEFAULT, typefaceStyle);
            textPaint.setTypeface(typeface);
        }
        textPaint.setTextSize(getFontSize());
        textPaint.setAntiAlias(true);
    }

    /**
     * Uses the full box width and the unmodified text, ignoring fitToWidth and ellipsize. It
     * returns 0 when the text is null or empty.
     */
    public int measureTextHeight() {
        if (!TextUtils.isEmpty(text)) {
            prepareTextPaint();
            StaticLayout layout;
            layout = new StaticLayout(text, textPaint, (int) width, alignment, 1.0F,
                    0.0F, true);
            return layout.getHeight();
        }
        return 0;
    }

    @Override
    public void translate(float tx, float ty) {
        // Rebuilds the bounds path and moves the decoration label so hit area and label follow the
        // text.
        x += tx;
        y += ty;
        computeBounds();
        syncLabel();
    }

    @Override
    public void setScale(float newScale) {
        super.setScale(newScale);
        // Values are multiplied relative to their current state, so two calls with 2 scale them by
        // 4 in total. A zero font size stays 0 and still reads as 13.
        x *= newScale;
        y *= newScale;
        width *= newScale;
        height *= newScale;
        fontSize *= newScale;

        computeBounds();
        syncLabel();
    }

    protected Paint getBorderPaint() {
        // Created once: the stroke width is captured at first use, and later stroke-width changes
        // do not reach this paint.
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            borderPaint.setStrokeWidth(getStrokeWidth());
            borderPaint.setColor(Color.GRAY);
            borderPaint.setAlpha(64);
        }
        return borderPaint;
    }

    @Override
    protected Paint createStrokePaint() {
        return paint;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draws the translucent rounded border from the current bounds under the text. drawOutline
        // rebuilds the bounds first and draws only the border.
        RectF rectF = getBounds();
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, getBorderPaint());
        drawShape(canvas);
    }

    public void drawOutline(Canvas canvas) {
        computeBounds();
        RectF rectF = getBounds();
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, getBorderPaint());
    }

    @Override
    public boolean isEditable() {
        // Only elements that already hold text are reported as editable.
        return !TextUtils.isEmpty(text);
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Text;
    }


    public Typeface getTypeface2() {
        return this.toTextTagData().getTypeface();
    }

    public void setCenterVertically(boolean centerVertically) {
        this.centerVertically = centerVertically;
    }

    public TextTagData toTextTagData() {
        TextTagData data = new TextTagData();
        data.mFontColor = getFillColor();
        data.mOutlineColor = getStrokeColor();
        data.mIsFontBold = isBold();
        data.mIsFontItalic = isItalic();
        data.mFontName = this.fontFamily;
        data.mFontSize = getFontSize();
        // A null align is reported as "center" here, whereas setAlign turns null into "start".
        data.mAlign = align != null ? align : "center";
        data.mStrokeWidth = getStrokeWidth();
        return data;
    }

    public void applyTextTagData(TextTagData data) {
        this.setFillColor(data.mFontColor);
        // Integer.MIN_VALUE is treated as "no outline", the same sentinel getTagName checks.
        if (data.mOutlineColor != null && data.mOutlineColor != Integer.MIN_VALUE) {
            this.setStrokeColor(data.mOutlineColor);
        } else {
            this.setStrokeColor((Integer) null);
        }

        // Writes lowercase "bold", which isBold still matches because it compares
        // case-insensitively.
        this.setFontWeight(data.mIsFontBold ? "bold" : "normal");
        this.setFontStyle(data.mIsFontItalic ? "italic" : "normal");
        // A non-positive size from the record is replaced with 20 by setFontSize.
        this.setFontSize(data.mFontSize);
        this.setFontFamily(data.mFontName);
        this.setAlign(data.mAlign);
        this.setStrokeWidth(data.mStrokeWidth);
    }

    @Override
    public Integer getFillColor() {
        // Never returns null: an unset fill color reads as black.
        return super.getFillColor() == null ? Color.BLACK : super.getFillColor();
    }

    public TextState createTextState() {
        TextState state = new TextState();
        state.copyFrom(this);
        return state;
    }

    public SignTextareaElement createTextSnapshot() {
        SignTextareaElement snapshot = new SignTextareaElement();
        snapshot.copyFrom(this);
        return snapshot;
    }

    @Override
    public void onRelease() {
        // Builds a non-interactive label over the same box, with gray fill, no stroke and start
        // alignment. Handle counts other than 80 or 90 leave its text unset, and any previous
        // decoration is replaced.
        Decoration decoration = new Decoration(this);
        decoration.setInteractive(false);
        decoration.setCenterVertically(false);
        decoration.setFontSize(fontSize);
        decoration.setX(x);
        decoration.setY(y);
        decoration.setWidth(width);
        decoration.setHeight(height);
        decoration.setAlign("start");
        decoration.computeBounds();
        decoration.setFillColor(Color.parseColor("#646466"));
        decoration.setStrokeWidth(0);

        // 80 marks a date label, 90 a text label
        switch (this.getHandleCount()) {
            case 80:
                decoration.setText(AnnotationDataMgr.getInstance().getLabelDate());
                break;
            case 90:
                decoration.setText(AnnotationDataMgr.getInstance().getLabelText());
        }
        this.decoration = decoration;
    }

    private void syncLabel() {
        // Does nothing until onRelease has created a decoration.
        if (decoration != null) {
            decoration.setX(x);
            decoration.setY(y);
            decoration.setWidth(width);
            decoration.setHeight(height);
            decoration.setFontSize(fontSize);
        }
    }

    /**
     * The left and top checks run before the right and bottom ones, so a box wider than the
     * drawable area ends up aligned to the right edge. E.g. drawable 0..100, x = -10, width 120: x
     * becomes 0, then 100 - 120 = -20. Only x and y change; the path and decoration keep the old
     * position until computeBounds or translate runs.
     */
    public void clampToDrawableBounds() {
        RectF drawableRectF = AnnotationDataMgr.getInstance().getDrawableRectF();
        if (drawableRectF.left > x) {
            x = drawableRectF.left;
        }
        if (drawableRectF.top > y) {
            y = drawableRectF.top;
        }
        if (x + width > drawableRectF.right) {
            x = drawableRectF.right - width;
        }
        if (y + height > drawableRectF.bottom) {
            y = drawableRectF.bottom - height;
        }
    }

    /**
     * Keeps "null" out of the style string by writing empty values instead.
     */
    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
