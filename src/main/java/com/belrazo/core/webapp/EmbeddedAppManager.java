package com.belrazo.core.webapp;

import com.belrazo.binder.model.interactor.MyProfileInteractor;

/**
 * The web apps embedded in the signed-in user's org.
 */
public class EmbeddedAppManager extends WebAppManager {

    EmbeddedAppManager(MyProfileInteractor interactor) {
        super(interactor);
    }
}
