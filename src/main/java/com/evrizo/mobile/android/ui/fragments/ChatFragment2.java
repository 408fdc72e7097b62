/*
 * Shows one chat with a contact as a list of messages loaded from a content provider. At attach
 * time the fragment finds the contact's active session row, or creates one with a random id, and
 * then starts loader 0. That loader's cursor of messages for the session reaches MessageAdapter
 * through onLoadFinished and swapCursor. Sending goes to ChatsManager from the Enter key or the
 * send button, and new message rows arrive through the loader. Lifecycle callbacks broadcast which
 * chat is showing, clear its notification, and delete the session when the user leaves it with no
 * messages.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.ChatsManager;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.AppNotifier;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.cache.RequestManager;
import com.evrizo.mobile.android.rx.services.DefaultCacheSettings;
import com.evrizo.mobile.android.rx.services.DefaultSessionInfo;
import com.evrizo.mobile.android.rx.services.contacts.ContactService;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class ChatFragment2 extends ListFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Projection for the message loader; CursorAdapter needs "_id", and getItemViewType and
     * bindView read "mType", "mData", "time" and "cid".
     */
    private static final String[] COLUMNS = {"_id", "cid", "mId", "mData", "time", "mType", "isRead"};

    /**
     * The session's "localCpt" key, used to filter messages, end the session or delete it; it
     * stays null when no active session exists and contactId is null.
     */
    private String chatId;
    private MessageAdapter adapter;
    private String contactId;
    private String displayName;


    @SuppressWarnings("unused")
    public ChatFragment2() {}

    /**
     * The loader manager calls this with the message cursor, and swapCursor acts on it only for
     * loader id 0.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        swapCursor(loader, (Cursor) data);
    }

    /**
     * Finds the session for a contact, then loads its messages. If several active rows match, the
     * first one returned is used. If none match, a session is created only for a non-null
     * contactId, and the error is logged in both cases.
     */
    private void loadSession(String contactId, String displayName) {


        this.contactId = contactId;
        this.displayName = displayName;
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = resolver.query(ContactsProvider.imsessionsUri, null, "cid = ? AND active = 1", new String[] {contactId}, null);
        if (cursor.getCount() < 1) {
            if (contactId != null) {
                this.chatId = SessionStore.createSession(getActivity(), contactId, displayName);
            }
            Logger2.error("ChatFragment", "No sessions to show in chatfragment");
        } else {
            cursor.moveToFirst();
            this.chatId = cursor.getString(cursor.getColumnIndex("localCpt"));
        }
        cursor.close();
        // A loader 0 that already exists is restarted so that onCreateLoader runs again with the
        // new chatId; initLoader would reuse the old loader and its old selection.
        if ((Loader<Object>) getLoaderManager().getLoader(0) != null) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout supplies the list, the title, the edit field and the send button looked up
        // below.
        return inflater.inflate(R.layout.im2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setHasOptionsMenu(true);
        ((TextView) getView().findViewById(R.id.IMTitle)).setText(getString(R.string.chat_with, displayName));
        Preferences settingsStore = Preferences.getInstance();
        // This adds a header row before setListAdapter runs below; older Android versions reject
        // addHeaderView once an adapter is set.
        if (settingsStore.getBoolean(Preferences.SettingKey.FeatureCollaboration, false)) {
            this.addInfoMessage(getString(R.string.old_chat_warning, displayName));
        }
        // The edit field is looked up through the activity, not this fragment's view; sendMessage
        // does the same.
        final EditText editText = (EditText) getActivity().findViewById(R.id.EditText01);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Enter returns true for both its down and its up event, so sendMessage runs twice
                // per press; the second call finds the field already cleared and sends nothing.
                if (i == KeyEvent.KEYCODE_ENTER) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the list hides the keyboard. Returning false lets the list still scroll
                // and take clicks.
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                return false;
            }
        });
        ImageButton sendButton = (ImageButton) getView().findViewById(R.id.send_im_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMessage();
            }
        });
        // The adapter was built in initialize with a null cursor; the loader fills it later.
        setListAdapter(adapter);
        // Always-scroll transcript mode and stack-from-bottom keep the newest message in view at
        // the bottom.
        getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        getListView().setStackFromBottom(true);
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ending the chat writes active=false, so the next loadSession for this contact creates a
        // new session. The cast requires the host activity to be MainFragmentActivity.
        if (item.getItemId() == R.id.menu_end_chat) {
            ContentValues values = new ContentValues();
            values.put("active", false);
            getActivity().getContentResolver().update(ContactsProvider.imsessionsUri, values, "localCpt = ?", new String[]{chatId});
            getFragmentManager().popBackStack();
            ((MainFragmentActivity)getActivity()).animateHandleButtons(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Both attach overloads go through initialize, so the session lookup and the adapter exist
        // before any view is created.
        initialize(activity);
    }

    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        initialize(activity);
    }

    protected void initialize(final Context activity) {
        // Retaining the instance keeps chatId, the adapter and its photo cache across
        // configuration changes. The arguments must hold "id" and "displayname".
        setRetainInstance(true);
        loadSession(getArguments().getString("id"), getArguments().getString("displayname"));
        adapter = new MessageAdapter(activity, null);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts the visible chat id so receivers know which conversation is open; onPause
        // sends an empty id to clear it.
        Intent intent = new Intent("ACTIVE_CHAT");
        intent.putExtra("CHAT_ID", chatId);
        getActivity().sendBroadcast(intent);
        SessionStore.markSessionRead(getActivity(), chatId);
        if(getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(0x10);
        }
        if(chatId != null && getActivity() != null) {
            // Notification id 1 is cancelled for this chat only, so other chats' notifications
            // stay.
            AppNotifier.getInstance(getActivity()).cancelMessageNotification(chatId, 1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Intent intent = new Intent("ACTIVE_CHAT");
        intent.putExtra("CHAT_ID", "");
        getActivity().sendBroadcast(intent);
        // A session whose message query returns no rows is deleted on pause. Opening a chat and
        // leaving without sending therefore leaves no empty session behind. Only the row count
        // matters here, hence the single-column projection.
        if (chatId != null) {
            ContentResolver resolver = getActivity().getContentResolver();
            Cursor cursor = resolver.query(ContactsProvider.immessagesUri, new String[] { "isRead" }, "session = ?", new String[] {chatId}, null);
            if (cursor.getCount() == 0) {
                SessionStore.deleteSession(getActivity(), chatId);
            }
            cursor.close();
        }
    }

    @Override
    public void onStop() {
        if(getActivity() != null) {
            // The window mode is reset before super.onStop, and only while an activity is still
            // attached.
            getActivity().getWindow().setSoftInputMode(0x30);
        }
        super.onStop();
    }

    /**
     * The info row is a list header, not a cursor row. It has no view tag, so onCreateContextMenu
     * offers it no menu.
     */
    private void addInfoMessage(String message) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.im_message_info, null);
        ((TextView) view.findViewById(R.id.message)).setText(message);
        getListView().addHeaderView(view);
    }

    private void sendMessage() {
        Intent intent = new Intent("com.evrizo.mobile.android.immanager.send_message");
        intent.putExtra("contact_id", contactId);
        EditText editText = (EditText) getActivity().findViewById(R.id.EditText01);
        // Trimming turns whitespace-only input such as "   " into an empty string, which is not
        // sent; the field is cleared either way.
        String message = editText.getText().toString().trim();
        intent.putExtra("message_data", message);
        intent.setPackage(getActivity().getPackageName());
        if(message.length() > 0) {
            intent.setPackage(getActivity().getPackageName());
            ChatsManager.getInstance().sendMessage(contactId, message);
        }
        editText.setText("");
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only loader id 0 is served. Sorting by "time" puts the oldest message first, which
        // matches the stack-from-bottom list. chatId is read when the loader is created, which is
        // why loadSession restarts it.
        if (id != 0) { return null; }
        return new CursorLoader(getActivity(),
                ContactsProvider.immessagesUri, COLUMNS, "session = ?",
                new String[] {chatId}, "time");
    }

    public void swapCursor(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0 :
                // The adapter does not close the old cursor here; the loader keeps ownership of
                // the cursors it delivers.
                adapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference when the loader resets, so the adapter stops reading a
        // cursor that is about to be closed.
        adapter.swapCursor(null);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Handle messages
        if (v == getView().findViewById(android.R.id.list) && menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            MessageViewHolder message = (MessageViewHolder) ((AdapterView.AdapterContextMenuInfo) menuInfo).targetView.getTag();
            if ((message == null) || message.isInfo) {
                return;
            }
            String text = message.messageView.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                menu.setHeaderTitle(R.string.message);
                // Item id 101 is checked in onContextItemSelected. The message text rides in the
                // item's intent extras, so it can be read back there without touching the cursor.
                MenuItem menuItem = menu.add(0, 101, 0, R.string.context_menu_copy);
                Bundle data = new Bundle();
                data.putString("message", text);
                menuItem.setIntent(new Intent().putExtras(data));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any id other than the copy item goes to the default handling.
        if (item.getItemId() != 101) {
            return super.onContextItemSelected(item);
        }
        // When text is present it goes to the clipboard as plain text under the "message" label;
        // the method returns true whether or not text was present.
        String text = item.getIntent().getExtras().getString("message", null);
        if (text != null) {
            ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getString(R.string.message), text);
            cm.setPrimaryClip(clip);
        }
        return true;
    }


    /**
     * Static helpers over the sessions and messages tables, all keyed by the session's "localCpt"
     * value.
     */
    public abstract static class SessionStore {
        public static void markSessionRead(Context ctx, String chatId) {
            ContentValues values = new ContentValues();
            // Writes isRead=false to every message row of the session. It then notifies observers
            // of the messages URI, so cursor loaders watching it reload.
            values.put("isRead", false);
            ctx.getContentResolver().update(ContactsProvider.immessagesUri, values, "session = ?", new String[] {chatId});
            ctx.getContentResolver().notifyChange(ContactsProvider.immessagesUri, null);
        }

        public static void deleteSession(Context ctx, String chatId) {
            // Removes only the session row; message rows are left untouched.
            ctx.getContentResolver().delete(ContactsProvider.imsessionsUri, "localCpt = ?", new String[] {chatId});
        }

        /**
         * Inserts an active session row, stamped with the current time, under a fresh random UUID.
         * It returns that UUID as the chat id whatever insert returns.
         */
        public static String createSession(Context context, String contactId, String displayName) {
            String sessionId = UUID.randomUUID().toString();

            ContentValues values = new ContentValues();
            values.put("time", System.currentTimeMillis());
            values.put("cid", contactId);
            values.put("dispName", displayName);
            values.put("localCpt", sessionId);
            values.put("active", true);
            final Uri noteUri = context.getContentResolver().insert(ContactsProvider.imsessionsUri, values);
            context.getContentResolver().notifyChange(noteUri, null);
            return sessionId;
        }

    }

    /**
     * Lets a tap open a link only when the press is short. If a press lasts at least the
     * long-press timeout, the ACTION_UP is consumed and no link fires. For example, with a 500 ms
     * timeout, a 650 ms press returns true before LinkMovementMethod sees the release.
     */
    static class LongPressLinkMovementMethod extends LinkMovementMethod {
        long downTime;
        long longPressTimeout = ViewConfiguration.getLongPressTimeout();
        /**
         * One shared instance serves every message TextView, so downTime holds the most recent
         * press of any of them.
         */
        private static LongPressLinkMovementMethod INSTANCE = new LongPressLinkMovementMethod();

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
            }
            if (action == MotionEvent.ACTION_UP) {
                long pressDuration = System.currentTimeMillis() - downTime;
                if (pressDuration >= longPressTimeout) {
                    return true;
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }

        public static MovementMethod getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Maps message rows to three layouts by "mType". Contact photos are cached by cid for the
     * adapter's lifetime.
     */
    class MessageAdapter extends CursorAdapter {
        private LayoutInflater inflater;
        private HashMap<String, Bitmap> photoCache = new HashMap<>();

        public MessageAdapter(Context context, Cursor cursor) {
            super(context, cursor, false);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            MessageViewHolder holder = new MessageViewHolder();

            View view;
            // The layout is chosen from the cursor row's view type. Info rows get only a message
            // view; their timestamp and photo views stay null.
            switch (getItemViewType(cursor.getPosition())) {
                case 0: {
                    view = inflater.inflate(R.layout.im_message, parent, false);
                    holder.messageView = ((TextView) view.findViewById(R.id.message));
                    holder.timestampView = ((TextView) view.findViewById(R.id.timestamp));
                    holder.photoView = ((ImageView) view.findViewById(R.id.contact_row_photo));
                    break;
                }
                case 1: {
                    view = inflater.inflate(R.layout.im_message_received, parent, false);
                    holder.messageView = ((TextView) view.findViewById(R.id.message));
                    holder.timestampView = ((TextView) view.findViewById(R.id.timestamp));
                    holder.photoView = ((ImageView) view.findViewById(R.id.contact_row_photo));
                    view.setTag(holder);
                    break;
                }
                case 2: {
                    view = inflater.inflate(R.layout.im_message_info, parent, false);
                    holder.messageView = ((TextView) view.findViewById(R.id.message));
                    holder.isInfo = true;
                    view.setTag(holder);
                    break;
                }
                default : {
                    view = inflater.inflate(R.layout.im_message, parent, false);
                    holder.messageView = ((TextView) view.findViewById(R.id.message));
                    holder.timestampView = ((TextView) view.findViewById(R.id.timestamp));
                    holder.photoView = ((ImageView) view.findViewById(R.id.contact_row_photo));
                    break;
                }
            }
            view.setTag(holder);
            return view;
        }

        @Override
        public int getViewTypeCount() {
            // This must equal the number of distinct values getItemViewType returns (0, 1 and 2),
            // so the ListView recycles a view only into a row of the same layout.
            return 3;
        }

        /**
         * Moves the adapter's own cursor to the position. A type of "INCOMING_MESSAGE" gives 1;
         * null or unknown types fall back to 0, the outgoing layout.
         */
        @Override
        public int getItemViewType(int position) {
            Cursor cursor = getCursor();
            cursor.moveToPosition(position);
            String type = cursor.getString(cursor.getColumnIndex("mType"));
            if (ChatsManager.ChatMessageType.OUTGOING_MESSAGE.name().equals(type)) {
                return 0;
            } else if (ChatsManager.ChatMessageType.INCOMING_MESSAGE.name().equals(type)) {
                return 1;
            } else if (ChatsManager.ChatMessageType.INFORMATION_MESSAGE.name().equals(type)) {
                return 2;
            } else {
                return 0;
            }
        }

        /**
         * Rebinds a view that may be recycled from another row, so text, movement method, tag and
         * photo are set again on every call. Info rows skip the photo and timestamp views, which
         * their holders do not have.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            MessageViewHolder holder = (MessageViewHolder) view.getTag();

            // timestampVisible is set to true just before it is checked, so the timestamp is shown
            // on every non-info row.
            holder.timestampVisible = true;
            String message = cursor.getString(cursor.getColumnIndex("mData"));
            holder.messageView.setText(message);
            holder.messageView.setMovementMethod(LongPressLinkMovementMethod.getInstance());

            String type = cursor.getString(cursor.getColumnIndex("mType"));
            if (ChatsManager.ChatMessageType.INFORMATION_MESSAGE.name().equals(type)) {

            } else {
                holder.photoView.setVisibility(View.VISIBLE);
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                // Tagging the photo view with the cid lets an asynchronous photo result check that
                // the row still shows the same contact.
                holder.photoView.setTag(cid);

                holder.timestampView.setText(CommonUtils.formatMessageTime(new Date(cursor.getLong(cursor.getColumnIndex("time"))), getActivity()));

                if (holder.timestampVisible) {
                        holder.timestampView.setVisibility(View.VISIBLE);
                } else {
                    holder.timestampView.setVisibility(View.INVISIBLE);
                }

                // On a cache hit the bitmap is set directly. On a miss the old image is cleared
                // first, so a recycled row does not show the previous contact while the photo
                // loads.
                if(photoCache.containsKey(cursor.getString(cursor.getColumnIndex("cid")))) {
                    holder.photoView.setImageBitmap(photoCache.get(cid));
                } else {
                    holder.photoView.setImageDrawable(null);
                    loadPhoto(cid, holder.photoView);
                }
            }
        }


        /**
         * Fetches the photo on the io scheduler and delivers it on the main thread. An empty id or
         * a null view does nothing. Two misses for the same cid before the first result arrives
         * start two requests.
         */
        private void loadPhoto(final String id, final ImageView imageview) {
            if (TextUtils.isEmpty(id) || imageview == null) { return; }
            ContactService service = new ContactService(new DefaultSessionInfo(), new DefaultCacheSettings(),
                    RequestManager.getInstance(getActivity()).getRequestQueue());

            service.getContactPhoto(id, null).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {

                }

                @Override
                public void onNext(Bitmap value) {
                    this.showBitmap(value);
                }

                public void showBitmap(Bitmap bitmap) {
                    // The bitmap is applied only while the view's tag still equals the requested
                    // id, but it is cached either way for later binds.
                    if (id.equals(imageview.getTag())) {
                        imageview.setImageBitmap(bitmap);
                        imageview.invalidate();
                        imageview.postInvalidate();
                    }
                    photoCache.put(id, bitmap);
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the placeholder frame is shown if the row still belongs to this
                    // contact; nothing is cached, so the next bind retries.
                    if (id.equals(imageview.getTag()) && imageview.getContext() != null) {
                        imageview.setImageDrawable(ContextCompat.getDrawable(imageview.getContext(), R.drawable.evrizo_theme_photo_frame));
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    /**
     * Stored as each row view's tag. isInfo lets the context menu skip info rows.
     */
    protected class MessageViewHolder {
        TextView timestampView;
        TextView messageView;
        ImageView photoView;
        boolean timestampVisible;
        boolean isInfo = false;
    }
}
