package com.belrazo.sdk.chat.controller;

import android.support.v4.app.Fragment;

public interface GlobalSearchController {

    Fragment createSearchFragment();

    void cleanup();

}
