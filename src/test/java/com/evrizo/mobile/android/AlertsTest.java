package com.evrizo.mobile.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Alerts: the manager's queue shown at the top of the main screen, and the lost-network alert. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest extends AppTestBase {

    private static String alertText(MainFragmentActivity main, String id) {
        View header = ((ViewGroup) main.findViewById(R.id.alert_frame)).findViewWithTag(id);
        return header == null ? null : ((TextView) header.findViewById(R.id.error_header_text)).getText().toString();
    }

    @Test
    public void errorsShowByPriorityAndGoAwayWhenRemoved() {
        configureAlice();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        EvrizoAlertsManager.getInstance().addWarning("w", "Check your settings", true);
        idle(1000);
        assertEquals("Check your settings", alertText(main, "w"));

        EvrizoAlertsManager.getInstance().addError("transferfailed", "Transfer failed", true);
        idle(1000);
        assertEquals("Transfer failed", alertText(main, "transferfailed"));

        EvrizoAlertsManager.getInstance().removeAlert("transferfailed");
        idle(1000);
        assertEquals("Check your settings", alertText(main, "w"));
        EvrizoAlertsManager.getInstance().removeAlert("w");
        idle(1000);
        assertNull(alertText(main, "w"));
    }

    @Test
    public void aRemovedActionAlertNoLongerActs() {
        final boolean[] acted = {false};
        EvrizoAlertsManager.getInstance().addInfoWithAction("transfer_cancel", "End the call to transfer", false, "Cancel transfer", -1, data -> acted[0] = true);
        EvrizoAlertsManager.getInstance().removeAlert("transfer_cancel");

        EvrizoAlertsManager.getInstance().dispatchAction("transfer_cancel", new android.os.Bundle());
        assertFalse(acted[0]);
    }

    @Test
    public void lostNetworkShowsAnAlertUntilItIsBack() {
        configureAlice();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1000);
        String id = EvrizoAlertsManager.WarningCode.WARNING_NETWORK.name();
        assertEquals("No network connection", alertText(main, id));

        shadowOf(cm).setActiveNetworkInfo(connected);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1000);
        assertNull(alertText(main, id));
    }

    /** A screen that asks, as the app's screens do, and keeps the answer. */
    public static class Asker extends Fragment implements AlertDialogFragment.OnClickListener {
        String answer;

        @Override
        public void onClickPositive(AlertDialogFragment dialog) {
            answer = dialog.getTag();
        }

        @Override
        public void onClickNeutral(AlertDialogFragment dialog) {
        }

        @Override
        public void onClickNegative(AlertDialogFragment dialog) {
        }
    }

    @Test
    public void aQuestionShownAsTheScreenTurnsKeepsItsTextAndAnswers() {
        for (boolean inItsScreen : new boolean[]{true, false}) {
            ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
            Asker asker = new Asker();
            screen.get().getSupportFragmentManager().beginTransaction().add(asker, "asker").commitNow();
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(screen.get());
            builder.setMessage("Delete the file?");
            builder.setPositiveButton("Delete", asker);
            builder.show(inItsScreen ? asker.getChildFragmentManager() : asker.getFragmentManager(), "delete_file_dlg");
            idle(100);

            screen.recreate();
            asker = (Asker) screen.get().getSupportFragmentManager().findFragmentByTag("asker");
            FragmentManager shownIn = inItsScreen ? asker.getChildFragmentManager() : asker.getFragmentManager();
            AlertDialog dialog = (AlertDialog) ((DialogFragment) shownIn.findFragmentByTag("delete_file_dlg")).getDialog();
            assertEquals("Delete the file?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
            assertEquals("delete_file_dlg", asker.answer);
        }
    }
}
