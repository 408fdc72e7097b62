package com.belrazo.binder.ui.call.uc;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.meet.LiveMeetPresenterImpl;
import com.belrazo.sdk2.meet.CallSession;

/**
 * The in-call screen of a call to a phone number: the audio call screen, driven by the call
 * session that PBXCallManager holds, whose keypad sends DTMF tones.
 */
public class PBXCallFragment extends AudioCallFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallSession session = PBXCallManager.getInstance().getCallSession();
        if (mPresenter != null && session != null) {
            mPresenter.cleanup();
            mPresenter = new LiveMeetPresenterImpl(session);
            mPresenter.initialize(null);
        }
    }

    @Override
    public void callDtmf(String digits) {
        if (mPresenter != null) {
            mPresenter.sendDtmfCode(digits);
        }
    }
}
