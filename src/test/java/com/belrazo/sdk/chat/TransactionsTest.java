package com.belrazo.sdk.chat;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.sdk.CollabTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** A transaction that an integration posts into a chat is listed with the chat. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest extends CollabTestBase {

    @Test
    public void postedTransactionIsListed() throws Exception {
        startLinked();
        BinderObject binder = newChat("Orders");
        MxBinderSdkImpl.postTransaction(binder.getObjectId(), "Approve order 17", "Approve", "Reject");
        BinderInteractor chat = new BinderInteractorImpl();
        chat.init(null, null);
        CollabTestBase.<Constants.BinderState>done(cb -> chat.load(binder.getObjectId(), cb));
        List<BinderTransaction> list = done(chat::subscribeTransactions);
        assertEquals(1, list.size());
        assertEquals("Approve order 17", list.get(0).getTitle());
    }
}
