/*
 * Connects an agent computer's remote file tree to the transfer screen. getFileList asks the
 * interactor for the root or a chosen folder, and in the callback turns each Entry into a
 * TransferFileEntry for the fragment's onGetListCompleted, so results arrive only asynchronously.
 * A failure with the passcode-required code marks the cached passcode wrong and opens the passcode
 * dialog. Confirming the dialog stores and applies the passcode, then reloads the fragment. A
 * successful listing marks the cached passcode correct, so later dialog calls can reuse it without
 * prompting. Downloads are not written here; they are posted as bus events carrying the chosen
 * Entry.
 */
package com.belrazo.binder.ui.xeagent;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.transfer.TransferAPI;
import com.belrazo.binder.ui.transfer.TransferDownloadFileException;
import com.belrazo.binder.ui.transfer.TransferDownloadProgressInterface;
import com.belrazo.binder.ui.transfer.TransferFileEntry;
import com.belrazo.binder.ui.transfer.TransferFileListFragment;
import com.belrazo.binder.ui.transfer.TransferGetFileListException;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailException;
import com.belrazo.binder.ui.transfer.TransferPassport;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MimeUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Transfer API that lists and downloads the files of an agent computer.
 */
public class AgentNetAPI implements TransferAPI, TransferPassport {
    /**
     * Set by attach and cleared by detach. While it is null, resolveContext falls back to the
     * application context.
     */
    private Context               context               = null;

    private XeAgent               agent                 = null;
    private TransferFileListFragment   fileListFragment = null;
    private XeAgentInteractor     interactor;
    /**
     * Thumbnail requests whose image was not local when requested. Membership is checked by
     * reference, so each TransferFileEntry object is queued at most once.
     */
    private List<TransferFileEntry>    pendingThumbnailEntries = null;

    /**
     * Wraps a passcode cache whose list is static. A passcode entered here is therefore also seen
     * by any other controller for the same agent id.
     */
    private CUserAgentPasscodeController passcodeController = null;

    /**
     * Registers on the event bus at once and builds its own interactor bound to the current user,
     * so listings can be requested before attach. When a fragment is present, it is put into
     * indeterminate progress until a listing callback answers.
     */
    AgentNetAPI(XeAgent agent, TransferFileListFragment fragment) {
        this.agent = agent;
        this.fileListFragment = fragment;
        if (this.fileListFragment != null)
            this.fileListFragment.setIndeterminateProgress(true);
        this.pendingThumbnailEntries = new ArrayList<>();
        BusProvider.getInstance().register(this);

        Me currentUser = MyProfileInteractorImpl.getInstance().getCurrentUser();
        interactor = new XeAgentInteractorImpl();
        interactor.init(currentUser, null);

        // init the controller for agent passcode
        passcodeController = new CUserAgentPasscodeController(agent, interactor);
    }

