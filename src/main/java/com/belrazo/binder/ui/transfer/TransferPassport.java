package com.belrazo.binder.ui.transfer;

/**
 * The pass code that a place to fetch files from may ask for.
 */
public interface TransferPassport {
    /** Whether a valid pass code is at hand. */
    boolean checkPassport();

    /** Asks the user for the pass code. */
    void inputPassport();
}
