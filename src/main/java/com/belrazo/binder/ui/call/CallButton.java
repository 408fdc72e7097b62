/*
 * A call-control button made of a background view, an icon and a label, which are found by fixed
 * IDs once the layout has inflated. When it is disabled it tints both the background drawable and
 * the icon with a shared disabled colour using multiply blending, and it clears those filters
 * again when it is re-enabled.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class CallButton extends FrameLayout {

    private View backgroundView;

    private TextView textView;

    private ImageView imageView;

    /**
     * The field is static, so every instance shares one value, and each inflation reloads it from
     * the same colour resource.
     */
    private static int disabledColor;

    public CallButton(Context context) {
        super(context);
    }

    public CallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child views are looked up here, so setText, setIcon and setEnabled must be called
        // only after inflation finishes; before that these fields are still null.
        disabledColor = getContext().getResources().getColor(R.color.tel_meet_disabled_color);
        imageView = (ImageView) super.findViewById(R.id.image1);
        textView = (TextView) super.findViewById(R.id.text1);
        backgroundView = super.findViewById(R.id.background);
    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }

    public void setIcon(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    @Override
    public void setEnabled(boolean enabled) {

        Drawable drawable = backgroundView.getBackground();
        if (drawable != null) {
            if (enabled) {
                drawable.setColorFilter(null);
            } else {
                // MULTIPLY scales each colour channel by the disabled colour, so a white pixel
                // becomes exactly that colour and a black pixel stays black.
                drawable.setColorFilter(disabledColor, android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        }

        if (enabled) {
            imageView.setColorFilter(null);
        } else {

            imageView.setColorFilter(disabledColor, android.graphics.PorterDuff.Mode.MULTIPLY);
        }
        textView.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
