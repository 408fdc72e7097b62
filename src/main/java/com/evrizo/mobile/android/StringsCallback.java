package com.evrizo.mobile.android;

import java.util.Collection;

/**
 * Callback class
 */
public interface StringsCallback {
    /**
     * return a set of received strings.
     *
     * @param strings the collection of string.
     */
    public void onStringsReceived(Collection<String> strings);

}
