/*
 * Routes roster subscription replies into the shared LiveSessionInteractorImpl. The execute reply
 * goes to handleRostersResponse, and later responses go to handleRostersUpdated. Unsuccessful
 * replies are dropped with no log and no callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;

final class LiveSessionInteractorImplRosterSubscribeListener implements MxBinderSdk.OnSubscribeListener {
    private LiveSessionInteractorImpl impl;

    LiveSessionInteractorImplRosterSubscribeListener(LiveSessionInteractorImpl impl) {
        this.impl = impl;
    }

    @Override
    public final void onExecute(JsonResponse response, String displayValue) {
        // The two callbacks differ only in which handler they call, so the first reply and later
        // updates can be handled separately.
        if (response.isRequestSuccess()) {
            this.impl.handleRostersResponse(response.getDatas());
        }
    }

    @Override
    public final void onResponse(JsonResponse response, String displayValue) {
        if (response.isRequestSuccess()) {
            this.impl.handleRostersUpdated(response.getDatas());
        }
    }
}
