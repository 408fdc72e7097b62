package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import java.util.List;

public interface XeAgentInteractor extends Interactor {

    void init(UserObject user, OnXeAgentCallback callback);

    String getAgentDownloadLink();

    void subscribeAgents(Interactor.Callback<List<XeAgent>> callback);

    void setPasscode(XeAgent agent, String passcode);

    void clearPasscode(XeAgent agent);

    void listAgentRootFolder(XeAgent agent, OnListAgentRootFolderCallback callback);

    void refreshAgentRootFolder(XeAgent agent);

    void listFolder(Entry entry, OnListFolderCallback callback);

    void refreshFolder(XeAgent agent, Entry folderEntry);

    void importEntryTo(XeAgent agent, Entry entry, String destBinderId, Interactor.Callback<Void> callback);

    void cleanup();

    interface OnXeAgentCallback {
        void onAgentsCreated(List<XeAgent> agents);

        void onAgentsUpdated(List<XeAgent> agents);

        void onAgentsDeleted(List<XeAgent> agents);
    }

    interface OnListAgentRootFolderCallback {
        void onListAgentRootFolderRequestSuccess(XeAgent rootAgent);

        void onListAgentRootFolderRequestFailed(int errorCode, String reason);
    }

    interface OnListFolderCallback {
        void onListFolderRequestSuccess(Entry folder);

        void onListFolderRequestFailed(int errorCode, String reason);
    }
}
