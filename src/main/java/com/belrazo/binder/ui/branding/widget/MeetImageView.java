package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

import com.belrazo.binder.ui.branding.OrgBranding;

/** An image in the meet screens, tinted with the organisation's meet colour. */
public class MeetImageView extends AppCompatImageView {

    public MeetImageView(Context context) {
        super(context);
        setColorFilter(OrgBranding.getInstance().getMeetColor());
    }
}
