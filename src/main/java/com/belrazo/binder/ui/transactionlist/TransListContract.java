package com.belrazo.binder.ui.transactionlist;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TransListContract {

    interface View extends MvpView {
        void setListItems(List<BinderTransaction> transactions);

        void notifyTransactionsCreated(List<BinderTransaction> transactions);

        void notifyTransactionsUpdated(List<BinderTransaction> transactions);

        void notifyTransactionsDeleted(List<BinderTransaction> transactions);
    }

    interface Presenter extends MvpPresenter<View, String> {
        void fetchFlow(BinderTransaction transaction, Interactor.Callback<BinderFlow> callback);
    }
}
