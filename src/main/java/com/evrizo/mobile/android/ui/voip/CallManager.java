package com.evrizo.mobile.android.ui.voip;

import android.content.Context;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallService;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.mobile.android.EvrizoApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Single shared instance, created on the first getInstance call.
 */
public class CallManager {
    private static CallManager instance;

    public static CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    private CallManager() {
    }

    /**
     * Retreives a list of active calls, sorted by start time
     */
    public List<Call> getCalls2(Context context) {
        // The list is empty when the engine has no call service, so callers can call size()
        // without a null check.
        List<Call> calls = new ArrayList<>();

        Engine engine = EvrizoApplication.getInstance().getAppServices().getEngine();
        CallService callService = engine.getCallService();

        if (callService != null) {
            calls = callService.getCalls();
            // Calls are sorted by ascending start time, so index 0 is the oldest call.
            // Collections.sort is stable, so calls with equal start times keep their order.
            Collections.sort(calls, new Comparator<Call>() {
                @Override
                public int compare(Call call1, Call call2) {
                    return compareByStartTime(call1, call2);
                }

                public int compareByStartTime(Call call1, Call call2) {
                    return Long.valueOf(call1.getStartTime()).compareTo(call2.getStartTime());
                }
            });
        }
        return calls;
    }

    /**
     * @param context - required
     * @return true if Multiple active calls is greater than 1
     */
    public boolean hasMultipleCalls(Context context) {
        Engine engine = EvrizoApplication.getInstance().getAppServices().getEngine();
        CallService callService = engine.getCallService();
        if (callService != null && callService.getCalls().size() > 1)
            return true;
        else
            return false;
    }

    /**
     * Retreives the only {@link Call}, or else the first call in an active state.
     * Returns null if there is no such call.
     */
    public Call getActiveCall(Context context) {
        ArrayList<Call> calls = (ArrayList<Call>) getCalls2(context);

        Call call = null;
        // A single call is returned whatever its state. With several calls, the oldest one in an
        // active state is returned, and an empty list gives null.
        if (calls != null && calls.size() == 1) {
            call = calls.get(0);
        } else {
            for (int i = 0; i < calls.size(); i++) {
                if (isActiveState(calls.get(i))) {
                    call = calls.get(i);
                    break;
                }
            }
        }

        return call;
    }

    /**
     * Retreives the only {@link Call}, or else the first call that is on hold or being held.
     * Returns null if there is no such call.
     */
    public Call getHeldCall(Context context) {
        ArrayList<Call> calls = (ArrayList<Call>) getCalls2(context);

        Call call = null;
        // A sole call is returned even if it is not held. With several calls, the oldest call that
        // is OnHold or Holding is returned.
        if(calls != null && calls.size() == 1) {
            return calls.get(0);
        } else {
            for (int i = 0; i < calls.size(); i++) {
                call = calls.get(i);
                if (call.getCallState() == Call.CallStates.OnHold || call.getCallState() == Call.CallStates.Holding)
                    return call;
            }
        }
        return null;
    }

    /**
     * Retreive {@link Call} with a specific Id
     */
    public Call getCallById(Context context, String id) {
        Engine engine = EvrizoApplication.getInstance().getAppServices().getEngine();
        CallService callService = engine.getCallService();

        if (callService != null)
            return callService.getCall(id);
        else
            return null;
    }

    /**
     * Checks if {@link Call.CallStates} is an active state
     */
    private boolean isActiveState(Call call) {
        // Only these six states count as active; Holding, OnHold and all other states do not.
        boolean flag = false;
        switch (call.getCallState()) {
            case Connected:
            case Connecting:
            case Resuming:
            case Ringing:
            case Calling:
            case CallingWithEarlyMedia:
                flag = true;

        }
        return flag;
    }

    /**
     * Call is in an progress state
     */
    public boolean isCallInProgress(Call call) {
        // A null call gives false. These checks depend on the declaration order of
        // Call.CallStates, so reordering that enum changes the result.
        if (call != null) {
            // states are matched by their position in Call.CallStates
            switch (call.getCallState().ordinal()) {
                case 7:
                case 8:
                case 9:
                case 10:
                case 15:
                case 16:
                case 17:
                    return true;
            }
        }

        return false;
    }

    /**
     * Check if the call is about to connect
     */
    public boolean isCallPending(Call call) {
        // A null call gives false, and ordinals 0 to 3 count as pending.
        if (call != null) {
            // states are matched by their position in Call.CallStates
            switch (call.getCallState().ordinal()) {
                case 0:
                case 1:
                case 2:
                case 3:
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns false without an engine or call service. With a limit of 2, for example, a third
     * call is refused while two exist.
     */
    public boolean canAcceptIncomingCall(Context context) {
        Engine engine = EvrizoApplication.getInstance().getAppServices().getEngine();
        if (engine != null && engine.getCallService() != null) {
            return engine.getCallService().getCalls().size() < engine.getConfiguration().getIncomingCallsLimit();
        } else {
            return false;
        }
    }

    /**
     * Ordinals 0 to 2 are a subset of the pending range 0 to 3 used by isCallPending.
     */
    public boolean isCallRingingOrConnecting(Call call) {
        if (call != null) {
            // states are matched by their position in Call.CallStates
            switch (call.getCallState().ordinal()) {
                case 0:
                case 1:
                case 2:
                    return true;
            }
        }

        return false;
    }
}
