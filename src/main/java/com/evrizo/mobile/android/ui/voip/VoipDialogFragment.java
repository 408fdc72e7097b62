/*
 * Shows the in-call screen as a dialog fragment for up to two calls and keeps it in step with the
 * call engine. The fragment registers itself for engine call-state and lifecycle callbacks in
 * onCreate and unregisters in onDestroy. Calls enter through addCall, either from CallManager's
 * current list in onCreateView or from onCallCreated, and land in the first panel (the muteButton
 * sub-binding) or the second (the endCallButton sub-binding). onCallStateChanged then picks the
 * call the CallViewModel shows, switches between single- and multi-call layouts, highlights panels
 * and starts duration timers, while onCallTerminated compacts the panels and schedules dismissal
 * once both are empty. Contact photos load through RxJava, and every subscription is collected in
 * one CompositeDisposable that is cleared on destroy.
 */
package com.evrizo.mobile.android.ui.voip;

import android.content.DialogInterface;
import android.databinding.Observable;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.transition.ArcMotion;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.CallsStateListener;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager;
import com.evrizo.engine.sdk.audiohandling.AudioManagerEvents;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.binding.InCallBinding;
import com.evrizo.mobile.android.comhistory.CommunicationHistorySync;
import com.evrizo.mobile.android.log.Logger2;
import com.evrizo.mobile.android.rx.services.contacts.ContactLoader;
import com.evrizo.mobile.android.rx.services.contacts.ContactsLoader;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.TimeZone;

/**
 * One object is both the screen and the engine listener, so the callbacks below work directly on
 * binding and transferState, which exist only once onCreateView has run.
 */
public class VoipDialogFragment extends ProximityCallDialog implements CallLifecycleListener, CallsStateListener {

    private final String tag = "VoipDialogFragment";

    /**
     * Shared fragment handed out by getInstance; onDestroy clears it only when it still points at
     * the object being destroyed, so tearing down an older fragment does not drop a newer one.
     */
    private static VoipDialogFragment instance;

    /**
     * Bound as the layout's viewModel variable. Its property callbacks drive dismissal, dialpad
     * animation and key entry, and its current call decides whether a loaded photo also updates
     * the call notification.
     */
    private CallViewModel callViewModel;

    /**
     * Bound as callState; becoming transferred closes the dialpad, a terminated call then shows
     * the transfer-complete text, and reaching Connected resets the flag.
     */
    private CallTransferManager transferState;
    /**
     * muteButton is the first call's panel (view call_one), endCallButton the second's (call_two),
     * holdButton holds the accept and decline buttons and the chevron, and keypadButton holds the
     * audio route control.
     */
    private InCallBinding binding;

    /**
     * Supplies the audio route label and icon; released when the last call ends.
     */
    private AudioRouteHelper audioRouteHelper;

    /**
     * Every photo subscription is added in onSubscribe and disposed in onDestroy, so late results
     * stop reaching views of a destroyed fragment.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Opacity of a panel that setCallHighlight dims; setCallInactive keeps full opacity instead.
     */
    private float inactiveAlpha = 0.5f;

