/*
 * Hosts the shared meeting video view inside a container frame and forwards single taps on that
 * frame to whichever host implements OnVideoFragmentActionListener. The video view itself is owned
 * by LiveMeetManager. This fragment only makes its frame the owner of that view, and clears that
 * ownership when its own view is torn down. The frame takes ownership in one of two ways: during
 * view creation, when setNeedAttachVideoWindow(true) was called beforehand, or later through
 * attachVideoWindow. The host is resolved in onAttach, before any view exists, and is dropped in
 * onDetach.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.sdk.R;

public class VideoFragment extends MXFragment implements MXVideoFrame.OnVideoFrameEventsListener {
    private MXVideoFrame videoFrame;

    /**
     * Read only in onViewCreated, so it must be set before the view is created to have any effect.
     * After that point, attachVideoWindow is the way to attach.
     */
    private boolean needAttachVideoWindow = false;

    private OnVideoFragmentActionListener listener;
    public void setNeedAttachVideoWindow(boolean needAttach) {
        needAttachVideoWindow = needAttach;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_mxvideo, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        videoFrame = (MXVideoFrame) view.findViewById(R.id.fl_video_container);
        videoFrame.setOnEventListener(this);

        // All three checks are needed, since without a joined session or an existing screen view
        // there is nothing to attach. This path also resets the window mode to normal, which
        // attachVideoWindow does not do.
        if (needAttachVideoWindow && LiveMeetManager.getInst().isVideoSessionJoined() && LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
            LiveMeetManager.getInst().getVideoScreenView().setVideoWindowMode(E_AVVideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    @Override
    public void onDestroyView() {
        // A child in the frame is taken as the sign that the shared view is still hosted here.
        // Passing null releases ownership once this fragment's view is gone.
        if (videoFrame.getChildCount() != 0 && LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(null);
        }
        super.onDestroyView();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is checked before the parent fragment. If neither implements the interface,
        // attaching fails with an IllegalStateException.
        if (activity instanceof OnVideoFragmentActionListener) {
            listener = (OnVideoFragmentActionListener)activity;
        } else if (getParentFragment() instanceof  OnVideoFragmentActionListener) {
            listener = (OnVideoFragmentActionListener) getParentFragment();
        } else {
            throw new IllegalStateException("The container of video fragment must implement <OnVideoFragmentActionListener> interface!!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing until onViewCreated has found the frame, or while no session is joined. Unlike
     * the creation path, it leaves the window mode unchanged.
     */
    public void attachVideoWindow() {
        if (LiveMeetManager.getInst().isVideoSessionJoined() &&
                LiveMeetManager.getInst().getVideoScreenView() != null && videoFrame != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
        }
    }

    @Override
    public void onSingleTapped(MXVideoFrame videoFrame) {
        // listener is null after onDetach, so taps that arrive late are dropped.
        if(listener != null) {
            listener.onVideoSingleTapped();
        }
    }

    public interface OnVideoFragmentActionListener {
        void onVideoSingleTapped();
    }
}
