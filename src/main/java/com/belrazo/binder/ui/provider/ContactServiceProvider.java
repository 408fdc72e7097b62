package com.belrazo.binder.ui.provider;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * A source of contacts shown as an entry of a contact picker: it makes its own row view.
 */
public interface ContactServiceProvider {
    void initialize(MvpPresenter presenter);

    View onCreateView(Fragment fragment, LayoutInflater inflater);

    void onViewCreated();

    void onViewDestroyed();
}
