/*
 * Check box whose checked mark is the organization's branded selected drawable and whose unchecked
 * mark is a fixed off image. The mark is re-picked on attach and after every setChecked, and it
 * goes either into the left compound drawable or into the button drawable, depending on which one
 * the view already has.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.sdk.R;

public class SelectCheckBox extends AppCompatCheckBox {

    public SelectCheckBox(Context context) {
        super(context);
    }

    public SelectCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // A left compound drawable means the mark is drawn beside the text, so that slot is
        // replaced; otherwise the check box's own button drawable is swapped.
        Drawable drawableLeft = getCompoundDrawables()[0];
        if (drawableLeft != null) {
            if (isChecked()) {
                setCompoundDrawablesWithIntrinsicBounds(OrgBranding.getInstance().getSelectedDrawable(), null, null, null);
            } else {
                // Passing 0 for the other three slots leaves top, right and bottom empty.
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_check_off, 0, 0, 0);
            }
        } else {
            if (isChecked()) {
                setButtonDrawable(OrgBranding.getInstance().getSelectedDrawable());
            } else {
                setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.member_check_off));
            }
        }
    }
}
