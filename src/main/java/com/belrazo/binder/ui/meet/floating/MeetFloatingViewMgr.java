/*
 * Moves the live meet between its full-screen UI and a floating overlay indicator, as a single
 * process-wide instance. switchToFloating checks that a meet is running, its UI is not active and
 * overlay permission is granted, records where navigation came from, shows the overlay and plays
 * an exit animation toward the spot the overlay last occupied. switchToFullScreen does the
 * reverse: it saves the overlay's orientation, hands control either to an SDK listener or to
 * Navigator, and removes the overlay. floatMode, floatView, navigationSource and
 * floatingOrientation carry state between these calls, and a reconnect alert is hidden and reshown
 * around the switch.
 */
package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

/**
 * Meet floating view manager
 */

public class MeetFloatingViewMgr {
    private static final String logTag = MeetFloatingViewMgr.class.getSimpleName();

    /**
     * Created lazily by getInstance under a class lock on first access.
     */
    private static MeetFloatingViewMgr instance = null;

    // meet floating view
    private MeetFloatViewImpl floatView;

    // flag of floating mode
    private boolean floatMode = false;

    /**
     * Caller-supplied origin saved by switchToFloating and passed back to Navigator so the
     * full-screen screen can return to where the user came from.
     */
    private int navigationSource;

    /**
     * Orientation index read from floatView when leaving floating mode; values 0 to 7 select the
     * exit animation in switchToFloating, and 0 is used when no overlay existed.
     */
    private int floatingOrientation = 0;

    private MeetFloatingViewMgr() {
    }

    public static MeetFloatingViewMgr getInstance() {
        if (instance == null) {
            synchronized (MeetFloatingViewMgr.class) {
                if (instance == null) {
                    instance = new MeetFloatingViewMgr();
                }
            }
        }
        return instance;
    }

    public boolean isFloatMode() {
        return floatMode;
    }

    public void switchToFloating(int from, Activity activity) {

        if (activity == null) {
            Log.w(logTag, "switchToFloating(), <activity> cannot be null!");
            return;
        }

        // All three conditions must hold; otherwise only log lines are written and no overlay is
        // shown.
        if (LiveMeetManager.isMeetInProgress() &&
                !LiveMeetManager.getInst().isMeetUIActive() &&
                AndroidUtils.isSystemAlertPermissionGranted(activity)) {

            Log.i(logTag, "switchToFloating(), mFloatingOrientation={}", floatingOrientation);
            // remember where the navigation source
            navigationSource = from;
            displayFloatView();
            // The exit animation follows the last saved orientation, e.g. 3 plays
            // zoom_out_to_south_west; a value outside 0 to 7 plays no custom animation.
            switch (floatingOrientation) {
                case 0:
                    activity.overridePendingTransition(0, R.anim.zoom_out_to_north_east);
                    break;
                case 1:
                    activity.overridePendingTransition(0, R.anim.zoom_out_to_north_west);
                    break;
                case 2:
                    activity.overridePendingTransition(0, R.anim.zoom_out_to_west);
                    break;
                case 3:
                    activity.overridePendingTransition(0, R.anim.zoom_out_to_south_west);
                    break;
                case 4:
                    activity.overridePendingTransition(0, R.anim.zoom_out_to_south_east);
                    break;
                case 5:
                    activity.overridePendingTransition(0, R.anim.zoom_out_to_east);
                    break;
                case 6:
                    activity.overridePendingTransition(0, R.anim.zoom_in_from_south);
                    break;
                case 7:
                    activity.overridePendingTransition(0, R.anim.zoom_in_from_north);
                    break;
            }
        } else {
            Log.i(logTag, "switchToFloating: meet in-progress={}", LiveMeetManager.isMeetInProgress());
            Log.i(logTag, "switchToFloating: meet ui active={}", LiveMeetManager.getInst().isMeetUIActive());
            Log.w(logTag, "switchToFloating(), the meet is ended.");
        }
    }

