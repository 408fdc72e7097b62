package com.belrazo.binder.ui.flow;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.ui.chat.ChatTestBase;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens a message's flow screen from a chat, as the app starts it. */
public abstract class FlowTestBase extends ChatTestBase {

    /** The flow screen that the app started (a message's Reply, a reply row), once its details are listed. */
    protected AbsFlowDetailsFragment<?, ?, ?> startedFlow() throws Exception {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("no flow screen", next);
        FragmentActivity stack = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
        AtomicReference<AbsFlowDetailsFragment<?, ?, ?>> details = new AtomicReference<>();
        assertTrue("no flow details", waitFor(() -> {
            for (Fragment f : stack.getSupportFragmentManager().getFragments()) {
                if (f instanceof AbsFlowDetailsFragment) details.set((AbsFlowDetailsFragment<?, ?, ?>) f);
            }
            return details.get() != null && details.get().mAdapter != null;
        }));
        return details.get();
    }
}
