/*
 * Bridges SDK call state into a Telecom connection in three ways: by representing an existing
 * Call, by placing an outgoing VoIP call (waiting for sign-in first when needed), or by attaching
 * to a call looked up by id after a delay. In each path the connection registers itself as the
 * call's CallStateListener, hands the call to setCall, and then replays the call's current state
 * through onCallStateChanged so that Telecom starts in the matching state. Later changes arrive
 * through the same method, which maps each SDK state to a Telecom state or disconnect cause.
 * Terminated unregisters the listener and destroys the connection.
 */
package com.evrizo.engine.sdk.telecom;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telecom.DisconnectCause;
import android.telecom.StatusHints;
import android.telecom.TelecomManager;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.impl.CallServiceImpl;
import com.evrizo.engine.sdk.log.LogUtils;

@TargetApi(Build.VERSION_CODES.M)
public class VoipCallConnection extends CallConnection implements CallStateListener {


    /**
     * The boolean parameter is not read. The lookup by callId runs 5000 ms later on the main
     * looper, and the connection represents a DummyCall until then.
     */
    public VoipCallConnection(final Engine engine, final String callId, boolean i) {

        //wait for a few seconds before representing the call
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("VoipCallConn", "setting call");

                // callId is resolved only when the delayed task runs, not when the connection is
                // constructed.
                Call call = engine.getCallService().getCall(callId);
                call.registerCallStateListener(VoipCallConnection.this);
                setCall(call);
                setCurrentCallState();
            }
        }, 5000);

    }

    /**
     * Initiate a call represented by this connection.
     * @param number number to call
     */
    public VoipCallConnection(final Engine engine, final String number) {
        // While the engine is not logged in, the dialed number is shown as both name and address
        // with a "Signing in..." hint, so Telecom has something to display before any Call exists.
        if(!engine.isLoggedIn()) {
            setStatusHints(new StatusHints("Signing in...", null, null));
            setCallerDisplayName(number, TelecomManager.PRESENTATION_ALLOWED);
            setAddress(Uri.parse("tel:" + number), TelecomManager.PRESENTATION_ALLOWED);
            //wait for the sign in to finish
            engine.registerEngineListener(new EngineListener() {
                @Override
                public void onSigningIn() {

                }

                @Override
                public void onSignedIn() {

                    setStatusHints(new StatusHints("Initializing...", null, null));
                    // Unregistering on the first sign-in keeps a later sign-in from placing a
                    // second call for this connection.
                    engine.unregisterEngineListener(this);

                    //delay startup
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Call call = ((CallServiceImpl) engine.getCallService()).placeVoipCall(number);
                            // A null result from placeVoipCall is handled as Terminated, which
                            // disconnects and destroys this connection.
                            if (call == null) {
                                onCallStateChanged(Call.CallStates.Terminated);
                                return;
                            }
                            call.registerCallStateListener(VoipCallConnection.this);
                            setCall(call);
                            setCurrentCallState();
                            // Clearing the hints removes the "Initializing..." text once a real
                            // call is attached.
                            setStatusHints(null);
                        }
                    }, 5000);

                }

                @Override
                public void onSignedOut(SingingOutReason reason) {

                }

                @Override
                public void onSigningOut(SingingOutReason reason) {

                }

                @Override
                public void onSigningInFailed(SigningInFailureCode reason) {
                    setStatusHints(new StatusHints("Failed", null, null));
                    // A sign-in failure ends the connection through the same Terminated path,
                    // after showing "Failed".
                    onCallStateChanged(Call.CallStates.Terminated);
                    engine.unregisterEngineListener(this);
                }
            });



        } else {
            // When the engine is already logged in, the call is placed at once, with no delay and
            // no status hints.
            Call call = ((CallServiceImpl) engine.getCallService()).placeVoipCall(number);
            if (call == null) {
                onCallStateChanged(Call.CallStates.Terminated);
                return;
            }
            call.registerCallStateListener(VoipCallConnection.this);
            setCall(call);
            setCurrentCallState();
        }

    }

    /**
     * Represent an existing call
     * @param call to represent
     */
    public VoipCallConnection(Call call){
        //register this connection to listen to call changes and stuff
        call.registerCallStateListener(VoipCallConnection.this);
        setCall(call);
        setCurrentCallState();
    }


    private void setCurrentCallState(){
        // Replaying the current state covers any state the call reached before this connection
        // registered as its listener.
        onCallStateChanged(getCall().getCallState());
    }

    @Override
    public void onCallStateChanged(Call.CallStates newState) {
        switch (newState) {
            case Connecting:
                setInitializing();
                break;
            case Calling:
                // Calling and Ringing re-read the remote name and number from the call before
                // Telecom's state changes.
                updateCallInfoData();
                setDialing();
                break;
            case Ringing:
                updateCallInfoData();
                setRinging();
                break;
            case Busy:
                // Busy, Declined and Failed each set a distinct DisconnectCause, but they keep the
                // listener registered and do not destroy the connection; only Terminated does
                // both.
                setDisconnected(new DisconnectCause(DisconnectCause.BUSY));
                break;
            case Declined:
                setDisconnected(new DisconnectCause(DisconnectCause.REJECTED));
                break;
            case Failed:
                setDisconnected(new DisconnectCause(DisconnectCause.ERROR));
                break;
            case Connected:
                // The connection is marked initialized before it is made active.
                setInitialized();
                setActive();
                break;
            case OnHold:
                // OnHold, Holding and RemoteHold all appear as held in Telecom, and Resuming
                // appears as active.
                setOnHold();
                break;
            case Holding:
                setOnHold();
                break;
            case Resuming:
                setActive();
                break;
            case Disconnected:
                // A remote disconnect reports the same REMOTE cause that Terminated does.
                setDisconnected(new DisconnectCause(DisconnectCause.REMOTE));
                break;
            case RemoteHold:
                setOnHold();
                break;
            case Terminated:
                // The listener is removed first so that no further state callbacks reach a
                // connection that destroy has released.
                getCall().unregisterCallStateListener(this);
                setDisconnected(new DisconnectCause(DisconnectCause.REMOTE));
                destroy();
                break;
        }
    }
}
