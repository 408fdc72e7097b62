/*
 * Drives the caller-ID row in a host fragment's layout. attach binds the row and makes a click
 * open CallerIdDialogFragment with the host as target, and must run before the other methods,
 * which read fragment and callerIdView. loadCallerId fetches the current caller ID when the
 * FeatureOutboundCallerId preference is on and the network is connected, and updateCallerIdText
 * shows it, or a warning icon after a failure or while offline. applySelectedCallerId takes an
 * intent carrying the "callerid" extra the dialog returns, sends that line to CallerIdManager and
 * reloads on success.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrizo.mobile.android.CallerId;
import com.evrizo.mobile.android.CallerIdManager;
import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;

import java.util.ArrayList;

public class CallerIdSection {
	private View callerIdView = null;
	private CallerId selectedCallerId = null;
	private ProgressBar progressBar = null;
	private Fragment fragment = null;
    private View container = null;

	public void attach(Fragment fragment, View containerView) {
        this.container = containerView;
		this.fragment = fragment;

		callerIdView = containerView.findViewById(R.id.callerid_view);

		progressBar = (ProgressBar) callerIdView.findViewById(R.id.callerid_progress_bar);

		callerIdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Show caller id dialog
				CallerIdDialogFragment callerIdDialogFragment = new CallerIdDialogFragment();
				// The dialog's OK and cancel handlers call onActivityResult on this target
				// fragment with request code 1001.
				callerIdDialogFragment.show(CallerIdSection.this.fragment.getFragmentManager().beginTransaction(), "outboundCallerIdFragment");
				callerIdDialogFragment.setTargetFragment(CallerIdSection.this.fragment, 1001);
			}
		});
	}

	public void loadCallerId() {
		// With the feature off or no activity attached nothing is fetched and the text is left as
		// it is.
		if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureOutboundCallerId, false)) {
			return;
		}

		if (fragment.getActivity() == null) {
			return;
		}
		if (CommonUtils.isNetworkConnected(fragment.getActivity())) {
			// Re-enables clicks in case an earlier offline call disabled them.
			setCallerIdEnabled(true);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
			CallerIdManager.getInstance().fetchCallerId(new CallerIdManager.CallerIdCallback() {
				@Override
				public void onSuccess(ArrayList<CallerId> callerIds) {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}

					// The first entry becomes the selection; a null or empty result keeps the
					// previous selectedCallerId.
					if (callerIds != null && callerIds.size() > 0) {
						selectedCallerId = callerIds.get(0);
					}
					updateCallerIdText(false);
				}

				@Override
				public void onError(int code, String message) {
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
					updateCallerIdText(true);
				}
			});
		} else {
			updateCallerIdText(true);
			setCallerIdEnabled(false);
		}
	}

	public void setCallerIdEnabled(boolean enabled) {
		if (callerIdView != null) {
			TextView callerIdTextView = (TextView) callerIdView.findViewById(R.id.caller_id_text);

			if (enabled) {
				callerIdTextView.setAlpha(1f);
				callerIdView.setClickable(true);
			} else {
				callerIdTextView.setAlpha(0.5f);
				callerIdView.setClickable(false);
			}
		}
	}

	public void updateCallerIdText(boolean showErrorIcon) {
		// Error path: shows the manager's current caller ID if it has one, otherwise the
		// load-error text, always with a warning icon padded by 10 pixels.
		if (showErrorIcon) {
			if (callerIdView != null) {
				CallerId callerId = CallerIdManager.getInstance().getCurrentCallerId();
				TextView callerIdTextView = (TextView) callerIdView.findViewById(R.id.caller_id_text);
				String displayName = "";

				if (callerId != null) {
					displayName = CallerIdManager.getInstance().getDisplayLabel(callerId, fragment.getActivity());
					callerIdTextView.setText(displayName);
				} else {
					callerIdTextView.setText(R.string.could_not_load_caller_ids);
				}
				callerIdTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_s_content_warning, 0, 0, 0);
				callerIdTextView.setCompoundDrawablePadding(10);
			}
		} else {
			if (callerIdView != null) {
				// Prefers the last fetched entry and falls back to the manager's current caller
				// ID; the icon is cleared.
				CallerId callerId = selectedCallerId != null ?
						selectedCallerId : CallerIdManager.getInstance().getCurrentCallerId();
				String displayName = CallerIdManager.getInstance().getDisplayLabel(callerId, fragment.getActivity());
				TextView callerIdTextView = (TextView) callerIdView.findViewById(R.id.caller_id_text);
				callerIdTextView.setText(displayName);
				callerIdTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}

    public void updateVisibility() {
        if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureOutboundCallerId, false)) {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
            return;
        }

        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }

        // With no activity attached the connected branch runs, since the network check needs a
        // context.
        if (fragment.getActivity() != null && !CommonUtils.isNetworkConnected(fragment.getActivity())) {
            updateCallerIdText(true);
            setCallerIdEnabled(false);
        } else {
            updateCallerIdText(false);
            setCallerIdEnabled(true);
        }
    }

	public void applySelectedCallerId(Intent data) {
		// Assumes the extra is present; only priority and type are sent, and success reloads so
		// the row shows the server's new state.
		CallerId selectedCallerId = (CallerId) data.getParcelableExtra("callerid");

		CallerIdManager.getInstance().updateLine(selectedCallerId.getPriority(), selectedCallerId.getCallerType(), new CallerIdManager.CallerIdCallback() {
			@Override
			public void onError(int code, String message) {
				Toast.makeText(CallerIdSection.this.fragment.getActivity(), R.string.could_not_set_caller_id, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ArrayList<CallerId> callerIds) {
				loadCallerId();
			}
		});
	}
}
