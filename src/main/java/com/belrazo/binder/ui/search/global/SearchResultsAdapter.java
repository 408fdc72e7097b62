/*
 * Shows global search results as a flat list of rows that stands for a tree with two sections,
 * contacts and binders, each headed by a root row. Results live in two backing lists and point at
 * their parent by id; resetRootItems rebuilds the displayed rows from them, re-adding both roots
 * and then placing children, recursing into expanded binder rows. newView inflates a layout and
 * fills a ViewHolder by item type, and bindView fills it from the row's item. Taps on a binder's
 * expand icon go to the registered listener with the row's current position, and callers fill the
 * backing lists, then sort or reset to refresh the display.
 */
package com.belrazo.binder.ui.search.global;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchItemStatus;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchItemType;
import com.belrazo.binder.ui.vo.SearchResult.E_SearchSectionType;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchResultsAdapter extends EnhancedArrayAdapter<SearchResult> {
    /**
     * Callback for taps on a binder row's expand icon; position is looked up when the tap happens,
     * so it reflects rows inserted or removed since the view was bound.
     */
    public static interface OnItemViewsClickListener {
        public void onExpandViewClicked(View itemView, int position);
    }

    private static final String TAG = "SearchResultsAdapter";
    private OnItemViewsClickListener listener;
    /**
     * Backing list of every contact-section result, in sort order; rows reach the screen only when
     * resetRootItems or checkToExpandContactsSection copies them in, so editing this list alone
     * changes nothing visible.
     */
    private List<SearchResult> contacts = new ArrayList<SearchResult>();
    /**
     * Backing list of every binder-section result at all depths, in sort order; the tree shape
     * comes only from each item's parent id, so ids must be unique within it for expansion to find
     * the right children.
     */
    private List<SearchResult> binders = new ArrayList<SearchResult>();
    /**
     * Orders binders newest first by last feed time, using the updated time when the feed
     * timestamp is zero or negative. Example: A has no feed and was updated at 500, B has a feed
     * at 300; 500 beats 300, so compare returns -1 and A comes first. Any pair that is not both
     * ItemBinder compares as 0, and since Collections.sort is stable such items keep their
     * relative order.
     */
    private Comparator<SearchResult> binderComparator = new Comparator<SearchResult>() {

        @Override
        public int compare(SearchResult lhs, SearchResult rhs) {

            if (lhs.itemType == rhs.itemType && lhs.itemType == rhs.itemType
                    && lhs.itemType == E_SearchItemType.ItemBinder) {
                UserBinder binder1 = (UserBinder) lhs.itemObject;
                UserBinder binder2 = (UserBinder) rhs.itemObject;

                long feed1Time = binder1.getLastFeedTimestamp() > 0 ? binder1
                        .getLastFeedTimestamp() : binder1.getUpdatedTime();
                long feed2Time = binder2.getLastFeedTimestamp() > 0 ? binder2
                        .getLastFeedTimestamp() : binder2.getUpdatedTime();
                if (feed1Time < feed2Time) {
                    return 1;
                } else if (feed1Time > feed2Time) {
                    return -1;
                } else {
                    return 0;
                }
            }
            return 0;
        }
    };
    /**
     * Orders contact rows by name, ignoring case; contacts and team members fall back to their
     * email when the name is empty, while teams use only the name. Pairs of different kinds, or
     * pairs where either key is still empty, compare as 0 and keep their order under the stable
     * sort.
     */
    private Comparator<SearchResult> contactComparator = new Comparator<SearchResult>() {

        @Override
        public int compare(SearchResult lhs, SearchResult rhs) {

            if (lhs.itemType == rhs.itemType && lhs.itemType == rhs.itemType
                    && lhs.itemType == E_SearchItemType.ItemContact) {
                String name1 = null;
                String name2 = null;

                if (lhs.itemObject instanceof UserTeam && rhs.itemObject instanceof UserTeam) {

                    UserTeam team1 = (UserTeam) lhs.itemObject;
                    UserTeam team2 = (UserTeam) rhs.itemObject;
                    name1 = team1.getName();
                    name2 = team2.getName();
                } else if (lhs.itemObject instanceof UserContact
                        && rhs.itemObject instanceof UserContact) {
                    // compare name
                    UserContact contact1 = (UserContact) lhs.itemObject;
                    UserContact contact2 = (UserContact) rhs.itemObject;
                    name1 = contact1.getName();
                    if (TextUtils.isEmpty(name1)) {
                        name1 = contact1.getEmail();
                    }
                    name2 = contact2.getName();
                    if (TextUtils.isEmpty(name2)) {
                        name2 = contact2.getEmail();
                    }

                } else if (lhs.itemObject instanceof TeamMember
                        && rhs.itemObject instanceof TeamMember) {
                    // compare name
                    TeamMember contact1 = (TeamMember) lhs.itemObject;
                    TeamMember contact2 = (TeamMember) rhs.itemObject;
                    name1 = contact1.getName();
                    if (TextUtils.isEmpty(name1)) {
                        name1 = contact1.getEmail();
                    }
                    name2 = contact2.getName();
                    if (TextUtils.isEmpty(name2)) {
                        name2 = contact2.getEmail();
                    }
                }
                // Example: "bob" against "Alice" gives a positive result, so Alice sorts first.
                if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
                    return name1.compareToIgnoreCase(name2);
                }
                return 0;

            }
            return 0;
        }
    };

    /**
     * Root rows live outside the backing lists and survive clear and clearAll, so resetRootItems
     * can put them back as the two section headers.
     */
    private SearchResult contactsRoot;
    private SearchResult bindersRoot;

    /**
     * Fixed id of the binders root; binder results whose parent is this id form the top level of
     * that section.
     */
    public int getBinderRootId() {
        return 2;
    }

    /**
     * Fixed id of the contacts root; ids 1 and 2 are taken by the roots, which is why getNextId
     * starts at 3.
     */
    public int getContactRootId() {
        return 1;
    }

    public void setOnItemViewsClickListener(OnItemViewsClickListener l) {
        listener = l;
    }

    public SearchResultsAdapter(Context context) {
        super(context);

        // Both roots are ItemNone, so newView inflates the empty layout for them and bindView
        // leaves them unbound.
        contactsRoot = new SearchResult(getContactRootId(),
                getContext().getString(R.string.Contacts), false, false, 0, 0, true);
        contactsRoot.itemType = E_SearchItemType.ItemNone;
        contactsRoot.sectionType = E_SearchSectionType.SectionContact;

        bindersRoot = new SearchResult(getBinderRootId(), getContext().getString(R.string.Binders),
                false, true, 0, 0, true);
        bindersRoot.itemType = E_SearchItemType.ItemNone;
        bindersRoot.sectionType = E_SearchSectionType.SectionBinder;
    }

    /**
     * Derives an id from the backing list sizes: with 2 contacts and 5 binders it returns 10. The
     * value grows only as the backing lists grow, and after clearAll it is back to 3.
     */
    public int getNextId() {
        return 3 + contacts.size() + binders.size();
    }

    /**
     * Returns the live backing list, not a copy; callers add results to it and then call
     * sortBinderSection or resetRootItems to show them.
     */
    public List<SearchResult> getBindersSection() {
        return binders;
    }

    public List<SearchResult> getContactsSection() {
        return contacts;
    }

    public SearchResult getContactsRoot() {
        return contactsRoot;
    }

    public SearchResult getBindersRoot() {
        return bindersRoot;
    }

    /**
     * Appends the contacts root's direct children to the end of the displayed rows, one level
     * below the root, skipping any already shown, then marks the root loaded. It goes only one
     * level deep and ignores where the root sits, so the children land after whatever rows are
     * already present.
     */
    public void checkToExpandContactsSection() {
        int childnLevel = contactsRoot.getLevel() + 1;
        for (SearchResult item : contacts) {
            if (item.getParent() == contactsRoot.getId()) {
                item.setLevel(childnLevel);
                if (getPosition(item) == -1) {
                    add(item);
                }
            }
        }
        contactsRoot.itemStatus = E_SearchItemStatus.ItemLoaded;
    }

    /**
     * Like checkToExpandBindersSection but flat: only the binder root's direct children are added,
     * appended at the end of the list rather than under the root, and rows below expanded children
     * are not added.
     */
    public void expandRoot() {
        int level = bindersRoot.getLevel();
        int emptyIt = bindersRoot.getId();
        int childnLevel = level + 1;

        for (SearchResult item : binders) {
            if (item.getParent() == emptyIt) {
                item.setLevel(childnLevel);
                if (getPosition(item) == -1) {
                    add(item);
                }
            }
        }
    }

    /**
     * Inserts the binder tree right under its root row, recursing into every child marked
     * expanded; the root must already be displayed because its position anchors the inserts.
     */
    public void checkToExpandBindersSection() {
        int position = getPosition(bindersRoot);
        int level = bindersRoot.getLevel();
        int id = bindersRoot.getId();
        expandSection(position, level, id);
    }

    /**
     * @return the number of added
     */
    private int expandSection(int position, int level, int id) {
        // Walks the backing list once per level and inserts each missing child of id below the
        // parent row, in backing-list order. expandCount counts rows added so far, including a
        // child's whole expanded subtree from the recursive call, so the next sibling lands below
        // that subtree. Example: root at 1 with A (expanded, holding a1) and B: A goes to 2, the
        // recursion puts a1 at 3 and returns 1, so B goes to 4.
        int expandCount = 0;
        int childnLevel = level + 1;
        for (SearchResult item : binders) {
            if (item.getParent() == id) {
                item.setLevel(childnLevel);
                // A child already on screen keeps its place and does not advance expandCount; its
                // current position still anchors its own subtree.
                int itemPosition = getPosition(item);
                if (itemPosition == -1) {
                    expandCount++;
                    add(position + expandCount, item);
                    itemPosition = position + expandCount;
                }
                if (item.isExpanded()) {
                    expandCount += expandSection(itemPosition, childnLevel, item.getId());
                }
            }
        }
        return expandCount;
    }

    /**
     * Expands one binder row after it is opened; the item must already be a displayed row with its
     * expanded flag and children in place, since its position anchors the inserts.
     */
    public void checkToExpandBinderSectionItem(SearchResult searchItem) {
        expandSection(getPosition(searchItem), searchItem.getLevel(), searchItem.getId());
    }

    /**
     * Removes rows from the display only; the backing lists still hold the items, so the next
     * resetRootItems shows them again.
     */
    public void removeAll(List<SearchResult> items) {
        for (SearchResult item : items) {
            remove(item);
        }
    }

    /**
     * Rebuilds the display from scratch. The roots go in first, then contact children are appended
     * at the end and binder children inserted right after the binder root, so [C, B] becomes [C,
     * B, c1] and then [C, B, b1, c1]: contacts root, binders root, binder rows, contact rows. The
     * binder root is set to loading here, while checkToExpandContactsSection marks the contacts
     * root loaded.
     */
    public void resetRootItems() {
        clear();
        bindersRoot.itemStatus = E_SearchItemStatus.ItemLoading;
        add(contactsRoot);
        add(bindersRoot);
        checkToExpandContactsSection();
        checkToExpandBindersSection();
        notifyDataSetChanged();
    }

    /**
     * Takes the position first, like List.add, while the inherited insert takes the item first.
     */
    public void add(int position, SearchResult item) {
        insert(item, position);
    }

    /**
     * Unlike resetRootItems, this also empties both backing lists and leaves no rows at all, roots
     * included, until resetRootItems runs again.
     */
    public void clearAll() {
        super.clear();
        binders.clear();
        contacts.clear();
    }

    /**
     * Sorting only the backing list has no visible effect, so the display is rebuilt right after.
     */
    public void sortContactSection() {
        Collections.sort(contacts, contactComparator);
        resetRootItems();
    }

    public void sortBinderSection() {
        Collections.sort(binders, binderComparator);
        resetRootItems();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The item is read and logged before the null-view check, so position must be valid even
        // when no view was inflated.
        SearchResult item = getItem(position);
        Log.d(TAG, "bindView position=" + position + " type=" + item.itemType);
        if (view == null)
            return;
        // The tag is the ViewHolder set in newView; which of its fields are filled depends on the
        // item type the view was made for, and getItemViewType keeps reuse within that same type.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        if (viewHolder.expandView != null) {
            // A position would go stale as sections expand and collapse, so the item itself is
            // stored and the click handler finds its position at tap time.
            viewHolder.expandView.setTag(item);
        }
        switch (item.itemType) {
            case ItemNone:
                break;

            case ItemContact:
                UserContact contact = null;
                UserTeam team = null;
                UserObject userObject = null;
                // The first matching check wins, so an object that is both a UserContact and a
                // UserObject takes the contact branch.
                if (item.itemObject instanceof UserContact) {
                    contact = (UserContact) item.itemObject;
                } else if (item.itemObject instanceof UserTeam) {
                    team = (UserTeam) item.itemObject;
                } else if (item.itemObject instanceof UserObject) {
                    userObject = (UserObject) item.itemObject;
                }

                viewHolder.displayName.setText(item.getTitle());
                if (team != null) {

                    // icon
                    viewHolder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);

                    // email
                    viewHolder.email.setText(R.string.Team);

                    // status, show members
                    StringBuilder memberBuilder = new StringBuilder();
                    memberBuilder.append(getContext().getString(R.string.Members));
                    memberBuilder.append("(");
                    memberBuilder.append(String.valueOf(team.getMemberCount()));
                    memberBuilder.append(")");

                    viewHolder.status.setText(memberBuilder.toString());
                    viewHolder.status.setVisibility(View.VISIBLE);
                } else if (contact != null) {
                    String avatarUrl = contact.getPicture2x();
                    String initals = UserNameUtil.getInitials(contact);

                    viewHolder.avatar.setAvatarPicture2x(avatarUrl, initals);
                    viewHolder.email.setText(contact.getEmail());

                    // Built as "(division-department)", for example "(Sales-East)"; it is hidden
                    // only when both parts are empty, so a single empty part still shows, as in
                    // "(Sales-)".
                    StringBuilder divisionInfoBuilder = new StringBuilder();
                    divisionInfoBuilder.append("(");
                    divisionInfoBuilder.append(contact.getDivision());
                    divisionInfoBuilder.append("-");
                    divisionInfoBuilder.append(contact.getDepartment());
                    divisionInfoBuilder.append(")");


                    viewHolder.status.setText(divisionInfoBuilder.toString());
                    // check division if empty, setVisibility gone.
                    if (TextUtils.isEmpty(contact.getDivision())
                            && TextUtils.isEmpty(contact.getDepartment())) {
                        viewHolder.status.setVisibility(View.GONE);
                    } else {
                        viewHolder.status.setVisibility(View.VISIBLE);
                    }
                } else if (userObject != null) {
                    String pictureUrl = userObject.getPicture2x();
                    String initals = UserNameUtil.getInitials(userObject);

                    viewHolder.avatar.setAvatarPicture2x(pictureUrl, initals);
                    viewHolder.email.setText(userObject.getEmail());
                    // Only team members get a status line in this branch; other UserObject kinds
                    // leave the status text and visibility as they were.
                    if (userObject instanceof TeamMember) {
                        String teamName = ((TeamMember) userObject).getTeamName();
                        StringBuilder divisionInfoBuilder = new StringBuilder();
                        divisionInfoBuilder.append("(");
                        divisionInfoBuilder.append(teamName);
                        divisionInfoBuilder.append(")");

                        viewHolder.status.setText(divisionInfoBuilder.toString());
                        if (TextUtils.isEmpty(teamName)) {
                            viewHolder.status.setVisibility(View.GONE);
                        } else {
                            viewHolder.status.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;

            case ItemBinder:
                viewHolder.displayName.setText(item.getTitle());

                UserBinder userBinder = (UserBinder) item.itemObject;
                if (viewHolder.cover != null) {
                    viewHolder.cover.showCover(userBinder);
                }

                // Expand icon state: ready or loaded shows the icon and hides the spinner, using
                // search_expand when expanded and search_collapse otherwise; loading shows only
                // the spinner; any other status hides both.
                if (item.isReadyToLoad() || item.isLoaded()) {
                    viewHolder.expandView.setVisibility(View.VISIBLE);
                    viewHolder.loadingView.setVisibility(View.GONE);

                    if (item.isExpanded()) {
                        viewHolder.expandView.setImageResource(R.drawable.search_expand);
                    } else {
                        viewHolder.expandView.setImageResource(R.drawable.search_collapse);
                    }

                    // Runs after the visibility set above and overrides it, so a loaded binder
                    // with no children shows no icon.
                    if (item.isLoaded() && !item.isHasChild()) {
                        viewHolder.expandView.setVisibility(View.GONE);
                    }

                } else if (item.isLoading()) {
                    viewHolder.expandView.setVisibility(View.GONE);
                    viewHolder.loadingView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.expandView.setVisibility(View.GONE);
                    viewHolder.loadingView.setVisibility(View.GONE);
                }
                break;

            case ItemBinderFeed:

                BinderFeed feed = (BinderFeed) item.itemObject;
                if (viewHolder.displayName != null && feed.getBinderComment() != null) {
                    viewHolder.displayName.setText(item.getTitle());

                    // When the title view is an EditText, the first match of the search string is
                    // selected and the cursor hidden, so the selection reads as a highlight.
                    // Example: title "weekly report" with search "report" gives index 7 and
                    // selects 7 to 13. indexOf is case-sensitive, so a match differing only in
                    // case selects nothing.
                    if (viewHolder.displayName instanceof EditText) {
                        int index = item.getTitle().indexOf(item.searchString);
                        if (index != -1) {
                            EditText tv = (EditText) viewHolder.displayName;
                            tv.setSelection(index, index + item.searchString.length());
                            tv.setCursorVisible(false);
                        }
                    }
                }

                // Feed rows show the actor's avatar, not a page cover; with no actor the picture
                // URL stays empty and ContactInfo.getInitials receives the null member.
                viewHolder.pageCover.setVisibility(View.GONE);
                viewHolder.avatar.setVisibility(View.VISIBLE);

                BinderMember member = feed != null ? feed.getActor() : null;

                String pictureUrl = "", initials = "";
                if (member != null) {
                    pictureUrl = member.getPicture();
                }
                initials = ContactInfo.getInitials(member);

                viewHolder.avatar.setAvatarPicture(pictureUrl, initials);
                break;
            case ItemBinderTodo:
                // To-do rows show the to-do's own name rather than the result title.
                BinderTodo todo = (BinderTodo) item.itemObject;
                viewHolder.displayName.setText(todo.getName());
                break;

            case ItemBinderPage:
                BinderPage page = (BinderPage) item.itemObject;
                // The cover was hidden in newView and is shown here once the thumbnail load is
                // started with the search_page drawable passed in.
                MXImageLoader.loadPageThumbnailForSmallIcon(page, viewHolder.pageCover,
                        R.drawable.search_page);
                viewHolder.pageCover.setVisibility(View.VISIBLE);
                viewHolder.displayName.setText(item.getTitle());
                break;

            case ItemBinderFile:
                BinderFile file = (BinderFile) item.itemObject;
                // The page cover view is reused as the icon slot, holding the file-type icon
                // chosen by CoreFileUtil.
                viewHolder.pageCover.setImageResource(CoreFileUtil.getFileTypeIcon(file, false));
                viewHolder.pageCover.setVisibility(View.VISIBLE);
                viewHolder.displayName.setText(item.getTitle());
                break;
            case ItemBinderUser:

                BinderMember user = (BinderMember) item.itemObject;

                viewHolder.avatar.setVisibility(View.VISIBLE);
                // pictureUrl and initials are the variables declared in the feed case; a switch
                // shares one scope across its cases, and both are assigned here before use.
                pictureUrl = user.getPicture();
                initials = ContactInfo.getInitials(user);

                viewHolder.avatar.setAvatarPicture(pictureUrl, initials);
                // Falls back to the email when the first name is empty, so the email can appear on
                // both lines.
                if (!TextUtils.isEmpty(user.getFirstName())) {
                    viewHolder.displayName.setText(user.getFirstName());
                } else {
                    viewHolder.displayName.setText(user.getEmail());
                }
                viewHolder.email.setText(user.getEmail());
                break;
        }
    }

    /**
     * Feed, page and file rows share the binder detail layout, and ItemNone and
     * ItemBinderSearchRoot share the empty layout. Inflating with a null parent means the layout
     * root's own layout parameters are not applied.
     */
    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        View view = null;

        SearchResult item = getItem(position);

        Log.d(TAG, "newView position=" + position + " type=" + item.itemType);
        switch (item.itemType) {
            case ItemNone:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;

            case ItemContact:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_contact,
                        null);
                break;

            case ItemBinder:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder,
                        null);
                break;

            case ItemBinderFeed:
                view = LayoutInflater.from(context).inflate(
                        R.layout.layout_searchresult_binder_detail, null);
                break;

            case ItemBinderTodo:
                view = LayoutInflater.from(context).inflate(
                        R.layout.layout_searchresult_binder_todo, null);
                break;

            case ItemBinderPage:
                view = LayoutInflater.from(context).inflate(
                        R.layout.layout_searchresult_binder_detail, null);
                break;

            case ItemBinderFile:
                view = LayoutInflater.from(context).inflate(
                        R.layout.layout_searchresult_binder_detail, null);
                break;

            case ItemBinderUser:
                view = LayoutInflater.from(context).inflate(R.layout.layout_searchresult_binder_user,
                        null);
                break;
            case ItemBinderSearchRoot:
                view = LayoutInflater.from(context).inflate(R.layout.layout_item_null, null);
                break;

        }

        if (view != null) {
            final SearchResultsAdapter adapter = this;
            final E_SearchItemType type = item.itemType;
            // The holder gets only the views that this type's layout provides; the rest stay null,
            // and bindView relies on this per-type mapping.
            final ViewHolder viewHolder = new ViewHolder();

            // Read for every type, including the empty layout; several cases below look it up
            // again.
            viewHolder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
            switch (type) {
                case ItemBinder:
                    viewHolder.cover = (BinderCoverContainer) view
                            .findViewById(R.id.avatar_container);
                    viewHolder.expandView = (ImageView) view.findViewById(R.id.iv_expand);

                    viewHolder.expandView.setVisibility(View.GONE);
                    viewHolder.loadingView = (ProgressBar) view.findViewById(R.id.pb_loading);
                    viewHolder.loadingView.setVisibility(View.GONE);

                    break;
                case ItemBinderFeed:
                    viewHolder.spaceView = view.findViewById(R.id.v_space);
                    viewHolder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                    viewHolder.pageCover = (ImageView) view.findViewById(R.id.iv_page_cover);
                    viewHolder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                    break;

                case ItemBinderTodo:
                    viewHolder.spaceView = view.findViewById(R.id.v_space);
                    viewHolder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                    break;

                case ItemBinderPage:
                    viewHolder.spaceView = view.findViewById(R.id.v_space);
                    viewHolder.pageCover = (ImageView) view.findViewById(R.id.iv_page_cover);
                    viewHolder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                    viewHolder.displayName = (TextView) view.findViewById(R.id.tv_display_name);

                    // Page and file rows widen the spacer to 30 dp and start with avatar and cover
                    // hidden; bindView shows the cover once an image or icon is set.
                    LayoutParams params = viewHolder.spaceView.getLayoutParams();
                    params.width = UIDevice.dip2px(getContext(), 30);
                    viewHolder.spaceView.setLayoutParams(params);
                    viewHolder.avatar.setVisibility(View.GONE);
                    viewHolder.pageCover.setVisibility(View.GONE);
                    break;

                case ItemBinderFile:
                    viewHolder.spaceView = view.findViewById(R.id.v_space);
                    viewHolder.pageCover = (ImageView) view.findViewById(R.id.iv_page_cover);
                    viewHolder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                    viewHolder.displayName = (TextView) view.findViewById(R.id.tv_display_name);

                    params = viewHolder.spaceView.getLayoutParams();
                    params.width = UIDevice.dip2px(getContext(), 30);
                    viewHolder.spaceView.setLayoutParams(params);
                    viewHolder.avatar.setVisibility(View.GONE);
                    viewHolder.pageCover.setVisibility(View.GONE);
                    break;

                case ItemBinderUser:
                    viewHolder.spaceView = view.findViewById(R.id.v_space);
                    viewHolder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                    viewHolder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                    viewHolder.email = (TextView) view.findViewById(R.id.tv_email);
                    break;
                case ItemContact:
                    viewHolder.avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
                    viewHolder.displayName = (TextView) view.findViewById(R.id.tv_display_name);
                    viewHolder.status = (TextView) view.findViewById(R.id.tv_status);
                    viewHolder.email = (TextView) view.findViewById(R.id.tv_email);
                    break;
                default:
                    break;
            }
            // Stored as the tag so bindView can reuse these lookups when the view is recycled.
            view.setTag(viewHolder);

            if (viewHolder.expandView != null) {
                viewHolder.expandView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Ignores the tap when no listener is set or when the item is no longer
                        // displayed and getPosition gives a negative value.
                        SearchResult itemTag = (SearchResult) v.getTag();
                        int position = adapter.getPosition(itemTag);
                        if (adapter.listener != null && position >= 0) {
                            adapter.listener.onExpandViewClicked(v, position);
                        }
                    }
                });
            }
        }
        ImageRecycler.addAdapterView(this, view);
        return view;
    }

    /**
     * Each item type gets its own recycling pool, with ItemMaxId's value as the count; Android
     * requires every getItemViewType result to lie from 0 to one less than this count, so
     * ItemMaxId must stay above every other type value.
     */
    @Override
    public int getViewTypeCount() {
        return E_SearchItemType.ItemMaxId.getVal();
    }

    /**
     * Keying reuse on the type value keeps a recycled view's holder in line with the item type
     * bindView expects.
     */
    @Override
    public int getItemViewType(int position) {
        SearchResult item = getItem(position);
        Log.d(TAG, "getItemViewType position=" + position + " type=" + item.itemType.getVal());
        return item.itemType.getVal();
    }

    /**
     * Caches the child views looked up in newView; which fields are set depends on the row's item
     * type, and unset ones are null.
     */
    final class ViewHolder {
        MXAvatarImageView avatar;
        ImageView pageCover;
        TextView displayName;
        TextView status;
        TextView email;
        BinderCoverContainer cover;
        ImageView expandView; // also carries the bound item as its tag for clicks

        ProgressBar loadingView;
        View spaceView; // indent spacer of the binder detail rows
    }
}
