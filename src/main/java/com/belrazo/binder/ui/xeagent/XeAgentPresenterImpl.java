/*
 * Mediates between the agent list screen and an XeAgentInteractor. initialize registers on the
 * event bus and builds the interactor for the current user, with this object as its callback.
 * onViewCreate then shows progress and subscribes, delivering the first list, or null on error.
 * Later creations, updates and deletions arrive through the OnXeAgentCallback methods and are
 * passed on to the attached view. cleanup undoes initialize.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.List;

/**
 * presenter for XE agent
 *
 */
public class XeAgentPresenterImpl extends MvpPresenterBase<XeAgentView, UserObject> implements XeAgentInteractor.OnXeAgentCallback, XeAgentPresenter {
    private static final String logTag = "XeAgentPresenterImpl";
    /**
     * Null before initialize and after cleanup; each method that uses it checks it first, so calls
     * outside that window do nothing.
     */
    private XeAgentInteractor interactor = null;


    @Override
    public void initialize(UserObject data) {
        BusProvider.getInstance().register(this);

        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();

        interactor = new XeAgentInteractorImpl();
        interactor.init(me, this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        BusProvider.getInstance().unregister(this);
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(final XeAgentView view) {
        super.onViewCreate(view);
        // Shown before subscribing and hidden in both onCompleted and onError, so the indicator
        // clears whichever callback runs.
        showProgress();
        // subscribe for current user
        if (interactor != null) {
            interactor.subscribeAgents(new Interactor.Callback<List<XeAgent>>() {
                @Override
                public void onCompleted(List<XeAgent> agentList) {
                    hideProgress();
                    if (mView != null) {
                        mView.setListItems(agentList);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    hideProgress();
                    if (mView != null) {
                        // Passing null sends the view to its empty state, the same as an empty
                        // list.
                        mView.setListItems(null);
                    }
                    Log.e(logTag, "Error when subscribeAgents: errorCode = {}, message = {}", errCode, errMsg);
                }
            });
        }
    }

    @Override
    public void requestDownloadLink() {
        if (interactor != null) {
            // Fetched synchronously from the interactor and handed straight to the view.
            String downloadLink = interactor.getAgentDownloadLink();
            if (mView != null) {
                mView.onShareDownloadLink(downloadLink);
            }
        }
    }

    // call back functions
    @Override
    public void onAgentsCreated(List<XeAgent> agents) {
        // These callbacks drop events while no view is attached.
        if (mView != null) {
            mView.notifyItemsAdded(agents);
        }
    }

    @Override
    public void onAgentsUpdated(List<XeAgent> agents) {
        if (mView != null) {
            mView.notifyItemsUpdated(agents);
        }
    }

    @Override
    public void onAgentsDeleted(List<XeAgent> agents) {
        if (mView != null) {
            mView.notifyItemsDeleted(agents);
        }
    }
}
