/*
 * Shows a scrolling panel with three kinds of rows. The first row holds the presence controls (an
 * activity selector and a caller ID section), the second offers adding a shortcut, and the rest
 * list saved presence shortcuts fetched from the engine's shortcut service. Every list the adapter
 * receives starts with two null placeholders, so positions 0 and 1 map to the two fixed rows and
 * real shortcuts begin at position 2. Tapping a shortcut pushes its activity, duration,
 * availability and diversion settings into the activity controller, and a long press offers edit
 * or delete. The edit dialog answers through onActivityResult, whose result code decides between
 * applying an option, creating or updating a shortcut. Pull-to-refresh requests a presence update
 * and reloads activities, caller ID and, subject to a ten-second throttle, the shortcut list.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.shortcut.Availability;
import com.evrizo.engine.sdk.shortcut.Shortcut;
import com.evrizo.mobile.android.IntentListener;
import com.evrizo.mobile.android.PresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionException;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.ui.BottomActionBar;
import com.evrizo.mobile.android.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PresenceFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, IntentListener {
    /**
     * Request code given to the shortcut edit dialog through setTargetFragment; onActivityResult
     * branches on result codes 1 to 4 under this code.
     */
    protected final int requestCodeEdit = 1000;
    /**
     * Request code under which result code 1 hands the returned intent to the caller ID section.
     */
    protected final int requestCodeCallerId = 1001;
    private final int refreshIntervalMs = 10000; //10 seconds
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Zero means no refresh has happened yet, which makes the first call to refresh() fetch
     * shortcuts without checking the interval.
     */
    private long lastRefreshTime = 0;
    /**
     * Only stored and returned by setRefreshing and getRefreshing; the swipe spinner itself is
     * stopped separately, by the delayed runnable in onRefresh.
     */
    private boolean refreshing = false;

    private View rootView;
    private RecyclerView shortcutsList = null;
    private ImageButton addButton;
    /**
     * Cache read by getActivityName to map activity ids to descriptions; it is filled only while
     * it is null or empty.
     */
    private ArrayList<UserActivity> userActivities = null;
    private BottomActionBar bottomBar = null;
    private LinearLayoutManager layoutManager = null;

    /**
     * Listener for the activity controller, kept here so initPanels can hand it over again each
     * time the controller is attached to a freshly bound panel row.
     */
    private FlagListener presenceState;

    public void setPresenceState(FlagListener presenceState) {
        // Either call order works: if the controller does not exist yet, initPanels passes this
        // stored value once the panel row is bound.
        this.presenceState = presenceState;

        // Newly arrived presence - notify
        if (activityPanel != null) {
            activityPanel.setActivityListener(this.presenceState);
        }
    }

    private View callerIdLayout = null;
    private View activityViewLayout = null;
    /**
     * Created lazily in initPanels when row 0 is first bound, so they stay null until the list
     * lays out that row; callbacks such as onResume, onStop and refresh check them for null before
     * use.
     */
    private CallerIdSection callerIdPanel = null;
    private ActivitySpinnerController activityPanel = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view hierarchy is built fresh here; nothing is restored from
        // savedInstanceState.
        return inflateView(inflater, container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Asks the user configuration manager for an update whenever the device configuration
        // changes.
        UserConfigManager.getInstance().requestUpdate();
    }

    boolean enabled = true;

    /* ********************************************************************************************
 * Lifecycle and initialisation
 * *******************************************************************************************/

    private View inflateView(LayoutInflater inflater, ViewGroup container) {

        // Inflates through a context themed with MyActionbarTheme, so the layout's widgets take
        // that style rather than the host activity's theme.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MyActionbarTheme));

        rootView = inflater.inflate(R.layout.presence_menu_new, container, false);
        shortcutsList = (RecyclerView) rootView.findViewById(R.id.shortcuts_recyclerview);
        addButton = (ImageButton) rootView.findViewById(R.id.add_new_shortcut_button);
        bottomBar = (BottomActionBar) rootView.findViewById(R.id.shortcut_add_edit_layout);
        // Stays hidden until the scroll listener or reloadShortcuts calls show().
        bottomBar.setVisibility(View.GONE);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);

        // Starts with only the two placeholders, the panel row and the add row, so the presence
        // controls appear before any shortcuts have been fetched; loadShortcuts later installs a
        // populated adapter.
        ArrayList<Shortcut> shortcuts = new ArrayList<>();
        shortcuts.add(0, null);
        shortcuts.add(1, null);
        ShortcutAdapter shortcutAdapter = new ShortcutAdapter(shortcuts);
        shortcutsList.setAdapter(shortcutAdapter);

        // With just the two placeholders the item count is 2, so the empty-list message starts out
        // visible.
        updateEmptyView(rootView);

        layoutManager = new LinearLayoutManager(getActivity());
        shortcutsList.setLayoutManager(layoutManager);
        shortcutsList.setItemAnimator(new DefaultItemAnimator());

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the editor without arguments means a new shortcut; the dialog's answer
                // arrives in onActivityResult under requestCodeEdit.
                ShortcutEditFragment dialog = new ShortcutEditFragment();
                dialog.show(getFragmentManager().beginTransaction(), "addeditfragment");
                dialog.setTargetFragment(PresenceFragment.this, requestCodeEdit);
            }
        });

        shortcutsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The checks run in order, so a short list whose first and last rows are both
                // fully visible keeps the bar shown. Between the two ends the bar moves by the
                // scroll deltas.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    bottomBar.show();
                }
                else if (layoutManager.findLastCompletelyVisibleItemPosition()+1 == layoutManager.getItemCount()) {
                    bottomBar.hide();
                }
                else {
                    bottomBar.translateBy(dx, dy);
                }
            }
        });


        return rootView;
    }


    /* ********************************************************************************************
     * Shortcut adapter
     * *******************************************************************************************/

    public class ShortcutAdapter extends RecyclerView.Adapter {
        /**
         * Backing list for the adapter. Indexes 0 and 1 hold null placeholders for the panel row
         * and the add row, and reloadShortcuts replaces the whole list rather than editing it in
         * place.
         */
        private ArrayList<Shortcut> shortcuts;

        /**
         * Chooses the layout from the view type given by getItemViewType: 0 is the presence panel,
         * 1 is the add row, and any other value is a shortcut row.
         */
        public ShortcutViewHolder inflateRow(ViewGroup parent, int viewType) {
            View v;
            if (viewType == 0)
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.right_menu_presence_layout, null);
            else if (viewType == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_new_shortcut_row, null);
                ImageButton btnAdd = (ImageButton) v.findViewById(R.id.add_new_shortcut_button);
                // The plus icon follows the menu background colour: the white variant on a dark
                // colour, the black one on a light colour.
                int bgColor = getResources().getColor(R.color.menu_color);
                if (ViewUtils.isDarkColor(bgColor))
                    btnAdd.setImageResource(R.drawable.ic_shortcut_plus_w);
                else
                    btnAdd.setImageResource(R.drawable.ic_shortcut_plus_b);
            } else
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.presence_shortcut_row, null);

            ShortcutViewHolder vh = new ShortcutViewHolder(v);

            return vh;
        }


        /**
         * Holds one row's views and handles its taps. Click and long-click listeners are set on
         * every row type, and the handlers choose what to do by adapter position.
         */
        public class ShortcutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            public ImageView iconView;
            public TextView titleView;
            public TextView activityView;
            public ImageView warningView;

            public ShortcutViewHolder(View parentView) {
                super(parentView);

                // Shortcut rows need these four child views, which bindViewHolder fills in.
                if (getItemViewType() != 0 && getItemViewType() != 1) {
                    iconView = (ImageView) parentView.findViewById(R.id.shortcut_icon);
                    titleView = (TextView) parentView.findViewById(R.id.shortcut_title);
                    activityView = (TextView) parentView.findViewById(R.id.shortcut_activity_name);
                    warningView = (ImageView) parentView.findViewById(R.id.shortcut_warning);
                }

                parentView.setOnClickListener(this);
                parentView.setOnLongClickListener(this);
            }


            @Override
            public boolean onLongClick(final View v) {
                // Only shortcut rows, position 2 and up, get the edit/delete menu; long presses on
                // the two fixed rows are still consumed by returning true.
                if (getPosition() > 1) {
                    final PopupMenu shortcutMenu = new PopupMenu(getActivity(), v);
                    shortcutMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.item_edit) {
                                ShortcutEditFragment dialog = new ShortcutEditFragment();
                                Bundle args = new Bundle();
                                // The shortcut is read from the row's tag, which bindViewHolder
                                // set, and is passed to the editor so it opens prefilled.
                                args.putParcelable("shortcut", (Parcelable) itemView.getTag());
                                dialog.setArguments(args);
                                dialog.show(getFragmentManager().beginTransaction(), "addeditfragment");
                                dialog.setTargetFragment(PresenceFragment.this, requestCodeEdit);
                            } else if (item.getItemId() == R.id.item_delete) {
                                Shortcut sc = (Shortcut) itemView.getTag();
                                if (sc != null) {
                                    deleteShortcut2(sc);
                                }

                            } else {
                                return false;
                            }
                            return true;

                        }
                    });
                    shortcutMenu.inflate(R.menu.presence_shortcut_menu);
                    shortcutMenu.show();
                    // The row stays highlighted while the menu is open; on dismissal
                    // animateBackground fades the highlight out and restores the selector
                    // drawable.
                    v.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.slide_menu_left_selected));
                    shortcutMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(PopupMenu menu) {
                            animateBackground(v, R.drawable.slide_menu_item_selector);
                        }
                    });
                }
                return true;
            }

            @Override
            public void onClick(View v) {
                // Position 1 is the add row and opens an empty editor; positions 2 and above carry
                // their shortcut in the row's tag.
                if (getPosition() == 1) {
                    ShortcutEditFragment dialog = new ShortcutEditFragment();
                    dialog.show(getFragmentManager().beginTransaction(), "addeditfragment");
                    dialog.setTargetFragment(PresenceFragment.this, requestCodeEdit);
                }
                else if (getPosition() > 1) {
                    Shortcut shortcut = (Shortcut) v.getTag();
                    // A shortcut whose activity id matches no configured activity name cannot be
                    // applied, so the user is warned and sent to the editor to choose another
                    // activity.
                    if (!isActivityKnown(shortcut.getActivityId()))
                    {
                        EvrizoAlertsManager.getInstance().showToast(getString(R.string.shortcut_warning_message));
                        ShortcutEditFragment dialog = new ShortcutEditFragment();
                        Bundle args = new Bundle();
                        args.putParcelable("shortcut", (Parcelable) itemView.getTag());
                        dialog.setArguments(args);
                        dialog.show(getFragmentManager().beginTransaction(), "addeditfragment");
                        dialog.setTargetFragment(PresenceFragment.this, requestCodeEdit);
                    }
                    else {
                        String durationUntil = null;
                        boolean isTemporary = false;
                        boolean isUntilNextWorkingDay = false;
                        boolean isNeverEnding = false;
                        // Turns the shortcut's duration into the controller's three flags plus an
                        // end value. For a 90-minute shortcut, 90 * 60 = 5400 goes to
                        // getApproxUtcTime and the shortcut is marked temporary; the other two
                        // kinds pass fixed marker strings. Any other duration leaves durationUntil
                        // null and all flags false.
                        switch (shortcut.getDuration()) {
                            case Minutes:
                                long minutesDuration = shortcut.getDurationMinutes();
                                durationUntil = EvrizoApplication.getInstance().getAppServices().getEngine().getShortcutService().getApproxUtcTime(minutesDuration * 60);
                                isTemporary = true;
                                isUntilNextWorkingDay = false;
                                isNeverEnding = false;
                                break;
                            case NoEndTime:
                                durationUntil = "never";
                                isTemporary = false;
                                isUntilNextWorkingDay = false;
                                isNeverEnding = true;
                                break;
                            case UntilNextWorkingDay:
                                durationUntil = "nextworkingday";
                                isTemporary = false;
                                isUntilNextWorkingDay = true;
                                isNeverEnding = false;
                                break;
                        }
                        UserActivity activity = null;
                        // A session failure leaves activity null; isAvailable then treats a
                        // Default shortcut as available.
                        try {
                            activity = UserConfigManager.getInstance().getActivity(shortcut.getActivityId());
                        } catch (SessionException e) {
                        }
                        boolean isAvailable = isAvailable(activity, shortcut.getAvailability());
                        // Compares by ordinal, so reordering the diversion mode enum would change
                        // which mode counts as active.
                        boolean isActive = shortcut.getActivityDiversionMode().ordinal() == 0;
                        activityPanel.setActivity((AppCompatActivity)getActivity(), shortcut.getActivityId(),
                                                isTemporary, isUntilNextWorkingDay, isNeverEnding,
                                                durationUntil, isAvailable, isActive);

                        // An empty string, null and a number are three different instructions to
                        // the controller: clear the diversion, leave it unchanged, or set it to
                        // that number.
                        switch (shortcut.getActivityDiversionMode()) {
                            case ClearDiversion:
                                activityPanel.setPendingDiversionNumber("");
                                break;
                            case DoNotChangeDiversion:
                                activityPanel.setPendingDiversionNumber((String) null);
                                break;
                            case SetDiversion:
                                activityPanel.setPendingDiversionNumber(shortcut.getDiversionNumber());
                                break;

                        }
                    }
                }
            }
        }


        public ShortcutAdapter(ArrayList<Shortcut> shortcuts) {
            this.shortcuts = shortcuts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateRow(viewGroup, i);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindViewHolder((ShortcutViewHolder) viewHolder, i);
        }

        /**
         * Fetches shortcuts again into this same adapter; it runs after create, update and delete
         * so the visible list follows the service. Nothing happens while no engine is available.
         */
        public void reloadShortcuts() {
            if (EvrizoApplication.getInstance().getAppServices().getEngine() != null) {
                EvrizoApplication.getInstance().getAppServices().getEngine().getShortcutService().getShortcuts(new AsyncCompletion<List<Shortcut>>() {
                    @Override
                    public void onSuccess(AsyncResult<List<Shortcut>> result) {
                        // The fetched list replaces the field and gets the same two leading
                        // placeholders, so position 2 is again the first real shortcut.
                        shortcuts = (ArrayList<Shortcut>) result.getResult();
                        shortcuts.add(0, null);
                        shortcuts.add(1, null);

                        updateEmptyView(rootView);

                        notifyDataSetChanged();
                        // A reload brings the bottom bar back even if scrolling had hidden it.
                        bottomBar.show();
                    }

                    @Override
                    public void onFailure(Throwable cause) {
                        Logger2.error("Shortcuts", "onFailure shortcuts");
                        EvrizoAlertsManager.getInstance().showToast(getString(R.string.failed_to_fetch_shortcut));
                    }
                });
            }
        }


        /**
         * Type 0 rebinds the panel controllers to this row's views, type 1 needs no data, and the
         * remaining types fill a shortcut row from shortcuts.get(position).
         */
        public void bindViewHolder(ShortcutViewHolder viewHolder, int position) {
            if (viewHolder.getItemViewType() == 0) {
                initPanels(viewHolder.itemView);
            } else if (viewHolder.getItemViewType() == 1)
                ;
            else if (viewHolder.getItemViewType() > 1) {
                Shortcut shortcut = shortcuts.get(position);
                viewHolder.titleView.setText(TextUtils.isEmpty(shortcut.getName()) ? getString(R.string.unnamed_shortcut) : shortcut.getName());
                // The icon is looked up by resource name: the shortcut's image id plus "_w" on a
                // dark menu colour or "_b" on a light one. getIdentifier returns 0 when no such
                // drawable exists, and that case falls back to the unknown-shortcut icon.
                int iconId = getResources().getIdentifier(shortcut.getImageId() + (ViewUtils.isDarkColor(getResources().getColor(R.color.menu_color)) ? "_w" : "_b"), "drawable", getActivity().getPackageName());
                if (iconId > 0) {
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                    viewHolder.iconView.setImageResource(iconId);
                }
                else {
                    if (ViewUtils.isDarkColor(getResources().getColor(R.color.menu_color)))
                        viewHolder.iconView.setImageResource(R.drawable.ic_shortcut_unknown_w);
                    else
                        viewHolder.iconView.setImageResource(R.drawable.ic_shortcut_unknown_b);
                }
                String activityName = getActivityName(shortcuts.get(position).getActivityId());

                UserActivity activity = null;
                try {
                    activity = UserConfigManager.getInstance().getActivity(shortcuts.get(position).getActivityId());
                    // The warning mark appears when the shortcut's activity cannot be found or the
                    // session lookup throws.
                    if (activity != null)
                        viewHolder.warningView.setVisibility(View.INVISIBLE);
                    else
                        viewHolder.warningView.setVisibility(View.VISIBLE);
                } catch (SessionException e) {
                    viewHolder.warningView.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(activityName)) {
                    activityName = "";
                }

                String durationText = "";
                switch (shortcut.getDuration()) {
                    case Minutes:
                        durationText = formatDuration((int) shortcut.getDurationMinutes());
                        break;
                    case NoEndTime:
                        durationText = "";
                        break;
                    case UntilNextWorkingDay:
                        durationText = PresenceFragment.this.getResources().getString(R.string.until_next_workday);
                        break;
                }
                // The second line reads description, space, duration. An activity described as
                // "Meeting" with a 90-minute shortcut shows "Meeting ~1h 30m"; a missing
                // description leaves just " ~1h 30m".
                activityName = activityName + " " + durationText;

                viewHolder.activityView.setText(activityName);

                // A green dot marks an available shortcut and a red dot an unavailable one, as
                // decided by isAvailable.
                boolean isAvailable = isAvailable(activity, shortcut.getAvailability());
                if (isAvailable) {
                    viewHolder.activityView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_green, 0, 0, 0);
                    viewHolder.activityView.setCompoundDrawablePadding(10);
                } else {
                    viewHolder.activityView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_presence_red, 0, 0, 0);
                    viewHolder.activityView.setCompoundDrawablePadding(10);
                }

                // onClick and onLongClick read this tag back to know which shortcut was touched.
                viewHolder.itemView.setTag(shortcut);
            }
        }

        /**
         * Shows the largest non-zero unit plus the next smaller one, each prefixed by "~" and
         * truncated, and drops everything finer. For example 1530 gives 25 h 30 m, which becomes
         * "~1d 1h"; 20000 gives "~1w 6d", dropping the leftover 21 h 20 m; 45 gives "~45m"; and 0
         * gives an empty string.
         */
        public String formatDuration(int minutes) {
            int mins = minutes % 60;
            int hours = minutes / 60;
            int mod_hours = hours % 24;
            int days = hours / 24;
            int mod_days = days % 7;
            int weeks = days / 7;
            String durationStr = "";

            if (weeks > 0) {
                durationStr = "~" + weeks + "w";
                if (mod_days > 0)
                    durationStr += " " + mod_days + "d";
            } else if (days > 0) {
                durationStr = "~" + days + "d";
                if (mod_hours > 0)
                    durationStr += " " + mod_hours + "h";
            } else if (hours > 0) {
                durationStr = "~" + hours + "h";
                if (mins > 0)
                    durationStr += " " + mins + "m";
            } else if (mins > 0) {
                durationStr = "~" + mins + "m";
            }
            return durationStr;
        }

        @Override
        public int getItemViewType(int position) {
            // The base class result is discarded; the fixed mapping below is what every caller
            // sees.
            super.getItemViewType(position);

            // Position 0 is the panel row, position 1 is the add row, and every later position is
            // type 2. The click handlers and bindViewHolder depend on this mapping.
            if (position == 0)
                return 0;
            else if (position == 1)
                return 1;
            else
                return 2;
        }

        @Override
        public int getItemCount() {
            // The count includes the two placeholder rows, so an adapter with no shortcuts reports
            // 2.
            if (shortcuts == null)
                return 0;
            return shortcuts.size();
        }


        public void deleteShortcut2(Shortcut shortcut) {
            // Only opens the confirmation dialog; nothing is deleted until the user confirms.
            confirmDeleteShortcut(shortcut);
        }

    }


    /**
     * A named shortcut produces the delete_shortcut text followed by the quoted name and "?". An
     * unnamed one produces the delete button label, the unnamed-shortcut label and "?".
     */
    private void confirmDeleteShortcut(final Shortcut shortcut) {
        StringBuilder questionText = new StringBuilder(getString(R.string.delete_shortcut));
        if (!TextUtils.isEmpty(shortcut.getName())) {
            questionText.append(" \"" + shortcut.getName() + "\"?");
        } else {
            questionText = new StringBuilder(getString(R.string.delete_ok_button) + " " + getString(R.string.unnamed_shortcut) + "?");
        }

        AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setMessage(questionText.toString())
                .setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is requested only when an engine exists and reports started;
                        // otherwise the dialog simply closes. A successful delete reloads the
                        // list, while the failure callback does nothing, so the row stays.
                        if ( EvrizoApplication.getInstance().getAppServices().getEngine() != null && EvrizoApplication.getInstance().getAppServices().getEngine().isStarted() ) {
                            EvrizoApplication.getInstance().getAppServices().getEngine().getShortcutService().deleteShortcut(shortcut.getId(), new AsyncCompletion() {
                                @Override
                                public void onSuccess(Object result) {
                                    onDeleted((AsyncResult<Void>) result);
                                }

                                @Override
                                public void onFailure(Throwable cause) {

                                }

                                public void onDeleted(AsyncResult<Void> result) {
                                    ((ShortcutAdapter) shortcutsList.getAdapter()).reloadShortcuts();
                                }
                            });
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alert.show();
    }


    /* ********************************************************************************************
     * Lifecycle and initial population
     * *******************************************************************************************/

    @Override
    public void onIntentActive(Intent intent) {
        // Each intent state change reloads the caller ID so the section reflects the new state.
        if (callerIdPanel != null)
            callerIdPanel.loadCallerId();
    }

    @Override
    public void onIntentInactive(Intent intent) {
        if (callerIdPanel != null)
            callerIdPanel.loadCallerId();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onStop, so intent callbacks reach this fragment only
        // between resume and stop.
        EvrizoApplication.getInstance().addListener(this);

        if (activityPanel != null) {
            // The presence receiver is registered on each resume and the controller detached on
            // stop, so presence updates flow only while the fragment is in the foreground.
            activityPanel.registerPresenceReceiver();
        }

        if (callerIdPanel != null) {
            callerIdPanel.loadCallerId();
            callerIdPanel.updateVisibility();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (activityPanel != null) {
            activityPanel.detach();
        }

        EvrizoApplication.getInstance().removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private boolean isActivityKnown(String activityId) {
        // Matches the id against each activity's name, the same key getActivityName uses for
        // descriptions.
        ArrayList<UserActivity> userActivities = UserConfigManager.getInstance().getActivityList();
        for (int i = 0; i < userActivities.size(); i++) {
            if (activityId.equals(userActivities.get(i).getName()))
                return true;
        }
        return false;
    }


    /* ********************************************************************************************
     * Pull to refresh swipe
     * *******************************************************************************************/
    public void refresh() {
        // Reloads activities, rebinds the visible rows, fetches shortcuts subject to the interval
        // check, and reloads the caller ID.
        if (activityPanel != null)
            activityPanel.reloadActivities();
        if (shortcutsList != null && shortcutsList.getAdapter() != null)
            shortcutsList.getAdapter().notifyDataSetChanged();

        // lastRefreshTime is updated on every call, including skipped ones. With calls at 0, 8 and
        // 16 seconds, only the first fetches, because each later gap is 8 seconds.
        if (lastRefreshTime != 0) {
            if (System.currentTimeMillis() - lastRefreshTime > refreshIntervalMs) //Only do this refresh if the last one was more then 10 seconds ago
            {
                loadShortcuts();
            }
        } else
            loadShortcuts();
        lastRefreshTime = System.currentTimeMillis();
        if (callerIdPanel != null)
            callerIdPanel.loadCallerId();
    }

    public void setRefreshing(boolean refresh) {
        refreshing = refresh;
    }

    public boolean getRefreshing() {
        return refreshing;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // Result codes from the edit dialog: 1 applies a selected option to the activity
        // controller, 2 needs no action, 3 creates and 4 updates the shortcut carried in the
        // "shortcut" extra. Either save reloads the list on success and shows a toast on failure.
        if (requestCode == requestCodeEdit && resultCode == 1) {
            activityPanel.applySelectedOption(dataIntent);
        } else if (requestCode == requestCodeEdit && resultCode == 2) {  //nothing to do for result code 2

        } else if (requestCode == requestCodeEdit && resultCode == 3) { //create shortcut
            final Shortcut shortcut = dataIntent.getParcelableExtra("shortcut");
            EvrizoApplication.getInstance().getAppServices().getEngine().getShortcutService().createShortcut(shortcut, new AsyncCompletion<Shortcut>() {
                @Override
                public void onSuccess(AsyncResult<Shortcut> result) {
                    onSaved(result);
                }

                @Override
                public void onFailure(Throwable cause) {
                    Logger2.error("SHORTCUT", "create fail");
                    EvrizoAlertsManager.getInstance().showToast(getString(R.string.failed_to_create_shortcut));
                }

                public void onSaved(AsyncResult<Shortcut> result) {
                    ((ShortcutAdapter) shortcutsList.getAdapter()).reloadShortcuts();
                    Logger2.error("SHORTCUT", "create");
                }
            });
        } else if (requestCode == requestCodeEdit && resultCode == 4) { //update shortcut
            final Shortcut shortcut = dataIntent.getParcelableExtra("shortcut");
            EvrizoApplication.getInstance().getAppServices().getEngine().getShortcutService().updateShortcut(shortcut, new AsyncCompletion<Shortcut>() {
                @Override
                public void onSuccess(AsyncResult<Shortcut> result) {
                    onSaved(result);
                }

                @Override
                public void onFailure(Throwable cause) {
                    Logger2.error("SHORTCUT", "update fail");
                    EvrizoAlertsManager.getInstance().showToast(getString(R.string.failed_to_update_shortcut));
                }

                public void onSaved(AsyncResult<Shortcut> result) {
                    ((ShortcutAdapter) shortcutsList.getAdapter()).reloadShortcuts();
                    Logger2.error("SHORTCUT", "update");
                }
            });
        } else if (requestCode == requestCodeCallerId && resultCode== 1)
            callerIdPanel.applySelectedCallerId(dataIntent);
    }

    @Override
    public void onRefresh() {
        // The presence update is requested only while attached to an activity; the local refresh
        // below runs either way.
        if (getActivity() != null) {
            Intent updatePresenceIntent = new Intent(PresenceManager.updatePresenceIntent).setPackage(getActivity().getPackageName());
            PresenceManager.getInstance().requestPresenceUpdate(true, false);
        }
        refresh();
        // The spinner is stopped after a fixed 2000 ms, not when the fetches finish.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        }, 2000);
    }


    /**
     * Runs every time row 0 is bound. The controllers are created once and reused, but they are
     * reattached to the freshly bound views each time and given the stored presence listener
     * again.
     */
    private void initPanels(View panel) {
        activityViewLayout = panel.findViewById(R.id.activity_view_layout);
        if (activityPanel == null)
            activityPanel = new ActivitySpinnerController();
        activityPanel.attach(this, activityViewLayout);
        activityPanel.setActivityListener(presenceState);

        callerIdLayout = panel.findViewById(R.id.caller_id_layout);
        if (callerIdPanel == null)
            callerIdPanel = new CallerIdSection();
        callerIdPanel.attach(this, callerIdLayout);

        // Dims the add button to half opacity while pressed and restores it on release or cancel;
        // returning false lets the click listener still fire.
        addButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        addButton.setAlpha(0.5f);
                        return false;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        addButton.setAlpha(1f);
                        return false;
                }
                return false;
            }
        });

        callerIdPanel.updateVisibility();
    }


    /**
     * Fades v from the selected colour to transparent over 200 ms, then sets backgroundResource so
     * the row regains that drawable once the fade ends.
     */
    private void animateBackground(final View v, final int backgroundResource) {
        Integer colorFrom = ContextCompat.getColor(getActivity(), R.color.slide_menu_left_selected);
        Integer colorTo = ContextCompat.getColor(getActivity(), android.R.color.transparent);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                v.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                v.setBackgroundResource(backgroundResource);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        colorAnimation.setDuration(200);
        colorAnimation.start();
    }

    private void updateEmptyView(View v) {
        if (shortcutsList.getAdapter() != null) {
            // Two or fewer items means only the placeholders are present, so there are no real
            // shortcuts to show.
            if (shortcutsList.getAdapter().getItemCount() <= 2) {
                v.findViewById(R.id.shortcuts_empty).setVisibility(View.VISIBLE);
            } else {
                v.findViewById(R.id.shortcuts_empty).setVisibility(View.GONE);
            }
        }
    }

    private String getActivityName(String id) {
        // Filled once while empty; later changes to the configured activities are not picked up
        // here while the cache has entries. Returns the description of the activity whose name
        // equals id, or null when none matches.
        if (userActivities == null || userActivities.size() == 0) {
            userActivities = new ArrayList<>(UserConfigManager.getInstance().getActivities());
        }
        if ( userActivities != null && userActivities.size() > 0 )
            for (int i = 0; i < userActivities.size(); i++) {
                UserActivity activity = userActivities.get(i);
                if (id.equals(activity.getName()))
                    return activity.getDescription();
            }
        return null;
    }

    // Only a Default shortcut defers to the activity's own state
    private boolean isAvailable(UserActivity activity, Availability shortcutAvailabilty) {
        // DoNotDisturb is never available, and other non-Default values always are. A Default
        // shortcut with an inactive activity is unavailable, while a Default shortcut whose
        // activity could not be found counts as available.
        boolean availability;
        switch (shortcutAvailabilty) {
            case Default:
                if (activity != null)
                    availability = activity.isActive();
                else
                    availability = true;
                break;
            case DoNotDisturb:
                availability = false;
                break;
            default:
                availability = true;
                break;
        }
        return availability;
    }

    private void loadShortcuts() {
        // Unlike reloadShortcuts, success installs a brand-new adapter, so every row is recreated
        // and row 0 rebinds the panels through initPanels.
        if (EvrizoApplication.getInstance().getAppServices().getEngine() != null) {
            EvrizoApplication.getInstance().getAppServices().getEngine().getShortcutService().getShortcuts(new AsyncCompletion<List<Shortcut>>() {
                @Override
                public void onSuccess(AsyncResult<List<Shortcut>> result) {
                    onLoaded(result);
                }

                public void onLoaded(AsyncResult<List<Shortcut>> result) {
                    ArrayList<Shortcut> shortcuts = (ArrayList<Shortcut>) result.getResult();
                    shortcuts.add(0, null);
                    shortcuts.add(1, null);
                    ShortcutAdapter shortcutsAdapter = new ShortcutAdapter(shortcuts);
                    shortcutsList.setAdapter(shortcutsAdapter);
                    updateEmptyView(rootView);
                    // Logs the number of shortcuts fetched, not counting the two placeholders.
                    Logger2.error("Shortcuts", "onSuccess shortcuts : " + result.getResult().size());
                }

                @Override
                public void onFailure(Throwable cause) {
                    Logger2.error("Shortcuts", "onFailure shortcuts");
                    EvrizoAlertsManager.getInstance().showToast(getString(R.string.failed_to_fetch_shortcut));
                }
            });
        }
    }
}
