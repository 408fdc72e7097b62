/*
 * Lets the user pick who should sign a file. It lists users supplied by a ChooseSignerPresenter,
 * filters them through a search box, and reports the chosen user or a typed email address back to
 * the presenter before closing the adaptive UI. onCreate builds a BinderObject that holds only the
 * id from the arguments and gives it to the presenter. onViewCreated wires up the search box, the
 * list and the adapter, then hands the signature file to the presenter and calls onViewCreate,
 * after which rows arrive through showUsers. Rows for viewers are disabled and greyed when the
 * member privileges forbid signing.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import org.parceler.Parcels;

public class ChooseSignerListFragment extends MXFragment
        implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        SimpleBarConfigurationFactory,
        ChooseSignerView {
    /**
     * The single row type used by the adapter. getItemViewType always returns it, and getView
     * fills a row only when the type equals it.
     */
    private static int signerViewType = 1;

    private TextView cancelView;
    private ClearableEditText searchQuery;
    private ListView listView;
    private String binderId;
    private BinderObject binder;
    private SignatureFile signatureFile;

    private View emailHeaderView;
    /**
     * Records whether emailHeaderView is attached as the list header. This keeps the header from
     * being added twice and tells onItemClick whether position 0 is the header.
     */
    private boolean headerAdded;
    /**
     * Refreshed from the presenter in showUsers and in isEnabled, and read by getView to grey out
     * viewer rows. A null value puts no restriction on any row.
     */
    private BinderMemberPrivileges privileges;
    private SignerAdapter signerAdapter;
    private ChooseSignerPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "binder_id". The BinderFileVO is optional; without it,
        // signatureFile stays null when it is later handed to the presenter.
        binderId = getArguments().getString("binder_id");
        Parcelable wrappedSignData = getArguments().getParcelable("BinderFileVO");
        BinderFileVO signData = Parcels.unwrap(wrappedSignData);
        if (signData != null) {
            signatureFile = signData.toSignatureFile();
        }
        // This binder carries only its id. The same instance goes to the presenter and to
        // BinderUtil.toBinderMember when team members are converted for privilege checks.
        binder = new BinderObject();
        binder.setObjectId(binderId);
        presenter = new ChooseSignerPresenterImpl();
        presenter.initialize(binder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The email header row is inflated once and reused across searches. Its invite label text
        // is set here, so each query only changes the title, the enabled state and the tag.
        mRootView = inflater.inflate(R.layout.choose_signer_list, container, false);
        emailHeaderView = inflater.inflate(R.layout.row_type_email, null);
        BrandingTextView invite = (BrandingTextView) emailHeaderView.findViewById(R.id.invite_text);
        invite.setText(ApplicationDelegate.getString(R.string.SelectAndInvite));
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchQuery = (ClearableEditText) view.findViewById(R.id.search_query);
        if (Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
            searchQuery.setHint(getString(R.string.Search_or_type_email_to_invite));
        } else {
            searchQuery.setHint(getString(R.string.Search));
        }
        searchQuery.setOnEventListener(new ClearableEditText.OnEventListener() {
            @Override
            public void onTextChanged(String query) {
                // Header and filter work is skipped until the list exists, but the cancel label
                // below is still updated for every text change.
                if (listView != null) {
                    // An empty query detaches the header and clears headerAdded, so the next
                    // non-empty query attaches it again.
                    if (TextUtils.isEmpty(query)) {
                        if (emailHeaderView != null) {
                            listView.removeHeaderView(emailHeaderView);
                            headerAdded = false;
                        }
                    } else {
                        if (emailHeaderView != null && Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
                            final TextView title = (TextView) emailHeaderView.findViewById(R.id.tv_title);
                            title.setText(query);
                            TextView invite = (TextView) emailHeaderView.findViewById(R.id.invite_text);
                            Matcher m = Patterns.EMAIL_ADDRESS.matcher(query);
                            invite.setEnabled(m.matches());
                            // The query is kept as the label's tag, so the click listener sends
                            // the latest text rather than the text present when the listener was
                            // installed.
                            invite.setTag(query);
                            // The listener is installed only when the header is about to be
                            // attached. Because the same header view is reused, the listener stays
                            // in place after the header is removed.
                            if (!headerAdded) {
                                invite.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onSelectClick((CharSequence) v.getTag());
                                    }
                                });
                            }
                            if (!headerAdded) {
                                // From KitKat on, a header can be added after an adapter is set.
                                // On older releases ListView accepts headers only before
                                // setAdapter, so the adapter is detached, the header is added, and
                                // the adapter is set again.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    listView.addHeaderView(emailHeaderView);
                                } else {
                                    if (listView.getAdapter() != null) {
                                        listView.setAdapter(null);
                                    }
                                    listView.addHeaderView(emailHeaderView);
                                    listView.setAdapter(signerAdapter);
                                }
                                headerAdded = true;
                            }
                        }
                    }
                    if (signerAdapter != null) {
                        // Filtering runs asynchronously through the adapter's Filter. The matching
                        // rows replace visibleItems later, in publishResults on the UI thread.
                        signerAdapter.getFilter().filter(query.toString());
                    }
                }
                // The cancel label is visible only while the search box holds text.
                if (TextUtils.isEmpty(query)) {
                    cancelView.setVisibility(View.GONE);
                } else {
                    cancelView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextCleared() {
            }
        });
        cancelView = (TextView) view.findViewById(R.id.tx_cancel);
        cancelView.setOnClickListener(this);
        signerAdapter = new SignerAdapter();
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(signerAdapter);
        listView.setOnItemClickListener(this);
        presenter.setSignatureFile(signatureFile);
        presenter.onViewCreate(this);
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(final boolean browseMode) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.hideLeftButton();
                actionBar.showRightButtonAsNormal(R.string.Close);
                actionBar.setTitle(getString(R.string.Select_Signer).toUpperCase());
            }
        };
    }

    /**
     * Empty or null input is ignored. Otherwise the address goes to the presenter and the whole
     * adaptive UI is closed.
     */
    public void onSelectClick(CharSequence email) {
        if (!TextUtils.isEmpty(email)) {
            presenter.postEmail(email.toString());
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While the header is attached it sits at position 0, so a tap there is treated as an
        // email invite and returns early. Text that is not a valid address does nothing.
        if (position == 0 && emailHeaderView != null && headerAdded) {
            final TextView title = (TextView) view.findViewById(R.id.tv_title);
            String email = title.getText().toString().trim();
            Matcher m = Patterns.EMAIL_ADDRESS.matcher(email);
            if (m.matches()) {
                title.setTag(email);
                onSelectClick(email);
            }
            return;
        }
        // getItemAtPosition goes through the list's own adapter, which accounts for the header.
        // When the header is shown, position 1 therefore maps to the first visible user.
        UserObject user = (UserObject) parent.getItemAtPosition(position);
        BinderMember member = null;
        if (user instanceof BinderMember) {
            member = (BinderMember) user;
        }
        // Team rows cannot be chosen as signers: the tap is dropped and the screen stays open.
        if (member != null && member.isTeam()) {
            return;
        }
        if (user != null) {
            presenter.postData(user);
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right action-bar button closes the adaptive UI, the left one pops this fragment, and
        // the cancel label empties the search box and hides the keyboard.
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());

        } else if (id == R.id.btn_left_text) {
            UIDevice.popFragment(getActivity());

        } else if (id == R.id.tx_cancel) {
            searchQuery.setText(null);
            AndroidUtils.hideSoftKeyboard(getActivity(), searchQuery);
        }
    }

    @Override
    public void showUsers(List<UserObject> users) {
        // Privileges are read before the rows are rebuilt, so the following notifyDataSetChanged
        // draws viewer rows against the current value.
        privileges = presenter.getBinderMemberPrivileges();
        // Locking the adapter means performFiltering, which copies allItems under the same lock,
        // never sees the list half cleared or half refilled.
        synchronized (signerAdapter) {
            signerAdapter.clearItems();
            signerAdapter.addItems(users);
        }
        // After this call visibleItems holds every user that addItems accepted, whatever text is
        // in the search box.
        signerAdapter.notifyDataSetChanged();
    }

    /**
     * Tries a case-insensitive substring match against the name, then the email, then the phone
     * number, and an empty query matches any non-null user. The checks stop early: a user with no
     * name never matches, and a user with no email never reaches the phone check. For example, the
     * query "555" is tested against the phone only when a name and an email are present and
     * neither contains it.
     */
    protected boolean isMatched(UserObject user, String query) {
        if (user == null) {
            return false;
        }
        if (TextUtils.isEmpty(query)) {
            return true;
        }
        String name = user.getName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Both sides are lower-cased with the English locale, so matching does not change with the
        // device language. The phone number is compared as stored.
        String upperQuery = query.toString().toLowerCase(Locale.ENGLISH);
        String upperName = name.toLowerCase(Locale.ENGLISH);
        if (upperName.indexOf(upperQuery) != -1) {
            return true;
        }
        String email = user.getEmail();
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        String upperEmail = email.toLowerCase(Locale.ENGLISH);
        if (upperEmail.indexOf(upperQuery) != -1) {
            return true;
        }
        String phoneNumber = user.getPhoneNum();
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        if (phoneNumber.indexOf(upperQuery) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Caches a signer row's child views. It is stored as the row's tag so that getView can reuse a
     * recycled row without looking the views up again.
     */
    final class ViewHolder {
        public MXAvatarImageView avatar;
        public TextView titleView;
        public TextView subtitleView;
        public Space spacer;
        public TextView statusView;
        public ImageView externalIndicator;

        public ViewHolder(View view) {
            avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            // Each avatar gets the same border width and colour once, when its row is first built.
            avatar.setBorder(1, 0xFFDDDDDD);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
            spacer = (Space) view.findViewById(R.id.spacer);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            externalIndicator = (ImageView) view.findViewById(R.id.external_indicator);

        }
    }

    /**
     * Keeps two lists. allItems is the full set accepted by addItems and is the source every
     * filter pass reads. visibleItems is what the list shows and is replaced by each filter
     * result.
     */
    final class SignerAdapter extends BaseAdapter implements Filterable {
        private List<UserObject> allItems;
        private List<UserObject> visibleItems;
        private SignerFilter filter;


        private SignerAdapter() {
            allItems = new ArrayList<UserObject>();
            visibleItems = new ArrayList<UserObject>();
        }

        public void clearItems() {
            allItems.clear();
            visibleItems.clear();
        }

        /**
         * A null list adds nothing, and users are appended without any check for duplicates.
         */
        public void addItems(List<UserObject> items) {
            if (items != null) {
                for (UserObject user : items) {
                    if (user instanceof BinderMember) {
                        // Status 10 marks a pending member; such members are not listed
                        if (((BinderMember) user).getStatus() != 10) {
                            allItems.add(user);
                            visibleItems.add(user);
                        }
                    } else {
                        allItems.add(user);
                        visibleItems.add(user);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (visibleItems == null)
                return null;

            return visibleItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return signerViewType;
        }

        /**
         * A member row is disabled only when the member is a viewer, privileges are known, and
         * they deny signing. TeamMember users are first converted into BinderMember form for this
         * check, and any other user is always enabled.
         */
        @Override
        public boolean isEnabled(int position) {
            UserObject user = (UserObject) getItem(position);
            if (presenter != null) {
                privileges = presenter.getBinderMemberPrivileges();
            }
            BinderMember member = null;
            if (user instanceof BinderMember) {
                member = (BinderMember) user;
            } else if (user instanceof TeamMember) {
                member = BinderUtil.toBinderMember(binder, user);
            }
            if (member != null) {
                if (!member.isViewer() || privileges == null ||
                        privileges != null && privileges.canSignFile()) {
                    return true;
                }
                return false;
            }
            return true;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view is reused only if its tag is a ViewHolder; otherwise a fresh row is
            // inflated and given a new holder.
            if (view != null && view.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_signee_select_list, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            if (getItemViewType(position) == signerViewType) {
                UserObject obj = (UserObject) getItem(position);
                String title = obj.getName();
                boolean isTeamRow = false;
                BinderMember member = null;
                if (obj instanceof BinderMember) {
                    member = (BinderMember) obj;
                    // Team and organization rows show the team name and a team avatar. Their
                    // subtitle becomes a pluralized member count instead of the user's subtitle;
                    // for example, a team of 3 uses the plural form chosen for 3.
                    if (member.isTeam() || member.isOrg()) {
                        title = member.getTeamName();
                        isTeamRow = true;
                    }
                }
                String subTitle = "";
                StringBuffer subTitleBuffer = new StringBuffer(10);
                String pic = obj.getPicture();
                // Rows for BizGroupMember and TeamMember users show the spacer, and all other rows
                // hide it.
                if (obj instanceof BizGroupMember || obj instanceof TeamMember) {
                    if (holder.externalIndicator != null) {
                        // The external indicator appears only when its flag is on, the current
                        // user belongs to an organization, and the row's organization id differs
                        // from the current user's own.
                        holder.externalIndicator.setVisibility(
                                (Flaggr.getInstance().isEnabled(
                                        R.bool.enable_external_indicator) &&
                                        MyProfileInteractorImpl.getInstance().isOrgMember() &&
                                        !obj.getOrgId().equals(
                                                MyProfileInteractorImpl.getInstance().getOrgId())) ?
                                        View.VISIBLE : View.GONE);
                    }
                    holder.avatar.setAvatarPicture(pic, com.belrazo.binder.ui.vo.ContactInfo.getInitials(obj));
                    holder.spacer.setVisibility(View.VISIBLE);
                } else {
                    if (isTeamRow) {
                        holder.avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                    } else {
                        holder.avatar.setAvatarPicture(pic, com.belrazo.binder.ui.vo.ContactInfo.getInitials(obj));
                        if (holder.externalIndicator != null) {
                            holder.externalIndicator.setVisibility(
                                    (Flaggr.getInstance().isEnabled(
                                            R.bool.enable_external_indicator) &&
                                            MyProfileInteractorImpl.getInstance().isOrgMember() &&
                                            !obj.getOrgId().equals(
                                                    MyProfileInteractorImpl.getInstance().getOrgId())) ?
                                            View.VISIBLE : View.GONE);
                        }
                    }
                    holder.spacer.setVisibility(View.GONE);
                }
                holder.titleView.setText(title);
                if (!isTeamRow) {
                    subTitleBuffer.append(obj.getSubtitle());
                } else {
                    if (obj instanceof BinderMember) {
                        UserTeam team = ((BinderMember) obj).getTeam();
                        if (team != null) {
                            subTitleBuffer.append(ApplicationDelegate.getQuantityString(R.plurals.team_members,
                                    team.getMemberCount(), team.getMemberCount()));
                        }
                    }
                }
                subTitle = subTitleBuffer.toString();
                holder.subtitleView.setText(subTitle);
                // A TeamMember is converted here as well, so its viewer and status labels follow
                // the same rules as a binder member's.
                if (obj instanceof BinderMember) {
                    member = (BinderMember) obj;
                } else if (obj instanceof TeamMember) {
                    member = BinderUtil.toBinderMember(binder, obj);
                }
                if (member != null) {
                    // Viewers always show the READ_ONLY label, but their text is greyed only when
                    // known privileges deny signing.
                    if (member.isViewer()) {
                        if (privileges != null && !privileges.canSignFile()) {
                            holder.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.mxCommon5));
                            holder.subtitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.mxCommon5));
                        }
                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setText(R.string.READ_ONLY);
                    } else {
                        if (member.getStatus() == 10) {
                            holder.statusView.setVisibility(View.VISIBLE);
                            holder.statusView.setText(R.string.Pending);
                        } else {
                            holder.statusView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.statusView.setVisibility(View.GONE);
                }
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            // One filter instance is reused, so a new request cancels pending ones.
            if (filter == null) {
                filter = new SignerFilter();
            }
            return filter;
        }

        final class SignerFilter extends Filter {
            private SignerAdapter adapter;

            private SignerFilter() {
                adapter = SignerAdapter.this;
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<UserObject> filtered = null;
                List<UserObject> source;
                synchronized (adapter) {
                    source = new ArrayList<UserObject>(adapter.allItems);
                }
                if (TextUtils.isEmpty(constraint)) {
                    // An empty query uses a copy of allItems.
                    filtered = source;
                } else {
                    filtered = new ArrayList<UserObject>();
                    for (UserObject obj : source) {
                        // A team or organization row is kept when any one of its team members
                        // matches. For example, the query "lee" keeps a team row if a member's
                        // name contains "lee", and the break adds that row only once. A row with
                        // no team, or no member list, is dropped for any non-empty query.
                        if (obj instanceof BinderMember) {
                            BinderMember member = (BinderMember) obj;
                            if (!member.isTeam() && !member.isOrg()) {
                                if (isMatched(obj, constraint.toString())) {
                                    filtered.add(obj);
                                }
                            } else {
                                UserTeam team = member.getTeam();
                                if (team != null) {
                                    List<TeamMember> teamMembers = team.getMembers();
                                    if (teamMembers != null) {
                                        for (TeamMember memebr : teamMembers) {
                                            if (memebr != null) {
                                                if (isMatched(memebr, constraint.toString())) {
                                                    filtered.add(obj);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (isMatched(obj, constraint.toString())) {
                            filtered.add(obj);
                        }
                    }
                }
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown rows with this pass's result. A non-empty result refreshes
                // the list, and an empty one invalidates it.
                adapter.visibleItems = (List<UserObject>) results.values;
                if (results.count > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetInvalidated();
                }
            }
        }
    }
}
