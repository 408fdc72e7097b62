/*
 * Completes a 2FA check that runs before a context menu is shown. A true result opens the hosting
 * activity's context menu for the stored view. A false result or any error leaves the menu closed
 * and only writes a log line.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

final class ChatFragmentContextMenu2FACallback implements ApiCallback {
    private ChatFragment fragment;
    private View view;

    ChatFragmentContextMenu2FACallback(ChatFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    public void onCompleted(Object object) {
        Boolean result = ((Boolean)object);
        Log.i("chat_fragment", "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", result);
        if (result.booleanValue()) {
            // The fragment must still be attached when the result arrives, because the menu is
            // opened through its activity.
            this.fragment.getActivity().openContextMenu(this.view);
        }
    }

    public void onError(int errorCode, String errorMsg) {
        Log.e("chat_fragment", "check2FABeforeShowContextMenu: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
    }
}
