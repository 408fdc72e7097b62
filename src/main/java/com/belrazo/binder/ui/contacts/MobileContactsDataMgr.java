package com.belrazo.binder.ui.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts as read for inviting people; cleared when the user signs out.
 */
public class MobileContactsDataMgr {
    private static final MobileContactsDataMgr sInstance = new MobileContactsDataMgr();
    private final List<Object> contacts = new ArrayList<>();

    public static MobileContactsDataMgr getInstance() {
        return sInstance;
    }

    public synchronized void clear() {
        contacts.clear();
    }
}
