package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

/**
 * Search inside one chat.
 */
public interface ChatSearchController {

    Fragment createSearchFragment();

    void cleanup();
}
