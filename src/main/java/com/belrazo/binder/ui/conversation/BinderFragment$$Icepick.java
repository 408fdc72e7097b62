/*
 * Saves and restores the fragment's selected tab index and current fragment tag in a Bundle, under
 * keys prefixed with the class name. Restore does nothing when the bundle is null, and both
 * methods also call the parent injector.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;

import icepick.Injector;

public class BinderFragment$$Icepick<T extends BinderFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.conversation.BinderFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mSelectedTab = H.getInt(state, "mSelectedTab");
    target.mCurrentFragmentTag = H.getString(state, "mCurrentFragmentTag");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mSelectedTab", target.mSelectedTab);
    H.putString(state, "mCurrentFragmentTag", target.mCurrentFragmentTag);
  }
}
