/*
 * Shows a dialog that lists the caller IDs fetched from CallerIdManager and lets the user pick one
 * with radio-button rows or an anonymous switch, then hands the choice back to the target
 * fragment's onActivityResult under the extra "callerid". onCreateView builds, tints and wires the
 * views, and onResume starts a fetch each time the dialog resumes. A successful fetch replaces
 * callerIds, reruns updateViewState and refills the adapter with only the non-anonymous entries.
 * Selection is held in three places that must agree: chosenCallerId, the rowViews map of bound
 * rows, and each row's RadioButton. The OK button stays disabled at half alpha until a result can
 * be returned.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evrizo.mobile.android.CallerId;
import com.evrizo.mobile.android.CallerIdManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CallerIdDialogFragment extends ThemedDialogFragment {

    private View anonymousOptionLayout;
    private ArrayList<CallerId> callerIds = new ArrayList<>();
    private ListView listView;
    private CallerIdAdapter adapter;
    /**
     * Maps each adapter position to the row view last bound there in getView; getSelectedCallerId
     * and the row click handler walk it by keys 0 to size-1, and onSuccess trims keys at or past
     * the new item count.
     */
    private HashMap<Integer, View> rowViews = new HashMap<>();
    private SwitchCompat anonymousSwitch = null;
    private ProgressBar progressBar = null;
    /**
     * The last row the user clicked, or the hidden entry auto-selected in getView; getView
     * compares it with isSameAs to restore radio states on recycled rows.
     */
    private CallerId chosenCallerId = null;
    /**
     * Makes updateViewState set the switch from the anonymous entry's isHidden flag only once per
     * created view, so a later fetch does not override the user's choice.
     */
    private boolean anonymousDefaultApplied = false;

    /**
     * -1 means the colour has not been read from resources yet; both onCreateView and getView fill
     * these lazily.
     */
    private int actionBarColor = -1;
    private int modalsColor = -1;

    private View okButton = null;
    private View cancelButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.caller_id_modify_layout, container, false);

        // The adapter wraps the initial callerIds list object, and clear and addAll change that
        // same list, so reassigning callerIds in onSuccess does not change the rows by itself.
        if (adapter == null) {
            adapter = new CallerIdAdapter(getActivity(),
                    android.R.layout.select_dialog_item, callerIds);
        }

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        anonymousOptionLayout = view.findViewById(R.id.anynoymous_option_layout);
        anonymousSwitch = (SwitchCompat) anonymousOptionLayout.findViewById(R.id.mySwitch);
        anonymousDefaultApplied = false;
        okButton = view.findViewById(R.id.ok_button);
        cancelButton = view.findViewById(R.id.cancel_button);
        // Starts disabled and dimmed; updateViewState, the switch listener and row clicks enable
        // it once a result exists.
        okButton.setEnabled(false);
        okButton.setAlpha(0.5f);
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        if (actionBarColor == -1) {
            actionBarColor = ContextCompat.getColor(getActivity(), R.color.actionbar_color);
        }
        if (modalsColor == -1) {
            modalsColor = ContextCompat.getColor(getActivity(), R.color.modals_color);
        }

        int activeColor;
        int inactiveColor;
        int unchekedColor;
        // Palette choice: with enough lightness contrast (threshold argument 20) between action
        // bar and modal colours the default set is used, otherwise a dark or light set chosen by
        // how dark the modal colour is.
        if (ViewUtils.hasLightnessContrast(actionBarColor, modalsColor, 20)) {
            activeColor = ContextCompat.getColor(getActivity(), R.color.thumb_active_default);
            inactiveColor = ContextCompat.getColor(getActivity(), R.color.thumb_inactive_default);
            unchekedColor = ContextCompat.getColor(getActivity(), R.color.track_inactive_default);
        } else {
            // Reads modals_color from resources again rather than the modalsColor field.
            if (ViewUtils.isDarkColor(ContextCompat.getColor(getActivity(), R.color.modals_color))) {
                activeColor = ContextCompat.getColor(getActivity(), R.color.thumb_active_dark);
                inactiveColor = ContextCompat.getColor(getActivity(), R.color.thumb_inactive_dark);
                unchekedColor = ContextCompat.getColor(getActivity(), R.color.track_inactive_dark);
            } else {
                activeColor = ContextCompat.getColor(getActivity(), R.color.thumb_active_light);
                inactiveColor = ContextCompat.getColor(getActivity(), R.color.thumb_inactive_light);
                unchekedColor = ContextCompat.getColor(getActivity(), R.color.track_inactive_light);
            }
        }

        // 0x4D is 77 of 255, about 30% opacity, so each track is a translucent copy of its thumb
        // colour.
        int activeTrack = ColorUtils.setAlphaComponent(activeColor, 0x4D);
        int inactiveTrack = ColorUtils.setAlphaComponent(unchekedColor, 0x4D);

        // ColorStateList takes the first matching state set, so index 0 here pairs with index 0 of
        // trackColors and thumbColors.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

        int[] trackColors = new int[]{
                inactiveTrack,
                activeTrack
        };

        int[] thumbColors = new int[]{
                inactiveColor,
                activeColor
        };

        Drawable toggleDrawable = DrawableCompat.wrap(anonymousSwitch.getThumbDrawable());
        DrawableCompat.setTintList(toggleDrawable, new ColorStateList(states, thumbColors));

        Drawable trackDrawable = DrawableCompat.wrap(anonymousSwitch.getTrackDrawable());
        DrawableCompat.setTintList(trackDrawable, new ColorStateList(states, trackColors));

        // Stays hidden until updateViewState finds an anonymous entry.
        anonymousOptionLayout.setVisibility(View.GONE);

        // Checked shows the list and enables OK only while some row's radio is checked; unchecked
        // hides the list and enables OK, because the OK handler then returns the anonymous entry.
        anonymousSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    listView.setVisibility(View.VISIBLE);
                    if (getSelectedCallerId() != null) {
                        okButton.setEnabled(true);
                        okButton.setAlpha(1f);
                    } else {
                        okButton.setEnabled(false);
                        okButton.setAlpha(0.5f);
                    }
                } else {
                    listView.setVisibility(View.GONE);

                    okButton.setEnabled(true);
                    okButton.setAlpha(1f);
                }
            }
        });

        // On a first creation callerIds is still empty, so this shows the list with OK disabled; a
        // recreated view reuses whatever the fragment already holds.
        updateViewState();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: with an anonymous entry and the switch off, the anonymous entry is
                // returned; in every other case the checked row's entry is returned, which OK's
                // disabled state keeps from being null.
                CallerId callerId = hasAnonymousCallerId() ?
                        !anonymousSwitch.isChecked() ? getAnonymousCallerId() : getSelectedCallerId() : getSelectedCallerId();

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("callerid", callerId);
                intent.putExtras(bundle);

                dismiss();
                // The target fragment must be set before OK is pressed; CallerIdSection sets it
                // with request code 1001.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the cancel before dismissing, the reverse of the OK order.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
                dismiss();
            }
        });
        return view;
    }

    /**
     * Three cases: an anonymous entry with the switch checked, one with it unchecked, or no
     * anonymous entry at all. The first time an anonymous entry is seen, the switch is set to the
     * opposite of its isHidden flag, and a change fires the switch listener, which reapplies the
     * list and OK state; for example isHidden true leads to setChecked(false), hiding the list and
     * enabling OK.
     */
    private void updateViewState() {
        if (hasAnonymousCallerId()) {
            anonymousOptionLayout.setVisibility(View.VISIBLE);

            if (anonymousSwitch.isChecked()) {
                listView.setVisibility(View.VISIBLE);

                if (getSelectedCallerId() != null) {
                    okButton.setEnabled(true);
                    okButton.setAlpha(1f);
                } else {
                    okButton.setEnabled(false);
                    okButton.setAlpha(0.5f);
                }
            } else {
                listView.setVisibility(View.GONE);

                okButton.setEnabled(true);
                okButton.setAlpha(1f);
            }

            if (!anonymousDefaultApplied) {
                anonymousDefaultApplied = true;
                if (isAnonymousDefault()) {
                    anonymousSwitch.setChecked(false);
                } else {
                    anonymousSwitch.setChecked(true);
                }
            }
        } else {
            listView.setVisibility(View.VISIBLE);
            anonymousOptionLayout.setVisibility(View.GONE);

            if (getSelectedCallerId() != null) {
                okButton.setEnabled(true);
                okButton.setAlpha(1f);
            } else {
                okButton.setEnabled(false);
                okButton.setAlpha(0.5f);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is shown embedded rather than as a dialog, so
        // there is no window to animate.
        if (getDialog() == null) {
            return;
        }

        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetches on every resume, so coming back to the dialog reloads the lines.
        loadCallerIds();
    }

    private boolean hasAnonymousCallerId() {
        // Empty or null callerIds gives false without scanning; otherwise it depends on whether
        // any entry is ANONYMOUS.
        return callerIds == null || callerIds.size() == 0 ? false : getAnonymousCallerId() != null;
    }

    /**
     * Returns the tag of the first bound row, by key order, whose radio is checked; rows never
     * bound by getView are not seen.
     */
    private CallerId getSelectedCallerId() {
        for (int i = 0; i < rowViews.size(); i++) {
            View rowView = rowViews.get(i);
            CallerId callerId = (CallerId) rowView.getTag();
            RadioButton radioButton = (RadioButton) rowView.findViewById(R.id.radioButton);

            if (radioButton.isChecked()) {
                return callerId;
            }
        }
        return null;
    }

    private CallerId getAnonymousCallerId() {
        CallerId anonymousCallerId = null;
        // No break, so with several ANONYMOUS entries the last one is returned.
        for (int i = 0; i < callerIds.size(); i++) {
            CallerId callerId = callerIds.get(i);
            if (callerId.getCallerType() == CallerIdManager.CallerIdType.ANONYMOUS) {
                anonymousCallerId = callerId;
            }
        }
        return anonymousCallerId;
    }

    /**
     * Takes isHidden from the first ANONYMOUS entry and returns false when there is none;
     * updateViewState uses it as the switch's initial state.
     */
    private boolean isAnonymousDefault() {
        boolean anonymousDefault = false;
        for (int i = 0; i < callerIds.size(); i++) {
            CallerId callerId = callerIds.get(i);
            if (callerId.getCallerType() == CallerIdManager.CallerIdType.ANONYMOUS) {
                anonymousDefault = callerId.isHidden();
                break;
            }
        }
        return anonymousDefault;
    }

    /**
     * The anonymous entry is controlled by the switch, so it is left out of the list rows.
     */
    private ArrayList<CallerId> getNonAnonymousCallerIds() {
        ArrayList<CallerId> nonAnonymousCallerIds = new ArrayList<>();
        for (int i = 0; i < callerIds.size(); i++) {
            CallerId callerId = callerIds.get(i);
            if (callerId.getCallerType() != CallerIdManager.CallerIdType.ANONYMOUS) {
                nonAnonymousCallerIds.add(callerId);
            }
        }
        return nonAnonymousCallerIds;
    }

    private void loadCallerIds() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        CallerIdManager.getInstance().fetchLines(new CallerIdManager.CallerIdCallback() {
            @Override
            public void onError(int code, String message) {
                // onError shows the retry alert only while the fragment is attached to an
                // activity.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (getActivity() != null) {
                    showLoadError(getActivity());
                }
            }

            @Override
            public void onSuccess(ArrayList<CallerId> _callerIds) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // Clears the adapter's list before callerIds is replaced; updateViewState then
                // runs against the rows bound before this fetch, and the new rows are added after
                // it.
                adapter.clear();
                callerIds = _callerIds;
                updateViewState();
                adapter.addAll(getNonAnonymousCallerIds());
                // Example: five rows bound earlier and three new items remove keys 4 and 3,
                // leaving keys 0 to 2 for the index loops.
                for (int i = rowViews.size() - 1; i >= adapter.getCount(); i--) {
                    rowViews.remove(i);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The alert cannot be dismissed by back or outside taps: retry starts another fetch, and
     * cancel reports RESULT_CANCELED to the target and closes this dialog.
     */
    public void showLoadError(Context activityContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setCancelable(false);
        builder.setMessage(R.string.could_not_load_caller_ids);
        builder.setPositiveButton(R.string.button_retry,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadCallerIds();
                    }
                });

        builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
                        dismiss();
                    }
                });
        builder.show();
    }

    /**
     * items is the same list passed to ArrayAdapter, so getItem returns the typed entries that
     * clear and addAll change.
     */
    class CallerIdAdapter extends ArrayAdapter {
        private ArrayList<CallerId> items;

        @Override
        public Object getItem(int position) {
            return getCallerId(position);
        }

        public CallerIdAdapter(Context context, int textViewResourceId, ArrayList<CallerId> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        public CallerId getCallerId(int i) {
            return items.get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given, so every field below is reset on each bind rather
            // than trusting the recycled row.
            CallerId callerId = getCallerId(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.callerid_row, parent, false);
            }

            TextView numberTextView = (TextView) convertView.findViewById(R.id.number);
            TextView typeTextView = (TextView) convertView.findViewById(R.id.type);

            numberTextView.setText(callerId.getName());
            typeTextView.setText(CallerIdManager.getInstance().getTypeLabel(callerId, getActivity()));

            // The tag must be set before the click listener runs, because the listener and
            // getSelectedCallerId read the entry from it.
            convertView.setTag(callerId);
            rowViews.put(position, convertView);
            ((RadioButton) convertView.findViewById(R.id.radioButton)).setChecked(chosenCallerId != null && chosenCallerId.isSameAs(callerId));
            // A click stores the entry in chosenCallerId, checks this radio, unchecks every bound
            // row whose entry is not isSameAs this one, and enables OK.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CallerId selectedCallerId = (CallerId) view.getTag();
                    chosenCallerId = selectedCallerId;

                    RadioButton selectedRadioButton = (RadioButton) view.findViewById(R.id.radioButton);
                    selectedRadioButton.setChecked(true);

                    for (int i = 0; i < rowViews.size(); i++) {
                        View rowView = rowViews.get(i);
                        CallerId callerId1 = (CallerId) rowView.getTag();

                        if (!selectedCallerId.isSameAs(callerId1)) {
                            RadioButton otherRadioButton = (RadioButton) rowView.findViewById(R.id.radioButton);
                            otherRadioButton.setChecked(false);
                        }
                    }

                    okButton.setEnabled(true);
                    okButton.setAlpha(1f);
                }
            });

            // Anonymous entries are left out by getNonAnonymousCallerIds, so this only hides one
            // that reaches the adapter another way.
            if (callerId.getCallerType() == CallerIdManager.CallerIdType.ANONYMOUS) {
                convertView.setVisibility(View.GONE);
            }

            // A hidden entry is the current choice, so binding it selects it while no row has been
            // chosen. The tag and click listener must already be set, because the listener reads them.
            if (callerId.isHidden() && chosenCallerId == null) {
                convertView.callOnClick();
            }

            // Radio Button Color

            if (actionBarColor == -1) {
                // Same lazy colour read as in onCreateView, since rows can bind before or after
                // it.
                actionBarColor = ContextCompat.getColor(getActivity(), R.color.actionbar_color);
            }
            if (modalsColor == -1) {
                modalsColor = ContextCompat.getColor(getActivity(), R.color.modals_color);
            }

            int activeColor;
            int unchekedColor;
            // Same palette rule as the switch in onCreateView, with unchecked colours for radio
            // buttons in place of track colours.
            if (ViewUtils.hasLightnessContrast(actionBarColor, modalsColor, 20)) {
                activeColor = ContextCompat.getColor(getActivity(), R.color.thumb_active_default);
                unchekedColor = ContextCompat.getColor(getActivity(), R.color.unchecked_state_default);
            } else {
                if (ViewUtils.isDarkColor(ContextCompat.getColor(getActivity(), R.color.modals_color))) {
                    activeColor = ContextCompat.getColor(getActivity(), R.color.thumb_active_dark);
                    unchekedColor = ContextCompat.getColor(getActivity(), R.color.unchecked_state_dark);
                } else {
                    activeColor = ContextCompat.getColor(getActivity(), R.color.thumb_active_light);
                    unchekedColor = ContextCompat.getColor(getActivity(), R.color.unchecked_state_light);
                }
            }

            // Only the enabled and checked state gets the active colour; a disabled radio shows
            // the unchecked colour even when checked.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, // unchecked
                            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},  // checked
                            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked},
                            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}
                    },
                    new int[]{
                            unchekedColor,
                            activeColor,
                            unchekedColor,
                            unchekedColor
                    }
            );

            RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);
            // A radio drawable is loaded, wrapped and tinted again on every bind.
            Drawable radioDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(radioButton.getContext(), R.drawable.abc_btn_radio_material));
            DrawableCompat.setTintList(radioDrawable, colorStateList);
            radioButton.setButtonDrawable(radioDrawable);

            return convertView;
        }
    }
}
