/*
 * Browses a remote file store supplied by the current TransferManager backend, lists its folders
 * and downloads chosen files into a binder. The API object is obtained in onAttach and the root
 * listing starts in onViewCreated. Each navigation or refresh starts a new
 * TransferGetFileListTask, whose callbacks fill the base browser's top entry. Selected files go to
 * a TransferDownloadFileTask; when it completes with files, an ActionEvent is posted on the bus
 * and the screen is closed. Both tasks are held in fields so onDestroy and the left button can
 * cancel them.
 */
package com.belrazo.binder.ui.transfer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;
import com.belrazo.binder.ui.adapter.FileBrowserAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.common.SwipeRefreshFileBrowserFragment;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MimeUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TransferFileListFragment extends
        SwipeRefreshFileBrowserFragment<TransferFileEntry> implements
        TransferDownloadFileTask.OnTransferDownloadFileListener,
        TransferGetFileListTask.OnGetFileListTaskListener {
    private final static String TAG = TransferFileListFragment.class.getSimpleName();
    /**
     * Folder listed first; onCreate replaces it with the arg_root_dir argument, or "/" when that
     * argument is absent.
     */
    private String rootDir = "/";
    private String requestFrom = null;
    private String downloads = null;
    /**
     * When true, isSupportedFileType also requires an extension accepted as a page resource.
     */
    private boolean flattened = false;
    /**
     * Copied into each download task created in onUpload.
     */
    private boolean indeterminateProgress = false;

    /**
     * Kept so that onDestroy, onClick and the per-file relays can reach the task that is currently
     * running.
     */
    private TransferDownloadFileTask downloadTask = null;
    private TransferGetFileListTask fileListTask = null;
    TransferFileListAdapter adapter = null;

    /**
     * Null until onAttach finds a current manager that returns one; a file-list task given a null
     * api returns without calling its listener.
     */
    TransferAPI api = null;

    public void setIndeterminateProgress(boolean indeterminate) {
        this.indeterminateProgress = indeterminate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // Registered here and unregistered in onDestroy, so bus delivery matches the fragment's
        // lifetime.
        BusProvider.getInstance().register(this);

        // Each argument falls back to a default when the bundle or the key is missing, so the
        // fragment also works without arguments.
        downloads = super.getArguments() != null && super.getArguments().containsKey("downloads") ?
                super.getArguments().getString("downloads") : null;

        requestFrom = super.getArguments() != null && super.getArguments().containsKey("REQUEST_FROM") ?
                super.getArguments().getString("REQUEST_FROM") : null;

        flattened = super.getArguments() != null && super.getArguments().containsKey("flattened") ?
                super.getArguments().getBoolean("flattened") : false;


        rootDir = super.getArguments() != null && super.getArguments().containsKey("arg_root_dir") ?
                super.getArguments().getString("arg_root_dir") : "/";

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clearing Glide on views moved to the scrap heap cancels their thumbnail loads, so a
        // recycled row does not receive an image meant for another entry.
        getListView().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public final void onMovedToScrapHeap(View view) {
                if (view != null) {
                    TransferFileListAdapter.ViewHolder viewHolder = (TransferFileListAdapter.ViewHolder) view.getTag();
                    if (viewHolder != null && viewHolder.mIcon != null) {
                        Glide.with(ApplicationDelegate.getContext()).clear(viewHolder.mIcon);
                    }
                }
            }
        });

        // Runs after onAttach, so api has already been looked up; the first listing uses rootDir
        // and no original entry.
        fileListTask = new TransferGetFileListTask(api, rootDir, null, this);
        fileListTask.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        super.checkLeftButton();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getApi(activity);
    }

    /**
     * Asks the current manager for an API bound to this fragment and attaches it to the activity;
     * onDetach detaches it again.
     */
    protected void getApi(Activity activity) {
        if (TransferManager.getCurInstance() != null) {
            api = TransferManager.getCurInstance().getAPI(this);
        }
        if (api != null) {
            api.attach(activity);
        }
    }

    @Override
    public void onDetach() {
        if (api != null) {
            api.detach();
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {

        BusProvider.getInstance().unregister(this);

        // Cancelling keeps callbacks from reaching a fragment that is going away; for a file-list
        // task this only affects its AsyncTask.
        if (fileListTask != null)
            fileListTask.cancel(true);

        if (downloadTask != null)
            downloadTask.cancel(true);

        super.onDestroy();
    }

    public void logOut() {
        TransferManager.getCurInstance().logout(getActivity());
    }

    @Override
    public void reload() {
        // Re-lists the folder that topAdapter shows, reusing its path and original entry; when
        // there is no folder entry or its path is null, it falls back to "/" with no entry.
        adapter.resetThumbnailDownloadState();
        Object originalEntry = null;
        String dir = "/";
        if (topAdapter != null) {
            TransferFileEntry folder = topAdapter.getFolderEntry();
            if (folder != null && folder.mPath != null) {
                dir = folder.mPath;
                originalEntry = folder.mOriginalEntry;
            }
        }
        fileListTask = new TransferGetFileListTask(api, dir, originalEntry, this);
        fileListTask.execute();
    }

    @Override
    protected void onUpload(List<TransferFileEntry> uploads) {
        // When the passport check returns true, the user is asked for input and no download
        // starts.
        if (api instanceof TransferPassport) {
            if (((TransferPassport) api).checkPassport()) {
                ((TransferPassport) api).inputPassport();
                return;
            }
        }
        // Rotation stays locked until onDownloadFileComplete or onDownloadFileFailed unlocks it.
        AndroidUtils.lockScreenRotation(true, getActivity());
        downloadTask = new TransferDownloadFileTask(getActivity(), api, downloads, uploads, this, getArguments());
        downloadTask.setIndeterminateProgress(indeterminateProgress);
        downloadTask.execute();
    }

    @Override
    protected boolean isSupportedFileType(TransferFileEntry entry) {
        // A downloadable entry passes at once when not flattened; when flattened, "doc.pdf" passes
        // only if "pdf" is a supported page-resource type, and a name with no extension fails.
        if (entry.mIsSupportingDownload) {
            if (flattened) {
                String extension = MimeUtil.getExtension(entry.mFileName);
                boolean supported = (!TextUtils.isEmpty(extension)
                        && MimeUtil.isSupportFiletypeInBelrazoPageResource(extension));
                if (supported) return true;
            } else
                return true;
        }

        return false;
    }

    @Override
    protected boolean isExceededSizeLimit(TransferFileEntry entry) {
        // 100 * 1024 * 1024 is 104857600 bytes, so a 150 MB file (157286400) exceeds the limit,
        // while a file of exactly 104857600 bytes does not.
        if (entry.mSize > 100 * 1024 * 1024)
            return true;
        else
            return false;
    }

    @Override
    protected void listFolder(TransferFileEntry entry) {
        adapter.resetThumbnailDownloadState();
        MXProgressHUD.show(getActivity());

        // The result of the passport check is ignored here, unlike in onUpload, and listing goes
        // ahead either way.
        if (api instanceof TransferPassport) {
            ((TransferPassport) api).checkPassport();
        }

        // The breadcrumb is pushed before the listing starts; onGetListCompleted then fills the
        // new top entry.
        super.navigateTo(entry.mFileName);
        fileListTask = new TransferGetFileListTask(api, entry.mPath, entry.mOriginalEntry, this);
        fileListTask.execute();
    }

    @Override
    protected boolean isFile(TransferFileEntry entry) {
        return !entry.isDir();
    }

    @Override
    protected void listRootFolder() {
        // Without a current manager there is nothing to list, so the fragment is popped.
        if (TransferManager.getCurInstance() != null) {
            MXProgressHUD.show(getActivity());
            super.navigateTo(TransferManager.getCurInstance().getName());
        } else {
            UIDevice.popFragment(getActivity());
        }
    }

    @Override
    protected FileBrowserAdapter<TransferFileEntry> createAdapter(String path) {
        // A new adapter is made for each path and kept in the field that reload, listFolder and
        // the download callbacks use.
        adapter = new TransferFileListAdapter(getActivity(), api, downloads, this);
        adapter.setEntryName(path);
        return adapter;
    }

    @Override
    protected void onSignOut() {
        logOut();
    }

    @Override
    public void onClick(View view) {
        // Cancels any pending listing before the base class handles the left button.
        if (view.getId() == R.id.btn_left_image)
            if (fileListTask != null)
                fileListTask.cancel(true);
        super.onClick(view);
    }

    @Override
    protected void checkLeftButton() {
        super.checkLeftButtonWithSignOut(true);
    }

    @Override
    protected int getSignOutRes() {
        return TransferManager.getCurInstance().getSignOutNameRes();
    }

    @Override
    public void onGetListCompleted(ArrayList<TransferFileEntry> entries) {
        // fillIntoTopEntry places the entries in the folder most recently pushed by navigateTo.
        MXProgressHUD.dismiss();
        super.fillIntoTopEntry(entries);
        super.setRefreshing(false);
    }

    @Override
    public void onGetListFailed(String errorMessage) {
        MXProgressHUD.dismiss();
        // The toast is shown even if the fragment is already detached; only the steps after the
        // check need an activity.
        UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_access_files));
        if (isDetached() || getActivity() == null) return;
        super.setRefreshing(false);
        // An INVALID_TOKEN failure starts a new login through the manager and closes this screen.
        if ("INVALID_TOKEN".equals(errorMessage)) {
            TransferManager.getCurInstance().reLogin(getActivity().getSupportFragmentManager(), getActivity(), downloads, requestFrom);
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onDownloadFileComplete(List<String> files) {
        AndroidUtils.lockScreenRotation(false, getActivity());
        // A null list means nothing was downloaded, so only the rows are redrawn; otherwise the
        // paths go out on the bus with the target folder from the arguments and the original
        // request source.
        if (files == null) {
            adapter.notifyDataSetChanged();
        } else {
            BinderFolderVO targetFolderVO = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));

            ActionEvent event = new ActionEvent(targetFolderVO != null ? targetFolderVO.toBinderFolder() : null, 123);

            Bundle result = new Bundle();
            result.putString("REQUEST_FROM", requestFrom);
            event.setArguments(result);
            event.setTag(files);
            BusProvider.getInstance().post(event);
        }
        // Runs in both cases and closes the screen with RESULT_OK.
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, null);

    }

    @Override
    public void onDownloadFileFailed(String errorMessage) {
        AndroidUtils.lockScreenRotation(false, getActivity());
        adapter.notifyDataSetChanged();
        // A message of exactly "Cancel" counts as a cancellation and shows no toast.
        if (!errorMessage.equals("Cancel")) {
            UIDevice.showToastMessage(getActivity(), getString(R.string.Download_failed_please_try_again, errorMessage));
        }
    }

    /**
     * Relays each file's outcome to the running download task, false for success and true for
     * failure; nothing happens when no download has started.
     */
    public void onDownloadSingleFileCompleted() {
        if (downloadTask != null) {
            downloadTask.onDownloadSingleFileCompleted(false);
        }
    }

    public void onDownloadSingleFileFailed(String errorMessage) {
        if (downloadTask != null) {
            UIDevice.showToastMessage(getActivity(), errorMessage);
            downloadTask.onDownloadSingleFileCompleted(true);
        }
    }

    @Override
    public void showDialog(DialogFragment fragment, String tag) {
        super.showDialog(fragment, tag);
    }

    public void hideLoadingDialog() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        reload();
    }
}
