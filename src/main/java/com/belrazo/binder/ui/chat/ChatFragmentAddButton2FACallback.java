/*
 * Handles the answer to the 2FA check that ChatFragmentAddButtonClickListener starts before it
 * opens the add panel. A true result toggles the add button and refreshes the panel, which is what
 * the listener does directly when no check is needed. A false result or an error only writes a log
 * line.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

final class ChatFragmentAddButton2FACallback implements ApiCallback {
    private ChatFragmentAddButtonClickListener clickListener;

    ChatFragmentAddButton2FACallback(ChatFragmentAddButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void onCompleted(Object object) {
        // Expects a non-null Boolean as the result object.
        Boolean result = ((Boolean)object);
        Log.i("chat_fragment", "ChatFragment add file 2FA: onCompleted() called with: result = {}", result);
        if (result.booleanValue()) {
            this.clickListener.fragment.toggleAddBtn();
            this.clickListener.fragment.updateAddPanel();
        }
    }

    public void onError(int errorCode, String errorMsg) {
        Log.e("chat_fragment", "ChatFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
    }
}
