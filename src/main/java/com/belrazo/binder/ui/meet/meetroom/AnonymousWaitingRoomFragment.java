/*
 * Drives the screen for joining a meet by session code with a typed name, in three states held in
 * waitingState: a join form (3), a waiting room once the host is notified (TYPE_WAITING), and a
 * host-not-available screen (TYPE_HOST_NOT_AVAILABlE). onViewCreated picks the starting state from
 * the arguments, and the presenter created in onCreateView runs the join flow, answering through
 * the WaitingRoomView callbacks such as enterWaitingRoom, joinMeetSuccess and showJoinError.
 * MeetWaitingBarManager supplies a wait timer whose expiry lands in waitingJoinTimeOut, and can
 * keep a waiting bar after this screen closes. The action bar is set up in getBarConfiguration and
 * its clicks return to onClick.
 */
package com.belrazo.binder.ui.meet.meetroom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class AnonymousWaitingRoomFragment extends MXFragment implements
        TextWatcher, View.OnClickListener, SimpleBarConfigurationFactory, MeetWaitingBarManager.WaitingJoinTimeOutListener, WaitingRoomView {
    private LinearLayout joinLayout;
    private LinearLayout waitingLayout;
    private TextView waitingRoomTitle;
    private EditText nameInput;
    private Button enterButton;
    private TextView joinStatusText;
    private ImageView statusImage;
    private ActionBarView actionBar;
    /**
     * Fragment arguments cached in onViewCreated; onClick also writes the binder back into them
     * before handing them to the waiting bar.
     */
    private Bundle arguments;
    private WaitingRoomPresenter presenter;
    /**
     * Binder whose owner is named in the status texts; taken from the arguments or built in
     * enterWaitingRoom.
     */
    private BinderObjectVO binderObjectVO;
    private TextView waitText;
    private String sessionCode;

    /**
     * Holds TYPE_WAITING, TYPE_HOST_NOT_AVAILABlE or 3 for the join form; it stays 0 if
     * onViewCreated matches no case, which getBarConfiguration treats like waiting.
     */
    private int waitingState;
    public static final int TYPE_WAITING = 1;
    public static final int TYPE_HOST_NOT_AVAILABlE = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_anonymous_waiting_room, container, false);
        // Created here but initialized only at the end of onViewCreated, once the starting state
        // is known.
        presenter = new WaitingRoomPresenterImpl();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        arguments = getArguments();

        joinLayout = (LinearLayout) mRootView.findViewById(R.id.anonymous_join_layout);
        waitingLayout = (LinearLayout) mRootView.findViewById(R.id.waiting_layout);

        waitingRoomTitle = (TextView) mRootView.findViewById(R.id.waiting_room_title);
        nameInput = (EditText) mRootView.findViewById(R.id.et_name);
        nameInput.addTextChangedListener(this);
        enterButton = (Button) mRootView.findViewById(R.id.btn_enter);
        enterButton.setOnClickListener(this);

        joinStatusText = (TextView) mRootView.findViewById(R.id.tx_join_status);
        statusImage = (ImageView) mRootView.findViewById(R.id.status_img);
        waitText = (TextView) mRootView.findViewById(R.id.tx_wait);
        // Registers this fragment to receive the wait timer's timeout callback.
        MeetWaitingBarManager.getInstance().setWaitingJoinTimeOutListener(this);
        // The binder arrives as a Parceler-wrapped parcel under the BinderObjectVO key; this reads
        // getArguments() directly, so the bundle must be present.
        this.binderObjectVO = (BinderObjectVO) Parcels.unwrap(super.getArguments().getParcelable("BinderObjectVO"));
        this.sessionCode = arguments.getString("sessioncode");
        // Priority: an explicit TYPE_HOST_NOT_AVAILABlE type wins, then a binder means the host
        // was already notified, then a session code shows the join form; a missing type defaults
        // to TYPE_WAITING.
        if (arguments.getInt("type", TYPE_WAITING) == TYPE_HOST_NOT_AVAILABlE) {
            waitingState = TYPE_HOST_NOT_AVAILABlE;
            waitingLayout.setVisibility(View.VISIBLE);
            joinLayout.setVisibility(View.GONE);
            // Reuses the timeout handler to render the host-not-available screen directly.
            waitingJoinTimeOut();
        } else if (this.binderObjectVO != null) {
            waitingState = TYPE_WAITING;
            // actionBar is set only after getBarConfiguration's configure has run, so it may still
            // be null here.
            if (actionBar != null) {
                actionBar.showRightButton();
            }
            waitingLayout.setVisibility(View.VISIBLE);
            joinLayout.setVisibility(View.GONE);
            joinStatusText.setText(String.format(ApplicationDelegate.getString(R.string.x_has_been_notified), this.binderObjectVO.toBinderObject().getOwner().getName()));
            // Starts the wait timer; its expiry calls waitingJoinTimeOut.
            MeetWaitingBarManager.getInstance().handlerTimeOut();
        } else if (arguments != null && !TextUtils.isEmpty(sessionCode)) {
            waitingState = 3;
            waitingRoomTitle.setText(arguments.getString("topic", ""));
            joinLayout.setVisibility(View.VISIBLE);
            waitingLayout.setVisibility(View.GONE);
        }
        if (presenter != null) {
            // The presenter receives the plain BinderObject, or null when only a session code is
            // known.
            presenter.initialize(binderObjectVO == null ? null : binderObjectVO.toBinderObject());
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Enter stays disabled while the name is empty or only whitespace, e.g. "   " disables it
        // and " a" enables it.
        if (TextUtils.isEmpty(charSequence) || TextUtils.isEmpty(charSequence.toString().trim())) {
            enterButton.setEnabled(false);
        } else {
            if (!enterButton.isEnabled()) {
                enterButton.setEnabled(true);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_enter) {
            if (arguments != null && presenter != null) {
                // The code is read from the arguments again rather than the sessionCode field; the
                // presenter picks the next step and answers through the view callbacks.
                String sessionCode = arguments.getString("sessioncode");
                presenter.checkJoin(sessionCode);
            }
        } else if (view.getId() == R.id.btn_left_text) {
            if (presenter != null) {
                presenter.leaveMeetRoom();
            }
            MeetWaitingBarManager.getInstance().removeWaitingTimer();
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (view.getId() == R.id.btn_right_image) {
            if (binderObjectVO != null) {
                arguments.putParcelable("BinderObjectVO", Parcels.wrap(binderObjectVO));
            }
            MeetWaitingBarManager.getInstance().showWaitingBar(arguments);
            UIDevice.destroyAdaptiveUI(getActivity());
        } else if (view.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
            MeetWaitingBarManager.getInstance().removeWaitingTimer();
        }
    }


    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean b) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                // Kept so later state changes can swap the bar's buttons.
                actionBar = actionBarView;
                actionBarView.showLeftButtonAsNormal(R.string.Cancel);
                // Join form: no right button and the Join title; host not available: Cancel hidden
                // and only Close shown on the right.
                if (waitingState == 3) {
                    actionBarView.hideRightButton();
                    actionBarView.setTitle(R.string.Join);
                } else if (waitingState == TYPE_HOST_NOT_AVAILABlE) {
                    actionBarView.setTitle(R.string.waiting_room);
                    if (actionBarView != null) {
                        actionBarView.hideLeftButton();
                        actionBarView.showRightButtonAsNormal(R.string.Close);
                    }
                } else {
                    actionBarView.setTitle(R.string.waiting_room);
                }
                actionBarView.setOnClickListener(AnonymousWaitingRoomFragment.this);
            }
        };
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for overlay permission early, since MeetFloatingViewMgr will not show the floating
        // indicator without it.
        AndroidUtils.requestSystemAlertPermission(this);
    }

    @Override
    public void joinMeetSuccess() {
        // The waiting bar and timer are removed before navigation so no timeout fires after the
        // meet opens.
        MeetWaitingBarManager.getInstance().removeWaitingBar();
        MeetWaitingBarManager.getInstance().removeWaitingTimer();
        if (arguments != null) {
            // Audio and video flags come from the arguments and default to off.
            LiveMeetManager.getInst().setMeetFlags(arguments.getBoolean("isAudioOn", false), arguments.getBoolean("isVideoOn", false));
        }
        Navigator.navigateToMeet(ApplicationDelegate.getContext(), null);
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void showJoinError() {
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo), R.string.OK, null);
    }

    @Override
    public void showJoinError(int code, String message) {
        String errorMessage = null;
        // Only the listed codes raise an alert, e.g. 406 shows the same check-the-Meet-ID text as
        // 404; any other code shows nothing.
        switch (code) {
            case 404:
            case 406:
                errorMessage = ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
                break;
            case 60010:
                errorMessage = ApplicationDelegate.getString(R.string.The_Meet_has_not_started);
                break;
            case 60020:
                errorMessage = ApplicationDelegate.getString(R.string.Meet_ended);
                break;
            case 3000:
                errorMessage = ApplicationDelegate.getString(R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again);
                break;
            case 403:
                errorMessage = ApplicationDelegate.getString(R.string.meet_is_locked);
                break;
        }
        if (errorMessage != null) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), errorMessage, null);
        }
    }

    @Override
    public void showJoinErrorLimit() {
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again), R.string.OK, null);
    }

    @Override
    public void leaveMeetingRoom() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this screen removes any floating meet indicator left over.
        MeetFloatingViewMgr.getInstance().destroyFloatView();
    }

    @Override
    public void waitingJoinTimeOut() {
        // Entering this state also leaves the room through the presenter; the action bar is
        // switched to a lone Close button only if it has been configured.
        waitingState = TYPE_HOST_NOT_AVAILABlE;
        if (actionBar != null) {
            actionBar.hideLeftButton();
            actionBar.showRightButtonAsNormal(R.string.Close);
        }
        if (presenter != null) {
            presenter.leaveMeetRoom();
        }
        statusImage.setImageResource(R.drawable.host_not_available);
        // The owner texts are filled only when a binder is known; otherwise only the status image
        // changes.
        if (binderObjectVO != null) {
            waitText.setText(String.format(ApplicationDelegate.getString(R.string.host_not_available), binderObjectVO.toBinderObject().getOwner().getName()));
            joinStatusText.setText(String.format(ApplicationDelegate.getString(R.string.x_may_be_busy_at_the_moment), binderObjectVO.toBinderObject().getOwner().getName()));
        }
    }

    @Override
    public void autoJoinMeet() {
        // Needs a session code; an empty name field lets the presenter join through autoJoinMeet,
        // otherwise the typed name is used.
        if ( presenter != null && !TextUtils.isEmpty(sessionCode) ) {
            String userName = nameInput.getText().toString();
            if ( TextUtils.isEmpty(userName) ) {
                presenter.autoJoinMeet(sessionCode);
            } else {
                presenter.joinMeet(userName, sessionCode);
            }
        }
    }

    @Override
    public void joinMeetRoom(String sessionCode, BinderObject binder) {
        if (presenter != null) {
            // Passes the current name field text, which may be empty.
            presenter.createRoomUser(sessionCode, binder, nameInput.getText().toString());
        }
    }

    @Override
    public void joinMeet(String sessionCode) {
        if ( presenter != null ) {
            String userName = nameInput.getText().toString();

            presenter.joinMeet(userName, sessionCode);
        }
    }

    @Override
    public void enterWaitingRoom(BinderObject binderObject, String sessionCode) {
        // A binder already taken from the arguments is kept; otherwise a VO is built from the
        // given binder so its owner's name can be shown.
        waitingState = TYPE_WAITING;
        if (binderObjectVO == null) {
            binderObjectVO = new BinderObjectVO();
            binderObjectVO.copyFrom(binderObject);
        }
        // Starts the wait timer for the notified host; its expiry leads to waitingJoinTimeOut.
        MeetWaitingBarManager.getInstance().handlerTimeOut();
        if (actionBar != null) {
            actionBar.showRightButton();
        }
        waitingLayout.setVisibility(View.VISIBLE);
        joinStatusText.setText(String.format(ApplicationDelegate.getString(R.string.x_has_been_notified), binderObjectVO.toBinderObject().getOwner().getName()));
        joinLayout.setVisibility(View.GONE);
    }

    @Override
    public void showNotAvailable() {
        // Shares the timeout path, so both cases leave the room and show the same screen.
        waitingJoinTimeOut();
    }
}
