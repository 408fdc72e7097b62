package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The people (members, team members, bots) offered after an "@" in a message; picking one puts
 * their name after the "@".
 */
public class MentionedPeopleAdapter<T> extends FilterableArrayAdapter<T> {

    private final List<Object> selectedUsers = new ArrayList<>();

    public MentionedPeopleAdapter(Context context, List<T> objects) {
        super(context, R.layout.mx_mention_item, objects);
    }

    /**
     * All the people, whatever the filter shows.
     */
    public ArrayList<T> getOriginalValues() {
        synchronized (mLock) {
            return mOriginalValues != null ? new ArrayList<>(mOriginalValues) : new ArrayList<>(mObjects);
        }
    }

    static String nameOf(Object item) {
        if (item instanceof UserObject) {
            return UserNameUtil.getDisplayName((UserObject) item);
        }
        if (item instanceof Bot) {
            return ((Bot) item).getName();
        }
        return item == null ? "" : item.toString();
    }

    @Override
    protected boolean isMatched(T item) {
        String filter = mFilterString == null ? "" : mFilterString.toString();
        if (filter.startsWith("@")) {
            filter = filter.substring(1);
        }
        if (TextUtils.isEmpty(filter)) {
            return true;
        }
        String name = nameOf(item);
        return name != null && name.toLowerCase(Locale.getDefault()).contains(filter.toLowerCase(Locale.getDefault()));
    }

    /**
     * The people picked from the list since it was last cleared.
     */
    public List<Object> getSelectedUsers() {
        return selectedUsers;
    }

    @Override
    protected CharSequence convertResultToString(Object object) {
        if (object != null && !selectedUsers.contains(object)) {
            selectedUsers.add(object);
        }
        return nameOf(object);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resourceId) {
        return LayoutInflater.from(context).inflate(resourceId, parent, false);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        TextView name = (TextView) view.findViewById(R.id.tv_mention_name);
        name.setText(nameOf(getItem(position)));
    }
}
