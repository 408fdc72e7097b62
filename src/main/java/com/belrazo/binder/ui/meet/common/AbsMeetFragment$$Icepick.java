/*
 * Saves the fragment's panel id and meet link into a Bundle and reads them back, then chains to
 * the superclass injector for any state it handles.
 */
package com.belrazo.binder.ui.meet.common;

import android.os.Bundle;

import icepick.Injector;

public class AbsMeetFragment$$Icepick<T extends AbsMeetFragment> extends Injector.Object<T> {
    private static final Injector.Helper H
            = new Injector.Helper("com.belrazo.binder.ui.meet.common.AbsMeetFragment$$Icepick.");

    @Override public void restore(T target, Bundle state) {
        // A null bundle leaves both fields untouched and skips the superclass restore as well.
        if (state == null) {
            return;
        }
        target.mPanelId = H.getInt(state, "mPanelId");
        target.mMeetLink = H.getString(state, "mMeetLink");
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        super.save(target, state);
        H.putInt(state, "mPanelId", target.mPanelId);
        H.putString(state, "mMeetLink", target.mMeetLink);
    }
}
