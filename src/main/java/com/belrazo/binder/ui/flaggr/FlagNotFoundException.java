package com.belrazo.binder.ui.flaggr;

/**
 * Thrown when a feature flag name matches no flag.
 */
public class FlagNotFoundException extends RuntimeException {
    public FlagNotFoundException(String name) {
        super(String.valueOf(name));
    }
}
