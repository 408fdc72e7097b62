package com.evrizo.mobile.android.shell;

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
    }

    static void stop() {
        PhoneServer.stop();
    }
}
