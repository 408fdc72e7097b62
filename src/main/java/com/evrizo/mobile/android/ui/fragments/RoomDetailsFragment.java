/*
 * Shows the conferences linked to one binder id as a list grouped by day, and lets the user join
 * them or schedule new ones. onCreateView reads the binder id from the arguments and sets up the
 * RecyclerView with a ConferenceAdapter. The adapter's loadConferences fetches the conference list
 * from the engine's conference service, keeps the entries with that binder id, and inserts
 * placeholder header rows wherever the day changes. ConferenceViewHolder binds one conference and
 * sends its clicks to a phone join through the conference service, to a web meet through
 * CollaborationApi and BelrazoChatManager, or to selection by the hosting activity. The options
 * menu opens a conference editor, whose result returns through onActivityResult and triggers a
 * reload, and offers a delete action for the user's upcoming conferences on the binder.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.engine.sdk.conference.impl.ConferenceImpl;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.CollaborationApi;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.ui.DialInDialog;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomDetailsFragment extends BaseFragment {

    // binder ID
    private String binderId;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ConferenceAdapter adapter;
    /**
     * loadConferences shows this when the filtered list has no rows and hides it otherwise.
     */
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the framework does not call onCreateOptionsMenu or
        // onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(
                R.layout.rooms_details, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_chat_list);
        recyclerView.setHasFixedSize(true);
        emptyView = rootView.findViewById(android.R.id.empty);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ConferenceAdapter();
        recyclerView.setAdapter(adapter);
        final Bundle args = getArguments();
        // The fragment must be created with an arguments bundle; getArguments returns null
        // otherwise, and this line throws. The load callback compares each conference's binder id
        // against this value.
        binderId = args.getString("binderId");
        adapter.loadConferences();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreateView on first display, so two fetches are
        // started. Each one rebuilds the list from scratch, so whichever finishes later replaces
        // the other.
        adapter.loadConferences();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.rooms_details_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The FeatureRooms setting defaults to false when unset, which hides the create-conference
        // item.
        boolean rooms = Preferences.getInstance().getBoolean(
                Preferences.SettingKey.FeatureRooms, false);

        if (!rooms) {
            menu.findItem(R.id.menu_create_conference).setVisible(false);
        }
        // The delete item is hidden here whatever the settings are.
        menu.findItem(R.id.menu_delete_stream).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_create_conference) {
            // The editor receives the binder id and reports back through the target fragment with
            // request code 9993, which onActivityResult checks for.
            ConferenceEditorFragment dialog = new ConferenceEditorFragment();
            Bundle arguments = new Bundle();
            arguments.putString("binderId", binderId);
            dialog.setArguments(arguments);
            dialog.show(getFragmentManager().beginTransaction(), "add_conf");
            dialog.setTargetFragment(this, 9993);
            return true;
        }
        else if (item.getItemId() == R.id.menu_create_room) {
            // The invite dialog gets an empty arguments bundle. Its request code 9992 has no
            // branch in onActivityResult here.
            InviteDialogFragment dialog = new InviteDialogFragment();
            Bundle arguments = new Bundle();
            dialog.setArguments(arguments);
            dialog.show(getFragmentManager().beginTransaction(), "add_room");
            dialog.setTargetFragment(this, 9992);
            return true;
        } else if (item.getItemId() == R.id.menu_delete_stream) {
            // The confirmation text is built from the shared confirmation string and the binder
            // id.
            String message = getString(R.string.collaboration_delete_steam, getString(R.string.collaboration_delete_confirmation), binderId);
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // deletes the upcoming conferences of this binder organized by the current user
                            EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService().getConferences(new AsyncCompletion() {
                                @Override
                                public void onSuccess(Object res) {

                                    // The completion is raw, so the result must be cast to the
                                    // list type the service delivers.
                                    final AsyncResult<List<Conference>> result = (AsyncResult<List<Conference>>)res;
                                    for (final Conference conference : result.getResult()) {
                                        // Only conferences that have this binder id, are organized
                                        // by the current user and start later than now are
                                        // deleted. A conference that started a minute ago, or one
                                        // organized by someone else, is kept.
                                        if (!TextUtils.isEmpty(conference.getBinderId()) && conference.getBinderId().equals(binderId) &&
                                                conference.getOrganizer().getId().equals(Preferences.getInstance().getUserIdentity()) &&
                                                conference.getStartTime().getTime() > System.currentTimeMillis()) {

                                            EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService().deleteConference(conference.getId(), new AsyncCompletion<Void>() {
                                                @Override
                                                public void onSuccess(AsyncResult<Void> result) {
                                                    Logger2.error("CONF", "removed " + conference.getBinderId());
                                                }

                                                @Override
                                                public void onFailure(Throwable error) {
                                                    Logger2.error("RoomsFragment", "Failed to delete " + conference.getId());
                                                }
                                            });
                                        }
                                    }
                                }

                                // If the list fetch fails, nothing is deleted and nothing is shown
                                // to the user.
                                @Override
                                public void onFailure(Throwable error) {

                                }
                            });
                            // This runs right after the fetch is started, so the fragment leaves
                            // the back stack before any deletion finishes. The deletion outcomes
                            // are only logged.
                            getFragmentManager().popBackStack();
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor's request code paired with result code 2 creates a conference. Any other
        // result, such as RESULT_OK (-1) or a cancel (0), is ignored.
        if (requestCode == 9993 && resultCode == 2) {
            Conference conference = (Conference) data.getParcelableExtra("Conference");
            EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService().createConference(conference, new AsyncCompletion<Conference>() {
                @Override
                public void onSuccess(AsyncResult<Conference> result) {
                    // Reloading rebuilds the whole list, so the new conference appears under its
                    // day header.
                    adapter.loadConferences();
                }

                @Override
                public void onFailure(Throwable error) {
                    // The callback can arrive after the fragment has been detached, so the toast
                    // is skipped when there is no activity.
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), R.string.could_not_create, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Holds a day-header row, and its text comes from the placeholder entry's name.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        public void setMonthName(String monthName) {
            ((TextView) (itemView.findViewById(R.id.month_name_textview))).setText(monthName);
        }
    }

    private class ConferenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Header rows use type 1. getItemViewType gives every other row type 2.
         */
        public static final int TYPE_MONTH_HEADER = 1;
        /**
         * Stays null until the first successful load, and getItemCount reports 0 until then. The
         * list mixes real conferences with placeholder entries whose id is "label".
         */
        private List<Conference> conferences;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than the header type gets a conference row.
            if (viewType!=TYPE_MONTH_HEADER) {
                View convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.conference_row, parent, false);
                return new ConferenceViewHolder(convertView);
            } else {
                View convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.schedule_presence_item_header, parent, false);
                // Header views carry this TAG_STICKY value, and conference rows do not.
                convertView.setTag(R.id.TAG_STICKY,"sticky");
                return new HeaderViewHolder(convertView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view is chosen by the holder's class, so it stays consistent with the type that
            // onCreateViewHolder chose for the row.
            if (holder instanceof ConferenceViewHolder) {
                ((ConferenceViewHolder)holder).bind(conferences.get(position));
            } else {
                ((HeaderViewHolder)holder).setMonthName(conferences.get(position).getName());
            }
        }

        @Override
        public int getItemCount() {
            return (conferences == null) ? 0 : conferences.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every entry needs a non-null id. The placeholders use "label", so a real conference
            // whose id is "label" would also be drawn as a header.
            return conferences.get(position).getId().equals("label") ? TYPE_MONTH_HEADER : 2;
        }

        public void loadConferences() {
            // Each callback turns the indicator off again; the failure callback does so only while
            // an activity is attached.
            getActivity().setProgressBarIndeterminateVisibility(true);
            EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService().getConferences(new AsyncCompletion() {
                @Override
                public void onSuccess(Object res) {

                    // A result that arrives after the fragment is detached is dropped, because
                    // getString and the views need an attached fragment.
                    if (getActivity() == null) {
                        return;
                    }
                    final AsyncResult<List<Conference>> result = (AsyncResult<List<Conference>>)res;
                    // A fresh list on each load means repeated calls replace rows instead of
                    // appending them.
                    conferences = new ArrayList<Conference>();
                    // Holds the start time of the last conference kept, and decides whether the
                    // next one needs a new day header.
                    Date startDate = null;
                    for (final Conference conference : result.getResult()) {
                        if (!TextUtils.isEmpty(conference.getBinderId()) && conference.getBinderId().equals(binderId)) {
                            // The first kept conference always gets a header.
                            if (startDate == null) {
                                ConferenceImpl conf = new ConferenceImpl();
                                conf.setId("label");
                                // Today's header is prefixed with the upper-cased "today" string
                                // and " - ", and other days show only the day label.
                                conf.setName(DateUtils.isToday(conference.getStartTime().getTime()) ?
                                    getString(R.string.today).toUpperCase(Locale.getDefault()) +" - "+formatDayLabel(conference.getStartTime()) : formatDayLabel(conference.getStartTime()));
                                conferences.add(conf);
                            } else if (startDate != null) {
                                // The comparison is by calendar day in the default time zone. For
                                // kept conferences at 10:00 and 14:00 on one day and 09:00 on the
                                // next, the list becomes header, 10:00, 14:00, header, 09:00. A
                                // day gets a single header only if its conferences arrive one
                                // after another.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                if (!sdf.format(startDate).equals(sdf.format(conference.getStartTime()))) {
                                    ConferenceImpl conf = new ConferenceImpl();
                                    conf.setId("label");
                                    conf.setName(DateUtils.isToday(conference.getStartTime().getTime()) ?
                                            getString(R.string.today).toUpperCase(Locale.getDefault()) +" - "+formatDayLabel(conference.getStartTime()) : formatDayLabel(conference.getStartTime()));
                                    conferences.add(conf);
                                }
                            }

                            // Updated only for kept conferences, so conferences from other binders
                            // do not affect the headers.
                            startDate = conference.getStartTime();
                            conferences.add(conference);
                        }
                    }

                    // A binder with no conferences gives an empty list, including no headers, so
                    // the empty view is shown.
                    if (conferences.size()>0) {
                        emptyView.setVisibility(View.INVISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    getActivity().setProgressBarIndeterminateVisibility(false);
                    // The whole list was replaced, so the adapter reports a full data change
                    // rather than per-item updates.
                    notifyDataSetChanged();

                }

                @Override
                public void onFailure(Throwable error) {
                    if(getActivity() != null) {
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    }
                }
            });
        }

        /**
         * Builds "WEEKDAY DD MONTH" in upper case, padding the day to two digits. For example, the
         * 5th becomes "05" and the 23rd stays "23". The names come from the default locale's
         * symbols, and the case is changed using the configuration locale.
         */
        private String formatDayLabel(final Date time) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(time);
            int day = cal.get(Calendar.DATE);
            // Calendar.MONTH counts from zero, which matches the indexes of getMonths. DAY_OF_WEEK
            // runs from 1 to 7, which matches getWeekdays, whose element 0 is empty.
            String monthName = DateFormatSymbols.getInstance().getMonths()[cal.get(Calendar.MONTH)];
            String dayName = DateFormatSymbols.getInstance().getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)];
            StringBuilder dayString = new StringBuilder();
            dayString.append(day < 10 ? "0" : "").append(day);

            StringBuilder sb = new StringBuilder();
            sb.append(dayName)
                    .append(" ")
                    .append(dayString.toString())
                    .append(" ").append(monthName);
            return sb.toString().toUpperCase(getResources().getConfiguration().locale);
        }
    }

    private class ConferenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set by bind, and read by onClick to decide which conference a click acts on.
         */
        Conference conference;
        private ImageView icon;
        private ImageButton joinButton;
        private ImageButton webMeetButton;
        private TextView titleView;
        private TextView hostView;
        private TextView pincodeView;
        private TextView startTimeView;
        private TextView endTimeView;
        private LinearLayout contextMenuLayout;

        public ConferenceViewHolder(View convertView) {
            super(convertView);
            // A click anywhere on the row reaches onClick, where the row's id falls to the default
            // branch.
            convertView.setOnClickListener(this);

            icon = (ImageView) convertView.findViewById(R.id.icon);
            joinButton = (ImageButton) convertView.findViewById(R.id.button1);
            webMeetButton = (ImageButton) convertView.findViewById(R.id.button2);

            titleView = (TextView) convertView.findViewById(R.id.conference_title_textview);
            hostView = (TextView) convertView.findViewById(R.id.conference_textview1);
            pincodeView = (TextView)convertView.findViewById(R.id.conference_textview2);
            startTimeView = (TextView)convertView.findViewById(R.id.start_time_textview);
            endTimeView = (TextView)convertView.findViewById(R.id.end_time_textview);
            contextMenuLayout = (LinearLayout) convertView.findViewById(R.id.schedule_context_menu_layout);


            webMeetButton.setOnClickListener(this);
            joinButton.setOnClickListener(this);
            convertView.setOnClickListener(this);
        }

        public void bind(final Conference conference) {
            this.conference = conference;
            titleView.setText(conference.getName());
            hostView.setText(conference.getOrganizer().getDisplayName());
            // The pincode is shown with a trailing "#".
            pincodeView.setText(conference.getPincode() + "#");
            startTimeView.setText(CommonUtils.formatTime(conference.getStartTime(),getActivity()));
            endTimeView.setText(CommonUtils.formatTime(conference.getEndTime(), getActivity()));

            // The join controls appear from ten minutes before the start onward, and also after
            // the start. For a 10:00 start they show at 09:51 and stay hidden at 09:49.
            if (conference.getStartTime().getTime()-10*60*1000L<=System.currentTimeMillis())   {
                contextMenuLayout.setVisibility(View.VISIBLE);
                boolean cloudEnabled = Preferences
                        .getInstance().getBoolean(
                                Preferences.SettingKey.FeatureCollaboration, false);
                // With the FeatureCollaboration setting on, only the web-meet button is set
                // visible. With it off (the default), the phone-join button is shown and the
                // web-meet button is removed.
                if (cloudEnabled) {
                    webMeetButton.setVisibility(View.VISIBLE);
                } else {
                    joinButton.setVisibility(View.VISIBLE);
                    webMeetButton.setVisibility(View.GONE);
                }
            } else {
                contextMenuLayout.setVisibility(View.GONE);
                webMeetButton.setVisibility(View.GONE);
                joinButton.setVisibility(View.GONE);
            }

            String userIdentity = Preferences.getInstance().getUserIdentity();
            // The stored user identity must be non-null here, and the organizer icon is shown only
            // when it equals the organizer's id. INVISIBLE keeps the icon's space so rows stay
            // aligned.
            if (userIdentity.equals(this.conference.getOrganizer().getId())) {
                this.itemView.findViewById(R.id.organizer_imageview).setVisibility(View.VISIBLE);
            } else {
                this.itemView.findViewById(R.id.organizer_imageview).setVisibility(View.INVISIBLE);
            }

            // Any frequency other than Never shows the recurrence icon.
            if (conference.getFrequency() != Frequency.Never) {
                this.itemView.findViewById(R.id.recurrence_imageview).setVisibility(View.VISIBLE);
            } else {
                this.itemView.findViewById(R.id.recurrence_imageview).setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onClick(View view) {
            Logger2.error("CLICK", "click");
            // button1 starts a phone join. button2 prefers a web meet and falls back to a phone
            // join. Any other view, including the row itself, hands the conference to the
            // activity.
            switch (view.getId()) {
                case R.id.button:
                    ((ConferenceResultFragment.ConferenceSelectListener)getActivity()).onConferenceSelected(conference);
                    break;
                case R.id.button1:
                    joinConference2(conference);
                    break;
                case R.id.button2:
                    // A web meet is tried when the conference allows it or already has a meet id.
                    // Otherwise the button acts like button1.
                    if (conference.getWebMeetAllowed() || !TextUtils.isEmpty(conference.getMeetId())) {
                        startWebMeet(conference);
                    } else {
                        joinConference2(conference);
                    }
                    break;
                default:
                    ((ConferenceResultFragment.ConferenceSelectListener)getActivity()).onConferenceSelected(conference);
                    break;
            }
        }

        private void startWebMeet(final Conference conference) {

            // A stored meet id is joined directly without a network call. Only conferences without
            // one ask the collaboration API.
            if (!TextUtils.isEmpty(conference.getMeetId())) {
                joinWebMeet(conference.getMeetId(), conference);
            } else {
                // start new meet session
                final CollaborationApi api = CollaborationApi.getInstance(EvrizoApplication.getInstance());
                // The meet is requested by conference id, and the reply is handled on the listener
                // callbacks below.
                api.fetchWebMeet(conference.getId(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Logger2.error("Response", response.toString(2));
                            String responseCode = response.optString("code");
                            // "RESPONSE_ACCEPTED" carries no meet id, so the user is offered a
                            // retry. The retry uses the conference this fetch was started for.
                            if ("RESPONSE_ACCEPTED".equals(responseCode)) {
                                if(getActivity() != null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("retry?")
                                            .setCancelable(false)
                                            .setPositiveButton("retry", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    startWebMeet(conference);
                                                }
                                            })
                                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.create().show();
                                }
                            } else {
                                // Any other code must carry data.meet_id. If a key is missing, a
                                // JSONException is thrown, caught below, and dial-in options are
                                // shown instead.
                                final JSONObject data = response.getJSONObject("data");
                                final String meetId = data.getString("meet_id");
                                joinWebMeet(meetId, conference);
                            }

                        } catch (JSONException e) {
                            // After a parse failure the user still gets a way in through the
                            // dial-in options, if the fragment is attached.
                            e.printStackTrace();
                            if (getActivity() != null) {
                                DialInDialog.getInstance().showDialInOptions(getActivity(), conference);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors lead to the same dial-in fallback as a
                        // malformed reply.
                        Logger2.error("error", error.toString());
                        if (getActivity() != null) {
                            DialInDialog.getInstance().showDialInOptions(getActivity(), conference);
                        }
                    }
                });
            }
        }

        private void joinWebMeet(String meetId, final Conference conference) {
            // Returns silently once the fragment is detached, because the join needs the activity
            // and its application.
            if (getActivity() == null) {
                return;
            }
            // join meet
            final BelrazoChatManager belrazoChatManager = BelrazoChatManager.getInstance(getActivity().getApplication());
            // The hosting activity must be a MainFragmentActivity for this cast.
            belrazoChatManager.joinMeetById(meetId, conference, (MainFragmentActivity) getActivity(), new BelrazoChatManager.MeetLaunchListener() {
                @Override
                public void onJoined() {
                }

                @Override
                public void onJoinFailed() {

                    // A failed launch falls back to the dial-in options for the same conference.
                    DialInDialog.getInstance().showDialInOptions(getActivity(), conference);
                }
            });
        }

        /**
         * Asks the conference service to join with AnswerPlaceAll. On success it shows the
         * callback-in-progress message, and on failure a short failure message. Both toasts are
         * skipped once the fragment is detached.
         */
        private void joinConference2(final Conference conference) {
            EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService().joinConference(conference.getId(), AnswerPlace.AnswerPlaceAll, new AsyncCompletion<Void>() {
                @Override
                public void onSuccess(AsyncResult<Void> result) {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), R.string.callback_in_progress, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(Throwable error) {
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), R.string.failed_to_join_conference, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
