/*
 * Declares what a call layer must offer: looking up or adding a contact, joining or rejecting a
 * Call with the result delivered through an ApiCallback, and registering a CallsListener that
 * receives lists of calls when they arrive or change.
 */
package com.belrazo.sdk2.call2;

import android.support.annotation.NonNull;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

public interface CallCallbacks {

    void getContact(@NonNull String uniqueId, String orgId, @NonNull ApiCallback<User> callback);

    void addContact(String user, ApiCallback<User> callback);

    void joinCall2(Call call, @NonNull ApiCallback<CallSession> callback);

    void rejectCall2(Call call, @NonNull ApiCallback<Void> callback);

    void setListener(CallsListener listener);

    interface CallsListener {

        public void onCallsReceived(final List<Call> calls);

        public void onCallsUpdated(final List<Call> calls);
    }
}
