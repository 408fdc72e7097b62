package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Frees the images of list rows when their adapter goes away: each adapter's row views are
 * remembered, and recycleAdapterView clears the images in them.
 */
public class ImageRecycler {
    private static final Map<Object, List<WeakReference<View>>> adapterViews = new WeakHashMap<>();

    public static synchronized void addAdapterView(Object adapter, View view) {
        if (adapter == null || view == null) {
            return;
        }
        List<WeakReference<View>> views = adapterViews.get(adapter);
        if (views == null) {
            views = new ArrayList<>();
            adapterViews.put(adapter, views);
        }
        views.add(new WeakReference<>(view));
    }

    public static synchronized void recycleAdapterView(Object adapter) {
        List<WeakReference<View>> views = adapterViews.remove(adapter);
        if (views == null) {
            return;
        }
        for (WeakReference<View> ref : views) {
            recycle(ref.get());
        }
    }

    /**
     * Recycles a bitmap, or clears the images of a view and its children.
     */
    public static void recycle(Object target) {
        if (target instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) target;
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } else if (target instanceof ImageView) {
            ((ImageView) target).setImageDrawable(null);
        } else if (target instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) target;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycle(group.getChildAt(i));
            }
        }
    }
}
