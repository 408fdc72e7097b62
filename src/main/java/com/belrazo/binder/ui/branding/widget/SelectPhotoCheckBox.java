/*
 * Photo variant of the member selection check box: same logic as the text check box, but the
 * unchecked image is the photo off drawable. The checked state shows the branded selected
 * drawable, and the choice is redone on attach and after each setChecked.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class SelectPhotoCheckBox extends AppCompatCheckBox {

    public SelectPhotoCheckBox(Context context) {
        super(context);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateCheckDrawable();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateCheckDrawable();
    }

    private void updateCheckDrawable() {
        // Whether the left compound slot is set decides where the mark goes, and this test is
        // repeated on every update.
        Drawable drawableLeft = getCompoundDrawables()[0];
        if (drawableLeft != null) {
            if (isChecked()) {
                setCompoundDrawablesWithIntrinsicBounds(OrgBranding.getInstance().getSelectedDrawable(), null, null, null);
            } else {
                // Passing 0 for top, right and bottom leaves those slots without a drawable.
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_photo_check_off, 0, 0, 0);
            }
        } else {
            if (isChecked()) {
                setButtonDrawable(OrgBranding.getInstance().getSelectedDrawable());
            } else {
                setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.member_photo_check_off));
            }
        }
    }
}
