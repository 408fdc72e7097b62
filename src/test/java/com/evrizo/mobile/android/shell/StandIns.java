package com.evrizo.mobile.android.shell;

import com.belrazo.isdk.impl.DesktopAgent;

import stubs.phoneserver.PhoneServer;

/** Starts and stops the stand-in servers of stubs/ on 127.0.0.1 for the shell. */
final class StandIns {

    private StandIns() {
    }

    static void start() {
        try {
            PhoneServer server = PhoneServer.start(Integer.getInteger("phoneserver.port", 8480));
            System.out.println("phone server stand-in: " + server.getBaseUrl() + " (users: "
                    + server.getDataDir() + "/users.json)");
        } catch (java.io.IOException e) {
            throw new IllegalStateException("phone server stand-in did not start", e);
        }
        // alice's computer, online with its shared folder (the desktop files of a chat)
        DesktopAgent.start("alice@evrizo.test", "Office PC", new java.io.File("stubs/desktop-agent/data"), null);
        System.out.println("desktop agent stand-in: alice's \"Office PC\" shares stubs/desktop-agent/data");
    }

    static void stop() {
        PhoneServer.stop();
    }
}
