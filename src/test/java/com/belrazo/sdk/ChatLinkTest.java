package com.belrazo.sdk;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The signed-in user is linked to the collaboration server when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class ChatLinkTest extends CollabTestBase {

    @Test
    public void signedInUserIsLinked() throws Exception {
        ChatClientDelegate delegate = startLinked();
        assertNotNull(delegate);
        assertTrue(BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).isLinked());
        String userId = SdkFactory.getBinderSdk().getUserId();
        assertEquals(Preferences.getInstance().getUserIdentity(), new UserObject(userId, "").getUniqueId());
    }

    @Test
    public void aClientWithoutSecretIsRefused() throws Exception {
        startLinked();
        try {
            CollabTestBase.<ChatClientDelegate>result(cb -> ChatClient.linkWithUniqueId("carol", "client", "", "", cb));
            fail("linked without a secret");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage().contains("401"));
        }
    }
}