    public void switchToFullScreen() {

        Log.d(logTag, "switchToFullScreen()");

        // The reconnect alert is closed first so it does not sit over the screen being opened; it
        // is shown again below if reconnection is still under way.
        if (LiveMeetManager.getInst().isReconnecting()) {
            hideReconnectingView();
        }

        floatMode = false;
        // Saved before removeViews clears floatView, so the next switch to floating animates
        // toward the same spot.
        floatingOrientation = (floatView != null)?floatView.getOrientation():0;

        // When the provider user agent equals the SDK string, the host must have registered a
        // switch-to-normal-view listener on the MeetSessionController for this meet id; without
        // one this throws RuntimeException before the overlay is removed.
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent()) ) {
            MeetSessionControllerImpl msc = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (msc != null && msc.getSwitchToNormalViewActionListener() != null) {
                msc.getSwitchToNormalViewActionListener().onAction(floatView, null);
            } else {
                throw new RuntimeException("MeetSessionController.setSwitchToNormalViewActionListener() must be not null!");
            }
        } else {
            // Otherwise an active audio call is preferred, then a PBX call, with the meet screen
            // as the fallback.
            if (MXAudioCallManager.getInstance().getCallSession() != null) {
                Navigator.backToAudioCall(ApplicationDelegate.getContext(), navigationSource, floatingOrientation);
            } else if(PBXCallManager.getInstance().getCallSession() != null) {
                Navigator.backToPBXCall(ApplicationDelegate.getContext(), navigationSource, floatingOrientation);
            } else {
                Navigator.backToMeet(ApplicationDelegate.getContext(), navigationSource, floatingOrientation);
            }
        }

        // The overlay is removed only after navigation has been started.
        removeViews();

        // if the meet is reconnecting when switching to full-screen mode,
        // display the reconnecting dialog after 2.3 seconds
        if(LiveMeetManager.getInst().isReconnecting() ) {
            // Waits 2300 ms for the full-screen UI to appear, then checks reconnection again so no
            // dialog shows if it finished meanwhile; new Handler() binds to the calling thread's
            // Looper, so this must run on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(LiveMeetManager.getInst().isReconnecting() )
                        showReconnectingView();

                }
            }, 2300);
        }
    }

    public void hideFloatView() {
        removeViews();
    }

    /**
     * Same as hideFloatView: the overlay is dropped, not just hidden.
     */
    public void destroyFloatView() {
        hideFloatView();
    }

    public void showFloatView() {
        displayFloatView();
    }

    /**
     * Clears floatMode even when no overlay exists, and drops the reference so the next display
     * inflates a fresh view.
     */
    public void removeViews() {
        Log.d(logTag, "removeViews()");

        floatMode = false;
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            floatView.removeBriefView();
            floatView.removeAvatarView();
            floatView = null;
        }
    }

    /**
     * This one listener instance identifies the reconnect dialog, letting hideReconnectingView
     * dismiss it by reference; cancelling the dialog cancels reconnection.
     */
    final private MXAlertDialog.OnAlertDialogListener reconnectDialogListener =
            new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    LiveMeetManager.getInst().cancelReconnect();
                }
            };

    public void showReconnectingView() {

        Log.d(logTag, "showReconnectingView");

        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(R.string.Reconnecting),
                R.string.Cancel,
                reconnectDialogListener);
    }

    public void hideReconnectingView() {

        Log.d(logTag, "hideReconnectingView");
        MXAlertDialog.dismissAlertByListener(reconnectDialogListener);
    }

    /**
     * Repeats the permission and UI-active checks because showFloatView calls this directly. An
     * existing overlay is reused and refreshed, otherwise layout_meet_indicator is inflated with
     * no parent; floatMode is set before the view is made visible.
     */
    private void displayFloatView() {

        if (!AndroidUtils.isSystemAlertPermissionGranted(ApplicationDelegate.getContext())) {
            Log.w(logTag, "switchToFloating(), no permission to perform SYSTEM_ALERT_WINDOW");
            return;
        }

        if (LiveMeetManager.getInst().isMeetUIActive()) {
            Log.w(logTag, "show: ignore, meet ui is active.");
            return;
        }

        Log.i(logTag, "show");

        floatMode = true;

        if (floatView == null) {
            LayoutInflater li = LayoutInflater.from(ApplicationDelegate.getContext());
            floatView = (MeetFloatViewImpl)li.inflate(R.layout.layout_meet_indicator, null);
        }
        floatView.updateView();
        floatView.setVisibility(View.VISIBLE);
    }

}
