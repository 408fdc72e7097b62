package com.evrizo.mobile.android.ui.fragments;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrizo.mobile.android.AppNotifier;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.ContactPhotoTask;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.belrazo.ItemsListener;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.belrazo.sdk.chat.model.Chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lists the active chat sessions and the collaboration chats, newest first, followed by one footer
 * row. The list is rebuilt on resume and whenever the sessions, messages or chats change while the
 * fragment is resumed.
 */
public class ChatListFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private View emptyView;

    public interface ChatListener {
        void openChat(String conversationId, String displayname);

        void showChatInfo(Bundle chatInfo);
    }


    private RecyclerView.LayoutManager layoutManager;

    /**
     * Snapshot of the sessions cursor at its current row. Read it before the cursor moves or is
     * closed.
     */
    private class ChatSessionData {
        public String localCpt;
        public String conversationId;
        public String displayName;
        public String remoteCpt;
        public long time;
        public String replyTo;
        public boolean remoteMarked;

        public ChatSessionData(Cursor cursor) {

            localCpt = cursor.getString(cursor.getColumnIndex("localCpt"));
            conversationId = cursor.getString(cursor.getColumnIndex("cid"));
            displayName = cursor.getString(cursor.getColumnIndex("dispName"));
            remoteCpt = cursor.getString(cursor.getColumnIndex("remoteCpt"));
            time = cursor.getLong(cursor.getColumnIndex("time"));
            replyTo = cursor.getString(cursor.getColumnIndex("replyTo"));
            remoteMarked = "1".equals(cursor.getString(cursor.getColumnIndex("remoteCpt")));
        }
    }

    /**
     * Wraps one list entry: a collaboration chat is COLLABORATION, anything else CHAT. A null item marks the
     * footer, and getTime() must never be called on it because the cast would throw.
     */
    private static class ChatItem {
        private Object item;

        public long getTime() {
            if (type == ChatItemType.COLLABORATION) {
                return ((Chat) item).getLastFeedTimeStamp();
            }
            return ((ChatSessionData) item).time;
        }

        public Object getItem() {
            return this.item;
        }

        private ChatItemType type;

        public enum ChatItemType {
            COLLABORATION,
            CHAT
        }

        public ChatItem(Object item) {
            this.item = item;
            this.type = item instanceof Chat ? ChatItemType.COLLABORATION : ChatItemType.CHAT;

        }

        public ChatItem.ChatItemType getType() {
            return type;
        }
    }

    public class ChatAdapter extends RecyclerView.Adapter {
        List<ChatItem> items;

        private final int viewTypeDefault = 0;
        private final int viewTypeRow = 1;
        private final int viewTypeFooter = 2;


        public ChatAdapter() {

        }

        /**
         * Orders items newest first; equal times compare as 0. Collections.sort is stable, so ties
         * keep the order the query returned.
         */
        private void sortItems() {
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareItems((ChatItem) o1, (ChatItem) o2);
                }


                public int compareItems(ChatItem a, ChatItem b) {
                    if (a.getTime() > b.getTime()) {
                        return -1;
                    } else if (a.getTime() < b.getTime()) {
                        return 1;
                    }
                    return 0;
                }
            });
        }

        /**
         * Replaces the whole item list on each call. With no activity attached the list ends up
         * empty, the empty view is shown and no footer is added.
         */
        public void reloadSessions(String filterString) {
            List<ChatItem> items = new ArrayList<>();


            if (getActivity() != null) {
                Cursor cursor = getActivity().getContentResolver().query(ContactsProvider.imsessionsUri, null, "active = 1", null, "time DESC");

                while (cursor.moveToNext()) {
                    ChatSessionData item = new ChatSessionData(cursor);
                    ChatItem newItem = new ChatItem(item);
                    items.add(newItem);
                }
                cursor.close();
                // the collaboration chats of the signed-in user
                BelrazoChatManager chats = BelrazoChatManager.getInstance(getActivity().getApplication());
                for (Chat chat : chats.getGroupChats()) {
                    items.add(new ChatItem(chat));
                }
                for (Chat chat : chats.getIndividualChats()) {
                    items.add(new ChatItem(chat));
                }
            }

            this.items = items;
            // Emptiness is decided before the footer is appended, so the footer alone never hides
            // the empty view.
            if (this.items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // Sorting has to run before the footer is added, because the footer's null item would
            // make getTime() throw inside the comparator.
            sortItems();
            // A trailing empty item is shown as the list footer
            if (this.items.size() > 0)
                this.items.add(new ChatItem(null));

            notifyDataSetChanged();
        }


        @Override
        public int getItemViewType(int position) {
            // The last position is always the footer. With no sessions the count is 0, so a lone
            // footer never appears.
            if (items.size() == position + 1) {
                return viewTypeFooter;
            }
            return viewTypeRow;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v;
            ChatViewHolder holder;
            switch (viewType) {
                case viewTypeRow:

                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.im_sessions_row, parent, false);
                    holder = new ChatViewHolder(v);

                    break;
                case viewTypeFooter:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.rounded_list_footer, parent, false);
                    // The footer uses the constructor that binds no child views and sets no
                    // listeners, so it has no content and no clicks.
                    holder = new FooterViewHolder(v);
                    break;
                default:
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.im_sessions_row, parent, false);
                    holder = new ChatViewHolder(v);

                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


            int viewType = getItemViewType(position);

            switch (viewType) {
                case viewTypeFooter:
                    return;
            }

            ChatViewHolder viewHolder = (ChatViewHolder) holder;
            viewHolder.item = this.items.get(position);
            // Clears the photo first so a recycled row doesn't show the previous contact while
            // ContactPhotoTask loads. The tag records which conversation this view now belongs to.
            viewHolder.photo.setImageDrawable(null);

            viewHolder.itemView.findViewById(R.id.btn_join_meet).setVisibility(View.GONE);

            switch (viewHolder.item.type) {
                case CHAT: {
                    ChatSessionData data = ((ChatSessionData) viewHolder.item.getItem());
                    viewHolder.conversationId = data.conversationId;
                    viewHolder.localCpt = data.localCpt;
                    viewHolder.conversationId = data.conversationId;
                    viewHolder.photo.setTag(viewHolder.conversationId);
                    new ContactPhotoTask(getActivity(), viewHolder.conversationId, viewHolder.photo).execute();
                    viewHolder.nameView.setText(data.displayName);

                    // Counts this session's messages whose isRead is 1 and shows that number.
                    // INVISIBLE rather than GONE keeps the row layout stable when there are none.
                    Cursor cursor = getActivity().getContentResolver().query(ContactsProvider.immessagesUri, new String[]{
                            "isRead"
                    }, "session = ? AND isRead = 1",
                            new String[]{
                                    data.localCpt
                            }, null);

                    if (cursor.getCount() > 0) {
                        viewHolder.messageCountView.setText("" + cursor.getCount());
                        viewHolder.messageCountView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.messageCountView.setVisibility(View.INVISIBLE);
                    }

                    cursor.close();

                    // The LIMIT is passed through the sort order, so only the newest message of
                    // the session comes back.
                    cursor = getActivity().getContentResolver().query(ContactsProvider.immessagesUri, null, "session = ? ", new String[]{
                            viewHolder.localCpt
                    }, "time DESC LIMIT 1");

                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();

                        String msg = cursor.getString(cursor.getColumnIndex("mData"));

                        // Only the last line of a multi-line message is shown. The substring
                        // starts at the newline itself and trim() removes it, so "Hi\nSee you"
                        // becomes "See you".
                        if (msg.contains("\n"))
                            msg = msg.substring(msg.lastIndexOf("\n")).trim();

                        viewHolder.unreadView.setText(msg);


                        viewHolder.lastMessageView.setText(CommonUtils.formatMessageTime(new Date(cursor.getLong(cursor.getColumnIndex("time"))), getActivity()));
                    }
                    cursor.close();
                }
                break;
                case COLLABORATION: {
                    Chat chat = (Chat) viewHolder.item.getItem();
                    viewHolder.photo.setImageResource(R.drawable.ic_avatar);
                    viewHolder.nameView.setText(chat.getTopic());
                    viewHolder.unreadView.setText(chat.getLastFeedContent());
                    viewHolder.lastMessageView.setText(CommonUtils.formatMessageTime(new Date(chat.getLastFeedTimeStamp()), getActivity()));
                    viewHolder.messageCountView.setText("" + chat.getUnreadFeedCount());
                    viewHolder.messageCountView.setVisibility(chat.getUnreadFeedCount() > 0 ? View.VISIBLE : View.INVISIBLE);
                }
                break;
            }


        }

        @Override
        public int getItemCount() {
            // items stays null until the first reloadSessions call in onResume, so an attached
            // RecyclerView sees 0 items until then.
            if (items == null)
                return 0;
            else
                return this.items.size();
        }


        public class FooterViewHolder extends ChatViewHolder {

            public FooterViewHolder(View v) {
                super(v, true);
            }
        }

        public class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            String localCpt;
            String conversationId;
            View itemView;
            ChatItem item;

            ImageView photo;
            TextView nameView;
            TextView unreadView;
            TextView lastMessageView;
            TextView messageCountView;

            /**
             * Leaves every view field and item null. Only suitable for rows that are never bound
             * or clicked.
             */
            public ChatViewHolder(View itemView, boolean isFooter) {
                super(itemView);
            }


            public ChatViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;

                this.photo = (ImageView) itemView.findViewById(R.id.contact_row_photo);
                this.nameView = (TextView) itemView.findViewById(R.id.contact_row_name);
                this.unreadView = (TextView) itemView.findViewById(R.id.imsession_rom_unread);
                this.lastMessageView = (TextView) itemView.findViewById(R.id.imsession_row_last_message);
                this.messageCountView = (TextView) itemView.findViewById(R.id.NumberOfMessages);

                itemView.findViewById(R.id.btn_join_meet).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onJoinClicked();
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A session row's tap opens the chat info screen, a collaboration chat's
                        // opens that chat. The activity must implement ChatListener or the cast
                        // throws.
                        if (item.type != ChatItem.ChatItemType.COLLABORATION) {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", conversationId);
                            bundle.putString("displayname", nameView.getText().toString());

                            ((ChatListener) getActivity()).showChatInfo(bundle);
                        } else {
                            BelrazoChatManager.getInstance(getActivity().getApplication())
                                    .openChatById(((Chat) item.getItem()).getId(), (MainFragmentActivity) getActivity());
                        }


                    }
                });
                itemView.setOnCreateContextMenuListener(this);
            }

            @Override
            public void onClick(View v) {

                if (item.type != ChatItem.ChatItemType.COLLABORATION) {
                    ((ChatListener) getActivity()).openChat(this.conversationId, this.nameView.getText().toString());
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                this.item.getType();
            }

            public void onJoinClicked() {

            }

        }


    }


    final int collabRequestCode = 1002;

    public ChatListFragment() {


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_chat_list, container, false);
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_chat_list);
        // The RecyclerView's own size doesn't depend on the adapter contents, so item changes
        // don't trigger a relayout of the parent.
        recyclerView.setHasFixedSize(true);

        emptyView = rootView.findViewById(android.R.id.empty);

        layoutManager = new LinearLayoutManager(getActivity());


        recyclerView.setLayoutManager(layoutManager);

        adapter = new ChatAdapter();

        recyclerView.setAdapter(adapter);

        // Long presses on the list are routed to onCreateContextMenu.
        registerForContextMenu(recyclerView);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Reloads first to pick up any change made while paused. The observers live only between
        // onResume and onPause, so nothing reloads in the background.
        adapter.reloadSessions("onResume");

        getActivity().getContentResolver().registerContentObserver(ContactsProvider.imsessionsUri, true, sessionObserver);
        getActivity().getContentResolver().registerContentObserver(ContactsProvider.immessagesUri, true, messageObserver);
        BelrazoChatManager.getInstance(getActivity().getApplication()).addItemsListener(chatsListener);

        if (getActivity() != null) {
            // Clears notifications of type 12 while this list is in front.
            AppNotifier.getInstance(getActivity()).cancelByType(12);
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(sessionObserver);
        getActivity().getContentResolver().unregisterContentObserver(messageObserver);
        BelrazoChatManager.getInstance(getActivity().getApplication()).removeItemsListener(chatsListener);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.chats_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (this.adapter != null &&
                this.adapter.getItemCount() < 1) {

            // Menu items are addressed by position, so the order of entries in chats_menu matters.
            // Both branches hide item 1.
            menu.getItem(1).setVisible(false);
        } else {
            menu.getItem(1).setVisible(false);
        }

        // Item 0 is hidden unless the collaboration feature is on.
        if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureCollaboration, false)) {
            menu.getItem(0).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_end_all_chats) {

        } else if (id == R.id.menu_create_binder) {
            InviteDialogFragment addDialog = new InviteDialogFragment();

            Bundle args = new Bundle();
            args.putString("title", getString(R.string.collaboration_context_menu_create_group_chat));

            addDialog.setArguments(args);

            addDialog.show(getFragmentManager().beginTransaction(),
                    "add_collab");

            // The request code lets the dialog's result reach onActivityResult of this fragment.
            addDialog.setTargetFragment(this, collabRequestCode);

            return true;

        }

        return super.onOptionsItemSelected(item);

    }

    private ChatAdapter adapter;


    /**
     * A ContentObserver built with a null handler may call onChange on a binder thread. The reload
     * touches the adapter and views, so it is posted to the UI thread.
     */
    private ContentObserver messageObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.reloadSessions("ContentObserver1");
                }
            });
        }
    };

    /**
     * Registered with descendants enabled, so changes under SESSION_UPDATES_URI also trigger a
     * reload.
     */
    private ContentObserver sessionObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.reloadSessions("ContentObserver2");
                }
            });
        }
    };


    /** The collaboration chats that are created, changed or deleted while the list is shown. */
    private ItemsListener<Chat> chatsListener = new ItemsListener<Chat>() {
        @Override
        public void onItemsAdded(List<Chat> values) {
            reload();
        }

        @Override
        public void onItemsRemoved(List<Chat> values) {
            reload();
        }

        @Override
        public void onItemsChanged(List<Chat> values) {
            reload();
        }

        private void reload() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.reloadSessions("ItemsListener");
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                return true;
            case 1:
                return true;

            case 2:
                item.getIntent().getStringExtra("binderId");
                return true;

        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
