/*
 * Layout inflater factory that lets the activity's AppCompat delegate create each view, then
 * passes the text and hint of any TextView through OrgBranding.getBrandingString.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.OrgBranding;

public class MXInflaterFactory implements LayoutInflaterFactory {
    private AppCompatActivity activity;

    public MXInflaterFactory(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // The AppCompat delegate supplies its compat widgets. When it returns null, the instanceof
        // check fails and null is returned, which leaves creation to the inflater.
        View view = activity.getDelegate().createView(parent, name, context, attrs);
        if(view instanceof TextView) {
            TextView tv = (TextView) view;

            // Empty or missing text and hints are left untouched.
            if(!TextUtils.isEmpty(tv.getText())) {
                tv.setText(OrgBranding.getInstance().getBrandingString(tv.getText().toString()));
            }

            if(!TextUtils.isEmpty(tv.getHint())) {
                tv.setHint(OrgBranding.getInstance().getBrandingString(tv.getHint().toString()));
            }
        }
        return view;
    }
}
