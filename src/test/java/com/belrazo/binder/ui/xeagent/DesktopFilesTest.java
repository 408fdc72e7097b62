package com.belrazo.binder.ui.xeagent;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.transfer.DesktopFileListFragment;
import com.belrazo.binder.ui.transfer.TransferFileEntry;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.widget.uitableview.view.UITableView;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.DesktopAgent;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Desktop files: in a chat, open the computers of the user (a desktop agent stand-in sharing
 * stubs/desktop-agent/data), open one, pick a file and import it: the file lands in the chat. A
 * computer with a pass code lists its files only once the code is entered.
 */
@RunWith(RobolectricTestRunner.class)
public class DesktopFilesTest extends ChatTestBase {

    @Test
    public void fileOnComputerIsImportedIntoChat() throws Exception {
        DesktopAgent.start("alice@evrizo.test", "Office PC", new File("stubs/desktop-agent/data"), null);
        MXStackActivity screen = openComputer("Office PC");

        // the computer's files: pick readme.txt and import it
        ListView files = fileList(screen);
        assertTrue(waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 3));
        int position = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if ("readme.txt".equals(((TransferFileEntry) files.getAdapter().getItem(i)).mFileName)) {
                position = i;
            }
        }
        files.performItemClick(files.getAdapter().getView(position, null, files), position, position);
        screen.getActionBarView().findViewById(R.id.btn_right_text).performClick();
        assertTrue(waitFor(screen::isFinishing));

        // the chat's board now has the file
        String boardId = chat.getUserBinderVO().toUserBinder().getBinderId();
        assertTrue(waitFor(() -> boardHasFile(boardId, "readme.txt")));
    }

    @Test
    public void lockedComputerAsksForItsPasscode() throws Exception {
        DesktopAgent.start("alice@evrizo.test", "Locked PC", new File("stubs/desktop-agent/data"), "4711");
        MXStackActivity screen = openComputer("Locked PC");

        // the files are listed only once the pass code is entered
        Intent prompt = next(RuntimeEnvironment.getApplication(), MXAlertDialog.class);
        Robolectric.buildActivity(MXAlertDialog.class, prompt).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("4711");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView files = fileList(screen);
        assertTrue(waitFor(() -> files.getAdapter() != null && files.getAdapter().getCount() == 3));
    }

    private BinderFragment chat;

    /** Opens a chat, its "desktop" file entry (the list of computers) and the named computer. */
    private MXStackActivity openComputer(String name) throws Exception {
        chat = (BinderFragment) openNewChat("Desktop files").getParentFragment();
        chat.onFileEntryClick(11, null, new Bundle());
        MXStackActivity screen = Robolectric.buildActivity(MXStackActivity.class, next(main, MXStackActivity.class))
                .setup().get();
        XeAgentLoginFragment computers = find(screen.getSupportFragmentManager(), XeAgentLoginFragment.class);
        UITableView table = (UITableView) computers.getView().findViewById(R.id.lv_computers);
        assertTrue(waitFor(() -> row(table, name) != null));
        row(table, name).performClick();
        assertTrue(waitFor(() -> find(screen.getSupportFragmentManager(), DesktopFileListFragment.class) != null));
        return screen;
    }

    /** The row of the table that shows this text. */
    private static View row(UITableView table, String text) {
        for (int i = 0; table.getAdapter() != null && i < table.getAdapter().getCount(); i++) {
            View row = table.getAdapter().getView(i, null, table);
            if (shows(row, text)) {
                return row;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static ListView fileList(MXStackActivity screen) {
        return find(screen.getSupportFragmentManager(), DesktopFileListFragment.class).getListView();
    }

    /** The next screen of this kind that the context started. */
    private static Intent next(Context from, Class<?> screen) {
        Intent intent;
        do {
            intent = shadowOf((ContextWrapper) from).getNextStartedActivity();
        } while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static boolean boardHasFile(String boardId, String name) throws Exception {
        MxBinderSdk sdk = SdkFactory.getBinderSdk();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setObjectId(boardId);
        request.addDataItem("property", "files");
        AtomicBoolean found = new AtomicBoolean();
        sdk.sendRequest(request, (response, id) -> {
            String[] fileIds = response.stringArrayValueWithKey("data");
            for (int i = 0; fileIds != null && i < fileIds.length; i++) {
                if (name.equals(sdk.getPropertyStringValue(boardId, fileIds[i], "name"))) {
                    found.set(true);
                }
            }
        });
        idle(50);
        return found.get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (f == null) {
                continue;
            }
            if (type.isInstance(f)) {
                return (T) f;
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
