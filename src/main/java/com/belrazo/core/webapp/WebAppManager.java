package com.belrazo.core.webapp;

import com.belrazo.binder.model.interactor.MyProfileInteractor;

/**
 * Base of the managers of the web apps that the signed-in user's org offers.
 */
public abstract class WebAppManager {

    protected final MyProfileInteractor interactor;

    WebAppManager(MyProfileInteractor interactor) {
        this.interactor = interactor;
    }
}
