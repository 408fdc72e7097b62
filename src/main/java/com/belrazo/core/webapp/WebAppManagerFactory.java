/*
 * A process-wide singleton that lazily creates and caches one embedded app manager and one sorted
 * subscription app manager. A user state listener registered at construction drops both cached
 * managers when the state becomes NONE or ONLINE. The next getter call then builds a fresh manager
 * against the profile interactor instance. Every sorted manager it builds shares one static group
 * binders interactor.
 */
package com.belrazo.core.webapp;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.GroupBindersInteractor;
import com.belrazo.binder.model.interactor.GroupBindersInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.util.Log;

public class WebAppManagerFactory {

    private static final String TAG = WebAppManagerFactory.class.getSimpleName();

    // Singleton.
    private static final WebAppManagerFactory INSTANCE = new WebAppManagerFactory();

    private EmbeddedAppManager embeddedAppManager;

    private SortedSubscriptionAppManager sortedSubscriptionAppManager;

    /**
     * Static and created once, so the same interactor outlives the manager resets below and is
     * handed to each new manager.
     */
    private static GroupBindersInteractor groupBindersInteractor
            = new GroupBindersInteractorImpl();

    private final MxBinderSdk.OnUserStateListener userStateListener
            = new MxBinderSdk.OnUserStateListener() {
        @Override
        public void onUserStateChanged(MxBinderSdk.UserState userState, int i) {
            if (userState == MxBinderSdk.UserState.NONE || userState == MxBinderSdk.UserState.ONLINE) {
                Log.d(TAG, "User state changed to {}, reset local instances...", userState);
                embeddedAppManager = null;
                // Only the references are cleared here; the getters rebuild each manager on their
                // next call.
                sortedSubscriptionAppManager = null;
            }
        }
    };

    private WebAppManagerFactory() {
        embeddedAppManager = null;
        sortedSubscriptionAppManager = null;
        SdkFactory.getBinderSdk().addUserStateListener(userStateListener);
    }

    public static WebAppManagerFactory getInstance() {
        return INSTANCE;
    }

    public final EmbeddedAppManager getEmbeddedAppManager() {
        if (embeddedAppManager == null) {
            embeddedAppManager = new EmbeddedAppManager(MyProfileInteractorImpl.getInstance());
        }
        return embeddedAppManager;
    }

    public final SortedSubscriptionAppManager getSortedSubscriptionAppManager() {
        if (null == sortedSubscriptionAppManager) {
            // The package-private constructor is reachable because this factory is in the same
            // package.
            sortedSubscriptionAppManager = new SortedSubscriptionAppManager(
                    MyProfileInteractorImpl.getInstance(), groupBindersInteractor);
        }
        return sortedSubscriptionAppManager;
    }
}
