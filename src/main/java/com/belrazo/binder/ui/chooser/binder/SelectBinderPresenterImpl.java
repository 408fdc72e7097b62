/*
 * Connects the binder chooser view to a binders interactor. initialize registers the presenter on
 * the event bus and creates the interactor, and cleanup releases both in reverse. onViewCreate
 * shows progress and loads the binders, and the load's callbacks hide progress and either pass the
 * binders to updateBinders or only log the error. createBinder reports success or failure back to
 * the view. onBoardSelected sends the choice out as an ActionEvent on the bus.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.Collection;

public class SelectBinderPresenterImpl extends MvpPresenterBase<SelectBinderView, Void>
        implements SelectBinderPresenter {
    private final static String LOG_TAG = "SelectBinderPresenterImpl";

    /**
     * Null until initialize and again after cleanup. loadBinders and createBinder use it directly,
     * so they may only be called between those two.
     */
    private UserBindersInteractor interactor;

    @Override
    public void initialize(Void parms) {
        BusProvider.getInstance().register(this);
        interactor = new UserBindersInteractorImpl();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(SelectBinderView mvpView) {
        super.onViewCreate(mvpView);
        mView.showProgress();
        loadBinders();
    }

    @Override
    public void loadBinders() {
        interactor.retrieveBinders(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                // Progress is hidden before the update, so the list appears once the spinner is
                // gone.
                mView.hideProgress();
                mView.updateBinders(binders);
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(LOG_TAG, "Error when retrieveBinders: errorCode = {}, message = {}",
                        errorCode, error);
                // A failed load only hides progress; the view keeps whatever list it already
                // shows.
                mView.hideProgress();
            }
        });
    }

    @Override
    public void onBoardSelected(UserBinder userBinder, Bundle args) {
        // The action id comes from the "action_id" argument, and a missing key yields 0. The whole
        // bundle rides along as the event tag for the receiver.
        ActionEvent e = new ActionEvent(userBinder, args.getInt("action_id"));
        e.setTag(args);
        BusProvider.getInstance().post(e);
    }

    @Override
    public void createBinder(String name) {
        // Progress is shown before the request, and both callbacks hide it before telling the view
        // the result.
        showProgress();
        final SelectBinderPresenterImpl presenter = this;
        interactor.createBinder(name, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                Log.i(LOG_TAG, "onCompleted called with: response = {}", binder);
                presenter.hideProgress();
                mView.onNewBinderCreateSuccess(binder);
            }

            @Override
            public void onError(int errorCode, String error) {
                Log.e(LOG_TAG, "onError called with: errorCode = {}, message = {}", errorCode, error);
                presenter.hideProgress();
                mView.onNewBinderCreateFailed(errorCode, error);
            }
        });
    }
}
