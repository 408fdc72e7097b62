/*
 * Shared Fragment base; onDestroyView only calls through to the superclass.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
