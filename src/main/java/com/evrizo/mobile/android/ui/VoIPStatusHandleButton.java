/*
 * Image button whose icon shows whether VoIP is available. setVoipAvailable stores the flag and
 * switches between the VoIP handle icon and the normal left handle icon.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.evrizo.mobile.android.R;

public class VoIPStatusHandleButton extends AppCompatImageButton {

    /**
     * Starts false, but no icon is set until setVoipAvailable is first called, so the layout's own
     * image shows until then.
     */
    boolean voipAvailable = false;

    public VoIPStatusHandleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoIPStatusHandleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVoipAvailable(boolean available) {
        voipAvailable = available;
        updateIcon();
    }

    private void updateIcon() {
        if(voipAvailable) {
            setImageResource(R.drawable.ic_handle_voip);
        } else {
            setImageResource(R.drawable.ic_handle_normal_left);
        }
    }
}
