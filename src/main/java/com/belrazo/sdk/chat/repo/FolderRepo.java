package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import java.util.List;

public interface FolderRepo extends BaseRepo<Folder> {

    void fetchFolders(Folder folder, ApiCallback<List<Folder>> callback);

    void deleteFolder(Folder folder, ApiCallback<Void> callback);

    void renameFolder(Folder folder, String newName, ApiCallback<Void> callback);

    void shareFolders(List<Folder> folders, ApiCallback<ShareData> callback);

    void setOnChangedListener(BaseRepo.OnRepoChangedListener<Folder> listener);

    List<Folder> getList();

    void cleanup();

}
