/*
 * Shows alerts that arrive as broadcasts, but only while the fragment is resumed, because the
 * receiver is registered in onResume and removed in onPause. An intent with an "Alert" extra is
 * unpacked on the UI thread and passed to showAlert. A "remove" extra clears the whole container
 * instead. showAlert picks a header layout by alert type and wires its buttons and close icon. It
 * then either updates the text of an already shown header with the same id or swaps the new header
 * into the container.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoAlertsManager.Alert;
import com.evrizo.mobile.android.ui.AlertContainer;

/**
 * Shows alerts broadcast by EvrizoAlertsManager inside an AlertContainer. Each alert gets one
 * header view, and that view's tag is the alert id.
 */
public class AlertFragment extends BaseFragment {

	/**
	 * Created in onCreateView and shared by the receiver and showAlert; it is null until the view
	 * has been created.
	 */
	AlertContainer container;
	
	/**
	 * The action name is compared case-insensitively; if an intent carries both extras, the
	 * "Alert" branch wins and the container is not cleared.
	 */
	private final BroadcastReceiver alertReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            if (intent.getAction().equalsIgnoreCase(EvrizoAlertsManager.actionName)  && intent.hasExtra("Alert"))
            {            	
                // All view work is posted through runOnUiThread, which runs the task at once when
                // the caller is already on the UI thread.
                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Bundle b = intent.getExtras();
                    	Alert alert = (Alert) b.getParcelable("Alert");
                    	showAlert(alert);
                    }
                });
            } else if (intent.getAction().equalsIgnoreCase(EvrizoAlertsManager.actionName)  && intent.hasExtra("remove"))
            {            	
                getActivity().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	// hideAndClear drops every shown alert, not just one id; single alerts are
                    	// removed by id through the manager instead.
                    	container.hideAndClear();
                    }
                });
            }
        }
    };
	
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// the container is just a wrapper for the view
		this.container = new AlertContainer(getActivity());
		
		return this.container;
	}


    @Override
    public void onResume()
    {
        Activity activity = getActivity();
    	// Pairs with the unregister in onPause, so alerts broadcast while the fragment is paused
    	// are not delivered here.
    	activity.registerReceiver(alertReceiver, new IntentFilter(EvrizoAlertsManager.actionName));
    	
    	EvrizoAlertsManager.getInstance().clearCurrent();
    	
        super.onResume();
    }

    @Override
    public void onPause()
    {
    	// Unregistering a receiver that is not registered throws, so any exception here is ignored
    	// and super.onPause still runs.
    	try
    	{
            Activity activity = getActivity();
    		activity.unregisterReceiver(alertReceiver);
    	
    	} catch (Exception e)
    	{
    		
    	}

        super.onPause();
    }
    
    /**
     * The switch chooses the header layout and the container's hideable flag: confirmation, error
     * and warning are hideable, while the three info types are not. actionCode is used as a
     * drawable resource id, and -1 keeps the layout's own image.
     */
    private void showAlert(final Alert alert)
    {

        View header = null;

        switch (alert.type) {

            case TYPE_CONFIRMATION:

                header = inflateHeader(getActivity().getLayoutInflater(), R.layout.alert_confirmation_header);
                if(alert.actionCode!=-1) // Set image
                {
                    ImageView imageView = (ImageView) header.findViewById(R.id.warning_image);
                    imageView.setImageResource(alert.actionCode);
                }

                // button can hide alert
                container.setHideable(true);

                break;

            case TYPE_ERROR:

                header = inflateHeader(getActivity().getLayoutInflater(), R.layout.alert_error_header);
                if(alert.actionCode!=-1) // Set image
                {
                    ImageView imageView = (ImageView) header.findViewById(R.id.warning_image);
                    imageView.setImageResource(alert.actionCode);
                }

                container.setHideable(true);
                break;

            case TYPE_INFO:

                header = inflateHeader(getActivity().getLayoutInflater(), R.layout.alert_info_header);
                if(alert.actionCode!=-1) // Set image
                {
                    ImageView imageView = (ImageView) header.findViewById(R.id.warning_image);
                    imageView.setImageResource(alert.actionCode);
                }

                container.setHideable(false);
                break;


            case TYPE_WARNING:

                header = inflateHeader(getActivity().getLayoutInflater(), R.layout.alert_warning_header);
                if(alert.actionCode!=-1) // Set image
                {
                    ImageView imageView = (ImageView) header.findViewById(R.id.warning_image);
                    imageView.setImageResource(alert.actionCode);
                }
                container.setHideable(true);
                break;

            case TYPE_INFO_ACTION:
                header = inflateHeader(getActivity().getLayoutInflater(), R.layout.alert_info_action_header);
                if(alert.actionCode!=-1) // Set image
                {
                    ImageView imageView = (ImageView) header.findViewById(R.id.warning_image);
                    imageView.setImageResource(alert.actionCode);
                }
                container.setHideable(false);
                // An empty action hides the whole button layout; otherwise finger lift dispatches
                // alert.id with a null bundle. Returning true consumes every touch event, so the
                // button never gets a normal click.
                if (!TextUtils.isEmpty(alert.action)) {
                    Button button = (Button) header.findViewById(R.id.action_button);
                    button.setText(alert.action);
                    button.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                EvrizoAlertsManager.getInstance().dispatchAction(alert.id, null);
                            }
                            return true;
                        }
                    });
                }
                else
                {
                    // hide button
                    View view = header.findViewById(R.id.action_button_layout);
                    view.setVisibility(View.GONE);
                }
                break;

            case TYPE_INFO_DUBBLE_ACTION:

                // The double-action layout uses alert.message as the first button label and
                // alert.action as the second. Their touch listeners sit on the surrounding
                // layouts, not the buttons.
                header = inflateHeader(getActivity().getLayoutInflater(), R.layout.alert_info_double_action_header);
                if(alert.actionCode!=-1) // Set image
                {
                    ImageView imageView = (ImageView) header.findViewById(R.id.warning_image);
                    imageView.setImageResource(alert.actionCode);
                }
                container.setHideable(false);

                // set the buttons
                if (!TextUtils.isEmpty(alert.message)) {
                    View action1View = header.findViewById(R.id.action1_layout);
                    Button button = (Button) action1View.findViewById(R.id.action1_button);
                    button.setText(alert.message);
                    action1View.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {

                                // The bundle tells the manager which button was lifted:
                                // "actionButton" 1 for the message button, 2 for the action
                                // button.
                                Bundle bundle = new Bundle();
                                bundle.putInt("actionButton", 1);

                                EvrizoAlertsManager.getInstance().dispatchAction(alert.id, bundle);
                            }
                            return true;
                        }
                    });

                }
                if (!TextUtils.isEmpty(alert.action)) {
                    View action2View = header.findViewById(R.id.action2_layout);
                    Button button = (Button) action2View.findViewById(R.id.action2_button);
                    button.setText(alert.action);
                    action2View.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("actionButton", 2);

                                EvrizoAlertsManager.getInstance().dispatchAction(alert.id, bundle);
                            }
                            return true;
                        }
                    });
                }

                break;
        }

        // The substitution runs after the switch, so a double-action first button keeps the raw
        // message text. Only the header text gets the localized string, for example a message
        // containing "701 BCS" becomes http_warning_701.
        if( alert.message.contains("701 BCS")) {
            alert.message = getString(R.string.http_warning_701);
        }
        else if(alert.message.contains("702 BCS")) {
            alert.message = getString(R.string.http_warning_702);
        }

        // set title
        header.setTag(alert.id);
        // Headers are tagged with the alert id. If one with that tag is already shown, the new
        // header is discarded and only the text is updated, although setHideable from the switch
        // has already been applied.
        boolean add = (container.findViewWithTag(alert.id) == null);
        if(!add)
        {   // alert already shown: only update its text
            TextView warningTextView = (TextView) container.findViewWithTag(alert.id).findViewById(R.id.error_header_text);
            if (warningTextView != null) {
                warningTextView.setText(alert.message);
            }
            return;
        } else
        {
            TextView warningTextView = (TextView) header.findViewById(R.id.error_header_text);
            if (warningTextView != null) {
                warningTextView.setText(alert.message);
                // For the WARNING_702 id, lifting a finger on the text opens the stored server
                // address plus "/forgot-pwd" in a viewer; with no stored address the URI is just
                // "/forgot-pwd".
                if (alert.id.equals(EvrizoAlertsManager.WarningCode.WARNING_702.name())) {
                    header.findViewById(R.id.error_header_text).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {

                                String serverAddress = Preferences.getInstance().getString(Preferences.SettingKey.ServerAddress, "");
                                Uri uri = Uri.parse(serverAddress+"/forgot-pwd");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                            return true;
                        }
                    });
                }
            }
        }


        // A cancelable alert shows the cross icon, and lifting on it asks the manager to remove
        // the alert by id; otherwise the icon is hidden.
        if(alert.cancelable)
        {
            header.findViewById(R.id.cross_icon).setVisibility(View.VISIBLE);
            header.findViewById(R.id.cross_icon).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        EvrizoAlertsManager.getInstance().removeAlert(alert.id);
                    }
                    return true;
                }
            });
        }
        else
            header.findViewById(R.id.cross_icon).setVisibility(View.GONE);

        // Runs only for newly added headers, since the update path returns early.
        container.swapView(header);
    }
    
/**
 * Inflating with a null parent means the root layout_* attributes of the header XML are not
 * applied until the container adds the view.
 */
private View inflateHeader(LayoutInflater inflater, int resourceID)
{
	 return inflater.inflate(resourceID, null);
}
}
