package com.belrazo.core.webapp;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.GroupBinder;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.GroupBindersInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The org's subscription apps as the sorted manager keeps them, over a group binder list that the test pushes. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionAppManagerTest {

    private String orgId = "O1";
    private final List<MyProfileInteractor.OnMyProfileCallback> profileCallbacks = new ArrayList<>();
    private final List<String> initedOrgs = new ArrayList<>();
    private GroupBindersInteractor.OnGroupBinderCallback pushes;
    private Interactor.Callback<List<GroupBinder>> retrieve;

    @Test
    public void anAppAddedAgainIsKeptOnceAndNewestFirst() {
        SortedSubscriptionAppManager manager = newManager();
        Binder a = new Binder("A", 5);
        Binder b = new Binder("B", 5);
        Binder c = new Binder("C", 5);
        pushes.onGroupBindersCreated(Arrays.<GroupBinder>asList(a, b, c));

        // three apps with one timestamp: an ADD again of each keeps three
        pushes.onGroupBindersCreated(Arrays.<GroupBinder>asList(a));
        pushes.onGroupBindersCreated(Arrays.<GroupBinder>asList(c));
        assertEquals(3, manager.getSubscriptionApps().size());

        // a newer article, then an ADD again: still three, the app with it first
        b.time = 1;
        c.time = 3;
        a.time = 9;
        pushes.onGroupBindersCreated(Arrays.<GroupBinder>asList(a));
        assertEquals("[SubscriptionApp{id=A}, SubscriptionApp{id=C}, SubscriptionApp{id=B}]",
                manager.getSubscriptionApps().toString());
    }

    @Test
    public void anOrgChangeSyncsTheNewOrgsApps() {
        SortedSubscriptionAppManager manager = newManager();
        retrieve.onCompleted(Arrays.<GroupBinder>asList(new Binder("A", 5)));

        orgId = "O2";
        for (MyProfileInteractor.OnMyProfileCallback callback : profileCallbacks) {
            callback.onUserOrgUpdated();
        }
        assertEquals(Arrays.asList("O1", "O2"), initedOrgs);
        retrieve.onCompleted(Arrays.<GroupBinder>asList(new Binder("B", 5)));
        assertEquals("[SubscriptionApp{id=B}]", manager.getSubscriptionApps().toString());
    }

    private SortedSubscriptionAppManager newManager() {
        final Me me = new Me() {
            @Override
            public boolean hasSubscription() {
                return true;
            }
        };
        MyProfileInteractor profile = (MyProfileInteractor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MyProfileInteractor.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getCurrentUser":
                            return me;
                        case "getOrgId":
                            return orgId;
                        case "addMyProfileCallback":
                            profileCallbacks.add((MyProfileInteractor.OnMyProfileCallback) args[0]);
                            return null;
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        GroupBindersInteractor groupBinders = new GroupBindersInteractor() {
            @Override
            public void init(String org, OnGroupBinderCallback callback) {
                initedOrgs.add(org);
                pushes = callback;
            }

            @Override
            public void subscribe(Interactor.Callback<List<GroupBinder>> callback) {
                retrieve = callback;
            }

            @Override
            public void subscribeGroupBinder(@NonNull GroupBinder groupBinder, Interactor.Callback<Void> callback) {
            }

            @Override
            public void unsubscribeGroupBinder(@NonNull GroupBinder groupBinder, Interactor.Callback<Void> callback) {
            }

            @Override
            public void cleanup() {
            }
        };
        return new SortedSubscriptionAppManager(profile, groupBinders);
    }

    /** A group binder with no feed, whose updated time the test moves. */
    private static final class Binder extends GroupBinder {
        private final String id;
        long time;

        Binder(String id, long time) {
            super(null, "O1", id);
            this.id = id;
            this.time = time;
        }

        @Override
        public String getBinderId() {
            return id;
        }

        @Override
        public BinderFeed getLastFeed() {
            return null;
        }

        @Override
        public long getUpdatedTime() {
            return time;
        }
    }
}
