/*
 * Shows the user's activities that carry a call diversion number and keeps them in step with the
 * engine's diversion mapping service. On resume it registers as that service's listener and
 * queries it with the server address, domain, user and ticket read from Preferences.
 * Pull-to-refresh runs the same query, and onPause unregisters. Query and save results arrive
 * through the listener callbacks, which copy each mapping's phone number into the matching
 * UserActivity note and rebuild the adapter. Edits go through DiversionEditDialog with this
 * fragment as target; after the dialog returns or a row is deleted, the full mapping list is sent
 * back with SetDiversions.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evrizo.engine.sdk.DiversionMapping;
import com.evrizo.engine.sdk.DiversionMappingServiceListener;
import com.evrizo.engine.sdk.DiversionService;
import com.evrizo.engine.sdk.OperationResult;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionException;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;

import java.util.ArrayList;
import java.util.List;

public class DiversionsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, DiversionMappingServiceListener {

    /**
     * Request code given to each DiversionEditDialog through setTargetFragment, so the dialog's
     * result is delivered to this fragment's onActivityResult.
     */
    final int requestCode = 1001;
    private RecyclerView diversionsList = null;
    private TextView emptyView;
    /**
     * Drives the enabled state of the add menu item. Every DiversionAdapter constructor recomputes
     * it as whether any activity was left out for having no note, and the query callback also sets
     * it.
     */
    boolean hasDiversions = false;
    private SwipeRefreshLayout swipeRefreshLayout;

    public DiversionsFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activtiy_diversions, container, false);
        emptyView = (TextView) view.findViewById(R.id.activity_diversion_empty);
        diversionsList = (RecyclerView) view.findViewById(R.id.activity_diversions_recyclerview);
        diversionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter constructor sets emptyView's visibility and calls getActivity(), so
        // emptyView must already be found (the line above) before this adapter is built.
        DiversionAdapter diversionAdapter = new DiversionAdapter(UserConfigManager.getInstance().getActivityList());
        diversionsList.setAdapter(diversionAdapter);
        diversionsList.setItemAnimator(new DefaultItemAnimator());
        setHasOptionsMenu(true);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        return view;
    }

    /**
     * Runs when a DiversionEditDialog targeted at this fragment finishes; the codes are not
     * inspected. The adapter is rebuilt from the activities' current notes, and the whole
     * resulting mapping list is sent to the server, whose answer comes back through
     * OnSetDiversionsMapping.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super
                .onActivityResult(requestCode, resultCode, data);
        DiversionAdapter diversionAdapter = new DiversionAdapter(UserConfigManager.getInstance().getActivityList());
        diversionsList.setAdapter(diversionAdapter);
        diversionAdapter.notifyDataSetChanged();

        String domain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
        String serverAddress = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");
        EvrizoApplication.getInstance().getAppServices().getEngine().getDiversionMappingService().SetDiversions(serverAddress, domain, user, ticket, diversionAdapter.toDiversionMappings());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added before QueryDiversions so that this query's IN_PROGRESS and DONE
        // callbacks reach this fragment; onPause removes it again.
        EvrizoApplication.getInstance().getAppServices().getEngine().getDiversionMappingService().AddDiversionMappingListener(this);

        String domain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
        String serverAddress = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");

        EvrizoApplication.getInstance().getAppServices().getEngine().getDiversionMappingService().QueryDiversions(serverAddress, domain, user, ticket);
    }

    @Override
    public void onPause() {
        super.onPause();
        EvrizoApplication.getInstance().getAppServices().getEngine().getDiversionMappingService().RemoveDiversionMappingListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_diversion, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Item 0 is treated as the add item from R.menu.activity_diversion. It is disabled and its
        // icon drawn at half opacity (128 of 255) when offline or when hasDiversions is false, for
        // example when every activity already has a note.
        if (!CommonUtils.isNetworkConnected(getActivity()) || !hasDiversions) {
            menu.getItem(0).setEnabled(false);
            menu.getItem(0).getIcon().setAlpha(128);
        } else {
            menu.getItem(0).setEnabled(true);
            menu.getItem(0).getIcon().setAlpha(255);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_add_diversion) {
            // Opened without arguments, unlike the row click, which passes the tapped activity.
            DiversionEditDialog dialog = new DiversionEditDialog();
            dialog.show(getFragmentManager().beginTransaction(), "addeditfragment");
            dialog.setTargetFragment(this, requestCode);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void OnDiversionsUpdated(List<DiversionMapping> Diversions) {
        applyDiversions(Diversions);
    }

    @Override
    public void OnQueryDiversionsMapping(DiversionService.DiversionRequestStatus status, OperationResult response) {
        // The pull-to-refresh spinner is stopped for every status, IN_PROGRESS included.
        swipeRefreshLayout.setRefreshing(false);
        switch (status) {
            case DONE:
                // Only HTTP 200 counts as success. Any other code shows the fetch-failed toast,
                // but the service's current mappings are still applied below, so the list shows
                // whatever the service holds.
                if (response.getHttpResponseCode() == 200) {
                    hasDiversions = true;
                } else {
                    hasDiversions = false;
                    EvrizoAlertsManager.getInstance().showToast(getString(R.string.activity_diversion_failed_to_fetch));
                }
                applyDiversions(EvrizoApplication.getInstance().getAppServices().getEngine().getDiversionMappingService().GetDiversions());

                // getActivity() returns null once the fragment is detached, hence the checks.
                // invalidateOptionsMenu re-runs onPrepareOptionsMenu so the add item follows the
                // new hasDiversions.
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                    getActivity().setProgressBarIndeterminateVisibility(false);
                }
                break;
            case IDLE:
                if (getActivity() != null)
                    getActivity().setProgressBarIndeterminateVisibility(false);
                break;
            case IN_PROGRESS:
                if (getActivity() != null)
                    getActivity().setProgressBarIndeterminateVisibility(true);
                break;
        }
    }

    @Override
    public void OnSetDiversionsMapping(DiversionService.DiversionRequestStatus Status, OperationResult Result) {
        // Mirrors the query callback, but a non-200 answer shows the save-failed toast, and the
        // spinner and options menu are not touched here.
        switch (Status) {
            case DONE:
                if (Result.getHttpResponseCode() != 200) {
                    EvrizoAlertsManager.getInstance().showToast(getString(R.string.activity_diversion_failed_to_save));
                }
                applyDiversions(EvrizoApplication.getInstance().getAppServices().getEngine().getDiversionMappingService().GetDiversions());

                getActivity().setProgressBarIndeterminateVisibility(false);
                break;
            case IDLE:
                getActivity().setProgressBarIndeterminateVisibility(false);
                break;
            case IN_PROGRESS:
                getActivity().setProgressBarIndeterminateVisibility(true);
                break;
        }
    }

    /**
     * Rebuilds all notes from scratch. Every note is cleared first, so an activity missing from
     * the new mappings loses any number it had. Each mapping then stores its phone number on the
     * activity found by its id. A SessionException for one mapping is printed and that mapping
     * skipped; the rest still apply. Example: activities A and B, with B holding 777, and mappings
     * [(A, 555)] end as A=555 and B=null; the new adapter then lists only A.
     */
    private void applyDiversions(List<DiversionMapping> diversionMappings) {
        for (UserActivity activity : UserConfigManager.getInstance().getActivityList()) {
            activity.setNote(null);
        }

        for (DiversionMapping mapping : diversionMappings) {
            try {
                UserActivity activity = UserConfigManager.getInstance().getActivity(mapping.GetActivityId());
                activity.setNote(mapping.GetPhoneNumber());
            } catch (SessionException e1) {
                e1.printStackTrace();
            }
        }

        // A new adapter is built instead of notifying the old one, because its constructor is what
        // drops activities without a note and updates emptyView and hasDiversions.
        DiversionAdapter diversionAdapter = new DiversionAdapter(UserConfigManager.getInstance().getActivityList());
        diversionsList.setAdapter(diversionAdapter);
        diversionsList.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        String domain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
        String serverAddress = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
        String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
        String user = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");

        EvrizoApplication.getInstance().getAppServices().getEngine().getDiversionMappingService().QueryDiversions(serverAddress, domain, user, ticket);
    }

    /**
     * Lists only activities that have a note. As an inner class it writes the fragment's
     * hasDiversions and emptyView and calls getActivity(), so it must be built while the fragment
     * is attached and after onCreateView has found emptyView.
     */
    public class DiversionAdapter extends RecyclerView.Adapter {

        private ArrayList<UserActivity> activities;

        public DiversionAdapter(ArrayList<UserActivity> list) {
            // Two passes: first collect activities without a note, then remove them from the given
            // list, which is then kept as the data. Example: [A(note), B(none), C(note)] gives
            // shortedList [B], activities [A, C], hasDiversions true and emptyView hidden. An
            // empty input gives hasDiversions false and the empty view shown.
            ArrayList<UserActivity> shortedList = new ArrayList<UserActivity>();
            for (int i = 0; i < list.size(); i++) {
                UserActivity activity = list.get(i);
                if (!activity.hasNote())
                    shortedList.add(activity);
            }

            for (int i = 0; i < shortedList.size(); i++) {
                list.remove(shortedList.get(i));
            }

            if (shortedList.size() == 0)
                hasDiversions = false;
            else
                hasDiversions = true;

            activities = list;
            if (activities.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.INVISIBLE);
            }
            // Refreshes the options menu so that onPrepareOptionsMenu sees the new hasDiversions
            // value.
            getActivity().invalidateOptionsMenu();
        }

        @Override
        public int getItemCount() {
            if (activities == null)
                return 0;

            return activities.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindActivityRow((ActivityViewHolder) holder, position);
        }

        public void bindActivityRow(ActivityViewHolder holder, int position) {
            // The icon is green or red according to isActive(). The number is shown only when a
            // note exists; INVISIBLE keeps its space in the row. The activity is stored as the
            // row's tag so the click handlers know which one was tapped.
            UserActivity activity = activities.get(position);
            ((TextView) holder.itemView.findViewById(R.id.activity_name)).setText(activity.getDescription());
            if (activity.isActive())
                ((TextView) holder.itemView.findViewById(R.id.activity_name)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
            else if (!activity.isActive())
                ((TextView) holder.itemView.findViewById(R.id.activity_name)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);

            if (activity.hasNote()) {
                ((TextView) holder.itemView.findViewById(R.id.diversion_number)).setText(activity.getNote());
                holder.itemView.findViewById(R.id.diversion_number).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(R.id.diversion_number).setVisibility(View.INVISIBLE);
            }

            holder.itemView.setTag(activity);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createActivityViewHolder(parent, viewType);
        }

        public ActivityViewHolder createActivityViewHolder(ViewGroup parent, int viewType) {
            View view;
            view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_diversion_row, null);
            return new ActivityViewHolder(view);
        }

        /**
         * A click opens the edit dialog and a long click opens an edit/delete popup. Both read the
         * UserActivity from the itemView tag set in bindActivityRow, so they depend on the row
         * having been bound.
         */
        public class ActivityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            public ActivityViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public boolean onLongClick(View v) {
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        switch (menuItem.getItemId()) {
                            case R.id.item_edit:
                                DiversionEditDialog dialog = new DiversionEditDialog();
                                Bundle bundle = new Bundle();
                                // The dialog gets the tapped activity under the key "activity".
                                bundle.putParcelable("activity", (UserActivity) itemView.getTag());
                                dialog.setArguments(bundle);

                                dialog.show(getFragmentManager().beginTransaction(), "addeditfragment");
                                dialog.setTargetFragment(DiversionsFragment.this, requestCode);
                                return true;
                            case R.id.item_delete:
                                ((UserActivity) itemView.getTag()).setNote(null);
                                DiversionAdapter diversionAdapter = new DiversionAdapter(UserConfigManager.getInstance().getActivityList());
                                diversionsList.setAdapter(diversionAdapter);
                                diversionAdapter.notifyDataSetChanged();

                                String domain = Preferences.getInstance().getString(Preferences.SettingKey.UserDomain, "");
                                String serverAddress = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
                                String ticket = Preferences.getInstance().getString(Preferences.SettingKey.Ticket, "");
                                String user = Preferences.getInstance().getString(Preferences.SettingKey.UserName, "");
                                EvrizoApplication.getInstance().getAppServices().getEngine().getDiversionMappingService().SetDiversions(serverAddress, domain, user, ticket, diversionAdapter.toDiversionMappings());
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.inflate(R.menu.presence_shortcut_menu);
                popup.show();
                popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu popupMenu) {

                    }
                });
                // Returning true consumes the long press, so onClick is not also fired for it.
                return true;
            }

            @Override
            public void onClick(View v) {
                DiversionEditDialog dialog = new DiversionEditDialog();
                Bundle bundle = new Bundle();
                bundle.putParcelable("activity", (UserActivity) itemView.getTag());
                dialog.setArguments(bundle);

                dialog.show(getFragmentManager().beginTransaction(), "addeditfragment");
                dialog.setTargetFragment(DiversionsFragment.this, requestCode);
            }
        }

        /**
         * Builds one mapping per listed activity, pairing getName() with its note. Since the
         * adapter keeps only activities for which hasNote() held when it was built, each mapping
         * carries that note.
         */
        public List<DiversionMapping> toDiversionMappings() {
            List<DiversionMapping> mappings = new ArrayList<DiversionMapping>();
            for (UserActivity activity : activities) {
                mappings.add(new DiversionMapping(activity.getName(), activity.getNote()));
            }
            return mappings;
        }
    }
}
