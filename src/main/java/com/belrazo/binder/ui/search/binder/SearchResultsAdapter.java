/*
 * Backs the binder search list with two collections: the adapter's own item list, holding only the
 * rows currently shown, and bindersSection, holding every known result as a tree linked by parent
 * ids and levels. A fixed root row anchors the tree, and resetRootItems rebuilds the shown list
 * from the root by walking bindersSection through insertChildren, so new results appear by adding
 * them to bindersSection and then expanding. newView picks a layout and fills a ViewHolder by item
 * type, and bindView fills that holder from the row's payload, so the two must agree on which
 * holder fields exist for each type.
 */
package com.belrazo.binder.ui.search.binder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SearchResultsAdapter extends EnhancedArrayAdapter<SearchResult> {
    private final static String TAG = "SearchResultsAdapter";


    /**
     * Caches the child views of one row; fields a type's layout doesn't use stay null, and
     * bindView only touches the fields newView filled for that type.
     */
    final class ViewHolder {
        MXAvatarImageView avatarView;
        TextView displayNameView;
        ImageView coverView;
        TextView emailView;
        View spaceView;
    }

    /**
     * Top of the result tree; its id from getBinderRootId is the parent id that first-level
     * children point to.
     */
    private SearchResult binderSearchRoot;
    /**
     * Every result row, shown or not, in the order insertChildren places siblings; resetRootItems
     * adds the root to it.
     */
    private List<SearchResult> bindersSection;

    public SearchResultsAdapter(Context context) {
        super(context);
        this.bindersSection = new ArrayList<SearchResult>();
        binderSearchRoot = new SearchResult(
                getBinderRootId(),
                "",
                false,
                false,
                0,
                0,
                true);
        binderSearchRoot.itemType = SearchResult.E_SearchItemType.ItemBinderSearchRoot;
        binderSearchRoot.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
    }

    public SearchResult getBinderSearchRoot() {
        return binderSearchRoot;
    }

    public List<SearchResult> getBindersSection() {
        return bindersSection;
    }

    /**
     * Removes rows from the shown list only; they stay in bindersSection, so a later expand can
     * bring them back.
     */
    public void removeAll(List<SearchResult> searchResultList) {
        for (SearchResult s : searchResultList) {
            remove(s);
        }
    }

    /**
     * Rebuilds the shown list from scratch: the root first, then every descendant reachable
     * through expanded rows, in bindersSection order. The contains check keeps the root from
     * entering bindersSection twice when this is called again.
     */
    public void resetRootItems() {
        this.clear();
        this.add(binderSearchRoot);
        if (!bindersSection.contains(binderSearchRoot)) {
            bindersSection.add(binderSearchRoot);
        }
        checkToExpandBindersSection();
        notifyDataSetChanged();
    }

    /**
     * Inserts the root's children right after the root's current position and leaves rows already
     * shown in place. The root must already be in the shown list, which resetRootItems ensures.
     */
    public void checkToExpandBindersSection() {
        int position = this.getPosition(binderSearchRoot);
        insertChildren(position, binderSearchRoot.getLevel(), binderSearchRoot.getId());
    }

    /**
     * Position-first wrapper over insert, used by insertChildren.
     */
    public void add(int position, SearchResult searchResult) {
        this.insert(searchResult, position);
    }

    /**
     * Unlike clear, this also empties bindersSection, dropping the root and all results;
     * resetRootItems puts the root back.
     */
    public void clearAll() {
        super.clear();
        bindersSection.clear();
    }

    /**
     * Ids come from the section size plus 3, which keeps them above the root id 2. With only the
     * root present the size is 1, so the first child gets 4; after children 4, 5 and 6 are added
     * the size is 4 and the next id is 7, continuing the run. Callers number a whole batch from
     * one call and only then add it to bindersSection.
     */
    public int getNextId() {
        return bindersSection.size() + 3;
    }

    /**
     * Only pairs of ItemBinder rows are ordered: each side uses its last feed timestamp when
     * positive, else its updated time, and the later time sorts first. For times 100 and 200 it
     * returns 1, putting the 200 row ahead. Every other pair compares equal, and since
     * Collections.sort is stable those keep their relative order.
     */
    private Comparator<SearchResult> comparator = new Comparator<SearchResult>() {
        @Override
        public int compare(SearchResult lhs, SearchResult rhs) {
            if (lhs.itemType == rhs.itemType) {
                if (lhs.itemType == rhs.itemType) {
                    if (lhs.itemType == SearchResult.E_SearchItemType.ItemBinder) {
                        UserBinder lBinder = (UserBinder) lhs.itemObject;
                        UserBinder rBinder = (UserBinder) rhs.itemObject;
                        long lTimestamp = lBinder.getLastFeedTimestamp() > 0 ? lBinder.getLastFeedTimestamp() : lBinder.getUpdatedTime();
                        long rTimestamp = rBinder.getLastFeedTimestamp() > 0 ? rBinder.getLastFeedTimestamp() : rBinder.getUpdatedTime();

                        if (lTimestamp < rTimestamp) {
                            return 1;
                        } else if (lTimestamp > rTimestamp) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }
            }
            return 0;
        }
    };

    /**
     * Sorting changes the order insertChildren walks, so the shown list is rebuilt right after to
     * reflect it.
     */
    public void sortBinderSection() {
        Collections.sort(bindersSection, comparator);
        resetRootItems();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SearchResult entry = this.getItem(position);
        Log.d(TAG, "bindView position=" + position + " type=" + entry.itemType);
        if (view == null) {
            return;
        }
        // newView set this holder as the tag; item types without a case below keep their views as
        // inflated.
        ViewHolder holder = (ViewHolder) view.getTag();
        switch (entry.itemType) {
            case ItemBinderFeed:
                BinderFeed feed = (BinderFeed) entry.itemObject;
                if (holder.displayNameView != null && feed.getBinderComment() != null) {
                    TextView textView = holder.displayNameView;
                    textView.setText(entry.getTitle());
                    // When the name view is an EditText, the first occurrence of the search string
                    // is selected to mark the match: for title "weekly plan" and search "plan",
                    // start is 7 and end is 11. No occurrence leaves the text unselected.
                    if (textView instanceof EditText) {
                        int start = entry.getTitle().indexOf(entry.searchString);
                        if (start != -1) {
                            int end = start + entry.searchString.length();
                            EditText editText = (EditText) textView;
                            editText.setSelection(start, end);
                            editText.setCursorVisible(false);
                        }
                    }
                }
                // Feed rows show the actor's avatar instead of the cover; without an actor an
                // empty picture URL is used and null is passed to getInitials.
                holder.coverView.setVisibility(View.GONE);
                holder.avatarView.setVisibility(View.VISIBLE);

                BinderMember actor = null;
                if (feed != null) {
                    actor = feed.getActor();
                }
                String avatarUrl = actor != null ? actor.getPicture() : "";
                holder.avatarView.setAvatarPicture(avatarUrl, UserNameUtil.getInitials(actor));
                break;
            case ItemBinderTodo:
                BinderTodo todo = (BinderTodo) entry.itemObject;
                holder.displayNameView.setText(todo.getName());
                break;
            case ItemBinderPage:
                BinderPage page = (BinderPage) entry.itemObject;
                // newView hid the cover for page rows; it is shown again once the thumbnail load
                // is requested, with R.drawable.search_page passed as the icon resource.
                MXImageLoader.loadPageThumbnailForSmallIcon(page, holder.coverView, R.drawable.search_page);
                holder.coverView.setVisibility(View.VISIBLE);
                holder.displayNameView.setText(entry.getTitle());
                break;
            case ItemBinderFile:
                BinderFile binderFile = (BinderFile) entry.itemObject;
                // File rows use an icon picked from the file's type rather than a thumbnail.
                holder.coverView.setImageResource(CoreFileUtil.getFileTypeIcon(binderFile, false));
                holder.coverView.setVisibility(View.VISIBLE);
                holder.displayNameView.setText(entry.getTitle());
                break;
            case ItemBinderUser:
                BinderMember member = (BinderMember) entry.itemObject;
                holder.avatarView.setVisibility(View.VISIBLE);
                String smallPicture = member.getPicture();
                holder.avatarView.setAvatarPicture(smallPicture, UserNameUtil.getInitials(member));
                // The first name is shown when present, otherwise the email; the email line is
                // filled either way.
                if (!TextUtils.isEmpty(member.getFirstName())) {
                    holder.displayNameView.setText(member.getFirstName());
                } else {
                    holder.displayNameView.setText(member.getEmail());
                }
                holder.emailView.setText(member.getEmail());
                break;
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int type) {
        View rowView = null;
        SearchResult entry = this.getItem(position);
        Log.d(TAG, "newView position=" + position + " type=" + entry.itemType);
        // Feed, page and file rows share one detail layout and are told apart by the holder set-up
        // below, while the root and ItemNone rows get an empty layout. ItemContact and ItemBinder
        // rows get no layout and no holder.
        switch (entry.itemType) {
            case ItemBinderFeed:
                rowView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderTodo:
                rowView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_todo, null);
                break;
            case ItemBinderPage:
                rowView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderFile:
                rowView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_detail, null);
                break;
            case ItemBinderUser:
                rowView = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_user, null);
                break;
            case ItemBinderSearchRoot:
                rowView = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
            case ItemNone:
                rowView = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;
        }
        if (rowView != null) {
            SearchResult.E_SearchItemType itemType = entry.itemType;
            ViewHolder holder = new ViewHolder();
            // The name view is looked up for every type before the per-type lookups, so each
            // created row gets a holder.
            holder.displayNameView = (TextView) rowView.findViewById(R.id.tv_display_name);

            switch (itemType) {
                case ItemBinderSearchRoot:
                    break;
                case ItemNone:
                    break;
                case ItemContact:
                    break;
                case ItemBinder:
                    break;
                case ItemBinderFeed:
                    holder.spaceView = rowView.findViewById(R.id.v_space);
                    holder.avatarView = (MXAvatarImageView) rowView.findViewById(R.id.iv_avatar);
                    holder.coverView = (ImageView) rowView.findViewById(R.id.iv_page_cover);
                    holder.displayNameView = (TextView) rowView.findViewById(R.id.tv_display_name);
                    break;
                case ItemBinderPage: {
                    holder.spaceView = rowView.findViewById(R.id.v_space);
                    holder.coverView = (ImageView) rowView.findViewById(R.id.iv_page_cover);
                    holder.avatarView = (MXAvatarImageView) rowView.findViewById(R.id.iv_avatar);
                    holder.displayNameView = (TextView) rowView.findViewById(R.id.tv_display_name);
                    // Page and file rows set a 30dp spacer here and start with avatar and cover
                    // hidden; bindView shows the cover again.
                    ViewGroup.LayoutParams params = holder.spaceView.getLayoutParams();
                    params.width = UIDevice.dip2px(getContext(), 30);
                    holder.spaceView.setLayoutParams(params);
                    // Page & File SearchResult don't need the avatar view and the cover view
                    holder.avatarView.setVisibility(View.GONE);
                    holder.coverView.setVisibility(View.GONE);
                }
                break;
                case ItemBinderFile: {
                    holder.spaceView = rowView.findViewById(R.id.v_space);
                    holder.coverView = (ImageView) rowView.findViewById(R.id.iv_page_cover);
                    holder.avatarView = (MXAvatarImageView) rowView.findViewById(R.id.iv_avatar);
                    holder.displayNameView = (TextView) rowView.findViewById(R.id.tv_display_name);
                    ViewGroup.LayoutParams params = holder.spaceView.getLayoutParams();
                    params.width = UIDevice.dip2px(getContext(), 30);
                    holder.spaceView.setLayoutParams(params);
                    // Page & File SearchResult don't need the avatar view and the cover view
                    holder.avatarView.setVisibility(View.GONE);
                    holder.coverView.setVisibility(View.GONE);
                    break;
                }
                case ItemBinderTodo:
                    holder.spaceView = rowView.findViewById(R.id.v_space);
                    holder.displayNameView = (TextView) rowView.findViewById(R.id.tv_display_name);
                    break;
                case ItemBinderUser:
                    holder.spaceView = rowView.findViewById(R.id.v_space);
                    holder.avatarView = (MXAvatarImageView) rowView.findViewById(R.id.iv_avatar);
                    holder.displayNameView = (TextView) rowView.findViewById(R.id.tv_display_name);
                    holder.emailView = (TextView) rowView.findViewById(R.id.tv_email);
                    break;
            }
            // Runs after the per-type set-up, so every row that has a spacer ends with a 5dp
            // width, page and file rows included.
            if (holder.spaceView != null) {
                ViewGroup.LayoutParams params = holder.spaceView.getLayoutParams();
                params.width = UIDevice.dip2px(getContext(), 5);
                holder.spaceView.setLayoutParams(params);
            }
            rowView.setTag(holder);
        }
        // The new row is registered with ImageRecycler together with this adapter.
        ImageRecycler.addAdapterView(this, rowView);
        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires getItemViewType to return values from 0 up to one less than this count,
        // so every item type's value must be below ItemMaxId's.
        return SearchResult.E_SearchItemType.ItemMaxId.getVal();
    }

    @Override
    public int getItemViewType(int position) {
        SearchResult entry = this.getItem(position);
        // The view type is the item type's value, so a row only recycles a view inflated for its
        // own type and the holder read in bindView matches that type.
        int val = entry.itemType.getVal();
        Log.d(TAG, "getItemViewType position=" + position + " type=" + val);
        return val;
    }

    /**
     * Recursive walk of bindersSection that places the children of parenId after position and
     * returns how many rows it inserted, descendants included. Each child gets level parentLevel +
     * 1; one not yet shown goes to position + insertCount, so siblings keep bindersSection order
     * and each lands after the previous sibling's subtree. For example, a root at 0 with two new
     * children places them at 1 and 2 and returns 2.
     */
    private int insertChildren(int position, int parentLevel, int parenId) {
        int nChildLevel = parentLevel + 1;
        int insertCount = 0;
        Iterator<SearchResult> it = bindersSection.iterator();
        while (it.hasNext()) {
            SearchResult object = it.next();
            if (object.getParent() == parenId) {
                object.setLevel(nChildLevel);
                int nChildPosition = getPosition(object);
                if (nChildPosition == -1) {
                    insertCount++;
                    nChildPosition = position + insertCount;
                    add(nChildPosition, object);
                }
                // Only expanded rows get their own children placed, directly after themselves;
                // adding the returned count pushes later siblings below that subtree.
                if (object.isExpanded()) {
                    insertCount += insertChildren(nChildPosition, nChildLevel, object.getId());
                }
            }
        }

        return insertCount;
    }

    /**
     * Fixed id of the root row; getNextId keeps child ids above it.
     */
    public int getBinderRootId() {
        return 2;
    }
}
