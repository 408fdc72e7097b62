package com.belrazo.binder.ui.flaggr;

/**
 * Thrown when a feature flag may not be changed at run time.
 */
public class FlagNotOverridableException extends RuntimeException {
    public FlagNotOverridableException(int key) {
        super(String.valueOf(key));
    }
}
