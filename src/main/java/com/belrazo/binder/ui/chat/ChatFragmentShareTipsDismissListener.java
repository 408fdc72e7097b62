/*
 * When the sharing tips popup is dismissed, stores false under the preference key
 * sharing_content_tips. The fragment argument is not kept.
 */
package com.belrazo.binder.ui.chat;

import android.widget.PopupWindow;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.SPUtils;

final class ChatFragmentShareTipsDismissListener implements PopupWindow.OnDismissListener {
    ChatFragmentShareTipsDismissListener(ChatFragment fragment) {
    }

    public void onDismiss() {
        SPUtils.put(ApplicationDelegate.getContext(), "sharing_content_tips", false);
    }
}
