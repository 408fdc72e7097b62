package com.belrazo.binder.sdk;

/**
 * Takes over when a file or page could not be shared.
 */
public interface ShareResourceCallback {
    void shareResourceFailed(int code, String message);
}
