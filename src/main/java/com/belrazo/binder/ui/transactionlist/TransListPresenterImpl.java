/*
 * Connects the transaction list view to a binder interactor: it loads the binder, subscribes to
 * its transactions once loading succeeds and relays transaction changes to the view. initialize
 * must run before onViewCreate, since it creates the interactor that onViewCreate uses to start
 * the load. The view reference is set by onViewCreate and cleared by onViewDestroy. Every push to
 * the view checks that reference for null, so callbacks after destruction are dropped.
 */
package com.belrazo.binder.ui.transactionlist;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.ArrayList;
import java.util.List;

public class TransListPresenterImpl implements
        BinderInteractor.OnBinderCallback,
        BinderInteractor.OnTransactionCallback,
        TransListContract.Presenter {

    private String binderId;
    private BinderInteractor interactor;
    private TransListContract.View view;

    @Override
    public void initialize(String binderId) {
        this.binderId = binderId;
        // The presenter registers itself both for binder events and for transaction change events.
        interactor = new BinderInteractorImpl();
        interactor.init(this);
        interactor.setOnTransactionCallback(this);
    }

    @Override
    public void cleanup() {
        // After cleanup the interactor is null, so later fetchFlow calls do nothing.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(TransListContract.View view) {
        this.view = view;
        // The load result arrives through the binder callbacks below, and a successful load leads
        // to the transaction subscription.
        interactor.load(binderId, null);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void onBinderLoadSuccess(boolean cached) {
        interactor.subscribeTransactions(new Interactor.Callback<List<BinderTransaction>>() {
            @Override
            public void onCompleted(List<BinderTransaction> transactions) {
                // The list is built even when the interactor returns null, so the view then
                // receives an empty list and clears its rows; only non-null transactions assigned
                // to the current user are kept.
                List<BinderTransaction> transactionList = new ArrayList<>();
                if (transactions != null) {
                    for (BinderTransaction transaction: transactions) {
                        if (transaction != null && transaction.isAssignedToMe()) {
                            transactionList.add(transaction);
                        }
                    }
                }
                if (TransListPresenterImpl.this.view != null) {
                    TransListPresenterImpl.this.view.setListItems(transactionList);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }
        });
    }

    /**
     * The binder-level events from here to onBinderMembersDeleted do not affect this list and are
     * left empty.
     */
    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {

    }

    @Override
    public void onBinderLoadError(int errCode, String errMsg) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errCode, String errMsg) {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember user, long timestamp) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void fetchFlow(BinderTransaction transaction, Interactor.Callback<BinderFlow> callback) {
        if (interactor != null) {
            interactor.fetchFlow(transaction, callback);
        }
    }

    /**
     * Change events are forwarded unfiltered; the view itself checks assignment per transaction.
     */
    @Override
    public void onBinderTransactionsCreated(List<BinderTransaction> transactions) {
        if (view != null) {
            view.notifyTransactionsCreated(transactions);
        }
    }

    @Override
    public void onBinderTransactionsUpdated(List<BinderTransaction> transactions) {
        if (view != null) {
            view.notifyTransactionsUpdated(transactions);
        }
    }

    @Override
    public void onBinderTransactionsDeleted(List<BinderTransaction> transactions) {
        if (view != null) {
            view.notifyTransactionsDeleted(transactions);
        }
    }
}
