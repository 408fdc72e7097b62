/*
 * Runs on every edit of the chat input. From three things it sets the visibility of the action,
 * voice and add buttons and the margins of the input container: whether text exists, whether a
 * feed is being edited, and which voice, add and layout options the fragment reports. It also
 * rate-limits typing indications and triggers the mention list reload.
 */
package com.belrazo.binder.ui.chat;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.chat.controller.ChatConfig;

final class ChatFragmentInputWatcher implements TextWatcher {
    private ChatFragment fragment;

    ChatFragmentInputWatcher(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean hasText = !TextUtils.isEmpty(s);
        if (this.fragment.actionButton != null) {
            // The action button shows when the box has text and no feed is being edited, or
            // whenever voice is disabled, unless the layout is classic and the add button is
            // enabled. Example: voice disabled, classic layout, add enabled and an empty box gives
            // false, so the button is hidden.
            boolean showActionButton = hasText && this.fragment.editingFeed == null || !this.fragment.isVoiceButtonEnabled() && this.fragment.getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC || !this.fragment.isVoiceButtonEnabled() && this.fragment.getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !this.fragment.isAddButtonEnabled();
            this.fragment.actionButton.setVisibility(showActionButton ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.fragment.inputContainer.getLayoutParams();
            // The 44dp gap is placed on the left in the classic layout and on the right otherwise.
            // It is applied only when the box is empty, no feed is being edited and voice is
            // enabled.
            if (!hasText && this.fragment.editingFeed == null && this.fragment.isVoiceButtonEnabled()) {
                if (this.fragment.getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                    layoutParams.setMargins(UIDevice.dip2px(this.fragment.getActivity(), 44), 0, 0, 0);
                } else {
                    layoutParams.setMargins(0, 0, UIDevice.dip2px(this.fragment.getActivity(), 44), 0);
                }
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }

            this.fragment.inputContainer.setLayoutParams(layoutParams);
        }

        if (!hasText) {
            this.fragment.mentionListLoaded = false;
        }

        if (this.fragment.voiceButton != null && this.fragment.isVoiceButtonEnabled()) {
            this.fragment.voiceButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
        }

        if (this.fragment.addButton != null && this.fragment.isAddButtonEnabled()) {
            this.fragment.addButton.setVisibility(this.fragment.editingFeed == null && !hasText ? View.VISIBLE : View.GONE);
        }

        // A typing indication is sent only when more than 4000 ms have passed since the last one.
        // The timestamp is updated even without a presenter. Example: edits at 0 s, 3 s and 4.5 s
        // send indications at 0 s and 4.5 s only.
        if (System.currentTimeMillis() - 4000 > this.fragment.lastTypingIndicationTime) {
            this.fragment.lastTypingIndicationTime = System.currentTimeMillis();
            if (this.fragment.mPresenter != null) {
                this.fragment.mPresenter.sendTypeIndication();
            }
        }

        // The mention list reloads once when "@" first appears. mentionListLoaded is cleared only when the
        // box empties, so later "@"s in the same text do not reload it.
        if (!this.fragment.mentionListLoaded && s.toString().contains("@") && this.fragment.mPresenter != null) {
            this.fragment.mentionListLoaded = true;
            this.fragment.mPresenter.reloadMentionList();
        }

        if (this.fragment.saveText != null) {
            this.fragment.saveText.setEnabled(hasText);
        }
    }
}
