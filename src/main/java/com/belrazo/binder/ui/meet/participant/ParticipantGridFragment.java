/*
 * Shows meeting participants in a grid whose column width is scaled by screen density, with
 * separate cell sizes for tablets and phones, and forwards taps to an optional
 * OnSingleTapListener. Presses on the control layout notify that listener at once. Touches on the
 * grid pass through a gesture detector and notify it only for confirmed single taps. Item clicks
 * send the invite entry to the invite flow, unless the meet is locked, and send every other entry
 * to the base class, which also builds context menus for real roster entries.
 */
package com.belrazo.binder.ui.meet.participant;

import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class ParticipantGridFragment extends AbsParticipantFragment implements View.OnTouchListener {
    private OnSingleTapListener singleTapListener;
    /**
     * Built when the fragment is constructed, so it exists before any view; it uses the
     * application context rather than an activity.
     */
    private GestureDetectorCompat gestureDetector =
            new GestureDetectorCompat(ApplicationDelegate.getContext(), new SingleTapGestureListener());

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_meet_control, container, false);
        return mRootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView.findViewById(R.id.fragment_meet_control_layout).setOnTouchListener(this);
        float density = UIDevice.getDensity(ApplicationDelegate.getContext());
        // The pixel width is the first entry of the chosen cell-size array times density,
        // truncated to int; for example, an entry of 80 at density 2.0 gives 160 pixels.
        int width = AndroidUtils.isTablet(ApplicationDelegate.getContext()) ?
                ((int)(((float)AppDefs.MEET_GRID_VIEW_CELL_SIZE_TABLET[0]) * density)) :
                ((int)(((float)AppDefs.MEET_GRID_VIEW_CELL_SIZE_PHONE[0]) * density));
        // The cast requires the list view set up by the base class to be a GridView; anything else
        // throws ClassCastException here.
        final GridView gridView = ((GridView)mListView);
        gridView.setColumnWidth(width);
        gridView.setOnTouchListener(this);
        gridView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View view,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                if (gridView == null) {
                    return;
                }

                AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo)
                        menuInfo;
                // Entries in the grid are SessionRoster objects, including the invite sentinel, so
                // the cast holds for every position.
                SessionRoster r = (SessionRoster)gridView.getItemAtPosition(i.position);
                if (r == null) {
                    return;
                }

                // The invite cell is a shared sentinel compared by identity, and it never gets a
                // context menu.
                if (r == ParticipantsGridAdapter.INVITE_BUTTON) {
                    return;
                }

                createContextMenu(menu, r, 13);
            }
        });
        gridView.setOnItemClickListener(this);
    }


    protected AbsParticipantAdapter createListAdapter() {
        return new ParticipantsGridAdapter(getContext());
    }

    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Object item = parent.getItemAtPosition(pos);
        // Identity comparison with the same sentinel the adapter places in the grid.
        if (item == ParticipantsGridAdapter.INVITE_BUTTON) {
            if (!isMeetLocked()) {
                inviteButtonPressed();
            }
        } else {
            super.onItemClick(parent, view, pos, id);
        }
    }

    /**
     * Passing null clears the listener, and taps are then ignored.
     */
    public void setOnSingleTapListener(ParticipantGridFragment.OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.fragment_meet_control_layout) {
            // A press on the control layout itself is reported as a tap right away
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                SingleTapGestureListener listener = new SingleTapGestureListener();
                // The listener never reads the event, so every ACTION_DOWN notifies the tap listener.
                listener.onSingleTapConfirmed(event);
            }
        } else {
            // The detector's listener overrides only onSingleTapConfirmed, so touches on the grid
            // notify the tap listener only when the detector recognises a single tap.
            gestureDetector.onTouchEvent(event);
        }
        // Returning false leaves the event unconsumed, so the grid still scrolls and delivers item
        // clicks.
        return false;
    }

    final class SingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {
        private ParticipantGridFragment fragment;

        SingleTapGestureListener() {
            fragment = ParticipantGridFragment.this;
        }

        public final boolean onSingleTapConfirmed(MotionEvent e) {
            if (fragment.singleTapListener != null) {
                fragment.singleTapListener.onSingleTapConfirmed();
            }
            // The superclass implementation returns false, so the detector never reports this tap
            // as handled.
            return super.onSingleTapConfirmed(e);
        }
    }


    public interface OnSingleTapListener {
        public void onSingleTapConfirmed();
    }
}
