/*
 * Turns call engine events into Android intents handed to a single IntentListener. Call creation
 * and the Calling, Ringing, CallingWithEarlyMedia, Connecting and Connected states produce an
 * intent with the voipcall action. Declining, Failed, Terminated and onCallTerminated produce an
 * intent with the terminated action. Each intent carries the call's unique id in the callId extra.
 */
package com.evrizo.mobile.android;

import android.content.Intent;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallLifecycleListener;
import com.evrizo.engine.sdk.CallsStateListener;

public class CallIntentDispatcher implements CallLifecycleListener, CallsStateListener {
    /**
     * Must be set through setListener before the engine delivers any event. Every callback
     * dereferences it without a null check, so an unset listener throws NullPointerException.
     */
    private IntentListener listener;

    @Override
    public void onCallStateChanged(Call call, Call.CallStates state) {
        // States not listed here send no intent.
        switch (state) {
            case Calling:
            case Ringing:
                listener.onIntent(buildCallIntent("com.evrizo.mobile.android.voipcall", call.getUniqueId()));
                break;
            case CallingWithEarlyMedia:
                listener.onIntent(buildCallIntent("com.evrizo.mobile.android.voipcall", call.getUniqueId()));
                break;
            case Connected:
                listener.onIntent(buildCallIntent("com.evrizo.mobile.android.voipcall", call.getUniqueId()));
                break;
            case Declining:
                listener.onIntent(buildCallIntent("com.evrizo.mobile.android.terminated", call.getUniqueId()));
                break;
            case Failed:
                listener.onIntent(buildCallIntent("com.evrizo.mobile.android.terminated", call.getUniqueId()));
                break;
            case Terminated:
                listener.onIntent(buildCallIntent("com.evrizo.mobile.android.terminated", call.getUniqueId()));
                break;
            case Connecting:
                listener.onIntent(buildCallIntent("com.evrizo.mobile.android.voipcall", call.getUniqueId()));
                break;
        }
    }

    public void setListener(IntentListener listener) {
        this.listener = listener;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the receiver start an activity from a context that is not an
     * activity. setPackage limits delivery to one fixed package.
     */
    private Intent buildCallIntent(String action, String callId) {
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("callId", callId);
        intent.setPackage("com.evrizo.mobile.android.uno");
        return intent;
    }

    @Override
    public void onCallCreated(Call call) {
        listener.onIntent(buildCallIntent("com.evrizo.mobile.android.voipcall", call.getUniqueId()));
    }

    @Override
    public void onCallTerminated(Call call) {
        listener.onIntent(buildCallIntent("com.evrizo.mobile.android.terminated", call.getUniqueId()));
    }

    public interface IntentListener{

        void onIntent(Intent intent);

    }
}
