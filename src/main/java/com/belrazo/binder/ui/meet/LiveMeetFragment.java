/*
 * Runs the meeting screen: it creates and initializes a LiveMeetPresenterImpl, then hosts a
 * participant grid in the control container of the retained child fragment manager and routes its
 * single taps to itself. Permission results for the microphone and phone state are handled before
 * being passed to the base class. Before ending or leaving, it denies all waiting room users when
 * the presenter allows denying.
 */
package com.belrazo.binder.ui.meet;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantGridFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class LiveMeetFragment extends AbsMeetFragment {

    private static final String TAG = "LiveMeetFragment";
    private ParticipantGridFragment participantGridFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing and returning leaves mPresenter null, which is why the later methods check it
        // before use.
        if (!ApplicationDelegate.isInitialized()) {
            // if the application is initializing, this activity should not do anything
            if (!getActivity().isFinishing()) {
                getActivity().finish();
            }
            return;
        }

        mPresenter = new LiveMeetPresenterImpl();
        mPresenter.initialize(null);

        // On a fresh create only, a screen share this user already started is paused; a recreated
        // fragment leaves the share state alone.
        if (savedInstanceState == null && mPresenter.isPresenter() && mPresenter.isScreenShareStarted()) {
            mPresenter.pauseScreenShare(true);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = super.getRetainedChildFragmentManager();
        // After recreation the retained child manager still holds the grid, so it is reused rather
        // than added twice.
        participantGridFragment = (ParticipantGridFragment) FragmentUtil.findFragmentById(fm, R.id.meet_control_container);
        if (participantGridFragment == null) {
            participantGridFragment = new ParticipantGridFragment();
            FragmentUtil.addFragmentById(fm, participantGridFragment, null, R.id.meet_control_container);
        }
        // The grid's single taps are handled by this fragment.
        participantGridFragment.setOnSingleTapListener(this);
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Empty results, as on a cancelled request, count as denial and show the no-microphone
            // alert.
            case 104: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // AbsMeetFragment joins the audio on the grant.
                } else {
                    MXAlertDialog.showAlert(getActivity(), getResources().getString(R.string.You_have_no_privilege_to_use_the_microphone), R.string.OK, null);
                }
                break;
            }
            // The phone-state result is only logged; the screen works either way.
            case 116: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "READ_PHONE_STATE permission granted.");
                } else {
                    Log.w(TAG, "READ_PHONE_STATE permission denied.");
                }
                break;
            }
        }
        // The base class sees every request code, including these two, after the local handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPostQuitMeet() {
        // Once the meeting is quit, the screen closes immediately.
        super.finishAtOnce();
    }

    @Override
    protected void endOrLeaveMeet() {
        // Waiting users are denied first, while the meeting is still active, before the base class
        // ends or leaves it.
        if (mPresenter != null && mPresenter.isAllowDeny()) {
            if (participantGridFragment != null) {
                participantGridFragment.denyAllRoomUsers();
            }
        }
        super.endOrLeaveMeet();
    }

}
