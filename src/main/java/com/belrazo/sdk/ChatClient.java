package com.belrazo.sdk;

import android.app.Application;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.SDKVersionFactoryImpl;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * The entry of the chat SDK: initialize it once with the application, point it at the server with
 * setupDomain (which starts the SDK), then link the app's user by a unique id. The delegate of a linked user makes the
 * repos and controllers.
 */
public class ChatClient {

    private static final String TAG = "ChatClient";

    private static ChatClientDelegate clientDelegate;

    private ChatClient() {
    }

    public static void initialize(Application application) {
        ApplicationDelegate delegate = ApplicationDelegate.getInstance();
        delegate.setVersionFactory(new SDKVersionFactoryImpl());
        delegate.setApplication(application);
    }

    /**
     * Either a bare domain (https:// and wss:// are put in front) or the two full URLs.
     */
    public static void setupDomain(String domain, String httpsUrl, String wssUrl, BinderSdkCertConfig certConfig) {
        ApplicationDelegate delegate = ApplicationDelegate.getInstance();
        // the delegate starts only once it knows the server
        delegate.setBizServerFactory(StringUtils.isEmpty(domain) ? new SDKBizServerFactory(httpsUrl, wssUrl) : new SDKBizServerFactory(domain));
        delegate.initialize();
        delegate.initInternalSDK(certConfig);
    }

    /**
     * Signs the user with this unique id in (within orgId when one is given) and hands the
     * delegate to the callback.
     */
    public static void linkWithUniqueId(String uniqueId, String clientId, String clientSecret, String orgId,
                                        final ApiCallback<ChatClientDelegate> callback) {
        Log.i(TAG, "linkWithUniqueId(), uniqueId={}, orgId={}", uniqueId, orgId);
        Interactor.Callback<Void> loginCallback = new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                clientDelegate = new ChatClientDelegateImpl();
                // the app's push receiver takes only the pushes for the user last linked here
                ApplicationDelegate.writeUserIdToLocal(ApplicationDelegate.getContext(), SdkFactory.getBinderSdk().getUserId());
                if (callback != null) {
                    callback.onCompleted(clientDelegate);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "linkWithUniqueId(), error={}, {}", errorCode, message);
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        };
        LoginInteractor login = InteractorFactory.getInstance().makeLoginInteractor();
        if (StringUtils.isEmpty(orgId)) {
            login.loginWithUniqueId(clientId, clientSecret, uniqueId, loginCallback);
        } else {
            login.loginWithOrgId(clientId, clientSecret, orgId, uniqueId, loginCallback);
        }
    }

    public static boolean isLinked() {
        return getClientDelegate() != null;
    }

    /**
     * Null until a user is linked.
     */
    public static ChatClientDelegate getClientDelegate() {
        if (!SdkFactory.getBinderSdk().isLoggedIn()) {
            clientDelegate = null;
        } else if (clientDelegate == null) {
            clientDelegate = new ChatClientDelegateImpl();
        }
        return clientDelegate;
    }
}
