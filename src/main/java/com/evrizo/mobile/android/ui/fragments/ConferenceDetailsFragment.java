/*
 * Shows one conference, read from the fragment arguments under "Conference", with its title,
 * dial-in numbers, pincode, time range, recurrence, organizer, participants and the join, web meet
 * and binder buttons. The options menu offers editing only to the organizer, and the editor dialog
 * reports back through onActivityResult. A result of 3 sends the changed conference to the
 * engine's conference service, then stores it and rebinds the view. A result of 1 pops the back
 * stack. Button clicks lead to a phone join, joining or creating a web meeting, or opening the
 * conference's chat, and each asynchronous callback checks getActivity() before touching the UI.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.engine.sdk.conference.Participant;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.CollaborationApi;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.ui.DialInDialog;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceDetailsFragment extends BaseFragment implements View.OnClickListener {


    /**
     * The editor most recently opened from the menu; a new one is created on each edit.
     */
    private ConferenceEditorFragment editDialog;

    /**
     * The content view of the layout created by this instance.
     */
    private View contentView;
    /**
     * Set from the arguments in onCreateView and replaced after a successful update; stays null
     * when the arguments lack "Conference", while onClick and the join methods dereference it.
     */
    private Conference conference;

    /**
     * Passed as the editor's target request code so onActivityResult can tell the editor's result
     * from other results.
     */
    final int editRequestCode = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the options menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
    }


    public ConferenceDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.conference_details_fragment2, container, false);

        contentView = v.findViewById(R.id.content);

        // Assumes arguments were set; when the key is missing nothing is bound and the layout
        // keeps its defaults.
        if (this.getArguments().containsKey("Conference")) {
            this.conference = this.getArguments().getParcelable("Conference");
            Logger2.debug("Name : ", conference.getName());
            bindConference(contentView, conference);

        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.conference_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {


        // Reads the arguments rather than the field; onSuccess writes the updated conference back
        // into the arguments so this check sees edits.
        Conference conference = this.getArguments().getParcelable("Conference");

        // The first menu item is shown only when the stored user identity equals the organizer's
        // id; a null organizer hides it.
        if (conference.getOrganizer() != null && Preferences.getInstance().getUserIdentity().equals(conference.getOrganizer().getId()))
            menu.getItem(0).setVisible(true);
        else
            menu.getItem(0).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.edit) {
            editDialog = new ConferenceEditorFragment();

            Bundle args = new Bundle();
            editDialog.setArguments(args);

            // If the conference is not Parcelable the editor receives an empty bundle.
            if (this.conference instanceof Parcelable)
                args.putParcelable("Conference", (Parcelable) this.conference);

            editDialog.setArguments(args);
            editDialog.show(getFragmentManager().beginTransaction(),
                    "add");

            // Lets the editor deliver its result to onActivityResult with editRequestCode.
            editDialog.setTargetFragment(this, editRequestCode);

            return true;
        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * Fills every field from the given conference and sets the visibility and listeners of the
     * three buttons; called at creation and again after an update.
     */
    private void bindConference(View conferenceDetailsFragmentView, Conference conference) {
        TextView conferenceTitleTextView = (TextView) conferenceDetailsFragmentView.findViewById(R.id.conference_title);
        TextView dialInNumbersTextView = (TextView) conferenceDetailsFragmentView.findViewById(R.id.dial_in_numbers);
        TextView meetingIDTextView = (TextView) conferenceDetailsFragmentView.findViewById(R.id.meeting_id);
        TextView timeTextView = (TextView) conferenceDetailsFragmentView.findViewById(R.id.time);
        TextView reccuranceTextView = (TextView) conferenceDetailsFragmentView.findViewById(R.id.reccurance);
        TextView meetingOrganizerTextView = (TextView) conferenceDetailsFragmentView.findViewById(R.id.meeting_organizer);
        TextView participantsTextView = (TextView) conferenceDetailsFragmentView.findViewById(R.id.meeting_participants);

        // An empty or null name shows a placeholder title instead.
        if (TextUtils.isEmpty(conference.getName())) {
            conferenceTitleTextView.setText(getString(R.string.schedule_unnamed_event));
        } else {
            conferenceTitleTextView.setText(conference.getName());
        }

        String dialInNumbersStr = "";

        int index = 0;

        // Puts a newline between entries but not after the last, e.g. ["A", "B"] gives index 1 < 2
        // so "A\n", then index 2 so "A\nB"; an empty list gives "".
        for (String number : conference.getDialInNumbers()) {
            index += 1;
            dialInNumbersStr += number;
            if (index < conference.getDialInNumbers().size())
                dialInNumbersStr += "\n";
        }

        dialInNumbersTextView.setText(dialInNumbersStr);

        // The emptiness test is on the id, while the text shown is the pincode followed by "#".
        if (TextUtils.isEmpty(conference.getId())) {
            meetingIDTextView.setText("");
        } else {
            meetingIDTextView.setText(conference.getPincode() + "#");
        }


        // The date comes from the start time only, so the end is shown as a time without its own
        // date.
        String date = DateFormat.getDateFormat(getActivity()).format(conference.getStartTime());
        String timeFormat;

        // Follows the device's 12/24-hour setting, e.g. "14:30" versus "2:30 PM".
        if (DateFormat.is24HourFormat(getActivity()))
            timeFormat = "kk:mm";
        else
            timeFormat = "h:mm aa";


        String timeStr = date + " " + DateFormat.format(timeFormat, conference.getStartTime()).toString() + " - " + DateFormat.format(timeFormat, conference.getEndTime()).toString();
        timeTextView.setText(timeStr);

        // Null frequency leaves the field blank, Never shows "none" dimmed to half alpha, and the
        // four named frequencies map to entries 1–4 of the recurrence array.
        if (conference.getFrequency() != null) {
            if (conference.getFrequency() != Frequency.Never) {
                String[] array = getResources().getStringArray(R.array.meeting_recurrance);
                // Fallback text for any other frequency value not matched below.
                String reccuranceStr = conference.getFrequency().toString();


                if (conference.getFrequency() == Frequency.Daily) {
                    reccuranceStr = array[1];
                } else if (conference.getFrequency() == Frequency.Weekly) {
                    reccuranceStr = array[2];
                } else if (conference.getFrequency() == Frequency.Biweekly) {
                    reccuranceStr = array[3];
                } else if (conference.getFrequency() == Frequency.Monthly) {
                    reccuranceStr = array[4];
                }


                reccuranceTextView.setText(reccuranceStr);
                // Restores full opacity in case an earlier bind dimmed this view.
                reccuranceTextView.setAlpha(1);
            } else {
                reccuranceTextView.setText(getString(R.string.none));
                reccuranceTextView.setAlpha(0.5f);
            }
        } else {
            reccuranceTextView.setText("");
        }

        if (conference.getOrganizer() != null) {
            meetingOrganizerTextView.setText(conference.getOrganizer().getDisplayName());

        } else {
            meetingOrganizerTextView.setText("");

        }

        String participantsStr = "";
        index = 0;
        // Each engine participant is wrapped in the app's Participant class, whose display name is
        // what gets listed; names are joined with newlines like the dial-in numbers.
        for (Participant participant : conference.getParticipants()) {
            com.evrizo.mobile.android.conference.Participant p = new com.evrizo.mobile.android.conference.Participant(participant);
            p.setSelected(com.evrizo.mobile.android.conference.Participant.isUnidentified(p));
            index += 1;
            participantsStr += p.getDisplayName();
            if (index < conference.getParticipants().size()) {
                participantsStr += "\n";
            }
        }


        participantsTextView.setText(participantsStr);

        // Join buttons become available ten minutes before the start time
        if (conference.getStartTime().getTime() - 10 * 60 * 1000 <= System.currentTimeMillis()) {

            // With the collaboration feature on only the web meet button is shown, otherwise only
            // the join button.
            if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureCollaboration, false)) {
                conferenceDetailsFragmentView.findViewById(R.id.web_meet_button).setVisibility(View.VISIBLE);
                conferenceDetailsFragmentView.findViewById(R.id.join_button).setVisibility(View.GONE);
            } else {
                conferenceDetailsFragmentView.findViewById(R.id.join_button).setVisibility(View.VISIBLE);
                conferenceDetailsFragmentView.findViewById(R.id.web_meet_button).setVisibility(View.GONE);
            }

        } else {
            conferenceDetailsFragmentView.findViewById(R.id.join_button).setVisibility(View.GONE);

            conferenceDetailsFragmentView.findViewById(R.id.web_meet_button).setVisibility(View.GONE);

        }

        // Listeners are set even when the buttons are hidden so a later rebind only needs to
        // change visibility.
        conferenceDetailsFragmentView.findViewById(R.id.join_button).setOnClickListener(this);
        conferenceDetailsFragmentView.findViewById(R.id.web_meet_button).setOnClickListener(this);

        // Cleared first so a rebind for a conference without a binder id leaves no stale listener.
        conferenceDetailsFragmentView.findViewById(R.id.binder_button).setOnClickListener(null);


        // With the feature off the binder button keeps whatever visibility the layout gives it.
        if (Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureCollaboration, false)) {

            if (!TextUtils.isEmpty(conference.getBinderId())) {
                conferenceDetailsFragmentView.findViewById(R.id.binder_button).setVisibility(View.VISIBLE);
                conferenceDetailsFragmentView.findViewById(R.id.binder_button).setOnClickListener(this);
            } else {
                conferenceDetailsFragmentView.findViewById(R.id.binder_button).setVisibility(View.INVISIBLE);

            }

        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results 3 and 1 come from the editor targeted in onOptionsItemSelected; other codes are
        // ignored.
        if (requestCode == editRequestCode && resultCode == 3) {
            final Conference updated = data.getParcelableExtra("Conference");
            EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService().updateConference(updated, new AsyncCompletion<Conference>() {
                @Override
                public void onSuccess(AsyncResult<Conference> result) {
                    // Field and arguments are changed only after the service accepts the update,
                    // so a failure leaves the old conference shown.
                    ConferenceDetailsFragment.this.conference = updated;
                    getArguments().putParcelable("Conference", (Parcelable) updated);
                    // The callback may arrive after the fragment is detached, when getString and
                    // the views can no longer be used.
                    if (getActivity() != null) {
                        bindConference(contentView, updated);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.could_not_update, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (requestCode == editRequestCode && resultCode == 1) {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Web meet rules: no meet id and web meet not allowed falls back to a phone join; an
        // existing meet id is joined; otherwise only the organizer creates one, and anyone else
        // gets no action.
        if (v.getId() == R.id.join_button) {
            joinConference3();
        } else if (v.getId() == R.id.web_meet_button) {
            if (TextUtils.isEmpty(conference.getMeetId()) && !conference.getWebMeetAllowed()) {
                joinConference3();
            } else if (!TextUtils.isEmpty(conference.getMeetId())) {
                joinWebMeeting(conference.getMeetId());
            } else if (conference.getOrganizer() != null && conference.getOrganizer().getId().equals(Preferences.getInstance().getUserIdentity())) {
                createWebMeeting();
            }
        } else if (v.getId() == R.id.binder_button) {
            // Opens the chat for the conference's binder id; the hosting activity must be a
            // MainFragmentActivity.
            BelrazoChatManager.getInstance(getActivity().getApplication()).openChatById(conference.getBinderId(), (MainFragmentActivity) getActivity());
        }
    }


    /**
     * On a "RESPONSE_ACCEPTED" code a retry/cancel dialog is shown, and retry calls this method
     * again. Any other code must carry data.meet_id, which is joined. Malformed JSON and network
     * errors are logged and the user is told the join failed.
     */
    public void createWebMeeting() {

        if (getActivity() != null) {
            // The request is keyed by the conference id; both listeners run after the fragment may
            // have been detached, hence the repeated getActivity checks.
            CollaborationApi.getInstance(EvrizoApplication.getInstance()).fetchWebMeet(conference.getId(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                    try {
                        // optString yields an empty string when "code" is absent, so such
                        // responses take the join branch.
                        if ("RESPONSE_ACCEPTED".equals(jsonObject.optString("code"))) {

                            if (getActivity() != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage("fail")
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.button_retry), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Each retry issues a fresh request and may show
                                                // another dialog.
                                                createWebMeeting();
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });

                                AlertDialog alert = builder.create();
                                alert.show();

                            }
                        } else {

                            // Throws JSONException when "data" or "meet_id" is missing, which
                            // lands in the catch below.
                            JSONObject data = jsonObject.getJSONObject("data");

                            if (getActivity() != null) {
                                joinWebMeeting(data.getString("meet_id"));
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.failed_to_join_conference, Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Logger2.error("error", volleyError.toString());
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.failed_to_join_conference, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * Joins through the chat manager; a failed launch falls back to the dial-in options dialog and
     * a successful one needs no further action. Needs an attached MainFragmentActivity when
     * called.
     */
    private void joinWebMeeting(String meetId) {
        BelrazoChatManager.getInstance(getActivity().getApplication()).joinMeetById(meetId, conference, (MainFragmentActivity) getActivity(), new BelrazoChatManager.MeetLaunchListener() {
            @Override
            public void onJoined() {

            }

            @Override
            public void onJoinFailed() {
                DialInDialog.getInstance().showDialInOptions(getActivity(), conference);
            }
        });
    }

    /**
     * Asks the conference service to join with AnswerPlaceAll; success only reports that a
     * callback is in progress, since the call itself is placed outside this fragment.
     */
    private void joinConference3() {
        EvrizoApplication.getInstance().getAppServices().getEngine().getConferenceService().joinConference(conference.getId(), AnswerPlace.AnswerPlaceAll, new AsyncCompletion<Void>() {
            @Override
            public void onSuccess(AsyncResult<Void> result) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.callback_in_progress, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.failed_to_join_conference, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
