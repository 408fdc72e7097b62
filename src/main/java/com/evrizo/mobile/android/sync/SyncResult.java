package com.evrizo.mobile.android.sync;

/**
 * Counts of what a contacts sync with the server did.
 */
public class SyncResult {
    public final Stats stats = new Stats();

    public static class Stats {
        public long numInserts;
        public long numUpdates;
        public long numDeletes;
        public long numParseExceptions;
        public long numRemoteExceptions;
    }
}
