package com.belrazo.binder.ui.transactionlist;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment;
import com.belrazo.isdk.impl.MxBinderSdkImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A transaction waiting on the user shows in the chat's footer, which opens the chat's transaction list; its row opens its details, with the transaction's steps, its title in the bar and a back arrow. */
@RunWith(RobolectricTestRunner.class)
public class TransactionsScreenTest extends ChatTestBase {

    @Test
    public void pendingTransactionOpensTheTransactionList() throws Exception {
        startApp();
        Chat orders = result(cb -> manager().getChatRepo().createGroupChat("Orders", cb));
        MxBinderSdkImpl.postTransaction(orders.getId(), "Approve order 17", "Approve", "Reject");
        manager().openChatById(orders.getId(), main);
        assertTrue("no chat screen", waitFor(() -> find(main.getSupportFragmentManager()) != null));
        ChatFragment chat = find(main.getSupportFragmentManager());
        assertTrue("no pending transaction", waitFor(() -> chat.getView() != null
                && chat.getView().findViewById(R.id.transaction_holder).getVisibility() == View.VISIBLE));
        // the chat's row of the transaction: its title and a line per step
        assertTrue("no transaction row", waitFor(() -> shown(chat.getView(), R.id.tv_title, "Approve order 17") != null));
        View row = shown(chat.getView(), R.id.tv_title, "Approve order 17");
        while (row.getId() != R.id.layout_info_container) row = (View) row.getParent();
        assertEquals(2, ((android.view.ViewGroup) row.findViewById(R.id.layout_assign)).getChildCount());

        chat.getView().findViewById(R.id.transaction_holder).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("no transaction list", next);
        FragmentActivity stack = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        AtomicReference<TransListFragment> list = new AtomicReference<>();
        assertTrue("transaction not listed", waitFor(() -> {
            for (Fragment f : stack.getSupportFragmentManager().getFragments()) {
                if (f instanceof TransListFragment) list.set((TransListFragment) f);
            }
            return list.get() != null && list.get().getListAdapter() != null && list.get().getListAdapter().getCount() == 1;
        }));
        assertEquals("Approve order 17", ((BinderTransaction) list.get().getListAdapter().getItem(0)).getTitle());
        list.get().onListItemClick(null, null, 0, 0); // its row opens the transaction's details (its flow)
        AtomicReference<Intent> details = new AtomicReference<>();
        assertTrue("no transaction details", waitFor(() -> {
            Intent started = shadowOf(stack).getNextStartedActivity();
            if (started != null && started.hasExtra("primary_fragment_clazz")) details.set(started);
            return details.get() != null;
        }));
        assertEquals(TransactionDetailsFragment.class.getName(), details.get().getStringExtra("primary_fragment_clazz"));
        // the details screen lays its header out with the transaction's steps, a button each
        Activity screen = Robolectric.buildActivity(
                Class.forName(details.get().getComponent().getClassName()).asSubclass(Activity.class), details.get()).setup().get();
        assertTrue("no steps", waitFor(() -> shown(screen.getWindow().getDecorView(), R.id.btn_action_1, "Reject") != null));
        assertEquals(2, ((android.view.ViewGroup) screen.findViewById(R.id.step_container)).getChildCount());
        // its bar: the transaction's title, and a back arrow that closes the screen
        View bar = screen.findViewById(R.id.action_bar);
        assertEquals("Approve order 17", String.valueOf(((android.widget.TextView) bar.findViewById(R.id.tv_title)).getText()));
        bar.findViewById(R.id.btn_left_text).performClick();
        assertTrue("back arrow did not close the details", screen.isFinishing());
    }
}
