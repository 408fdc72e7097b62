/*
 * Decides whether the current VoIP calls can be transferred to each other and performs that
 * transfer, reading call lists and states through the CallManager singleton. The query methods
 * (incoming limit, multiple calls, all in progress, connected call) answer UI questions.
 * transferActiveCalls takes the two earliest-started calls from the start-time-sorted list and,
 * when both are incoming, asks for confirmation in an AlertDialog first. A successful transfer
 * sets the transferred flag and notifies data-binding observers, and the flag stays set until
 * resetTransferred is called. Each query fetches a fresh call list, so two queries can disagree if
 * calls change in between.
 */
package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.content.DialogInterface;
import android.databinding.BaseObservable;
import android.support.v7.app.AlertDialog;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;

import java.util.ArrayList;

/**
 * Extends BaseObservable so that bound views can observe the transferred state through
 * notifyPropertyChanged.
 */
public class CallTransferManager extends BaseObservable {

    /**
     * True when the current call count is not below the engine's configured incoming-call limit,
     * and also when there is no engine or call service, because canAcceptIncomingCall returns
     * false in those cases.
     */
    public boolean isIncomingLimitReached(Context context) {
        return !CallManager.getInstance().canAcceptIncomingCall(context);
    }

    /**
     * Check if There are multiple calls
     *
     * @return true if there is more than one call
     */
    public boolean hasMultipleCalls(Context context) {
        if (CallManager.getInstance().hasMultipleCalls(context))
            return true;
        else
            return false;
    }

    /**
     * If there are multiple calls, check their states
     *
     * @return true if there are multiple calls and all of them are in progress
     */
    public boolean canTransferCalls(Context context) {
        boolean result = false;
        // The list is sorted by start time, oldest first, and is empty when there is no call
        // service.
        ArrayList<Call> calls = (ArrayList<Call>) CallManager.getInstance().getCalls2(context);
        // With zero or one call there is nothing to transfer between, so result stays false.
        // Example: three calls whose in-progress checks give {true, true, false} make allTrue
        // return false.
        if (calls.size() > 1) {
            boolean[] states = new boolean[calls.size()];
            for (int i = 0; i < calls.size(); i++) {

                Call call = calls.get(i);
                if (CallManager.getInstance().isCallInProgress(call)) {
                    states[i] = true;
                } else {
                    states[i] = false;
                }
            }
            result = allTrue(states);
        }

        return result;
    }

    /**
     * Returns true for an empty array; the caller here only passes arrays of length two or more.
     */
    private boolean allTrue(boolean[] array) {
        for (boolean b : array)
            if (!b)
                return false;
        return true;
    }

    /**
     * Each of the two checks reads the call list on its own, so both see at least two calls only
     * if none ended in between.
     */
    public boolean canTransferNow(Context context) {
        return hasMultipleCalls(context) && canTransferCalls(context);
    }

    /**
     * @return true if one of the multiple calls has a Connected state
     */
    public boolean hasConnectedCall(Context context) {
        if (hasMultipleCalls(context)) {

            ArrayList<Call> calls = (ArrayList<Call>) CallManager.getInstance().getCalls2(context);
            if (calls.size() > 1) {
                for (Call call : calls) {
                    if (call.getCallState() == Call.CallStates.Connected)
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * "Resume" the first held call.
     */
    public void resumeCall(Context context) {
        // Guarded by the multiple-call check because with a single call getHeldCall returns that
        // call whatever its state.
        if (hasMultipleCalls(context)) {
            Call call = CallManager.getInstance().getHeldCall(context);
            if (call != null) {
                call.resume();
            }
        }
    }

    /**
     * Set after a successful transferTo and cleared only by resetTransferred; read through
     * isTransferred.
     */
    private boolean transferred = false;

    /**
     * Performs call transfer to another call.
     */
    public void transferActiveCalls(final Context context) {
        ArrayList<Call> calls = (ArrayList<Call>) CallManager.getInstance().getCalls2(context);
        if (calls.size() > 1) {
            // The two oldest calls by start time; any further calls are ignored.
            final Call firstCall = calls.get(0);
            final Call secondCall = calls.get(1);

            // If both calls are incoming, ask for confirmation before transferring,
            // otherwise proceed
            if (firstCall.isIncoming() && secondCall.isIncoming()) {
                String message = context.getString(R.string.transfer_confirmation_message);
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only when OK is tapped, possibly much later, so transfer
                                // rechecks both calls' states before acting.
                                transfer(firstCall, secondCall);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                transfer(firstCall, secondCall);
            }
        }
    }

    /**
     * Transfers call1 to call2; if either call is transferring, holding or resuming, nothing
     * happens and the flag is left unchanged.
     */
    private void transfer(Call call1, Call call2) {
        if (isTransferable(call1) && isTransferable(call2)) {
            call1.transferTo(call2);
            transferred = true;
            // Tells data-binding observers that bindable property 7 changed.
            notifyPropertyChanged(7);
        }
    }

    /**
     * Every state other than the three listed counts as transferable.
     */
    private boolean isTransferable(Call state) {
        switch (state.getCallState()) {
            case Transferring:
            case Holding:
            case Resuming:
                return false;
        }
        return true;
    }

    public boolean isTransferred() {
        return this.transferred;
    }

    public void resetTransferred() {
        this.transferred = false;
    }

}
