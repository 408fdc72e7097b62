/*
 * Shows the live-meeting chat as a list with an input box and a send button, and acts as the
 * LiveChatView that a LiveChatPresenter drives. The presenter is created and registered in
 * onCreate, is given this view once the list and adapter exist in onViewCreated, loses the view in
 * onDestroyView, and is cleaned up in onDestroy. Incoming messages arrive through the view
 * callbacks, which add, refresh or remove adapter entries. Outgoing text leaves through
 * sendComment, which is reached from either the send button or the keyboard's send action. A
 * context-menu item with order 0 copies the chosen row's message to the clipboard.
 */
package com.belrazo.binder.ui.meet.chat;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.sdk.R;

import java.util.List;

/**
 *  A fragment of meet chat.
 */
public class LiveChatFragment extends MXListFragment implements View.OnClickListener, View.OnLongClickListener, LiveChatView{

    private LiveChatAdapter adapter;

    private LiveChatPresenter presenter;

    private EditText commentInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new LiveChatPresenterImpl();
        // The argument type is Void, and the shown presenter ignores it and only registers itself
        // on the event bus.
        presenter.initialize(null);
    }

    @Override
    public void onDestroy() {
        AndroidUtils.hideSoftKeyboard(getActivity(), getView());

        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_chat, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Context menu
        super.getListView().setDivider(null);
        super.getListView().setOnCreateContextMenuListener(contextMenuListener);

        // The adapter is created only here, so notifyItemsAdded, notifyItemUpdated and
        // notifyItemRemoved return early while it is still null.
        adapter = new LiveChatAdapter(getContext());

        super.getListView().setAdapter(adapter);

        final ImageButton sendButton = (ImageButton) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        commentInput = (EditText) view.findViewById(R.id.et_comments);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the send button only while the box has text, and hides it again, for
                // example, after sendComment clears the box.
                boolean hasContent = !TextUtils.isEmpty(s);
                if (sendButton != null) {
                    sendButton.setVisibility(hasContent ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key reports both a down and an up event, so only the up event
                // sends, as does a null event from a soft keyboard; this prevents a double send.
                // Returning false lets the default editor handling run as well.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        sendComment(sendButton);
                    }
                }
                return false;
            }
        });

        // Done last, after the adapter exists, because the presenter immediately calls
        // setListItems on this view.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detaching the view first stops bus events from reaching a list whose view is being
        // destroyed.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }

    @Override
    public void setListItems(List<ChatMessage> chats) {
        // A null or empty list leaves the adapter unchanged.
        if (chats == null || chats.isEmpty()) {
            return;
        }

        // Notification is switched off during the bulk add so that the list refreshes once at the
        // end, not once per message.
        adapter.setNotifyOnChange(false);
        for (ChatMessage chat :  chats) {
            // Every ChatMessage received is cast to MxChatMessage, so the provider must hand out
            // that subtype.
            adapter.add((MxChatMessage)chat);
        }
        // notify list view content is changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemsAdded(List<ChatMessage> chats) {
        if (adapter == null || chats == null) {
            return;
        }

        // Unlike setListItems, no explicit notifyDataSetChanged follows these adds.
        for (ChatMessage chat :  chats) {
            adapter.add((MxChatMessage)chat);
        }
    }

    @Override
    public void notifyItemUpdated(List<ChatMessage> chats) {
        // The changed messages are not read here; only a redraw is requested, so the new content
        // must already be in the adapter's objects.
        if (adapter != null) {
            // notify list view content is changed.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemRemoved(List<ChatMessage> chats) {
        if (adapter == null || chats == null) {
            return;
        }

        for (ChatMessage chat :  chats) {
            adapter.remove((MxChatMessage)chat);
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            sendComment(v);
        }
    }

    /**
     * Hides the keyboard first, even when there is nothing to send.
     */
    private void sendComment(View sourceView) {
        // hide the soft keyboard
        AndroidUtils.hideSoftKeyboard(sourceView.getContext(), sourceView);

        Editable text = commentInput.getText();
        // Only fully empty input returns early; whitespace-only text is still passed on.
        if (text == null || text.length() == 0) {
            return;
        }
        if (presenter != null) {
            presenter.sendMessage(text.toString());
        }
        // The box is cleared even when no presenter exists, and in that case the text is lost.
        commentInput.setText("");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        MxChatMessage mxChat = null;
        // A failed lookup or cast is printed and treated like a missing item, so the method
        // returns false.
        try {
            mxChat = (MxChatMessage) super.getListView().getItemAtPosition(menuInfo.position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mxChat == null) {
            return false;
        }

        // Items are told apart by their order value. Order 0 copies the message text, and any
        // other order goes straight to the default handling.
        switch (item.getOrder()) {
            case 0: {
                // copy
                ClipboardUtil.copyToClipboard(getContext(), mxChat.getMessage());
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    private View.OnCreateContextMenuListener contextMenuListener = (menu, v, menuInfo) -> {
        MxChatMessage mxChat = (MxChatMessage) super.getListView().getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        if (mxChat == null) {
            return;
        }
    };

    public interface OnLiveChatEventListener {
        void onChatWindowClosed(View view);
    }

    public void setOnLiveChatEventListener(OnLiveChatEventListener listener) {

    }
}