    /**
     * Registered in onResume and removed in onPause, so route changes update the screen only while
     * it is in front.
     */
    private AudioManagerEvents audioEventsListener = new AudioManagerEvents() {
        @Override
        public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice selectedAudioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
            updateAudioDeviceUi(availableAudioDevices, selectedAudioDevice);
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public VoipDialogFragment() {
    }

    /**
     * The argument is not used. Until that fragment is destroyed, every call returns the same
     * fragment object held in the static field.
     */
    public static VoipDialogFragment getInstance(String extra) {
        if (instance == null) {
            instance = new VoipDialogFragment();
        }
        return instance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.error("asdfasdf", "new engine");
        // Both registrations are tied to the fragment's lifetime rather than its view's and are
        // undone in onDestroy.
        EvrizoApplication.getInstance().getAppServices().getEngine().getCallService().registerCallsStateListener(this);
        EvrizoApplication.getInstance().getAppServices().getEngine().getCallService().registerCallServiceListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.voip_incall, container, false);
        binding = InCallBinding.bind(rootView);
        // If a font lookup or a view here throws NullPointerException, the timers keep their
        // default typeface and view creation goes on.
        try {
            binding.muteButton.callTimer.setTypeface(ResourcesCompat.getFont(getContext(), R.font.museo_sans));
            binding.endCallButton.chronometer.setTypeface(ResourcesCompat.getFont(getContext(), R.font.museo_sans));
        } catch (NullPointerException ex) {
        }
        // Fresh helpers are made on each view creation, so state from an earlier view is not
        // carried over.
        callViewModel = new CallViewModel();

        this.transferState = new CallTransferManager();
        audioRouteHelper = new AudioRouteHelper(getActivity());

        // Seeds the panels with calls CallManager already knows: the first fills call_one, one
        // with another id fills call_two, and addCall replays each call's current state through
        // onCallStateChanged.
        for (Call activeCall : CallManager.getInstance().getCalls2(getActivity())) {
            Logger2.debug(tag, "Adding calls in loop");
            addCall(activeCall);
        }

        // The models are attached once the loop above has filled them.
        binding.setViewModel(callViewModel);
        binding.setCallState(transferState);
        binding.setCallDetails(audioRouteHelper);
        binding.keypadButton.setAvatar(binding.keypadButton.speakerButton);

        // Reacts by generated property id; ids not listed are ignored.
        callViewModel.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // property ids from the generated BR class
                switch (propertyId) {
                    case 8:
                        Logger2.debug("AudioRouteController", "BR.mute : ");
                        // Re-evaluates every binding expression so all views pick up the change.
                        binding.invalidateAll();
                        break;
                    case 4:
                        // Appends the pressed key to the emergencyNumber field; text "12" with
                        // pressed key 3 becomes "123".
                        binding.dialpadContainer.emergencyNumber.setText(binding.dialpadContainer.emergencyNumber.getText() + new String(callViewModel.getPressedKey() + ""));
                        break;
                    case 22:
                        // A host activity implementing CallEndListener learns the static
                        // callEndReason before the dialog closes; other hosts are skipped, and the
                        // dialog is dismissed either way.
                        if (getActivity() != null && getActivity() instanceof CallEndListener) {
                            ((CallEndListener) getActivity()).onCallEnd(callEndReason);
                        }
                        VoipDialogFragment.this.dismiss();
                        break;
                    case 11:
                        // The transition begins inside animateDialpadVisibility before
                        // invalidateAll changes the views; in the other order the change would not
                        // animate.
                        animateDialpadVisibility(callViewModel.isDialpadVisible());
                        binding.invalidateAll();
                        break;
                    case 12:
                        // Dismisses without notifying the host activity.
                        VoipDialogFragment.this.dismiss();
                        break;
                }
            }
        });
        transferState.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Acts only when property 7 changes and the transfer flag is set, forcing the
                // dialpad closed in the model and on screen.
                if (propertyId == 7) {
                    if (transferState.isTransferred()) {
                        callViewModel.setDialpadVisible(false);
                        animateDialpadVisibility(false);
                        binding.invalidateAll();
                    }
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the audio UI from the controller's current state before listening, so the
        // screen is correct even if no change event follows.
        binding.invalidateAll();
        AudioController audioController = EvrizoApplication.getInstance().getAppServices().getEngine().getAudioController();
        updateAudioDeviceUi(audioController.getAvailableAudioDevices(), audioController.getSelectedAudioDevice());

        audioController.registerAudioManagerEventsListener(audioEventsListener);
        // The notification is hidden while this screen is visible; onPause shows it again.
        EvrizoApplication.getInstance().getAppServices().hideCallNotification();
    }

    @Override
    public void onPause() {
        super.onPause();
        EvrizoApplication.getInstance().getAppServices().getEngine().getAudioController().unRegisterAudioDevicesListener(audioEventsListener);
        // The call goes on while its screen is left: the minimized overlay stands in for it.
        EvrizoApplication.getInstance().getAppServices().showCallNotification();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // A detached fragment has no activity and skips the refresh of the host's active-call
        // view.
        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).refreshActiveCall();
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters first so no engine callback touches views after teardown begins, then
        // disposes pending photo loads.
        EvrizoApplication.getInstance().getAppServices().getEngine().getCallService().unRegisterCallsStateListener(this);
        EvrizoApplication.getInstance().getAppServices().getEngine().getCallService().unregisterCallServiceListener(this);
        disposables.clear();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCallCreated(Call call) {
        Logger2.debug(tag, "onCallCreated : " + call.getUniqueId());
        // New calls take the same path as calls found at view creation.
        addCall(call);
    }

    /**
     * Compacts the panels after a call ends. If the first panel's call is Terminated, any second
     * call moves into the first slot; if the second's is Terminated, that slot is cleared. With
     * both slots empty, recent history is synced, audio released and dismissal scheduled after
     * 1000 ms; otherwise the next call is chosen, an active call before a held one.
     */
    @Override
    public void onCallTerminated(Call call) {
        Logger2.debug(tag, "onCallTerminated : " + call.getUniqueId());
        if (transferState.isTransferred()) {
            // Replaces the timer text so the screen shows the transfer finished rather than a
            // plain hang-up.
            binding.timerText.setText(getString(R.string.transfer_complete));
        }
        //First call ended: move the second call, if any, into the first slot
        if (binding.muteButton.getCall() != null && binding.muteButton.getCall().getCallState() == Call.CallStates.Terminated) {
            binding.muteButton.setCall(null);
            binding.muteButton.callTimer.stop();
            callViewModel.setCall(binding.endCallButton.getCall());

            if (binding.endCallButton.getCall() != null) {
                callViewModel.setCall(binding.endCallButton.getCall());
                binding.muteButton.setCall(callViewModel.getCall());
                loadAvatarById(callViewModel.getCall(), binding.muteButton.photo);
                // Duration times 1000 is read as milliseconds and formatted in UTC so no zone
                // offset shifts it; 125 gives 125000 ms and "02:05".
                SimpleDateFormat format = new SimpleDateFormat("mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
                binding.muteButton.callTimer.setText(format.format(binding.endCallButton.getCall().getDuration() * 1000L));
                // The moved call restarts its timer on the first panel's views, since the second
                // panel's chronometer was stopped.
                startCallTimer(binding.muteButton.getCall(), binding.muteButton.callInfoLayout);
                binding.muteButton.getRoot().findViewById(R.id.call_one).setVisibility(View.VISIBLE);
                // The second slot is emptied and hidden once its call has moved up.
                binding.endCallButton.setCall(null);
                binding.endCallButton.chronometer.stop();
                binding.endCallButton.getRoot().findViewById(R.id.call_two).setVisibility(View.GONE);
            }
        }
        //Second call ended
        if (binding.endCallButton.getCall() != null && binding.endCallButton.getCall().getCallState() == Call.CallStates.Terminated) {
            // The second slot is cleared and the view model falls back to the first panel's call,
            // which may be null.
            binding.endCallButton.setCall(null);
            binding.endCallButton.chronometer.stop();
            binding.endCallButton.getRoot().findViewById(R.id.call_two).setVisibility(View.GONE);
            callViewModel.setCall(binding.muteButton.getCall());
        }

        if (binding.muteButton.getCall() == null && binding.endCallButton.getCall() == null) {
            // Runs only when neither panel holds a call, so history sync and audio release happen
            // once per session end.
            CommunicationHistorySync.syncRecent(getActivity());
            audioRouteHelper.release();
            scheduleDismiss(1000L);
        } else {
            //Select the next call, if there is one
            Call nextCall = CallManager.getInstance().getActiveCall(getActivity());
            if (nextCall == null) {
                nextCall = CallManager.getInstance().getHeldCall(getActivity());
            }
            // With no active or held call left, the view model keeps the call set above.
            if (nextCall != null) {
                callViewModel.setCall(nextCall);
                // An in-progress call collapses the layout to one plain first panel; a ringing or
                // connecting call gets centred accept and decline buttons through releaseWakeLock.
                if (CallManager.getInstance().isCallInProgress(nextCall)) {
                    enterSingleCallMode();
                    setCallInactive(binding.muteButton.callInfoLayout);
                } else if (CallManager.getInstance().isCallRingingOrConnecting(nextCall)) {
                    releaseWakeLock();
                }
            }
        }
        binding.invalidateAll();

    }

    /**
     * Also replayed by addCall with a call's current state, so late-placed calls get the same
     * layout. A call is matched to a panel by unique id: matching the first panel's call means the
     * first panel, anything else the second. States not listed only trigger the final rebind.
     */
    @Override
    public void onCallStateChanged(Call call, Call.CallStates state) {
        Logger2.debug(tag, "VoipDialogFragment onCallStateChanged : " + call.getUniqueId() + "  , state : " + state.name() + " , " + call.isIncoming());
        switch (state) {
            case Idle:
                // Only outgoing calls act here, and only when the other panel's call is not
                // pending; then the call becomes the shown one and accept and decline are centred.
                if (!call.isIncoming()) {
                    if (!isOtherCallOnHold(call)) {
                        callViewModel.setCall(call);
                        releaseWakeLock();
                        if (binding.muteButton.getCall() != null && call.getUniqueId().equals(binding.muteButton.getCall().getUniqueId())) {
                            loadAvatarById(call, binding.muteButton.photo);
                        } else {
                            // A call not in the first panel switches to the two-panel layout,
                            // shows call_two with its photo and highlights it over the first
                            // panel.
                            arrangeMultiCallLayout();
                            binding.endCallButton.getRoot().findViewById(R.id.call_two).setVisibility(View.VISIBLE);
                            loadAvatarById(call, binding.endCallButton.photo);
                            setCallHighlight(false, binding.muteButton.callInfoLayout);
                            setCallHighlight(true, binding.endCallButton.callPanel);
                        }
                    }
                }
                break;

            case Calling:
            case Connecting:
            case CallingWithEarlyMedia:
                // Same panel handling as Idle, for incoming and outgoing calls alike, plus the
                // view model is marked pending.
                if (!isOtherCallOnHold(call)) {
                    callViewModel.setCall(call);
                    releaseWakeLock();
                    callViewModel.setCallPending(true);
                    if (binding.muteButton.getCall() != null && call.getUniqueId().equals(binding.muteButton.getCall().getUniqueId())) {
                        loadAvatarById(call, binding.muteButton.photo);
                    } else {
                        arrangeMultiCallLayout();
                        binding.endCallButton.getRoot().findViewById(R.id.call_two).setVisibility(View.VISIBLE);
                        loadAvatarById(call, binding.endCallButton.photo);
                        setCallHighlight(false, binding.muteButton.callInfoLayout);
                        setCallHighlight(true, binding.endCallButton.callPanel);
                    }
                }
                break;
            case Connected:
                // The timer starts on whichever panel holds the call; the second-panel path passes
                // that panel's call, and startCallTimer returns at once if it is null.
                createWakeLock();
                if (binding.muteButton.getCall() != null && call.getUniqueId().equals(binding.muteButton.getCall().getUniqueId())) {
                    startCallTimer(binding.muteButton.getCall(), binding.muteButton.callInfoLayout);
                } else {
                    startCallTimer(binding.endCallButton.getCall(), binding.endCallButton.callPanel);
                }

                // Unless the other panel's call is pending, the layout collapses to single-call
                // mode and the panels are restyled by acquireWakeLock.
                if (!isOtherCallOnHold(call)) {
                    enterSingleCallMode();
                    callViewModel.setCall(call);
                    acquireWakeLock();
                }
                if (transferState != null) {
                    // A newly connected call clears any earlier transfer flag.
                    transferState.resetTransferred();
                }
                break;
            case Ringing:
                // A ringing call always becomes the shown call; when it is not the first panel's
                // call it opens the two-panel layout with accept and decline pushed to the sides
                // and the controller hidden.
                callViewModel.setCall(call);
                if (binding.muteButton.getCall() == null || !call.getUniqueId().equals(binding.muteButton.getCall().getUniqueId())) {
                    arrangeMultiCallLayout();
                    moveAvatarsToSide();
                    binding.endCallButton.getRoot().findViewById(R.id.call_two).setVisibility(View.VISIBLE);
                    loadAvatarById(call, binding.endCallButton.photo);
                    setCallHighlight(false, binding.muteButton.callInfoLayout);
                    setCallHighlight(true, binding.endCallButton.callPanel);
                }
                break;
            case Resuming:
                // Brings the resumed call's panel back to full opacity after dimming.
                if (binding.muteButton.getCall() != null && call.getUniqueId().equals(binding.muteButton.getCall().getUniqueId())) {
                    binding.muteButton.callInfoLayout.setAlpha(1.0f);
                } else {
                    binding.endCallButton.callPanel.setAlpha(1.0f);
                }
                break;
        }
        binding.invalidateAll();
    }

    /**
     * True only when CallManager reports several calls and the call in the other panel is pending
     * per isCallPending. A single call, or a call matching neither panel, gives false.
     */
    private boolean isOtherCallOnHold(Call activeCall) {
        CallManager callManager = CallManager.getInstance();
        if (callManager.hasMultipleCalls(getActivity())) {
            Call firstCall = binding.muteButton.getCall();
            Call secondCall = binding.endCallButton.getCall();

            if (firstCall.getUniqueId().equals(activeCall.getUniqueId())) {
                return callManager.isCallPending(secondCall);
            } else if (secondCall.getUniqueId().equals(activeCall.getUniqueId())) {
                return callManager.isCallPending(firstCall);
            }
        }
        return false;
    }

    /**
     * With one call, the first panel gets the plain full-opacity style. With two, the panel
     * holding CallManager's active call is highlighted and the other dimmed; if there is no active
     * call, styles stay as they are.
     */
    private void acquireWakeLock() {
        Logger2.debug(tag, " Highlighting Active Call.");
        CallManager callManager = CallManager.getInstance();
        if (!callManager.hasMultipleCalls(getActivity())) {
            setCallInactive(binding.muteButton.callInfoLayout);
        } else {
            Call activeCall = CallManager.getInstance().getActiveCall(getActivity());
            if (activeCall != null) {
                Logger2.debug(tag, " Highlighting Active Call id : " + activeCall.getUniqueId());
                if (activeCall.getUniqueId().equals(binding.muteButton.getCall().getUniqueId())) {
                    setCallHighlight(true, binding.muteButton.callInfoLayout);
                    setCallHighlight(false, binding.endCallButton.callPanel);
                    Logger2.debug(tag, " 1st Call active");
                } else if (activeCall.getUniqueId().equals(binding.endCallButton.getCall().getUniqueId())) {
                    setCallHighlight(true, binding.endCallButton.callPanel);
                    setCallHighlight(false, binding.muteButton.callInfoLayout);
                    Logger2.debug(tag, " 2nd Call active");
                }
            }
        }
    }


    /**
     * Places a call: an empty first panel takes it and it becomes the shown call; otherwise a call
     * whose id differs from the first panel's goes into the second panel, replacing whatever was
     * there. A repeat of the first panel's id is not placed again. Either way the call's current
     * state is replayed through onCallStateChanged.
     */
    private void addCall(Call activeCall) {
        if (binding.muteButton.getCall() == null) {
            Logger2.debug(tag, "added 1st call -> start: " + activeCall.getUniqueId());
            callViewModel.setCall(activeCall);
            binding.muteButton.setCall(activeCall);
            loadAvatarById(activeCall, binding.muteButton.photo);
            binding.muteButton.getRoot().findViewById(R.id.call_one).setVisibility(View.VISIBLE);

            // Only a call already in progress collapses to the single-call layout; ringing or
            // dialling calls keep the current arrangement.
            if (CallManager.getInstance().isCallInProgress(activeCall))
                enterSingleCallMode();
            binding.invalidateAll();
            Logger2.debug(tag, "added 1st call -> end: " + activeCall.getUniqueId());
        } else {
            Logger2.debug(tag, "added first call else : " + activeCall.getUniqueId());
            if (!binding.muteButton.getCall().getUniqueId().equals(activeCall.getUniqueId())) {
                Logger2.debug(tag, "added 2nd call -> start: " + activeCall.getUniqueId());
                arrangeMultiCallLayout();

                binding.endCallButton.setCall(activeCall);
                loadAvatarById(activeCall, binding.endCallButton.photo);
                binding.endCallButton.getRoot().findViewById(R.id.call_two).setVisibility(View.VISIBLE);

                // Restyles both panels now that two calls are shown.
                acquireWakeLock();
                binding.invalidateAll();
                Logger2.debug(tag, "added 2nd call -> end: " + activeCall.getUniqueId());
            }
        }
        onCallStateChanged(activeCall, activeCall.getCallState());
    }

    /**
     * Null arguments do nothing. A non-empty remote party id is looked up on the IO thread and
     * delivered on the main thread; an empty id, or a failed lookup, falls back to
     * loadAvatarByName.
     */
    private void loadAvatarById(Call activeCall, ImageView avatarImage) {
        if (activeCall == null || avatarImage == null) {
            return;
        }
        if (!TextUtils.isEmpty(activeCall.getRemotePartyId())) {
            ContactLoader.loadPhoto(EvrizoApplication.getInstance(), activeCall.getRemotePartyId(), R.drawable.ic_voip_avatar_large_b)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }
                        @Override
                        public void onNext(Bitmap bitmap) {
                            // The notification image changes only when the photo is for the view
                            // model's current call; ids are compared and an empty id never
                            // matches, so a late result for another call leaves the notification
                            // alone. The panel image is set regardless.
                            String uniqueID = "";
                            if(callViewModel.getCall() != null){
                                uniqueID = callViewModel.getCall().getUniqueId();
                            }
                            String currentCallUniqueID = activeCall.getUniqueId();
                            boolean isCurrentCall = !TextUtils.isEmpty(uniqueID) && !TextUtils.isEmpty(currentCallUniqueID) && uniqueID.equals(currentCallUniqueID);
                            if(isCurrentCall){
                                // The notification gets a circle-cropped copy here; the name
                                // lookup below passes its bitmap uncropped.
                                EvrizoApplication.getInstance().getAppServices().showCallWithImage(activeCall, ViewUtils.cropToCircle(bitmap));
                            }
                            avatarImage.setImageBitmap(bitmap);
                            avatarImage.invalidate();
                            avatarImage.postInvalidate();
                        }
                        @Override
                        public void onError(Throwable e) {
                            // On failure the default avatar is shown first, then the name lookup
                            // may replace it.
                            if (avatarImage.getContext() != null) {
                                avatarImage.setImageDrawable(ContextCompat.getDrawable(avatarImage.getContext(), R.drawable.ic_voip_avatar_large_b));
                                avatarImage.invalidate();
                                avatarImage.postInvalidate();
                            }
                            loadAvatarByName(activeCall, avatarImage);
                        }
                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            loadAvatarByName(activeCall, avatarImage);

        }
    }

    /**
     * Looks up a photo by display name with a new ContactsLoader; an empty name does nothing, and
     * errors leave the current image unchanged.
     */
    private void loadAvatarByName(Call activeCall, ImageView avatarImage) {
        if (!TextUtils.isEmpty(activeCall.getRemotePartyDisplayName())) {
            ContactsLoader loader = new ContactsLoader();
            loader.loadPhoto(getActivity(), activeCall.getRemotePartyDisplayName())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Bitmap>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }
                        @Override
                        public void onNext(Bitmap bitmap) {
                            String uniqueID = "";
                            if(callViewModel.getCall() != null){
                                uniqueID = callViewModel.getCall().getUniqueId();
                            }
                            String currentCallUniqueID = activeCall.getUniqueId();
                            boolean isCurrentCall = !TextUtils.isEmpty(uniqueID) && !TextUtils.isEmpty(currentCallUniqueID) && uniqueID.equals(currentCallUniqueID);
                            if(isCurrentCall){
                                EvrizoApplication.getInstance().getAppServices().showCallWithImage(activeCall, bitmap);
                            }
                            avatarImage.setImageBitmap(bitmap);
                            avatarImage.invalidate();
                            avatarImage.postInvalidate();
                        }
                        @Override
                        public void onError(Throwable e) {

                        }
                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Centres the accept and decline buttons horizontally, undoing moveAvatarsToSide's left/right
     * split; setLayoutParams is called again so the edited params take effect in the next layout.
     */
    private void releaseWakeLock() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.holdButton.acceptButton.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        binding.holdButton.acceptButton.setLayoutParams(layoutParams);

        layoutParams = (FrameLayout.LayoutParams) binding.holdButton.declineButton.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        binding.holdButton.declineButton.setLayoutParams(layoutParams);
    }

    /**
     * Puts accept on the right and decline on the left, hides the controller and marks the view
     * model pending, giving the ringing-call arrangement.
     */
    private void moveAvatarsToSide() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.holdButton.acceptButton.getLayoutParams();
        layoutParams.gravity = Gravity.RIGHT;
        binding.holdButton.acceptButton.setLayoutParams(layoutParams);

        layoutParams = (FrameLayout.LayoutParams) binding.holdButton.declineButton.getLayoutParams();
        layoutParams.gravity = Gravity.LEFT;
        binding.holdButton.declineButton.setLayoutParams(layoutParams);

        binding.getRoot().findViewById(R.id.controller).setVisibility(View.GONE);

        callViewModel.setCallPending(true);
        binding.holdButton.frameLayout.invalidate();
    }

    /**
     * Pending is cleared after the layout change, so the binding sees single-call mode once the
     * transition has begun.
     */
    private void enterSingleCallMode() {
        animateToSingleCallLayout();
        callViewModel.setCallPending(false);
    }

    /**
     * On API 21 and above, the buttons and name move over 200 ms, the photo follows an arc over
     * 300 ms and the controller fades in over 400 ms, all together; older versions change
     * instantly. The transition must begin before the layout params below change, or nothing
     * animates.
     */
    private void animateToSingleCallLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ChangeBounds bounds = new ChangeBounds();
            bounds.setDuration(200);
            bounds.addTarget(R.id.answer_button);
            bounds.addTarget(R.id.hangup_button);
            bounds.addTarget(R.id.voip_remote_name);

            ChangeBounds photoBounds = new ChangeBounds();
            photoBounds.setPathMotion(new ArcMotion());
            photoBounds.setDuration(300);
            photoBounds.addTarget(R.id.photo);

            android.transition.Fade fade = new android.transition.Fade(android.transition.Fade.MODE_IN);
            fade.setDuration(400);
            fade.addTarget(R.id.controller);

            android.transition.Fade fadeOut = new android.transition.Fade(android.transition.Fade.MODE_IN);
            fadeOut.setDuration(500);
            fadeOut.addTarget(R.id.transparent_background_view);

            TransitionSet ts = new TransitionSet();
            ts.setOrdering(TransitionSet.ORDERING_TOGETHER);
            ts.addTransition(bounds).addTransition(photoBounds).addTransition(fade);

            TransitionManager.beginDelayedTransition((ViewGroup) binding.getRoot(), ts);
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.holdButton.acceptButton.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        binding.holdButton.acceptButton.setLayoutParams(layoutParams);

        layoutParams = (FrameLayout.LayoutParams) binding.holdButton.declineButton.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        binding.holdButton.declineButton.setLayoutParams(layoutParams);

        arrangeCallOneLayout();

        binding.invalidateAll();
    }

    /**
     * Slides and fades the dialpad one way while the controller fades the other, plus a pop
     * animation on the chevron; below API 21 nothing animates and the rebind simply swaps the
     * views.
     */
    private void animateDialpadVisibility(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionSet ts = new TransitionSet();
            Slide anim = new Slide();
            anim.setDuration(400);
            // Opening decelerates into place and closing accelerates away.
            anim.setInterpolator(show ? new LinearOutSlowInInterpolator() : new FastOutLinearInInterpolator());
            anim.addTarget(R.id.dialpad);

            android.transition.Fade dialpadFade = new android.transition.Fade(show ? Fade.MODE_IN : Fade.MODE_OUT);
            dialpadFade.setDuration(200);
            dialpadFade.addTarget(R.id.dialpad);

            android.transition.Fade controllerFade = new android.transition.Fade(show ? Fade.MODE_OUT : Fade.MODE_IN);
            controllerFade.setDuration(200);
            controllerFade.addTarget(R.id.controller);

            ts.addTransition(anim).addTransition(dialpadFade).addTransition(controllerFade);
            TransitionManager.beginDelayedTransition((ViewGroup) binding.getRoot(), ts);

            if (show) {
                binding.holdButton.chevronIcon.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.popin));
            } else {
                binding.holdButton.chevronIcon.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.popout));
            }
        }
    }

    /**
     * Moves the first panel's photo to the top-left at 80 dp and offsets the photoFrame by 80 + 12
     * dp; at density 2.0 that is 160 px and 184 px. The name text is aligned to the parent's
     * start, left-justified and set to 20 sp.
     */
    private void arrangeCallOneLayout() {
        FrameLayout.LayoutParams callOneLayoutParams = (FrameLayout.LayoutParams) binding.muteButton.photo.getLayoutParams();
        callOneLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        int avatarSizeDp = 80;
        callOneLayoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, avatarSizeDp, getActivity().getResources().getDisplayMetrics());
        callOneLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, avatarSizeDp, getActivity().getResources().getDisplayMetrics());
        binding.muteButton.photo.setLayoutParams(callOneLayoutParams);

        FrameLayout.LayoutParams remoteNameLayoutParams = (FrameLayout.LayoutParams) binding.muteButton.photoFrame.getLayoutParams();
        int marginDp = 12;
        int avatarSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, avatarSizeDp, getActivity().getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, getActivity().getResources().getDisplayMetrics());
        remoteNameLayoutParams.gravity = Gravity.LEFT;
        remoteNameLayoutParams.leftMargin = avatarSize + margin;
        binding.muteButton.photoFrame.setLayoutParams(remoteNameLayoutParams);


        RelativeLayout.LayoutParams timeLayoutParams = (RelativeLayout.LayoutParams) binding.muteButton.nameText.getLayoutParams();
        timeLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        timeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        binding.muteButton.nameText.setGravity(Gravity.LEFT);
        binding.muteButton.stateText.setGravity(Gravity.LEFT);
        int timeSizeSp = 20;
        binding.muteButton.nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, timeSizeSp);
        binding.muteButton.nameText.setLayoutParams(timeLayoutParams);
    }

    /**
     * Starts from the first-panel arrangement, then lets the first panel's height wrap its content
     * instead of its layout size.
     */
    private void arrangeMultiCallLayout() {
        arrangeCallOneLayout();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.muteButton.callInfoLayout.getLayoutParams();
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        binding.muteButton.callInfoLayout.setLayoutParams(layoutParams);

        binding.getRoot().invalidate();
    }

    /**
     * Highlighted means full opacity, the active background and the active text colour; otherwise
     * inactiveAlpha, no background (resource 0 clears it) and the inactive colour. The panel must
     * contain views with the remote name, call state and chronometer ids.
     */
    private void setCallHighlight(boolean highlight, ViewGroup highlightView) {
        int background = 0;
        int textColor = 0;
        float alpha = 0;
        if (highlight) {
            alpha = 1.0f;
            background = R.drawable.active_voip_background;
            textColor = ContextCompat.getColor(getActivity(), R.color.voip_multicall_active_text_color);
        } else {
            background = 0;
            alpha = inactiveAlpha;
            textColor = ContextCompat.getColor(getActivity(), R.color.voip_multicall_inactive_text_color);
        }
        highlightView.setAlpha(alpha);
        highlightView.setBackgroundResource(background);
        ((TextView) highlightView.findViewById(R.id.voip_remote_name)).setTextColor(textColor);
        ((TextView) highlightView.findViewById(R.id.voip_call_state)).setTextColor(textColor);
        ((TextView) highlightView.findViewById(R.id.call_chronometer)).setTextColor(textColor);
    }

    /**
     * Full opacity with no background but the inactive text colour: the single-call style
     * acquireWakeLock uses when only one call exists.
     */
    private void setCallInactive(ViewGroup inactivePanel) {
        int textColor = 0;
        textColor = ContextCompat.getColor(getActivity(), R.color.voip_multicall_inactive_text_color);
        inactivePanel.setAlpha(1.0f);
        inactivePanel.setBackgroundResource(0);
        ((TextView) inactivePanel.findViewById(R.id.voip_remote_name)).setTextColor(textColor);
        ((TextView) inactivePanel.findViewById(R.id.voip_call_state)).setTextColor(textColor);
        ((TextView) inactivePanel.findViewById(R.id.call_chronometer)).setTextColor(textColor);
    }

    /**
     * Label and icon both come from audioRouteHelper for the same available and selected devices,
     * so they always agree.
     */
    private void updateAudioDeviceUi(Set<AppRTCAudioManager.AudioDevice> availableAudioDevices, AppRTCAudioManager.AudioDevice selectedAudioDevice) {
        Logger2.debug(tag, "Updating Audio Device in the UI : " + availableAudioDevices + " -> Selected : " + selectedAudioDevice);
        binding.keypadButton.speakerText.setText(audioRouteHelper.getDeviceLabel(getActivity(), availableAudioDevices, selectedAudioDevice));
        binding.keypadButton.speakerButton.setImageDrawable(audioRouteHelper.getDeviceIcon(getActivity(), availableAudioDevices, selectedAudioDevice));
        binding.invalidateAll();
    }

    /**
     * Finds the chronometer, name and photo inside the given panel and replaces any earlier tick
     * listener on that chronometer. Each tick shows the call's own duration instead of the
     * chronometer's count, so a timer moved between panels stays right. A null call does nothing.
     */
    private void startCallTimer(final Call activeCall, ViewGroup callOne) {
        if (activeCall == null) {
            return;
        }
        Chronometer callTime = (Chronometer) callOne.findViewById(R.id.call_chronometer);
        final TextView nameText = (TextView) callOne.findViewById(R.id.voip_remote_name);
        final CircleImageView avatarImage = (CircleImageView) callOne.findViewById(R.id.photo);
        callTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Same formatting as the slot move: a duration of 61 shows "01:01".
                SimpleDateFormat format = new SimpleDateFormat("mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
                chronometer.setText(format.format(activeCall.getDuration() * 1000L));
                // A changed display name updates the text and reloads the avatar; that reload runs
                // again only after the name changes once more.
                if (nameText != null && !TextUtils.equals(nameText.getText(), activeCall.getRemotePartyDisplayName())) {
                    nameText.setText(activeCall.getRemotePartyDisplayName());
                    loadAvatarById(activeCall, avatarImage);
                }
            }
        });
        callTime.start();
    }

    /**
     * Passed to the host's CallEndListener on dismissal; starts at 1, and this class only reads
     * it.
     */
    public static int callEndReason = 1;

    /**
     * Implemented by a host activity that needs the end reason before the call dialog closes.
     */
    public interface CallEndListener {
        void onCallEnd(int callEndReason);
    }

}
