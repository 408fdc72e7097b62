/*
 * Shows the user's distribution groups in a swipe-to-refresh list, lets agents log in and out of a
 * group from its row and lets supervisors pass a group to the host through
 * OnGroupSelectedListener. Loading runs through LoadGroupsTask: stored groups may be shown first
 * on the UI thread, then a background fetch hands its result to showGroups, which gives the list
 * to GroupAdapter for sorting and binding. After showGroups, the fragment's groups field and the
 * adapter reference the same list object, so the adapter's sort also orders the list that the
 * group-log menu item passes on. A storage-permission flow with a rationale dialog and a denial
 * dialog starts once the activity exists, and a fully granted result starts a new load.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.groups.DistributionGroupService;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements OnRefreshListener so that a swipe on the SwipeRefreshLayout calls onRefresh.
 */
public class GroupsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreateView; the delayed runnable in onRefresh uses it to stop the spinner.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Between attach and detach it holds either the host or a no-op fallback from
     * registerListener; onDetach sets it back to null.
     */
    public OnGroupSelectedListener listener;

    /**
     * Holds the last fragment created by getInstance; the back-stack listener reloads this one,
     * which need not be the fragment that registered the listener.
     */
    private static GroupsFragment instance;

    /**
     * Holds the last list passed to showGroups and stays null until the first load completes; the
     * group-log menu item passes it on.
     */
    private ArrayList<DistributionGroup> groups = null;

    private RecyclerView recyclerView;

    /**
     * Added by registerListener only while null, and cleared either by onDetach or by the listener
     * itself once the back stack is empty.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Implemented by the host to receive the group whose edit button was tapped; only rows where
     * the user has a supervisor role show that button.
     */
    public interface OnGroupSelectedListener {
        /**
         * Called when the user taps the edit button of a group.
         */
        public void onGroupSelected(DistributionGroup group);
    }

    /**
     * Creates a new fragment on every call and records it in the static instance field, replacing
     * any earlier one.
     */
    public static GroupsFragment getInstance() {
        instance = new GroupsFragment();
        return instance;
    }

        @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.groups_fragment_root, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.groups_recyclerview);
        // Starts the list with an empty adapter so the RecyclerView has one before any load; later
        // loads change its contents through setGroups and never replace the adapter.
        GroupAdapter groupAdapter = new GroupAdapter(new ArrayList<DistributionGroup>());
        recyclerView.setAdapter(groupAdapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Without this flag the fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires the host to be an AppCompatActivity; any other host type throws
        // ClassCastException here.
        android.support.v7.app.AppCompatActivity act = (android.support.v7.app.AppCompatActivity) getActivity();
        PermissionsHandler.getInstance().shouldShowStorageRationale(act);
        // The rationale dialog appears only when storage permission is missing and the
        // StorageFuturePresence flag is not yet stored; its Skip button stores that flag, so
        // declining once keeps the dialog from coming back.
        if (!PermissionsHandler.getInstance().hasStoragePermissions(getActivity()) &&
            (!PermissionsHandler.getInstance().isPermissionRequested(getActivity(), PermissionsHandler.PermissionGroup.StorageFuturePresence))) {
            //show warning
            showPermissionRationaleDialog(getActivity());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads call registerListener; on platform versions that call both, the
        // null check on backStackListener keeps the back-stack listener from being added twice.
        this.registerListener(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Removes the back-stack listener so that it cannot start a reload after this fragment has
        // left its activity.
        if (backStackListener != null) {
            getFragmentManager().removeOnBackStackChangedListener(backStackListener);
            backStackListener = null;
        }
    }

    /* Uses the host as listener when it implements OnGroupSelectedListener */
    protected void registerListener(Context context) {
        if (context instanceof OnGroupSelectedListener) {
            // The no-op fallback keeps the edit button's click from hitting a null listener.
            listener = (OnGroupSelectedListener) context;
        } else {
            listener = new OnGroupSelectedListener() {
                @Override
                public void onGroupSelected(DistributionGroup group) {

                }
            };
        }

        // Adds a listener only if none is active; after the listener removes itself, the next
        // attach adds a new one.
        if (backStackListener == null) {
            backStackListener = this.createBackStackListener();
            getFragmentManager().addOnBackStackChangedListener(backStackListener);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.registerListener(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.acd_groups_title));
        // Runs on every resume, so each return to this screen starts a new background fetch after
        // any stored list has been shown.
        loadGroups(true); // show stored groups first
    }

    /**
     * Public interface for initiating refresh of groups
     */
    public void reloadGroups() {
        // Skips the stored list and only fetches; pull-to-refresh and the back-stack listener use
        // this path.
        loadGroups(false);
    }

    private void showProgress() {
        // Checked because LoadGroupsTask.onProgressUpdate calls this and may run after the
        // fragment has lost its activity.
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(true);
        }
    }

    private void showGroups(List<DistributionGroup> list) {
        // Stored even when the activity is gone, so the group-log item sees the latest result; the
        // raw cast requires the list to be an ArrayList.
        groups = (ArrayList) list;

        // nothing more to do if activity is gone
        if (getActivity() == null) {
            return;
        }

        // setGroups sorts this same list object in place, so the groups field ends up in name
        // order as well.
        GroupAdapter groupAdapter = (GroupAdapter) recyclerView.getAdapter();
        groupAdapter.setGroups(groups);

        if (getView() != null) {
            // show the empty view only when there are no groups
            if (list.size() < 1) {
                getView().findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
            }
            else {
                getView().findViewById(android.R.id.empty).setVisibility(View.INVISIBLE);
            }
        }
    }

    private FragmentManager.OnBackStackChangedListener createBackStackListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Reads the fragment manager when the callback fires; the null check covers a
                // fragment that has been detached in the meantime.
                FragmentManager fm = getFragmentManager();

                // Acts only when the back stack becomes empty; a change that still leaves entries
                // on the stack is ignored.
                if (fm != null && fm.getBackStackEntryCount() == 0) {
                    if (GroupsFragment.instance != null) {
                        GroupsFragment.instance.reloadGroups();
                    }

                    // Removes itself after one reload and clears the field so that
                    // registerListener can add a new listener on the next attach.
                    getFragmentManager().removeOnBackStackChangedListener(this);
                    backStackListener = null;
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        reloadGroups();

        // Hides the swipe spinner after a fixed 3000 ms; the fetch reports its progress only
        // through the activity's indeterminate progress indicator.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 3000);
    }

    private void loadGroups(boolean refresh) {
        // Each call starts a new task and earlier ones are not cancelled, so the onPostExecute
        // that runs last decides what the list shows.
        new LoadGroupsTask(refresh).execute();
    }

    /**
     * Implementation of Callback for handling
     * permission requests.
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Runtime permission results are handled only from API 23 on; older versions skip this
        // block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                // storage permission request
                case 5: {
                    // Both flags start as true, so an empty result array, as for a cancelled
                    // request, falls through to the branch that calls loadGroups(true).
                    boolean success = true;
                    boolean shouldShowRationale = true;
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger2.debug("Permissions", "Permission Granted: " + permissions[i]);
                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            success = false;
                            // Evaluated again for each denied entry, so the value from the last
                            // denied permission decides the branch below.
                            shouldShowRationale =
                                PermissionsHandler.getInstance().shouldShowStorageRationale((android.support.v7.app.AppCompatActivity) getActivity());
                        }
                    }

                    // There are three outcomes. A denial with no rationale to show opens the
                    // settings dialog, guarded by the StorageGroups flag. Any other denial stores
                    // the StorageFuturePresence flag so the rationale dialog is not offered again.
                    // Full success reloads and shows stored groups first.
                    if (!shouldShowRationale) {
                        //never show rationale again: offer to open settings:
                        if (!PermissionsHandler.getInstance().isPermissionRequested(getActivity(),
                            PermissionsHandler.PermissionGroup.StorageGroups)) {
                            //showUI
                            showPermissionDeniedDialog(getActivity());
                        }
                    } else if (!success) {
                        //just update cached result in shared preferences
                        PermissionsHandler.getInstance().setPermissionRequested(getActivity(),
                            PermissionsHandler.PermissionGroup.StorageFuturePresence, true);
                    } else {
                        //now we might be able to fetch groups:
                        loadGroups(true);
                    }

                    break;
                }
            }
        }
    }

    /**
     * handle and show user UI UX strategy for permission denial
     */
    public void showPermissionDeniedDialog(final Context context) {

        // Both buttons store the StorageGroups flag, so after either choice
        // onRequestPermissionsResult will not open this dialog again; only the positive button
        // also opens the app settings. Dismissing the cancelable dialog by other means stores
        // nothing.
        android.support.v7.app.AlertDialog.Builder builder =
                new android.support.v7.app.AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(R.string.storage_permission_denial);
        builder.setTitle(R.string.storage_permission);
        builder.setPositiveButton(R.string.go_to_settings,
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog,
                                                          int id) {
                                          //set denial flag:
                                          PermissionsHandler.getInstance().setPermissionRequested(context,
                                                                                                  PermissionsHandler.PermissionGroup.StorageGroups, true);
                                          //open the app settings:
                                          PermissionsHandler.getInstance().openAppSettings(context);
                                      }
                                  });
        builder.setNegativeButton(R.string.button_cancel,
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog,
                                                          int which) {
                                          //set denial flag:
                                          PermissionsHandler.getInstance().setPermissionRequested(context,
                                                                                                  PermissionsHandler.PermissionGroup.StorageGroups, true);
                                      }
                                  });
        builder.show();
    }

    /**
     *  dialog for giving rationale for why permission
     *  is requested.
     */
    public void showPermissionRationaleDialog(final Context context)
    {
        // Allow hands the request to PermissionsHandler with this fragment, so the answer comes
        // back to onRequestPermissionsResult here; Skip stores the flag checked in
        // onActivityCreated. Dismissing the cancelable dialog stores nothing, so it can appear
        // again.
        android.support.v7.app.AlertDialog.Builder builder =
            new android.support.v7.app.AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(R.string.storage_permission_reason);
        builder.setTitle(R.string.storage_permission);
        builder.setPositiveButton(R.string.button_allow,
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(
                                              DialogInterface dialog,
                                              int id) {

                                          PermissionsHandler.getInstance().requestStoragePermissions(
                                              GroupsFragment.this,
                                              PermissionsHandler.PermissionGroup.StorageFuturePresence);
                                      }
                                  });
        builder.setNegativeButton(R.string.settings_wizard_button_skip,
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(
                                              DialogInterface dialog,
                                              int which) {

                                          //set denial flag:
                                          PermissionsHandler.getInstance().setPermissionRequested(context,
                                              PermissionsHandler.PermissionGroup.StorageFuturePresence, true);
                                      }
                                  });
        builder.show();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater MenuInflater) {
        super.onCreateOptionsMenu(menu, MenuInflater);
        // The group-log item is added only when the FeatureGroupsCallLog setting is on; a missing
        // setting counts as off.
        if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureGroupsCallLog, false))
            MenuInflater.inflate(R.menu.acd_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_group_log) {

            new ArrayList<String>();

            GroupLogFragment groupLogFragment = new GroupLogFragment();
            Bundle args = new Bundle();
            // Passes the list stored by the last showGroups call, which is null if no load has
            // completed yet.
            args.putParcelableArrayList("groups", groups);
            groupLogFragment.setArguments(args);
            ((MainFragmentActivity) getActivity()).showDetailsFragment(groupLogFragment);


            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class so its callbacks can reach getActivity and showGroups. onPreExecute,
     * onProgressUpdate and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread.
     */
    private class LoadGroupsTask extends AsyncTask<Void, Void, List<DistributionGroup>> {

        /**
         * True for loads from onResume and after a granted permission, false for loads through
         * reloadGroups.
         */
        private boolean refreshFromCache = false;

        public LoadGroupsTask(boolean refreshFirst_) {
            refreshFromCache = refreshFirst_;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // show stored groups first, if requested and a stored group list is available
            if (refreshFromCache && DistributionGroupService.getInstance().hasGroups(getActivity())) {
                // Reads the stored list synchronously on the UI thread before the background fetch
                // starts, so the user sees data at once.
                showGroups(DistributionGroupService.getInstance().loadGroups(getActivity()));
            }
        }

        @Override
        protected List<DistributionGroup> doInBackground(Void... params) {

            // Calls onProgressUpdate on the UI thread, which switches on the activity's progress
            // indicator, since this worker thread must not touch views.
            publishProgress();

            // Stays empty when the activity is gone, so showGroups then shows the empty view if
            // the fragment still has a view.
            List<DistributionGroup> groups = new ArrayList<DistributionGroup>();

            if (getActivity() != null) { // nobody cares about results when activity is gone
                groups = DistributionGroupService.getInstance().fetchGroups(getActivity(), Boolean.TRUE);
            }

            return groups;
        }

        @Override
        protected void onPostExecute(List<DistributionGroup> groups) {
            super.onPostExecute(groups);
            // The list is shown before the indicator is switched off; showGroups and the check
            // below both handle a missing activity.
            showGroups(groups);

            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(false);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            showProgress();
        }
    };

    /**
     * Receives the answer to a login or logout request made from a row's switch. The second
     * constructor argument is the group's domain, which is stored as memberId and passed on to
     * requestGroup.
     */
    private class GroupFetchListener implements DistributionGroupService.ResultCallback2 {

        String groupId;
        String memberId;

        public GroupFetchListener(String groupId, String memberId) {
            this.groupId = groupId;
            this.memberId = memberId;
        }

        @Override
        public void onSuccess(String result) {
            // Switches off the progress indicator that onCheckedChanged switched on.
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(false);
            }

            // The row is refreshed only after a fixed 1000 ms delay. The fetched group then
            // replaces its row through updateGroup. A failure of that second request shows a toast
            // and rebinds the rows.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Requests this single group again so that its row, including the queue and
                    // free-agent counts, is rebound through updateGroup.
                    DistributionGroupService.getInstance().requestGroup(groupId,
                                                                        memberId,
                                                                        Boolean.TRUE,
                                                                        new DistributionGroupService.GroupCallback() {
                                                                            @Override
                                                                            public void onSuccess(DistributionGroup group) {
                                                                                // The answer is dropped if the fragment has left its
                                                                                // activity by the time it arrives.
                                                                                if (getActivity() == null) {
                                                                                    return;
                                                                                }

                                                                                GroupAdapter groupAdapter = (GroupAdapter) recyclerView.getAdapter();
                                                                                groupAdapter.updateGroup(group);
                                                                            }

                                                                            @Override
                                                                            public void onFailure() {
                                                                                if (getActivity() == null) {
                                                                                    return;
                                                                                }

                                                                                EvrizoAlertsManager.getInstance().showToast(getActivity().getString(R.string.distribution_groups_failed_to_fetch));
                                                                                // Rebinding every row sets each switch back to its
                                                                                // group's stored isLoggedIn value and replaces the
                                                                                // updating text in rows that are not in night mode.
                                                                                recyclerView.getAdapter().notifyDataSetChanged();
                                                                            }
                                                                        });
                }
            }, 1000);

        }

        @Override
        public void onFailure() {
            // A failed login or logout only shows a toast; the switch keeps its new position until
            // the row is bound again.
            if (getActivity() == null) {
                return;
            }

            EvrizoAlertsManager.getInstance().showToast(getActivity().getString(R.string.distribution_groups_failed_to_fetch));
        }
    }

    /**
     * A raw Comparator used only by setGroups; it casts both arguments to DistributionGroup and
     * orders them by the compareTo of getName.
     */
    private class GroupComparator implements Comparator{

        @Override
        public int compare(Object o1, Object o2) {
            return compareByName((DistributionGroup) o1, (DistributionGroup) o2);
        }

        public int compareByName(DistributionGroup group1, DistributionGroup group2) {
            return group1.getName().compareTo(group2.getName());
        }
    }

    /**
     * Holds the list currently shown; setGroups replaces the whole list and updateGroup replaces
     * single entries.
     */
    public class GroupAdapter extends RecyclerView.Adapter {

        private ArrayList<DistributionGroup> groups;

        public GroupAdapter(ArrayList<DistributionGroup> groups) {
            this.groups = groups;

        }

        /**
         * Replaces the first entry whose getId matches the given group and rebinds only that row;
         * if no entry matches, nothing changes.
         */
        public void updateGroup(DistributionGroup group) {
            for(int i=0; i<groups.size(); i++) {
                if (groups.get(i).getId() == group.getId()) {
                    groups.set(i, group);
                    notifyItemChanged(i);
                    return;
                }
            }
        }

        /**
         * Looks up the row views once per holder; bindItem sets all of them on each bind because
         * holders are reused for other rows.
         */
        public class GroupViewHolder extends RecyclerView.ViewHolder {
            public TextView groupName, loginText, freeText, callsText;
            public Switch groupToggle;

            public RelativeLayout loginLayout;

            public LinearLayout nightModeLayout;

            public ImageView editButton;

            public GroupViewHolder(View view) {
                super(view);
                groupName = (TextView) view.findViewById(R.id.groupName);

                groupToggle = (Switch) view.findViewById(R.id.groupToggle);

                loginLayout = (RelativeLayout) view.findViewById(R.id.login_layout);

                loginText = (TextView) view.findViewById(R.id.login);

                freeText = (TextView) view.findViewById(R.id.groupFree);
                callsText = (TextView) view.findViewById(R.id.groupCalls);

                nightModeLayout = (LinearLayout) view.findViewById(R.id.nightmode);

                editButton = (ImageView) view.findViewById(R.id.groupEditButton);

            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return (groups == null) ? 0 : groups.size();
        }

        public void setGroups(ArrayList<DistributionGroup> groups) {
            // Lists with zero or one entry have nothing to order; longer lists are sorted in
            // place, so the caller's list is reordered too.
            if (groups.size() > 1) {
                Collections.sort(groups, new GroupComparator());
            }
            this.groups = groups;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Assumes every holder is a GroupViewHolder, which holds because createItemViewHolder
            // creates only that type.
            bindItem((GroupViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public void bindItem(final GroupViewHolder holder, int position) {

            final DistributionGroup group = groups.get(position);

            holder.groupToggle.setVisibility(View.VISIBLE);
            // Listeners are removed first because a reused holder still carries the previous row's
            // listener, and setChecked below would fire it and send a login or logout for the
            // wrong group.
            holder.groupToggle.setOnCheckedChangeListener(null);
            holder.loginLayout.setOnClickListener(null);

            boolean isAgent = false;
            boolean isSupervisor = false;
            // Role names are compared in lower case, so "Agent" or "AGENT" also match; one group
            // can make the user both agent and supervisor.
            for (DistributionGroup.RoleDTO dto : group.getRoles()) {

                if ("agent".equals(dto.getRoleName().toLowerCase())) {
                    isAgent = true;
                }

                if ("supervisor".equals(dto.getRoleName().toLowerCase())) {
                    isSupervisor = true;
                }
            }

            holder.groupName.setText(group.getName());

            if (isSupervisor) {
                holder.editButton.setVisibility(View.VISIBLE);
                // The click hands this row's group to the listener, which is the host or the no-op
                // fallback set in registerListener.
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onGroupSelected(group);
                    }
                });
            } else {
                // INVISIBLE keeps the button's space in the row, and a hidden button receives no
                // taps.
                holder.editButton.setVisibility(View.INVISIBLE);
            }

            if (isAgent) {
                // Setting the state here sends no request, because the change listener was cleared
                // above and is only attached further down.
                holder.groupToggle.setChecked(group.isLoggedIn());
                if (group.isLoggedIn()) {
                    holder.loginText.setText(R.string.logged_in);
                } else {
                    holder.loginText.setText(R.string.logged_out);
                }

                // group ID is read back in the click handler
                holder.groupToggle.setTag(group.getId());


                // A tap anywhere in the login area flips the switch, and the flip fires the change
                // listener below, which sends the actual request.
                holder.loginLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String groupId = (String.valueOf(((Switch) v.findViewById(R.id.groupToggle)).getTag()));

                        final String memberId = Preferences.getInstance().getUserIdentity();

                        // show progress updating
                        holder.freeText.setText(getString(R.string.distribution_groups_updaing));

                        // The label is set from the state before the toggle; onCheckedChanged then
                        // overwrites it with the label for the new state.
                        if (holder.groupToggle.isChecked()) {
                            ((TextView) v.findViewById(R.id.login)).setText(R.string.logged_in);
                        } else {
                            ((TextView) v.findViewById(R.id.login)).setText(R.string.logged_out);
                        }

                        ((Switch) v.findViewById(R.id.groupToggle)).toggle();
                    }
                });

                holder.groupToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

                        // The group id is taken from the bound group here, not from the switch
                        // tag.
                        final String groupId = String.valueOf(group.getId());
                        final String memberId = Preferences.getInstance().getUserIdentity();
                        final String domain = group.getDomain();

                        // show progress updating
                        holder.freeText.setText(getString(R.string.distribution_groups_updaing));

                        if (getActivity() != null) {
                            getActivity().setProgressBarIndeterminateVisibility(true);
                        }

                        // The label changes at once, before the server answers; GroupFetchListener
                        // later rebinds the row from the group fetched again.
                        if (isChecked) {
                            holder.loginText.setText(R.string.logged_in);
                            // Login and logout use the group's domain together with the signed-in
                            // user's identity from Preferences.
                            DistributionGroupService.getInstance().login(groupId,
                                                                         domain,
                                                                         memberId,
                                                                         new GroupFetchListener(groupId, domain));
                        } else {
                            holder.loginText.setText(R.string.logged_out);
                            DistributionGroupService.getInstance().logout(groupId,
                                                                          domain,
                                                                          memberId,
                                                                          new GroupFetchListener(groupId, domain));
                        }
                    }
                });
            }
            else {
                holder.groupToggle.setVisibility(View.INVISIBLE);
                holder.loginText.setText(R.string.groups_not_member);
            }

            // set availability
            if (group.isNightMode()) { // night mode? - available
                // Night mode takes precedence, and the statistics are not read in this branch.
                holder.freeText.setVisibility(View.GONE);
                holder.nightModeLayout.setVisibility(View.VISIBLE);
            } else if (group.getStatistic().getCallsInQueue() < 0) { // unknown availability?
                // A negative queue count marks unknown availability, so the free-agent text is
                // blanked and the call count hidden rather than showing the number.
                holder.nightModeLayout.setVisibility(View.GONE);
                holder.freeText.setVisibility(View.VISIBLE);
                holder.freeText.setText("");
                holder.callsText.setVisibility(View.INVISIBLE);
            } else { // display count
                holder.nightModeLayout.setVisibility(View.GONE);
                holder.freeText.setVisibility(View.VISIBLE);
                holder.callsText.setVisibility(View.VISIBLE);
                // For example, 3 calls in queue, 2 free agents and 5 logged-in agents give
                // callsText "3" and freeText "2 " followed by the free_agents_count string
                // formatted with 5.
                holder.callsText.setText("" + group.getStatistic().getCallsInQueue());
                holder.freeText.setText("" + group.getStatistic().getFreeAgents()
                                        + " "
                                        + (getString(R.string.distribution_groups_free_agents_count,
                                                     group.getStatistic().getLoggedInAgents())));
            }
        }

        public GroupViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored because every row uses the same item layout.
            View itemView = LayoutInflater.from(getActivity())
                                          .inflate(R.layout.distribution_group_list_item, null);
            return new GroupViewHolder(itemView);
        }
    }
}
