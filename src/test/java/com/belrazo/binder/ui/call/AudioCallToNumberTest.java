package com.belrazo.binder.ui.call;

import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetTestBase;
import com.belrazo.sdk.R;
import com.belrazo.sdk2.meet.CallSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An audio call to a phone number: the call starts, its screen opens, and keypad taps send DTMF. */
@RunWith(RobolectricTestRunner.class)
public class AudioCallToNumberTest extends MeetTestBase {

    @Test
    public void callANumberAndUseTheKeypad() throws Exception {
        startApp();
        final AtomicReference<CallSession> session = new AtomicReference<>();
        LiveMeetManager.getInst().startPBXCall(null, "+1 (555) 010-2000", new com.belrazo.sdk.common.ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession result) {
                session.set(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        assertTrue(waitFor(() -> session.get() != null));
        final CallSession real = session.get();
        final StringBuilder tones = new StringBuilder();
        CallSession recording = (CallSession) Proxy.newProxyInstance(CallSession.class.getClassLoader(),
                new Class<?>[] {CallSession.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendDtmf")) {
                        tones.append(args[0]);
                    }
                    return method.invoke(real, args);
                });
        PBXCallManager.getInstance().setCallSession(recording);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveMeetActivity.class);
        intent.putExtra("call_type", 1);
        intent.putExtras(new Bundle());
        LiveMeetActivity screen = Robolectric.buildActivity(LiveMeetActivity.class, intent).setup().get();
        assertNotNull(screen.findViewById(R.id.call_flipper));
        screen.findViewById(R.id.btn_keypad).performClick();
        screen.findViewById(R.id.five).performClick();
        screen.findViewById(R.id.pound).performClick();
        idle(500);
        assertEquals("5#", tones.toString());
    }
}
