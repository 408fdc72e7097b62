/*
 * Maps a ShapeDrawStyle to a newly created drawer, so each call returns a fresh object with
 * default settings that the caller must configure before use.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public class DrawerFactory {
    public static IDrawer getDrawer(ShapeDrawStyle style) {
        IDrawer drawer = null;
        // Switching on a null style throws a NullPointerException.
        switch (style) {
            case Line:
                drawer = new LineDrawer();
                break;
            case Rect:
                drawer = new RectDrawer();
                break;
            case Select:
                drawer = new SelectDrawer();
                break;
            case Eraser:
                drawer = new EraserDrawer();
                break;
            case Ellipse:
                drawer = new EllipseDrawer();
                break;
            case Image:
                drawer = new ImageDrawer();
                break;
            case ArrowLine:
                drawer = new ArrowLineDrawer();
                break;
            case Points:
                drawer = new PenDrawer();
                break;
            case Highlight:
                drawer = new MarkerDrawer();
                break;
            case Text:
                drawer = new TextDrawer();
                break;
            case Sign:
                drawer = new SignDrawer();
                break;
            case Signature:
                drawer = new SignatureDrawer();
                break;
            case AudioBubble:
                drawer = new AudioBubbleDrawer();
                break;
            case LaserPointer:
                // The laser pointer has no drawer; this case and any style without a case return
                // null, so callers must check the result.
                drawer = null;
                break;
        }
        return drawer;
    }
}
