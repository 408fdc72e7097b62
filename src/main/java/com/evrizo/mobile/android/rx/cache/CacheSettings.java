package com.evrizo.mobile.android.rx.cache;

/**
 * How long a response stays usable (ttl) and how long it counts as fresh (softTtl), in milliseconds.
 */
public class CacheSettings {
    public long ttl = 24 * 60 * 60 * 1000L;
    public long softTtl = 60 * 1000L;

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }
}
