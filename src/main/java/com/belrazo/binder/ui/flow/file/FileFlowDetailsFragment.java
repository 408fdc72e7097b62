package com.belrazo.binder.ui.flow.file;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.folder.SelectFolderFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFilePageDetailsPresenter;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class FileFlowDetailsFragment extends AbsFlowDetailsFragment<AbsFilePageDetailsPresenter, BinderFile, FileFlowViewHolder> implements View.OnClickListener, FileFlowDetailsView,
        FileFlowViewHolder.OnFileFlowItemListener {
    public static final String TAG = "FileFlowDetailsFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Each call returns a new presenter instance, so the caller must keep the one it gets.
     */
    @Override
    protected AbsFilePageDetailsPresenter getPresenter() {
        return new FileFlowDetailsPresenterImpl();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Detaches the view from the presenter but keeps the presenter alive; full cleanup waits for
     * onDestroy.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
    }

    /**
     * After cleanup mPresenter is set to null, which is why every later callback in this class
     * checks it first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    /**
     * The layout is inflated with no parent and not attached; the holder reports thumbnail taps
     * and switch changes back through onThumbnailClick and onSwitchCheckedChange.
     */
    @Override
    protected FileFlowViewHolder createHeaderViewHolder() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_file_details, null, false);
        FileFlowViewHolder holder = new FileFlowViewHolder(getContext(), view, this, this);
        holder.setShownBaseObject(isShowBaseObject());
        holder.setOnFileFlowItemListener(this);
        return holder;
    }

    /**
     * Builds the menu in group 20 with ids 1007 copy address, 1004 copy to, 1005 share, 1006
     * download and 1002 delete; onContextItemSelected switches on these same ids.
     */
    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        BinderFile file = mBaseObject;
        List<BinderPage> pages = file.getPages();
        boolean hasAddress = true;
        boolean showDownload = BinderPageUtil.canSaveToAlbum(pages);
        // Only the first page is used for the geo address; a null or empty page list gives a null
        // page.
        BinderPage page = pages == null || pages.isEmpty() ? null : pages.get(0);
        String address = BinderPageUtil.getGeoLocationAddress(page);
        if (TextUtils.isEmpty(address)) {
            hasAddress = false;
        }

        if (hasAddress) {
            menu.add(20, 1007, 0, getString(R.string.copy_address));
        }
        // Copy to is the only item added in every case.
        menu.add(20, 1004, 0, getString(R.string.Copy_to));

        boolean hasShareOption = mPresenter != null && mPresenter.hasShareOption();
        if (hasShareOption) {
            menu.add(20, 1005, 0, getString(R.string.Share));
        }

        if (showDownload && MXUIFeatureConfig.hasDownload() && TextUtils.isEmpty(address)) {
            menu.add(20, 1006, 0, getString(R.string.Download));
        }

        if (canWrite()) {
            menu.add(20, 1002, 0, getString(R.string.Delete));
        }
    }

    /**
     * Handles only group 20 items, and always returns whatever the superclass returns, so other
     * groups fall through to it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        if (menuItem.getGroupId() == 20) {
            switch (menuItem.getItemId()) {
                // Delete asks for confirmation first. The file's id and object id are wrapped with
                // Parceler under "entity", and onClickPositive reads them back from the dialog
                // tagged "delete_file_dlg".
                case 1002:
                    AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
                    String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
                    String msg = ApplicationDelegate.getString(R.string.Msg_delete_file);
                    builder.setTitle(title);
                    builder.setMessage(msg);
                    builder.setPositiveButton(R.string.Delete, this);
                    builder.setNegativeButton(R.string.Cancel, this);
                    BinderFile file = mBaseObject;
                    if (file != null) {
                        Bundle extras = new Bundle();
                        BinderFileVO entity = new BinderFileVO();
                        entity.setItemId(file.getId());
                        entity.setObjectId(file.getObjectId());
                        extras.putParcelable("entity", Parcels.wrap(entity));
                        builder.setExtras(extras);
                    }
                    AlertDialogFragment dialog = builder.create();
                    super.showDialog(dialog, "delete_file_dlg");
                    break;
                // The presenter's event handler for id 119 acts only when action_module is 4,
                // which are the values put in this bundle, so the chooser's result comes back
                // there as a copy request.
                case 1004:
                    Bundle copyFeedResourceBundle = new Bundle();
                    copyFeedResourceBundle.putString("sourceBoardId", mBinderObject.getUserBinder().getBinderId());
                    copyFeedResourceBundle.putString("action_type", "action_copy_feed_resource");
                    copyFeedResourceBundle.putInt("action_id", 119);
                    copyFeedResourceBundle.putInt("action_module", 4);
                    copyFeedResourceBundle.putBoolean("only_show_folders", true);
                    copyFeedResourceBundle.putBoolean("show_create_binder",
                            Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
                    // The current binder is offered as a target only when the user can write to
                    // it.
                    copyFeedResourceBundle.putBoolean("show_current_binder", canWrite());
                    Bundle arguments = super.getArguments();
                    // Reads the "UserBinderVO" argument and passes it on; this assumes the
                    // fragment was started with arguments.
                    copyFeedResourceBundle.putParcelable("UserBinderVO", arguments.getParcelable("UserBinderVO"));
                    // If copying to another binder is allowed, the binder chooser opens; otherwise
                    // the folder chooser opens directly inside the current binder.
                    if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
                        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), copyFeedResourceBundle, "select_binder_fragment");
                    } else {
                        copyFeedResourceBundle.putBoolean("arg_jump_to_select_folder_fragment", true);
                        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), SelectFolderFragment.class.getName(), copyFeedResourceBundle, SelectFolderFragment.TAG);
                    }
                    break;
                case 1007:
                    BinderFile file2 = mBaseObject;
                    List<BinderPage> pages = file2.getPages();
                    BinderPage page = pages == null || pages.isEmpty() ? null : pages.get(0);
                    BinderPageUtil.onCopyAddress(page);
                    break;
                // Download goes through clearEditor, which may first ask for storage permission.
                case 1006:
                    clearEditor();
                    break;
                case 1005:
                    if(mPresenter != null) {
                        mPresenter.share(mBaseObject);
                    }
                    break;
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Rebuilds a BinderFile that carries only the id and object id stored when the dialog was
     * built, and passes it to the presenter to delete. Other dialogs go to the superclass.
     */
    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        if ("delete_file_dlg".equals(dialog.getTag())) {
            Bundle extras = dialog.getArguments();
            if (extras != null) {
                Parcelable parcel = extras.getParcelable("entity");
                Object object = Parcels.unwrap(parcel);
                if (object != null && object instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    BinderFileVO entity = (BinderFileVO)object;
                    file.setId(entity.getItemId());
                    file.setObjectId(entity.getObjectId());
                    if (mPresenter != null) {
                        mPresenter.deleteFile(file);
                    }
                }
            }
        } else {
            super.onClickPositive(dialog);
        }
    }

    @Override
    protected void checkTodoSwitch() {
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)) {
            mViewHolder.hideTodoOption();
            if (mTodoTv != null) {
                mTodoTv.setVisibility(View.GONE);
            }

            if (mTodoSwitch != null) {
                mTodoSwitch.setVisibility(View.GONE);
            }
            return;
        }

        if (!mIsHalfShow) {
            // mFlow is used here without a null check; only the mIsHalfShow branch checks it.
            boolean isChecked = mFlow.hasTodoFlag();
            mViewHolder.setSwitchCheck(isChecked);
            return;
        }

        if (mTodoTv != null) {
            mTodoTv.setVisibility(mPresenter != null && mPresenter.hasTodo() ? View.VISIBLE : View.GONE);
        }
        if (mTodoSwitch != null) {
            mTodoSwitch.setVisibility(mPresenter != null && mPresenter.hasTodo() ? View.VISIBLE : View.GONE);
            mTodoSwitch.setEnabled(canEdit());
            if (mFlow != null) {
                boolean isChecked = mFlow.hasTodoFlag();
                mTodoSwitch.setChecked(isChecked);
            }
        }

        if (mActionBarView != null && !isShowBaseObject()) {
            mActionBarView.setVisibility(canWrite() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When the base object is not shown, the left action bar button is hidden instead of getting
     * the superclass setup.
     */
    @Override
    protected void setActionBarLeftButton() {
        if(isShowBaseObject()) {
            super.setActionBarLeftButton();
        } else {
            mActionBarView.hideLeftButton();
        }
    }

    /**
     * Failures to get a download URL are ignored without any user message.
     */
    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String message) {
    }


    /**
     * Hands the resolved URL and file name to the platform download helper.
     */
    @Override
    public void onRequestDownloadUrlSuccess(String url, String filename) {
        DownloadUtils.download(getActivity(), Uri.parse(url.toString()), filename);
    }

    /**
     * Code 119 is the one clearEditor uses for its storage request; when the first permission is
     * granted, the download is retried.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 119 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            clearEditor();
        }
    }

    /**
     * When AndroidUtils.checkSelfPermission returns true for external storage writing, it requests
     * that permission with code 119 and returns. onRequestPermissionsResult calls back here once
     * it is granted.
     */
    private void clearEditor() {
        if (AndroidUtils.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            super.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 119);
            return;
        }

        // DownloadUtils decides whether the whole resource or a set of pages is downloaded and
        // supplies any password; both callbacks pass that request to the presenter.
        if (mBaseObject != null) {
            DownloadUtils.downloadByFile(getActivity(), mPresenter, mBaseObject, new DownloadUtils.OnDownloadCallback() {
                @Override
                public void onDownloadResource(String password, BinderResource res) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(password, res);
                    }
                }

                @Override
                public void onDownloadPages(String password, List<BinderPage> pages, boolean all) {
                    if (mPresenter != null) {
                        mPresenter.requestDownloadUrl(password, pages, all);
                    }
                }
            });

        }
    }

    /**
     * The presenter gets the first chance to consume the link. If it does not, the singleton share
     * helper is reset and pointed at this file before the share options appear. Signature files
     * pass false for annotations with type 2, and other files pass their annotation check with
     * type 3.
     */
    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile file, String shortUrl, String password, String fullUrl) {
        if(mPresenter == null) {
            return;
        }

        if (mPresenter.handleShareResource(shortUrl, password, fullUrl)) {
            return;
        }
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider(mPresenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(file);
        if (file instanceof SignatureFile) {
            PageFeedShareHelper.getInstance().showShareOptions(true, false, shortUrl, 2);
        } else {
            boolean isHasAnns = BinderFileUtil.hasAnnotations(mPresenter, file);
            PageFeedShareHelper.getInstance().showShareOptions(true, isHasAnns, shortUrl, 3);
        }
    }

    /**
     * If the presenter does not handle the failure, the user sees a long toast asking to try
     * again.
     */
    @Override
    public void onResourcePublicViewUrlRequestFailed(int errorCode, String errorMessage) {
        if(mPresenter == null) {
            return;
        }

        if (mPresenter.handleShareResourceFailed(errorCode, errorMessage)) {
            return;
        }
        UIDevice.showLongToast(ApplicationDelegate.getContext(),
                R.string.Resource_are_not_ready_for_sharing_Please_try_again);
    }

    /**
     * Same flow as the resource case but for a single page, with type 1. The element flag is true
     * when the presenter, cast to PageElementsDataProvider, returns at least one element for the
     * page.
     */
    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage page, String shortUrl, String password, String fullUrl) {
        if(mPresenter == null) {
            return;
        }

        if (mPresenter.handleShareResource(shortUrl, password, fullUrl)) {
            return;
        }
        PageFeedShareHelper.getInstance().cleanup();
        PageFeedShareHelper.getInstance().setDataProvider(mPresenter);
        PageFeedShareHelper.getInstance().setAttachedActivity(getActivity());
        PageFeedShareHelper.getInstance().setSource(page);
        boolean isHasElement = ((PageElementsDataProvider)mPresenter).getPageElements(page).size() > 0;
        PageFeedShareHelper.getInstance().showShareOptions(true, isHasElement, shortUrl, 1);
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errorCode, String errorMessage) {
        if(mPresenter == null) {
            return;
        }

        if (mPresenter.handleShareResourceFailed(errorCode, errorMessage)) {
            return;
        }
        UIDevice.showLongToast(ApplicationDelegate.getContext(),
                R.string.Pages_are_not_ready_for_sharing_Please_try_again);
    }



    @Override
    protected void initActionViews(View root) {
        super.initActionViews(root);
        if(mIsHalfShow) {
            mViewHolder.hideTodoOption();
            return;
        }

        if (mTodoTv != null) {
            mTodoTv.setVisibility(View.GONE);
        }

        if (mTodoSwitch != null) {
            mTodoSwitch.setVisibility(View.GONE);
        }
    }

    /**
     * The flow argument is only checked for null. The binder id for navigation comes from mFlow,
     * and the file is opened in the page viewer.
     */
    @Override
    public void onThumbnailClick(View view, BinderFlow flow, BinderFile file) {
        //goto page views
        if (flow != null) {
            BinderObject obj = new BinderObject();
            obj.setObjectId(mFlow.getBinderId());
            Navigator.navigateToPageView(getContext(), obj, file);
        }
    }

    @Override
    public void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked) {
        makeTodo(isChecked);
    }

    @Override
    public void updateHeaderView() {
        super.updateHeaderView();

        if (mActionBarView != null && !isShowBaseObject()) {
            mActionBarView.setVisibility(canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the same action bar visibility rule as updateHeaderView each time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mActionBarView != null && !isShowBaseObject()) {
            mActionBarView.setVisibility(canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }
}
