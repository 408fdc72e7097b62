package com.belrazo.binder.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The repeat settings of a calendar entry: weekly on chosen days, confirmed back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepeatFragmentTest {

    @Test
    public void weeklyRepeatIsChosenAndConfirmed() {
        Application app = RuntimeEnvironment.getApplication();
        ChatClient.initialize(app);
        Bundle args = new Bundle();
        args.putParcelable("RepeatEntity", Parcels.wrap(new RepeatEntity(RepeatEntity.FREQUENCY_TYPE_NEVER, RepeatEntity.END_TYPE_NEVER)));
        UIDevice.showAdaptiveUI(app, MXStackActivity.class, RepeatFragment.class.getName(), args, null);
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(MXStackActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.title_container).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getListView().performItemClick(null, RepeatEntity.FREQUENCY_TYPE_WEEKLY, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ListView weekly = activity.findViewById(R.id.weekly_list_view);
        assertEquals(View.VISIBLE, weekly.getVisibility());
        assertEquals(7, weekly.getAdapter().getCount());

        activity.findViewById(R.id.btn_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RepeatEntity result = Parcels.unwrap(shadowOf(activity).getResultIntent().getParcelableExtra("RepeatEntity"));
        assertEquals(RepeatEntity.FREQUENCY_TYPE_WEEKLY, result.getFreqType());
        assertEquals(1, result.getSelectDays().size());
    }
}