    /**
     * Always returns null; the list goes to the fragment later. Only two requests are sent. The
     * path "/" with a null target lists the agent's root, and any non-null target is cast to Entry
     * and listed as a folder. Any other path with a null target, or a null agent, sends no
     * request.
     */
    @Override
    public ArrayList<TransferFileEntry> getFileList(String linkDirectory, Object target)
            throws TransferGetFileListException {

        if (agent != null) {
            if ("/".equals(linkDirectory) && target == null) {
                interactor.listAgentRootFolder(agent, new XeAgentInteractor.OnListAgentRootFolderCallback() {
                    @Override
                    public final void onListAgentRootFolderRequestSuccess(final XeAgent rootAgent) {
                        // update passcode stamp
                        passcodeController.updatePasscodeState(true);
                        // query all the folders and files
                        List<Entry> entries = null;
                        // The listing is read from the agent field's entries, not from the
                        // rootAgent argument. A null entry list sends nothing to the fragment.
                        if (agent != null) {
                            entries = agent.getEntries();
                            if (entries != null) {
                                ArrayList<TransferFileEntry> list = new ArrayList<>();
                                for (Entry entry : entries) {
                                    TransferFileEntry fe = new TransferFileEntry();
                                    fe.mFileName = entry.getName();

                                    // Type codes map 30 to drive, 20 to folder and 10 to file. Any
                                    // other code leaves mType as a new TransferFileEntry has it.
                                    switch (entry.getType()) {
                                        case 30:
                                            fe.mType = TransferFileEntry.FileEntryType.ENTRY_DRIVE;
                                            break;
                                        case 20:
                                            fe.mType = TransferFileEntry.FileEntryType.ENTRY_FOLDER;
                                            break;
                                        case 10:
                                            fe.mType = TransferFileEntry.FileEntryType.ENTRY_FILE;
                                            break;
                                    }
                                    // Drives and folders both count as directories; only
                                    // ENTRY_FILE rows are leaf files.
                                    fe.mIsDir = fe.mType != TransferFileEntry.FileEntryType.ENTRY_FILE ;
                                    fe.mModified = AndroidUtils.formatFileModifiedTime(ApplicationDelegate.getContext(), entry.getModifiedTime());
                                    fe.mSize = entry.getLength();
                                    fe.mHasThumbnail = entry.hasThumbnail();
                                    // Thumbnails are fetched later through getThumbnail, so none
                                    // is requested while the list is built.
                                    fe.mRequestThumbnail = false;
                                    // Lowercasing the name means the MIME lookup sees the same
                                    // extension whatever its case.
                                    String lowerName = entry.getName().toLowerCase();
                                    fe.mMimeType = MimeUtil.getMimeType(lowerName);
                                    fe.mIsSupportingDownload = true;
                                    // Keeping the source Entry lets folder listing, download and
                                    // thumbnail calls cast mOriginalEntry back to Entry.
                                    fe.mOriginalEntry = entry;
                                    list.add(fe);
                                }

                                if (fileListFragment != null)
                                    fileListFragment.onGetListCompleted(list);
                            }
                        }
                    }

                    @Override
                    public final void onListAgentRootFolderRequestFailed(int errorCode, String reason) {
                        if (fileListFragment != null) {
                            // Error 40301 is the passcode-required case. The cached passcode is
                            // marked wrong first, so isPasscodeValid fails inside
                            // showPasscodeDialog and the user is prompted instead of the same
                            // passcode being resent.
                            if (errorCode == 40301) {
                                // passcode is required
                                passcodeController.updatePasscodeState(false);
                                showPasscodeDialog();
                                fileListFragment.hideLoadingDialog();
                            }
                            else
                                fileListFragment.onGetListFailed(reason);
                        }
                    }
                });
            } else if (target != null) {
                // The target must be the Entry that an earlier listing stored in mOriginalEntry.
                interactor.listFolder((Entry)target,
                        new XeAgentInteractor.OnListFolderCallback() {
                            @Override
                            public final void onListFolderRequestSuccess(final Entry folder) {
                                // update passcode stamp
                                passcodeController.updatePasscodeState(true);
                                // query all the folders and files
                                List<Entry> entries = null;
                                if (agent != null) {
                                    // A null folder in the callback falls back to the agent's
                                    // top-level entries.
                                    if (folder == null)
                                        entries = agent.getEntries();
                                    else
                                        entries = folder.getEntries();
                                    if (entries != null) {
                                        ArrayList<TransferFileEntry> list = new ArrayList<>();
                                        for (Entry entry : entries) {
                                            TransferFileEntry fe = new TransferFileEntry();
                                            fe.mFileName = entry.getName();

                                            switch (entry.getType()) {
                                                case 30:
                                                    fe.mType = TransferFileEntry.FileEntryType.ENTRY_DRIVE;
                                                    break;
                                                case 20:
                                                    fe.mType = TransferFileEntry.FileEntryType.ENTRY_FOLDER;
                                                    break;
                                                case 10:
                                                    fe.mType = TransferFileEntry.FileEntryType.ENTRY_FILE;
                                                    break;
                                            }
                                            fe.mIsDir = fe.mType != TransferFileEntry.FileEntryType.ENTRY_FILE ;
                                            fe.mModified = AndroidUtils.formatFileModifiedTime(ApplicationDelegate.getContext(), entry.getModifiedTime());
                                            fe.mSize = entry.getLength();
                                            fe.mHasThumbnail = entry.hasThumbnail();
                                            fe.mRequestThumbnail = false;
                                            String lowerName = entry.getName().toLowerCase();
                                            fe.mMimeType = MimeUtil.getMimeType(lowerName);
                                            fe.mIsSupportingDownload = true;
                                            fe.mOriginalEntry = entry;
                                            list.add(fe);
                                        }

                                        if (fileListFragment != null)
                                            fileListFragment.onGetListCompleted(list);
                                    }
                                }
                            }

                            @Override
                            public final void onListFolderRequestFailed(int errorCode, String reason) {
                                if (fileListFragment != null) {
                                    // Same handling as the root failure; every other code passes
                                    // the reason text to onGetListFailed.
                                    if (errorCode == 40301) {
                                        // passcode is required
                                        passcodeController.updatePasscodeState(false);
                                        showPasscodeDialog();
                                        fileListFragment.hideLoadingDialog();
                                    }
                                    else
                                        fileListFragment.onGetListFailed(reason);
                                }
                            }
                        });
            }
        }
        return null;
    }

