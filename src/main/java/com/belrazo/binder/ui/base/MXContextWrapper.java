/*
 * Context wrapper that carries branding for an activity. Its layout inflater has an
 * MXInflaterFactory bound to the activity, and its getResources returns a single MXResources over
 * the base resources. As a result, both inflated text and looked-up strings pass through
 * OrgBranding.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

public class MXContextWrapper extends ContextWrapper {
    private AppCompatActivity activity;
    private Resources cachedResources;

    public static MXContextWrapper wrap(Context base, AppCompatActivity activity) {
        return new MXContextWrapper(base, activity);
    }

    public MXContextWrapper(Context base, AppCompatActivity activity) {
        super(base);
        // Runs WebViewResourceHelper.addChromeResourceIfNeeded on the base context each time a
        // wrapper is built.
        WebViewResourceHelper.addChromeResourceIfNeeded(base);
        this.activity = activity;
    }

    @Override
    public Object getSystemService(String name) {
        if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
            LayoutInflater layoutInflater = (LayoutInflater)super.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // An inflater that already holds MXInflaterFactory is returned unchanged. One with a
            // different Factory2 is cloned into this context, so the factory goes onto a new
            // inflater instead of the shared one.
            if(layoutInflater.getFactory2() != null) {
                if(layoutInflater.getFactory2() instanceof MXInflaterFactory) {
                    return layoutInflater;
                } else {
                    layoutInflater = layoutInflater.cloneInContext(this);
                }
            }
            // Installs the factory that creates views through the activity's delegate and brands
            // their text.
            LayoutInflaterCompat.setFactory(layoutInflater, new MXInflaterFactory(this.activity));
            return layoutInflater;
        }

        return super.getSystemService(name);
    }

    @Override
    public Resources getResources() {
        // 防止在同一个 Activity 上多次调用 getResources() 返回的对象不相同
        if(cachedResources == null) {
            cachedResources = new MXResources(super.getResources());
        }
        return cachedResources;
    }
}
