/*
 * Adds people to an existing chat's team. The Chat comes from the chatObj argument, and
 * participants are typed into a token-style autocomplete field fed by ParticipantAdapter, whose
 * count listener enables OK only while at least one participant is entered. Pressing OK shows
 * progress, disables the button and sends the participants through CollaborationApi.addTeamUsers.
 * The dialog dismisses after either response; on success it asks a hosting ChatSettingsActivity to
 * refresh its members, and on error it shows any participant-limit message first.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.ChipMovementMethod;
import com.evrizo.mobile.android.conference.ContactTokenizer;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.evrizo.mobile.android.conference.ParticipantAdapter;
import com.evrizo.mobile.android.belrazo.ChatSettingsActivity;
import com.evrizo.mobile.android.belrazo.CollaborationApi;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;

import org.json.JSONObject;

public class InviteParticipantsDialog extends ThemedDialogFragment {
    private Chat chat;
    private ProgressBar progressBar;
    ParticipantAdapter suggestionAdapter;
    DelayAutoCompleteTextView participantsEditText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            // Resizes the window when the keyboard opens so the field and buttons stay reachable.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        View view = inflater.inflate(R.layout.activity_invite_to_collaboration, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        BelrazoChatManager belrazoChatManager = BelrazoChatManager.getInstance(EvrizoApplication.getInstance());
        belrazoChatManager.getGroupChats();

        // Get chat object
        if (getArguments() != null && getArguments().containsKey("chatObj")) {
            // Has to be present before OK is pressed, since the click handler reads chat.getId().
            this.chat = (Chat) getArguments().getParcelable("chatObj");
        }

        participantsEditText = (DelayAutoCompleteTextView) view.findViewById(R.id.participants_edit_text);
        // External entries are accepted only when the FeatureRooms setting is on, which defaults
        // to off.
        participantsEditText.setAcceptExternals(Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureRooms, false));

        if (!PermissionsHandler.getInstance().hasContactsPermissions(getActivity())) {
            PermissionsHandler.getInstance().requestContactsPermissions(InviteParticipantsDialog.this);
        }

        // Setup auto-completion suggestions source.
        suggestionAdapter = new ParticipantAdapter(getActivity(), false);
        // Suggestions start after two typed characters.
        participantsEditText.setThreshold(2);
        participantsEditText.setAdapter(suggestionAdapter);
        participantsEditText.setLoadingIndicator((android.widget.ProgressBar) view.findViewById(R.id.pb_loading_indicator));
        participantsEditText.setTokenizer(new ContactTokenizer());
        participantsEditText.setMovementMethod(ChipMovementMethod.getInstance());

        // Setup the listener for the "Cancel" button of the dialog window.
        Button cancel = (Button) view.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Setup the listener for the "Accept" button of the dialog window.
        final Button ok = (Button) view.findViewById(R.id.ok_button);
        // OK starts disabled; only the count listener below enables it.
        setButtonEnabled(false, ok);
        ok.setText(getString(R.string.button_ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                // Disabled while the request runs, so another tap cannot send the same
                // participants again.
                setButtonEnabled(false, ok);

                CollaborationApi.getInstance(EvrizoApplication.getInstance()).addTeamUsers(
                    chat.getId(),
                    participantsEditText.getParticipants(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressBar.setVisibility(View.GONE);
                            // The member refresh applies only when the host is a
                            // ChatSettingsActivity; the dialog closes either way.
                            if (getActivity() != null &&
                                getActivity() instanceof ChatSettingsActivity) {
                                ((ChatSettingsActivity)getActivity()).scheduleMemberRefresh();
                            }
                            dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);

                            String message = CollaborationApi.getInstance(EvrizoApplication.getInstance()).getParticipantLimitError(error);
                            // A message is shown only when one comes back non-empty; any other
                            // error just closes the dialog.
                            if (!TextUtils.isEmpty(message)) {
                                ChatSettingsActivity.showMessageDialog(message, getActivity());
                            }
                            dismiss();
                        }
                });
            }
        });

        participantsEditText.setCountListener(new DelayAutoCompleteTextView.CountListener() {
            @Override
            public void onCountChanged(int count) {
                setButtonEnabled(count > 0, ok);
            }
        });
        TextView title = (TextView)view.findViewById(R.id.add_conference_title);
        title.setText(getString(R.string.collaboration_add_participant));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    /**
     * Dims a disabled button to half opacity and restores full opacity when enabled; a null button
     * is ignored.
     */
    private void setButtonEnabled(boolean enabled, Button ok) {
        if (ok != null) {
            if (enabled) {
                ok.setAlpha(1f);
            } else {
                ok.setAlpha(0.5f);
            }
            ok.setEnabled(enabled);
        }
    }
}
