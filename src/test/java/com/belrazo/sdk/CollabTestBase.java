package com.belrazo.sdk;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.mobile.android.AppTestBase;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.SplashActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as alice and waits until she is linked to the collaboration stand-in. */
public abstract class CollabTestBase extends AppTestBase {

    protected ChatClientDelegate startLinked() throws Exception {
        // a fresh start: the collaboration SDK is process-wide and an earlier test left it signed in
        if (SdkFactory.getBinderSdk().isLoggedIn()) {
            CollabTestBase.<Void>done(cb -> MyProfileInteractorImpl.getInstance().logout(cb));
        }
        Field manager = BelrazoChatManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        configureAlice();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        Robolectric.buildActivity(MainFragmentActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        assertTrue("not linked", waitFor(ChatClient::isLinked));
        return ChatClient.getClientDelegate();
    }

    /** A new group chat of alice's, and its binder as the chat screens open it. */
    protected static BinderObject newChat(String topic) throws Exception {
        Chat chat = result(cb -> ChatClient.getClientDelegate().createChatRepo().createGroupChat(topic, cb));
        BinderObject binder = new BinderObject();
        binder.setObjectId(chat.getId());
        return binder;
    }

    /** The result of an SDK call; an error fails the test. */
    protected static <T> T result(Consumer<ApiCallback<T>> call) throws Exception {
        AtomicReference<Object[]> out = new AtomicReference<>();
        call.accept(new ApiCallback<T>() {
            @Override
            public void onCompleted(T result) {
                out.set(new Object[]{result});
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                out.set(new Object[]{null, errorCode + " " + errorMsg});
            }
        });
        return check(out);
    }

    /** The result of an interactor call, as the screens make it; an error fails the test. */
    protected static <T> T done(Consumer<Interactor.Callback<T>> call) throws Exception {
        AtomicReference<Object[]> out = new AtomicReference<>();
        call.accept(new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T result) {
                out.set(new Object[]{result});
            }

            @Override
            public void onError(int errorCode, String message) {
                out.set(new Object[]{null, errorCode + " " + message});
            }
        });
        return check(out);
    }

    @SuppressWarnings("unchecked")
    private static <T> T check(AtomicReference<Object[]> out) throws Exception {
        assertTrue("no answer", waitFor(() -> out.get() != null));
        if (out.get().length > 1) {
            throw new AssertionError("error " + out.get()[1]);
        }
        return (T) out.get()[0];
    }
}
