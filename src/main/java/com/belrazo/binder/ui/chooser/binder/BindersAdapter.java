/*
 * Backs the binder chooser list: it holds the user's binders, orders them and narrows them by a
 * search keyword. sort() applies a comparator that puts the current binder first, then the binder
 * with the newest activity, then sorts by title ignoring case. Filtering goes through
 * BinderFilter. It copies the full list into mOriginalValues once, keeps the items that isMatched
 * accepts, and on publish swaps the result into mObjects. Rows are typed by whether the binder is
 * a conversation. newView and bindView do nothing here, so a subclass must supply the row views.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BindersAdapter extends FilterableArrayAdapter<UserBinder> {
    /**
     * Binder id that the comparator pins to the top. Null or empty turns pinning off. It must be
     * set before sort() for the pin to apply.
     */
    private String currentBinderId;
    /**
     * Set by the owner's scroll listener and read back through isScrolling(); this class only
     * stores it.
     */
    private boolean scrolling = false;
    /**
     * Orders by three keys: the current binder first, then newest effective time, then display
     * title ignoring case.
     */
    private Comparator<UserBinder> comparator = new Comparator<UserBinder>() {
        @Override
        public int compare(UserBinder lhs, UserBinder rhs) {
            if (!TextUtils.isEmpty(currentBinderId)) {
                if (TextUtils.equals(currentBinderId, lhs.getBinderId())) {
                    // LHS current binder, LHS first
                    return -1;
                }
                if (TextUtils.equals(currentBinderId, rhs.getBinderId())) {
                    // RHS current binder, RHS first
                    return 1;
                }
            }

            // Effective time is the last feed timestamp when positive, otherwise the updated time.
            // Example: lhs feed 500; rhs feed 0 and updated 800. That gives 500 against 800, so 1
            // is returned and rhs sorts first.
            long lhsValue = lhs.getLastFeedTimestamp() > 0 ? lhs.getLastFeedTimestamp() : lhs.getUpdatedTime();
            long rhsValue = rhs.getLastFeedTimestamp() > 0 ? rhs.getLastFeedTimestamp() : rhs.getUpdatedTime();
            if (lhsValue > rhsValue) {
                // Latest lhs first
                return -1;
            }
            if (lhsValue < rhsValue) {
                // Latest rhs first
                return 1;
            }
            // Same timestamp, order by title
            String lhsName = BinderUtil.getDisplayTitle(lhs);
            String rhsName = BinderUtil.getDisplayTitle(rhs);
            // If either title is null the pair counts as equal, so no title ordering is applied
            // between them.
            if (lhsName == null || rhsName == null) {
                return 0;
            }
            return lhsName.compareToIgnoreCase(rhsName);
        }
    };

    public void setCurrentBinderId(String currentBinderId) {
        this.currentBinderId = currentBinderId;
    }

    /**
     * Re-sorts the current items in place with the comparator above, using whatever
     * currentBinderId holds at that moment.
     */
    public void sort() {
        super.sort(comparator);
    }

    public BindersAdapter(Context context) {
        super(context);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so every filter() call goes through the same
        // BinderFilter.
        if (mFilter == null) {
            mFilter = new BinderFilter();
        }
        return mFilter;
    }

    @Override
    protected boolean isMatched(UserBinder object) {
        String displayTitle = BinderUtil.getDisplayTitle(object);
        if (TextUtils.isEmpty(displayTitle)) {
            return false;
        } else {
            if (TextUtils.isEmpty(mFilterString)) {
                // Keyword is empty
                return true;
            } else {
                // Lowercasing with Locale.ENGLISH keeps matching the same whatever the device
                // locale is. Example: title "Project Plan" with keyword "plan" gives index 8, so
                // it matches.
                int foundIndex = displayTitle.toLowerCase(Locale.ENGLISH).indexOf(mFilterString.toString().toLowerCase(Locale.ENGLISH));
                return foundIndex != -1;
            }
        }
    }

    /**
     * No row view is built here; a subclass has to override this and bindView before the list is
     * shown.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void bindView(View view, Context context, int position) {

    }

    /**
     * Cached on each row through setTag so bindView can reach the subviews without a new lookup.
     */
    public class ViewHolder {
        public RoundedImageView icon;
        public BinderCoverContainer cover;
        public TextView text;
        public TextView text2;
        public ImageView accessory;
        public ImageView extIndicator;
    }

    final class BinderFilter extends Filter {
        private BindersAdapter adapter;

        private BinderFilter() {
            super();
            adapter = BindersAdapter.this;
        }

        @Override
        protected final FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The first pass copies the unfiltered items under mLock. Every later pass then
            // filters that full set, not the previous result.
            if (adapter.mOriginalValues == null) {
                synchronized(adapter.mLock) {
                    adapter.mOriginalValues = new ArrayList<>(adapter.mObjects);
                }
            }
            // An empty or null prefix restores a copy of every original item.
            if (prefix == null || prefix.length() == 0) {
                synchronized(adapter.mLock) {
                    ArrayList<UserBinder> list = new ArrayList<>(adapter.mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<UserBinder> values;
                synchronized(adapter.mLock) {
                    // The copy is taken under the lock, so the matching loop below runs without
                    // holding it.
                    values = new ArrayList<>(adapter.mOriginalValues);
                }

                int count = values.size();
                ArrayList<UserBinder> filteredValues = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    UserBinder value = values.get(i);
                    // Whether an item stays is decided by isMatched, which reads the adapter's own
                    // filter string.
                    if (adapter.isMatched(value))
                        filteredValues.add(value);
                }

                results.values = filteredValues;
                results.count = filteredValues.size();
            }
            return results;
        }

        @Override
        protected final void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list becomes the adapter's items. An empty result invalidates the data
            // set instead of signalling a change.
            adapter.mObjects = (List<UserBinder>) results.values;
            if (results.count > 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns: 0 for a plain binder and 1 for a
        // conversation.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        UserBinder userBinder = super.getItem(position);
        // A missing item falls back to the plain type 0.
        if (userBinder == null) {
            return 0;
        }
        if (userBinder.isConversation()) {
            return 1;
        }
        return 0;
    }
}
