package com.belrazo.binder.ui.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Draws on a page with each tool and checks the SVG that is saved, read back and undone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnnotationViewTest {
    private final List<String> created = new ArrayList<>();
    private final List<String> deleted = new ArrayList<>();
    private final List<Object> menus = new ArrayList<>();

    private AnnotationView newPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AnnotationView view = new AnnotationView(activity);
        activity.setContentView(view);
        view.setPageSize(600, 800);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);
        view.showBackground("");
        shadowOf(Looper.getMainLooper()).idle();
        view.setPageControl((IPageControl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IPageControl.class}, (p, m, a) -> {
                    if (m.getName().equals("showSelectContextMenu") && a[0] != null) menus.add(a[0]);
                    return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                }));
        view.setModelCallback(new ModelCallback() {
            @Override
            public void getResourcePath(String id, String key, Interactor.Callback<String> callback) {
                callback.onError(404, "none");
            }

            @Override
            public void createElement(String id, String tag, int type, List<String> keys, List<String> paths,
                                      Interactor.Callback<Void> callback) {
                created.add(tag);
                callback.onCompleted(null);
            }

            @Override
            public void deleteElement(String id, int type, Interactor.Callback<Void> callback) {
                deleted.add(id);
                callback.onCompleted(null);
            }

            @Override
            public void updateElement(String id, String tag, int type, List<String> keys, List<String> paths,
                                      Interactor.Callback<Void> callback) {
            }
        });
        return view;
    }

    private static void stroke(AnnotationView view, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            view.handleTouchEvent(ev);
            ev.recycle();
        }
    }

    @Test
    public void drawnShapesAreSavedAsSvgReadBackAndUndone() {
        AnnotationView view = newPage();
        ShapeDrawStyle[] tools = {ShapeDrawStyle.Points, ShapeDrawStyle.Highlight, ShapeDrawStyle.Line,
                ShapeDrawStyle.Rect, ShapeDrawStyle.Ellipse, ShapeDrawStyle.ArrowLine};
        for (ShapeDrawStyle tool : tools) {
            view.startAnnotationWithShapeDrawTool(tool);
            stroke(view, 100, 100, 150, 160, 200, 220, 250, 260);
            view.onDrawFinished();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(created.toString(), tools.length, created.size());
        assertTrue(created.get(0), created.get(0).startsWith("<polyline points="));
        assertTrue(created.get(2), created.get(2).startsWith("<line "));
        assertTrue(created.get(3), created.get(3).startsWith("<rect "));
        assertTrue(created.get(4), created.get(4).startsWith("<ellipse "));
        assertTrue(created.get(5), created.get(5).startsWith("<path "));

        // the server answers with its own id: the element is read back from its SVG under it
        view.addSvg("e1", 0, created.get(5));
        view.undo();
        assertEquals("[e1]", deleted.toString());

        view.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Eraser);
        stroke(view, 150, 160, 151, 161, 152, 162);
        assertTrue(deleted.toString(), deleted.size() > 1);
        view.stopAnnotation(true);
    }

    @Test
    public void aBandDraggedUpAndLeftSelectsWhatItCovers() {
        AnnotationView view = newPage();
        view.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Rect);
        stroke(view, 100, 100, 150, 160, 200, 220);
        view.onDrawFinished();
        shadowOf(Looper.getMainLooper()).idle();
        view.addSvg("r1", 0, created.get(0));
        view.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(600, 800, android.graphics.Bitmap.Config.ARGB_8888)));

        view.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Select);
        stroke(view, 300, 300, 200, 200, 50, 50);
        assertEquals(1, menus.size());
    }
}
