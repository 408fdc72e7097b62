/*
 * Passes each call it receives straight on to the attached LocationView, which the fragment
 * supplies through onViewCreate. Every forwarding method checks mView first and does nothing while
 * no view is attached. initialize ignores its binder argument, and the fragment calls it with
 * null.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import java.util.ArrayList;

public class LocationPresenterImpl extends MvpPresenterBase<LocationView, UserBinder> implements LocationPresenter {
    private static final String TAG = LocationPresenterImpl.class.getSimpleName();

    @Override
    public void initialize(UserBinder binder) {

    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    @Override
    public void onViewCreate(LocationView view) {
        super.onViewCreate(view);
        // The view is also stored here directly, so the forwarding methods below find it once this
        // call returns.
        this.mView = view;
    }

    @Override
    public void showList(boolean visible) {
        if(mView != null) {
            mView.showList(visible);
        }
    }

    @Override
    public void setPlace(MXPlace place, boolean animate, boolean current) {
        if(mView != null) {
            mView.setPlace(place, animate, current);
        }
    }

    @Override
    public void setListItems(ArrayList<MXPlace> list) {
        if(mView != null) {
            mView.setListItems(list);
        }
    }

    @Override
    public void showProgress() {
        if(mView != null) {
            mView.showProgress();
        }
    }

    @Override
    public void hideProgress() {
        if(mView != null) {
            mView.hideProgress();
        }
    }

    @Override
    public void setFilePath(String originalPath, String thumbnailPath) {
        if(mView != null) {
            mView.setFilePath(originalPath, thumbnailPath);
        }
    }

    @Override
    public void closeForResult() {
        if(mView != null) {
            mView.closeForResult();
        }
    }

    @Override
    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter) {
        if(mView != null) {
            mView.setAutoCompleteAdapter(adapter);
        }
    }

    @Override
    public void setSearchResultListItems(ArrayList<MXPlace> list) {
        if(mView != null) {
            mView.setSearchResultListItems(list);
        }
    }

    @Override
    public void setAddressText() {
        if(mView != null) {
            mView.setAddressText();
        }
    }

    @Override
    public void clearListItems() {
        if(mView != null) {
            mView.clearListItems();
        }
    }
}
