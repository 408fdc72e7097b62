/*
 * Fragment that only inflates the screen-share pause layout and keeps it in the inherited
 * mRootView; it adds no logic of its own.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.sdk.R;

public class LiveSharingPauseFragment extends MXFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in mRootView from MXFragment as well as returned; attachToRoot is false because
        // the fragment manager adds the view to the container itself.
        mRootView = inflater.inflate(R.layout.fragment_screen_share_pause, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
