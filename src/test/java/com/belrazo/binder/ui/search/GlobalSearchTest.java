package com.belrazo.binder.ui.search;

import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.chat.ChatTestBase;
import com.belrazo.binder.ui.search.global.BindersResultFragment;
import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.sdk.ChatClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;

/** The SDK's global search, shown in the main screen, finds a chat by its name. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest extends ChatTestBase {

    @Test
    public void globalSearchFindsAChatByName() throws Exception {
        startApp();
        ChatTestBase.<com.belrazo.sdk.chat.model.Chat>result(cb -> manager().getChatRepo().createGroupChat("Quarterly budget", cb));
        GlobalSearchFragment search = (GlobalSearchFragment) ChatClient.getClientDelegate()
                .createGlobalSearchController().createSearchFragment();
        search.setArguments(new android.os.Bundle()); // as the app's chat screens, which carry their chat's title
        main.showChatFragment(search);
        assertTrue("no search screen", waitFor(() -> search.getView() != null));
        search.mSearchBox.setText("budget");
        search.mSearchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AtomicReference<ListAdapter> results = new AtomicReference<>();
        assertTrue("chat not found", waitFor(() -> {
            for (Fragment f : search.getChildFragmentManager().getFragments()) {
                if (f instanceof BindersResultFragment && f.getView() != null) {
                    results.set(((ListView) f.getView().findViewById(android.R.id.list)).getAdapter());
                }
            }
            if (results.get() == null) return false;
            for (int i = 0; i < results.get().getCount(); i++) {
                Object found = ((SearchResult) results.get().getItem(i)).itemObject;
                if (found instanceof UserBinder && "Quarterly budget".equals(((UserBinder) found).getName())) return true;
            }
            return false;
        }));
    }
}
