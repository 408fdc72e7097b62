package com.belrazo.meetsdk;

import android.content.Context;
import android.widget.FrameLayout;

/** Holds the view that one video track is drawn into. */
public class RenderViewGroup extends FrameLayout {
    public RenderViewGroup(Context context) {
        super(context);
    }
}
