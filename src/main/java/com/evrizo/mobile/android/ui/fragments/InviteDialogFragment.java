/*
 * Dialog for inviting participants either to a collaboration binder or to a group chat, chosen by
 * the "isStream" argument. Participants are entered in an autocomplete field that shows chips, and
 * OK is enabled by a non-empty message or a "title" argument. A "participants" argument pre-fills
 * the field. On OK the chosen participants go to CollaborationApi in stream mode or to
 * BelrazoChatManager otherwise, and the dialog is dismissed.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.ChipMovementMethod;
import com.evrizo.mobile.android.conference.ContactTokenizer;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.conference.ParticipantAdapter;
import com.evrizo.mobile.android.belrazo.CollaborationApi;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class InviteDialogFragment extends ThemedDialogFragment {
	/**
	 * Defaults to false, meaning chat mode, unless the "isStream" argument is present; it picks
	 * both the adapter mode and the OK branch.
	 */
	private boolean streamMode;
	ParticipantAdapter adapter;
    private ProgressBar progressBar;
    private Button okButton;
    private Button cancelButton;
    DelayAutoCompleteTextView participantsInput;
    private EditText messageInput;
    
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// ADJUST_RESIZE shrinks the dialog window when the keyboard opens, so the buttons stay
		// reachable.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
        View view = inflater.inflate(R.layout.activity_invite_to_collaboration, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        
        if(getArguments() != null && getArguments().containsKey("isStream"))
        {
        	streamMode = getArguments().getBoolean("isStream");
        }

        
        participantsInput = (DelayAutoCompleteTextView) view.findViewById(R.id.participants_edit_text);
        // External entries are accepted only when the FeatureRooms preference is on; it defaults
        // to false.
        participantsInput.setAcceptExternals(Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureRooms, false));
        // The permission request does not block setup; the field is wired up either way.
        if (!PermissionsHandler.getInstance().hasContactsPermissions(getActivity())) {
        	PermissionsHandler.getInstance().requestContactsPermissions(this);
        }        

        adapter = new ParticipantAdapter(getActivity(), !streamMode);
        // Suggestions start after two typed characters.
        participantsInput.setThreshold(2);
        participantsInput.setAdapter(adapter);
        participantsInput.setLoadingIndicator((ProgressBar) view.findViewById(R.id.pb_loading_indicator));
        participantsInput.setTokenizer(new ContactTokenizer());
        participantsInput.setMovementMethod(ChipMovementMethod.getInstance());
        
        messageInput = (EditText) view.findViewById(R.id.editText);
        view.findViewById(R.id.text_input_layout).setVisibility(View.VISIBLE);;
        messageInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enables OK only while the message is non-empty; deleting the last character
				// disables it again.
				if(s.length()>0)
					okButton.setEnabled(true);
				else
					okButton.setEnabled(false);
			}
        	
        });

        this.cancelButton = (Button) view.findViewById(R.id.cancel_button);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                                
                dismiss();

            }
        });
        
        okButton = (Button) view.findViewById(R.id.ok_button);
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled right away so a second tap cannot send again while the request runs.
                okButton.setEnabled(false);

                progressBar.setVisibility(View.VISIBLE);
                final List<Participant> participantsToStart = participantsInput.getParticipants();
                // The id list is used only by the chat branch; the stream branch passes the
                // Participant objects themselves.
                List<String> participants = new ArrayList<String>();
                for (Participant participant : participantsToStart) {
                    participants.add(participant.getId());
                }
                if(streamMode)
                {   // Create collaboration binder
                	
                	CollaborationApi.getInstance(EvrizoApplication.getInstance()).createBinderWithParticipants(true, messageInput.getText().toString(),
                            participantsToStart, 
                            new CollaborationApi.ResultCallback2() {
                        @Override
                        public void onSuccess(String binderId) {
                            progressBar.setVisibility(View.INVISIBLE);
                            dismiss();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            progressBar.setVisibility(View.INVISIBLE);
                            // Error code 0 dismisses and shows the message through
                            // RoomsFragment.showMessage. Any other code shows a short toast when
                            // the message is non-empty and then dismisses.
                            if(errorCode == 0)
                            {
                                dismiss();
                                RoomsFragment.showMessage(message, getActivity());
                                return;
                            }



                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }

                            dismiss();
                        }
                    });
                } 
                else
                {   // Invite the participants to a chat session

                	// Chat mode dismisses at once without waiting for a result. The cast requires
                	// the host activity to be a MainFragmentActivity.
                	BelrazoChatManager.getInstance(getActivity().getApplication()).createGroupChat(messageInput.getText().toString(), participants, (MainFragmentActivity)getActivity());
                	dismiss();
                }


            }
        });
        
        Bundle args = getArguments();
        if(args != null && args.containsKey("participants"))
        {
        	ArrayList<Participant> paricipants = args.getParcelableArrayList("participants");
        	if(paricipants!=null)
        	{
	            for (Participant participant : paricipants) {

	                // Each pre-filled participant is marked selected exactly when isUnidentified
	                // reports it as unidentified.
	                participant.setSelected(Participant.isUnidentified(participant));
	                participantsInput.addParticipant(participant);
	            }
        	}
        }
        
        if(args != null && args.containsKey("title"))
        {
        	((TextView)view.findViewById(R.id.add_conference_title)).setText(args.getString("title"));
        	// A title argument enables OK even while the message is still empty.
        	okButton.setEnabled(true);
        }
        
        ((EditText)view.findViewById(R.id.participants_edit_text)).setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	// Always false, so after the keyboard is hidden the editor's default handling of
            	// the action still runs.
            	boolean handled = false;
            	if(actionId==EditorInfo.IME_ACTION_DONE)
            	{
            		// hide keyboard
            		InputMethodManager imm = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            		imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);            		
            	}
            	return handled;
            }

        });

		return view;
	}
	
	@Override
	public void onStart() {
	    super.onStart();  

	    // getDialog returns null when this fragment is shown embedded rather than as a dialog, and
	    // then there is no window to animate.
	    if (getDialog() == null)
	        return;

	    getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
	}
	
	 @Override
	    public void onPause()
	    {
	        super.onPause();

	    }

	    @Override
	    public void onResume()
	    {
	        super.onResume();

	    }
}
