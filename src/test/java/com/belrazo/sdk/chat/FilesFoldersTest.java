package com.belrazo.sdk.chat;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.CollabTestBase;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.FolderImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.EvrizoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** A chat's folders: made on the files screen, listed through the chat's folder repo. */
@RunWith(RobolectricTestRunner.class)
public class FilesFoldersTest extends CollabTestBase {

    @Test
    public void subFolderIsListed() throws Exception {
        startLinked();
        BinderObject binder = newChat("Documents");
        BinderFileFolderInteractor files = new BinderFileFolderInteractorImpl();
        files.init(binder, null, null);
        BinderFolder docs = done(cb -> files.createFolder("Contracts", null, cb));
        BinderFolder q1 = done(cb -> files.createFolder("Q1", docs, cb));
        assertEquals("Q1", q1.getName());

        Chat chat = BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).getChatRepo().getChatById(binder.getObjectId());
        List<Folder> sub = result(cb -> ChatClient.getClientDelegate().createFolderRepo(chat).fetchFolders(new FolderImpl(docs), cb));
        assertEquals(1, sub.size());
        assertEquals("Q1", sub.get(0).getName());
    }
}
