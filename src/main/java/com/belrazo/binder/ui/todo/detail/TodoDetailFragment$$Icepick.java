/*
 * Saves and restores the fragment's three id strings in a Bundle. `restore` does nothing for a
 * null bundle, and `save` and `restore` use the same three keys, so a value written by one is the
 * value read back by the other.
 */
package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import icepick.Injector;

public class TodoDetailFragment$$Icepick<T extends TodoDetailFragment> extends Injector.Object<T> {
  /**
   * Built with the class-qualified prefix, which the helper applies to each key below.
   */
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.todo.detail.TodoDetailFragment$$Icepick.");

  @Override
  public void restore(T target, Bundle state) {
    // A null bundle means there is no prior state, so the fields keep the values they already
    // have.
    if (state == null) {
      return;
    }
    target.mTodoId = H.getString(state, "mTodoId");
    target.mTodoObjectId = H.getString(state, "mTodoObjectId");
    target.mBinderId = H.getString(state, "mBinderId");
    super.restore(target, state);
  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mTodoId", target.mTodoId);
    H.putString(state, "mTodoObjectId", target.mTodoObjectId);
    H.putString(state, "mBinderId", target.mBinderId);
  }
}
