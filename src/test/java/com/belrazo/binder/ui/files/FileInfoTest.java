package com.belrazo.binder.ui.files;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.ui.chat.ChatFragment;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A file's row in the Files tab: its info button's menu opens File Info, which shows the file. */
@RunWith(RobolectricTestRunner.class)
public class FileInfoTest extends ChatTestBase {

    @Test
    public void theInfoMenuShowsTheFilesInfo() throws Exception {
        ChatFragment chat = openNewChat("Contracts");
        File file = new File(EvrizoApplication.getInstance().getCacheDir(), "terms.txt");
        Files.write(file.toPath(), "Terms and conditions".getBytes());
        chat.getParentFragment().onActivityResult(132, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        FilesFragment files = showTab(chat, R.id.btn_files, FilesFragment.class);

        RecyclerView list = files.getView().findViewById(R.id.recyclerView);
        AtomicReference<View> info = new AtomicReference<>();
        assertTrue("no file row with its info button", waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                TextView name = row.findViewById(R.id.tv_name);
                View button = row.findViewById(R.id.iv_info);
                if (name != null && name.getText().toString().startsWith("terms") && button != null && button.isShown()) {
                    info.set(button);
                }
            }
            return info.get() != null;
        }));
        info.get().performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        assertEquals(getString(R.string.File_Info), items.getAdapter().getItem(0).toString());
        items.performItemClick(items.getChildAt(0), 0, items.getItemIdAtPosition(0));

        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !next.hasExtra("primary_fragment_clazz")) next = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        assertTrue(waitFor(() -> {
            TextView name = screen.findViewById(R.id.tv_name);
            return name != null && name.isShown() && name.getText().toString().startsWith("terms");
        }));
        assertTrue(((TextView) screen.findViewById(R.id.tv_uploaded_by)).getText().length() > 0);
        assertTrue(((TextView) screen.findViewById(R.id.tv_type)).getText().length() > 0);
    }

    private static String getString(int id) {
        return EvrizoApplication.getInstance().getString(id);
    }
}
