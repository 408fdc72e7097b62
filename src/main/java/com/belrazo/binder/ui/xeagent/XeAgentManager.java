/*
 * Process-wide transfer manager for a desktop agent chosen on the login screen. The login fragment
 * makes it TransferManager's current manager and stores the tapped agent with setAuthSuccess.
 * getName and getAPI then read that agent, and getName falls back to the Desktops string while
 * none is set. Signing out only pops the current fragment, and reLogin does nothing.
 */
package com.belrazo.binder.ui.xeagent;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.transfer.TransferAPI;
import com.belrazo.binder.ui.transfer.TransferFileListFragment;
import com.belrazo.binder.ui.transfer.TransferManager;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

public class XeAgentManager implements TransferManager.TransferManagerInterface {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile XeAgentManager instance = null;
    /**
     * Static, so one value is shared process-wide; it stays -1 until setEventId is called.
     */
    private static int eventId = -1;
    private XeAgent authAgent = null;

    public static int getEventId() {
        return eventId;
    }

    public static void setEventId(int eventId) {
        XeAgentManager.eventId = eventId;
    }

    public static XeAgentManager getInstance() {
        if (instance == null) {
            synchronized (XeAgentManager.class) {
                if (instance == null) {
                    instance = new XeAgentManager();
                }
            }
        }
        return instance;
    }

    public XeAgentManager() {

    }

    @Override
    public java.lang.String getName() {
        if (authAgent != null) {
            return authAgent.getName();
        }
        return ApplicationDelegate.getString(R.string.Desktops);
    }

    @Override
    public int getSignOutNameRes() {
        return R.string.Back;
    }

    @Override
    public void logout(Activity activity) {
        UIDevice.popFragment(activity);
    }

    @Override
    public TransferAPI getAPI(TransferFileListFragment fragment) {
        // A new AgentNetAPI on each call, bound to whatever agent is recorded at that moment, null
        // included.
        return new AgentNetAPI(authAgent, fragment);
    }

    public void setAuthSuccess(XeAgent agent) {
        authAgent = agent;
    }

    @Override
    public void reLogin(FragmentManager fragManager, Context context, String username,
                        String password) {

    }
}
