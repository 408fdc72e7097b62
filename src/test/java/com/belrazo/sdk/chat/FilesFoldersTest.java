package com.belrazo.sdk.chat;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.CollabTestBase;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.FolderImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.common.BaseRepo;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.EvrizoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A chat's folders: made on the files screen, listed through the chat's folder repo, whose listener hears of a sub-folder renamed; the file repo's listener hears of a file added to a folder listed. */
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

    @Test
    public void theFolderRepoListenerHearsOfASubFolderRenamed() throws Exception {
        startLinked();
        BinderObject binder = newChat("Documents");
        BinderFileFolderInteractor files = new BinderFileFolderInteractorImpl();
        files.init(binder, null, null);
        BinderFolder docs = done(cb -> files.createFolder("Contracts", null, cb));
        BinderFolder q1 = done(cb -> files.createFolder("Q1", docs, cb));

        Chat chat = BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).getChatRepo().getChatById(binder.getObjectId());
        FolderRepo repo = ChatClient.getClientDelegate().createFolderRepo(chat);
        List<Folder> updated = new ArrayList<>();
        repo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<Folder>() {
            @Override
            public void onCreated(List<Folder> models) {
            }

            @Override
            public void onUpdated(List<Folder> models) {
                updated.addAll(models);
            }

            @Override
            public void onDeleted(List<Folder> models) {
            }
        });
        assertEquals(1, CollabTestBase.<List<Folder>>result(cb -> repo.fetchFolders(new FolderImpl(docs), cb)).size());
        CollabTestBase.<Void>done(cb -> files.renameFolder(q1, "Q2", cb));
        assertTrue("no folder event", waitFor(() -> !updated.isEmpty()));
    }

    @Test
    public void theFileRepoListenerHearsOfAFileAddedToAFolderListed() throws Exception {
        startLinked();
        BinderObject binder = newChat("Documents");
        BinderFileFolderInteractor folders = new BinderFileFolderInteractorImpl();
        folders.init(binder, null, null);
        BinderFolder docs = done(cb -> folders.createFolder("Contracts", null, cb));

        Chat chat = BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).getChatRepo().getChatById(binder.getObjectId());
        FileRepo repo = ChatClient.getClientDelegate().createFileRepo(chat);
        List<File> created = new ArrayList<>();
        repo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<File>() {
            @Override
            public void onCreated(List<File> models) {
                created.addAll(models);
            }

            @Override
            public void onUpdated(List<File> models) {
            }

            @Override
            public void onDeleted(List<File> models) {
            }
        });
        assertEquals(0, CollabTestBase.<List<File>>result(cb -> repo.fetchFiles(new FolderImpl(docs), cb)).size());

        java.io.File terms = java.io.File.createTempFile("terms", ".txt");
        Files.write(terms.toPath(), "Terms and conditions".getBytes());
        FileImportInteractorImpl upload = new FileImportInteractorImpl();
        upload.init(binder);
        CollabTestBase.<BinderFile>done(cb -> upload.uploadResourceFile(docs, terms.getPath(), "terms.txt", false, cb));
        assertTrue("no file event", waitFor(() -> !created.isEmpty()));
    }
}