    /**
     * Matches getFileList, which reports results only through fragment callbacks.
     */
    @Override
    public TransferAPIMode getFileListModel() {
        return TransferAPIMode.Asynchronous;
    }


    /**
     * Hands the download off instead of writing saveFile here. An ActionEvent for the agent,
     * tagged with the source Entry, is posted on the bus. The fragment is then told the single
     * download completed straight after posting, and progressInterface is not called.
     */
    @Override
    public void downloadFile(TransferFileEntry entry, String saveFile,
            TransferDownloadProgressInterface progressInterface, Bundle arg)
            throws TransferDownloadFileException {

        ActionEvent event = new ActionEvent(agent, XeAgentManager.getEventId());
        event.setTag((Entry) entry.mOriginalEntry);
        BusProvider.getInstance().post(event);
        if (fileListFragment != null)
            fileListFragment.onDownloadSingleFileCompleted();

    }

    @Override
    public TransferAPIMode getDownloadFileModel() {
        return TransferAPIMode.Asynchronous;
    }

    /**
     * Starts a thumbnail download whose progress, completion and errors are forwarded to listener
     * when it is non-null. The local path is read before the download starts. If that path is
     * already non-empty, mThumbnail is set at once; otherwise the entry is queued. A null
     * mOriginalEntry does nothing.
     */
    @Override
    public void getThumbnail(TransferFileEntry entry, String saveFile, OnDownloadListener listener)
            throws TransferGetThumbnailException {
        Entry entryFile = (Entry) entry.mOriginalEntry;
        if (entryFile != null) {
            String localPath = entryFile.getThumbnailPath();
            entryFile.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String url, long current, long total) {
                    if (listener != null)
                        listener.onProgressUpdate(url, current, total);
                }

                @Override
                public void onComplete(String localPath, String errMsg) {
                    if (listener != null)
                        listener.onComplete(localPath, errMsg);
                }

                @Override
                public void onError(String tag, int errorCode, String errorMsg) {
                    if (listener != null)
                        listener.onError(tag, errorCode, errorMsg);
                }
            });

            if (!TextUtils.isEmpty(localPath)) {
                // if the thumbnail has been in the local, return it immediately
                entry.mThumbnail = localPath;
            } else {
                boolean waiting = false;
                // Reference comparison, not equals, decides whether this entry is already queued.
                for (TransferFileEntry file : pendingThumbnailEntries) {
                    if (file == entry) {
                        waiting = true;
                        break;
                    }
                }
                if (!waiting)
                    pendingThumbnailEntries.add(entry);
            }
        }
    }

    @Override
    public TransferAPIMode getThumbnailModel() {
        return TransferAPIMode.Asynchronous;
    }

    /**
     * Before using the object, call this method to initialize its member
     *
     */
    @Override
    public void attach(Context context) {
        BusProvider.getInstance().register(this);
        // From now on dialogs are inflated and shown against this context instead of the
        // application context.
        this.context = context;
    }

    /**
     * Once finished using the object, call this method to cleanup its member
     *
     */
    @Override
    public void detach() {
        BusProvider.getInstance().unregister(this);
        this.context = null;
    }

    /**
     * Returns true when the user must enter a passcode. That happens only for a password-protected
     * agent whose cached passcode is missing or over five minutes old. Otherwise the cached
     * passcode is reapplied and its timer restarted.
     */
    @Override
    public boolean checkPassport() {
        return passcodeController.checkIfPasscodeExpired();
    }

    @Override
    public void inputPassport() {
        showPasscodeDialog();
    }

    /**
     * Skips the prompt when a cached passcode is still within its time window and was last marked
     * correct. In that case it is reapplied, its timer restarted and the fragment reloaded. In
     * every other case, unprotected agents included, a password-style text dialog is shown.
     */
    private void showPasscodeDialog() {
        if (agent == null)
            return ;

        boolean bRequirePasscode = agent.isPasswordProtected();

        if (bRequirePasscode) {
            String passcode = passcodeController.getAgentPasscode();
            // The cast picks the CharSequence overload of StringUtils.isEmpty. A null passcode,
            // including one that getAgentPasscode dropped after five minutes, falls through to the
            // prompt.
            if (!StringUtils.isEmpty((CharSequence) passcode) && passcodeController.isPasscodeValid()) {
                interactor.setPasscode(agent, passcode);
                passcodeController.setAgentTimeStampCurrent();
                fileListFragment.hideLoadingDialog();
                // Reloading happens after the passcode is set on the interactor, so the fragment's
                // next request carries it.
                fileListFragment.reload();
                return;
            }
        }

        // ask the user for the passcode
        View editTextGroup = LayoutInflater.from(resolveContext()).inflate(R.layout.dialog_with_edit, null);
        final EditText passcodeInput = (EditText) editTextGroup.findViewById(R.id.editText);
        passcodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        MXAlertDialog.showCustomizedDialog(resolveContext(), ApplicationDelegate.getString(R.string.Enter_Passcode), editTextGroup,
                R.string.Unlock, new MXAlertDialog.OnCustomizedDialogListener() {
                    @Override
                    public void onConfirmed() {
                        UIDevice.hideSoftKeyboard(resolveContext(), passcodeInput);

                        String passcode = passcodeInput.getText().toString();
                        // Empty input stores and applies nothing, yet the loading dialog is still
                        // hidden and the fragment still reloaded.
                        if (passcode != null && passcode.length() != 0) {
                            passcodeController.setAgentPasscode(passcode);
                            // set the passcode to the agent
                            interactor.setPasscode(agent, passcode);
                            passcodeController.setAgentTimeStampCurrent();
                        }
                        fileListFragment.hideLoadingDialog();
                        fileListFragment.reload();
                    }

                    @Override
                    public void onCancelled() {
                        // Cancelling only hides the keyboard; no passcode is stored and nothing is
                        // reloaded.
                        UIDevice.hideSoftKeyboard(resolveContext(), passcodeInput);
                    }
                });
    }

    /**
     * Prefers the context given to attach and falls back to the application context. This lets the
     * dialog be inflated before attach or after detach.
     */
    private Context resolveContext() {
        Context ctx = context;
        if (ctx == null) {
            ctx = ApplicationDelegate.getContext();
        }

        return ctx;
    }
}
