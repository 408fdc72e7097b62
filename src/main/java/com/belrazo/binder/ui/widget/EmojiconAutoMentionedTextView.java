package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import io.github.rockerhieu.emojicon.EmojiconHandler;

/**
 * The message box: mentions after "@", emoji shown as pictures, and a listener told when the
 * delete key is pressed (with the text before the cursor).
 */
public class EmojiconAutoMentionedTextView extends AutoMentionedTextView {

    /**
     * Hears the mention being typed ("@" and what follows), a mention put in, one given up, and
     * the box emptied.
     */
    public interface OnAutoMentionedListener extends AutoMentionedTextView.OnAutoMentionedListener {
        @Override
        default void onPerformFiltering(CharSequence text) {
            onMentionedQueryChanged(text);
        }

        default void onMentionedQueryChanged(CharSequence query) {
        }

        default void onInsertAutoMentionedText(CharSequence text, Spannable span, Object... args) {
        }

        default void onCancelAutoMentionedText(CharSequence text, String startSymbol, String endSymbol) {
        }

        default void onClearMentionedIds() {
        }
    }

    public interface DelKeyEventListener {
        void onKeyDown(CharSequence cursorBeforeString);
    }

    public interface OnDelKeyEventListener {
        void onDeleteClick();
    }

    private DelKeyEventListener delKeyEventListener;
    private OnAutoMentionedListener mentionListener;

    public EmojiconAutoMentionedTextView(Context context) {
        super(context);
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiconAutoMentionedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnAutoMentionedListener(AutoMentionedTextView.OnAutoMentionedListener listener) {
        super.setOnAutoMentionedListener(listener);
        mentionListener = listener instanceof OnAutoMentionedListener ? (OnAutoMentionedListener) listener : null;
    }

    @Override
    protected void replaceText(CharSequence text) {
        super.replaceText(text);
        if (mentionListener != null) {
            mentionListener.onInsertAutoMentionedText(text, getText());
        }
    }

    public void setDelKeyEventListener(DelKeyEventListener listener) {
        this.delKeyEventListener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (mentionListener != null && text.length() == 0 && lengthBefore > 0) {
            mentionListener.onClearMentionedIds();
        }
        Editable editable = getEditableText();
        if (editable != null) {
            int size = (int) getTextSize();
            EmojiconHandler.addEmojis(getContext(), editable, size, size, size);
        }
    }

    private void reportDelete() {
        if (delKeyEventListener != null) {
            int cursor = Math.max(0, getSelectionStart());
            delKeyEventListener.onKeyDown(getText().subSequence(0, cursor));
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null) {
            return null;
        }
        return new InputConnectionWrapper(connection, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                    reportDelete();
                    event = KeyEvent.changeFlags(event, event.getFlags() | KeyEvent.FLAG_SOFT_KEYBOARD);
                }
                return super.sendKeyEvent(event);
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) == 0) {
            reportDelete();
        }
        return super.onKeyDown(keyCode, event);
    }
}
