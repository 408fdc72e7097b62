/*
 * Connects the engine's call service to the SDK. Engine lifecycle callbacks keep two maps keyed by
 * each call's unique id, one for engine calls and one for CallImpl wrappers, and they notify the
 * SDK lifecycle listeners. The same object is the CallControl that those wrappers delegate to.
 * Each per-call method looks up the engine call by key and, once the call has been removed,
 * returns a neutral value or does nothing. Engine state changes are also rebroadcast, with the
 * matching wrapper, to service-wide listeners. Outgoing calls go either through the Android
 * telecom flow or straight to the engine, depending on TelecomConnectioServiceImpl.isEnabled.
 */
package com.evrizo.engine.sdk.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrizo.engine.Call;
import com.evrizo.engine.CallStateListener;
import com.evrizo.engine.ICall;
import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.CallService;
import com.evrizo.engine.sdk.CallsStateListener;
import com.evrizo.engine.sdk.telecom.impl.TelecomConnectioServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CallServiceImpl implements CallService,CallControl {

    private com.evrizo.engine.CallService callService;
    /**
     * Engine calls by unique id; every CallControl method checks for the key here before it acts.
     */
    private HashMap<String, Call> ongoingCalls = new HashMap<>();
    /**
     * Wrappers under the same keys, added and removed together with ongoingCalls by the lifecycle
     * listener.
     */
    private HashMap<String, CallImpl> callWrappers = new HashMap<>();
    private Context context;
    private HashSet<CallLifecycleListener> callLifecycleListeners = new HashSet<>();
    private HashSet<CallsStateListener> callStateListeners = new HashSet<>();
    private com.evrizo.engine.CallLifecycleListener callLifecycleListener;
    private AudioController audioController;


    private com.evrizo.engine.sdk.Call getCallObject(String id) {
        return this.callWrappers.get(id);
    }
    public CallServiceImpl(Context context,com.evrizo.engine.CallService callService) {

        this.callService = callService;
        this.context=context;
        // Built before it is handed to the engine further down; the field itself is declared later
        // in the class.
        callStateImpl = new CallStateImpl();
        this.callLifecycleListener = new com.evrizo.engine.CallLifecycleListener() {
            @Override
            public void onCallCreated(com.evrizo.engine.Call call) {
                // The engine call is stored before the wrapper is built, because the CallImpl
                // constructor calls setCallStateListener, which attaches the listener only when
                // the key is already in ongoingCalls.
                ongoingCalls.put(call.getUniqueId(), call);
                callWrappers.put(call.getUniqueId(), new CallImpl(call.getUniqueId(), CallServiceImpl.this));
                notifyOnCallCreated(callWrappers.get(call.getUniqueId()));
            }

            @Override
            public void onCallTerminated(com.evrizo.engine.Call call) {
                // Removing from ongoingCalls first means listeners notified next still get the
                // wrapper, but its queries already return fallback values; for example,
                // getCallState gives Terminated. The wrapper is dropped only after notification,
                // so listeners receive a non-null object.
                ongoingCalls.remove(call.getUniqueId());
                notifyOnCallTerminated(callWrappers.get(call.getUniqueId()));
                callWrappers.remove(call.getUniqueId());
            }
        };
        this.callService.setCallLifecycleListener(this.callLifecycleListener);
        this.callService.setCallStateListener(this.callStateImpl);
        // The controller receives this instance; answer uses it to prepare audio before the engine
        // answers.
        audioController=new AudioController(context,this);
    }

    @Override
    public List<com.evrizo.engine.sdk.Call> getCalls() {
        // Builds a new list on each call, in the unspecified iteration order of the HashMap.
        List<com.evrizo.engine.sdk.Call> ret = new ArrayList<>();
        for (com.evrizo.engine.Call call : this.ongoingCalls.values()) {
            ret.add(this.callWrappers.get(call.getUniqueId()));
        }
        return ret;
    }

    @Override
    public com.evrizo.engine.sdk.Call getCall(String id) {
        return this.callWrappers.get(id);
    }

    @Override
    public boolean isPlaceCallAllowed() {
        return this.callService.isPlaceCallAllowed();
    }

    @Override
    public com.evrizo.engine.sdk.Call placeCall(String number) {
        return placeCall(number,0);
    }

    @Override
    public com.evrizo.engine.sdk.Call placeCall(String number,int registerId) {

        // With telecom enabled, the call is handed to the system through an ACTION_CALL intent,
        // and this method returns no Call object.
        if (TelecomConnectioServiceImpl.isEnabled(context)) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
            // Starting an activity from a context that is not an Activity requires this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The registerId argument is passed in the extra named "Timeout".
            intent.putExtra("Timeout", registerId);
            context.startActivity(intent);
            return null;
        }else {
            // The direct engine path does not use registerId. A wrapper is returned only if
            // onCallCreated has already run for this call; otherwise the result is null.
            com.evrizo.engine.Call call = callService.placeCall(number);
            if (call != null) {
                return this.callWrappers.get(call.getUniqueId());
            }
        }
        return null;
    }

    public com.evrizo.engine.sdk.Call placeVoipCall(String number) {
        return placeVoipCall(number,0);
    }



    public com.evrizo.engine.sdk.Call placeVoipCall(String number,int timeout) {
        // Unlike placeCall, this path never uses telecom, and it passes the timeout to the engine.
        com.evrizo.engine.Call call = this.callService.placeCall(number,timeout);
        // Null when the engine call is not tracked yet; otherwise the result is read back through
        // both maps.
        if (call == null || !this.ongoingCalls.containsKey(call.getUniqueId())) {
            return null;
        }
        return this.callWrappers.get(this.ongoingCalls.get(call.getUniqueId()).getUniqueId());
    }

    private void notifyOnCallCreated(com.evrizo.engine.sdk.Call call) {
        for (CallLifecycleListener listener : this.callLifecycleListeners) {
            listener.onCallCreated(call);
        }
    }

    private void notifyOnCallTerminated(com.evrizo.engine.sdk.Call call) {
        for (CallLifecycleListener listener : this.callLifecycleListeners) {
            listener.onCallTerminated(call);
        }
    }

    @Override
    public void registerCallServiceListener(CallLifecycleListener listener) {
        this.callLifecycleListeners.add(listener);
    }

    @Override
    public void unregisterCallServiceListener(CallLifecycleListener listener) {
        if (this.callLifecycleListeners.contains(listener)) {
            this.callLifecycleListeners.remove(listener);
        }
    }

    /**
     * Forwards each engine state change for any call to the service-wide listeners, together with
     * that call's wrapper; the wrapper is null if the key is not in callWrappers.
     */
    private class CallStateImpl extends CallStateListener {

        @Override
        public void onCallStateChanged(com.evrizo.engine.Call call, ICall.CallState callState) {
            for (CallsStateListener listener : callStateListeners) {
                listener.onCallStateChanged(getCallObject(call.getUniqueId()), com.evrizo.engine.sdk.Call.CallStates.values()[callState.swigValue()]);
            }
        }
    }

    private CallStateImpl callStateImpl;


    @Override
    public void registerCallsStateListener(CallsStateListener listener) {
        this.callStateListeners.add(listener);
    }

    @Override
    public void unRegisterCallsStateListener(CallsStateListener listener) {
        if (this.callStateListeners.contains(listener)) {
            this.callStateListeners.remove(listener);
        }
    }

    @Override
    public void setCallStateListener(CallStateListener callStateListener, String id) {
        // Unknown keys are ignored, so no listener is attached to a call that was never tracked or
        // has already ended.
        if (this.ongoingCalls.containsKey(id)) {
            this.ongoingCalls.get(id).setCallStateListener(callStateListener);
        }
    }

    @Override
    public ICall.CallState getCallState(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            return this.ongoingCalls.get(id).getCallState();
        }
        // Calls that are no longer tracked report Terminated; the getters below fall back in the
        // same way to false, null or 0.
        return ICall.CallState.Terminated;
    }

    @Override
    public boolean isIncoming(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            return this.ongoingCalls.get(id).isIncoming();
        }
        return false;
    }

    @Override
    public boolean isReferred(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            return this.ongoingCalls.get(id).isReferred();
        }
        return false;
    }

    @Override
    public String getRemotePartyDisplayName(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            return this.ongoingCalls.get(id).getRemotePartyDisplayName();
        }
        return null;
    }

    @Override
    public String getRemotePartyDisplayNumber(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            return this.ongoingCalls.get(id).getRemotePartyDisplayNumber();
        }
        return null;
    }

    @Override
    public String getRemotePartyId(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            return this.ongoingCalls.get(id).getRemotePartyId();
        }
        return null;
    }

    @Override
    public String getUniqueId(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            return this.ongoingCalls.get(id).getUniqueId();
        }
        return null;
    }

    @Override
    public String getCallId(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            return this.ongoingCalls.get(id).getCallId();
        }
        return null;
    }

    @Override
    public long getDuration(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            return this.ongoingCalls.get(id).getDuration();
        }
        return 0;
    }

    @Override
    public long getStartTime(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            return this.ongoingCalls.get(id).getStartTime();
        }
        return 0;
    }

    @Override
    public void answer(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            // Audio is prepared before the engine answers; an unknown key skips both steps.
            audioController.prepareConnectedCall();
            this.ongoingCalls.get(id).answer();
        }
    }

    @Override
    public void decline(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            this.ongoingCalls.get(id).decline();
        }
    }

    @Override
    public void hangup(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            this.ongoingCalls.get(id).hangup();
        }
    }

    @Override
    public void hold(String id) {
        if (this.ongoingCalls.containsKey(id)) {

            this.ongoingCalls.get(id).hold();
        }
    }

    @Override
    public void resume(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            this.ongoingCalls.get(id).resume();
        }
    }

    @Override
    public void transferToAttended(String otherCall, String id) {
        if (this.ongoingCalls.containsKey(id)) {
            // Only the transferred call's key is checked; the other key is looked up as given, so
            // an untracked one yields null here.
            this.ongoingCalls.get(id).transferTo(this.ongoingCalls.get(otherCall));
        }
    }

    @Override
    public void transferTo(String target, String id) {
        if (this.ongoingCalls.containsKey(id)) {
            this.ongoingCalls.get(id).transferTo(target);
        }
    }

    @Override
    public void sendDtmf(ICall.DtmfTone tone, String id) {
        if (this.ongoingCalls.containsKey(id)) {
            this.ongoingCalls.get(id).sendDtmf(tone);
        }
    }

    @Override
    public void mute(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            this.ongoingCalls.get(id).mute();
        }
    }

    @Override
    public void unMute(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            this.ongoingCalls.get(id).unmute();
        }
    }

    @Override
    public boolean isMuted(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            return this.ongoingCalls.get(id).isMuted();
        }
        return false;
    }

    @Override
    public com.evrizo.engine.sdk.Call.CallFailure getLastCallFailure(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            // The engine failure's swig value indexes CallFailure.values(); untracked calls get
            // UnknownFailure.
            return com.evrizo.engine.sdk.Call.CallFailure.values()[this.ongoingCalls.get(id).getLastCallFailure().swigValue()];
        }
        return com.evrizo.engine.sdk.Call.CallFailure.UnknownFailure;
    }

    @Override
    public String getLastCallFailureReason(String id) {
        if (this.ongoingCalls.containsKey(id)) {
            return this.ongoingCalls.get(id).getLastCallFailureReason();
        }
        // Untracked calls get the literal text UnknownFailure, which matches the enum fallback
        // above.
        return "UnknownFailure";
    }

    /**
     * Protected, so subclasses and classes in this package can reach the controller.
     */
    protected AudioController getAudioController(){
        return audioController;
    }
}
