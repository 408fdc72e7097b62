/*
 * Ties a fixed position to a click, so one ClickCallback can serve many views, such as list rows,
 * and learn which one was clicked.
 */
package com.evrizo.mobile.android.view.click;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    final ClickCallback callback;
    final int position;

    public PositionClickListener(ClickCallback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        callback.onPositionClick(position, v);
    }

    public static interface ClickCallback {
        public void onPositionClick(int position, View sender);
    }
}
