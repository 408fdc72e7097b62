/*
 * Tints the checkbox's button drawable again whenever the drawable state changes. An enabled,
 * checked box gets the branding color, an enabled, unchecked box gets the default color, and a
 * disabled box gets the disabled color. On API 23 and later the drawable comes from
 * getButtonDrawable. Older versions read CompoundButton's mButtonDrawable field by reflection.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;

import java.lang.reflect.Field;

public class BrandingCheckBox2 extends AppCompatCheckBox {
    private static final String TAG = BrandingCheckBox2.class.getSimpleName();

    public BrandingCheckBox2(Context context) {
        super(context);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingCheckBox2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The order matters. Enabled and checked is tested first; the second branch then catches
        // only enabled boxes that are unchecked; every disabled box, checked or not, gets the
        // disabled color.
        if (isEnabled() && isChecked()) {
            AndroidUtils.tint(getCheckBoxDrawable(), OrgBranding.getInstance().getBrandingColor());
        } else if (isEnabled()) {
            AndroidUtils.tint(getCheckBoxDrawable(), OrgBranding.getInstance().getDefaultColor());
        } else {
            AndroidUtils.tint(getCheckBoxDrawable(), OrgBranding.getInstance().getDisabledColor());
        }
    }

    private Drawable getCheckBoxDrawable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This is the new API, but not supported by the support lib.
            return getButtonDrawable();
        } else {
            try {
                // The lookup starts at CompoundButton. A missing field makes findField throw a
                // RuntimeException, and that exception is not caught here.
                Field mButtonField = findField(CompoundButton.class, "mButtonDrawable");
                mButtonField.setAccessible(true);
                return (Drawable) mButtonField.get(this);
            } catch (IllegalAccessException iae) {
                // Ignore if we can't tint it! Not the end of the world
                iae.printStackTrace();
                // If access is denied, this returns null, and drawableStateChanged passes that
                // null to AndroidUtils.tint.
                return null;
            }
        }
    }

    /**
     * Walks up from cls one superclass at a time, because getDeclaredField ignores inherited
     * fields. When the chain ends with null after Object, it throws a RuntimeException that names
     * the starting class.
     */
    private static Field findField(Class<?> cls, String name) {
        Class<?> current = cls;
        while (true) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                if ((current = current.getSuperclass()) != null) {
                    continue;
                }

                throw new RuntimeException("Field '" + name + "' not found on class " + cls);
            }
        }
    }
}
