/*
 * Activity base that attaches a context wrapped by MXContextWrapper, given itself too, so
 * subclasses inherit the wrapped context.
 */
package com.evrizo.mobile.android.belrazo;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.ui.base.MXContextWrapper;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MXContextWrapper.wrap(newBase, this));
    }
}
