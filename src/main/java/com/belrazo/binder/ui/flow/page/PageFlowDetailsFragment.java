/*
 * Drives the detail view of a page flow. It builds a PageFlowViewHolder header, receives the
 * header's thumbnail and to-do events, and offers a page context menu whose copy, share, download
 * and delete actions go through mPresenter. Delete is confirmed in a dialog that carries the file
 * ids. Download first asks for storage permission and resumes once it is granted. To-do controls
 * live in the header in full view, or in the fragment's own switch and label in half view. Several
 * hooks keep them and the action bar in line with write access and the to-do flag.
 */
package com.belrazo.binder.ui.flow.page;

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

import com.belrazo.binder.model.entity.BinderComment;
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
import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsView;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.DownloadUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class PageFlowDetailsFragment extends AbsFlowDetailsFragment<AbsFilePageDetailsPresenter,
        BinderPage, PageFlowViewHolder> implements View.OnClickListener, FileFlowDetailsView,
        PageFlowViewHolder.OnPageFlowItemListener {

    /**
     * Used as the log tag in downloadPage.
     */
    public static final String TAG = FileFlowDetailsFragment.class.getSimpleName();

    @Override
    protected PageFlowViewHolder createHeaderViewHolder() {
        // Inflated with a null root, so no parent layout parameters are applied to the header
        // view.
        View headerView = LayoutInflater.from(getActivity()).
                inflate(R.layout.layout_file_details, null, false);
        PageFlowViewHolder pageFlowViewHolder = new PageFlowViewHolder(getContext(), headerView,
                this, this);
        // The holder's constructor has already set its to-do row visibility using its default
        // showBaseObject of true; this call only affects binding and later visibility updates.
        pageFlowViewHolder.setShownBaseObject(isShowBaseObject());
        // The fragment itself receives the header's thumbnail and switch events through this
        // listener.
        pageFlowViewHolder.setOnPageFlowItemListener(this);
        return pageFlowViewHolder;
    }

    @Override
    public void onThumbnailClick(View v, BinderFlow flow, BinderPage binderPage) {
        // The flow argument only guards the call. The binder id comes from mFlow, wrapped in a
        // fresh BinderObject that navigateToPageView receives along with the page.
        if (flow != null) {
            BinderObject boardObject = new BinderObject();
            boardObject.setObjectId(mFlow.getBinderId());
            Navigator.navigateToPageView(getContext(), boardObject, binderPage);
        }
    }

    @Override
    public void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked) {
        // The header holder calls this from its switch's checked-change listener with the new
        // state.
        makeTodo(isChecked);
    }

    @Override
    protected AbsFilePageDetailsPresenter getPresenter() {
        // Returns a new presenter on each call; later code casts mPresenter to
        // PageFlowDetailsPresenterImpl and to PageElementsDataProvider, which depends on this
        // type.
        return new PageFlowDetailsPresenterImpl();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the presenter's view is released here; the presenter itself survives until
        // onDestroy.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // After cleanup the field is nulled, so callbacks that check mPresenter for null do
            // nothing from then on.
            mPresenter.cleanup();
            mPresenter = null;
        }
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // All items go into group 20, which onContextItemSelected checks before dispatching on the
        // item id.
        BinderPage binderPage = mBaseObject;
        boolean showSaveToGallery = BinderPageUtil.canSaveToAlbum(binderPage);
        String address = BinderPageUtil.getGeoLocationAddress(binderPage);
        // Copy address appears only for a page with a geolocation address, and Download only for a
        // page without one, so a page shows at most one of the two.
        if (!TextUtils.isEmpty(address)) {
            menu.add(20, 1007, 0,
                    getString(R.string.copy_address));
        }
        menu.add(20, 1004, 0, getString(R.string.Copy_to));
        // Share
        boolean hasShareOption = mPresenter != null && mPresenter.hasShareOption();
        if (hasShareOption) {
            menu.add(20, 1005, 0,
                    getString(R.string.Share));
        }

        if (showSaveToGallery && MXUIFeatureConfig.hasDownload() && TextUtils.isEmpty(address)) {
            menu.add(20, 1006, 0,
                    getString(R.string.Download));
        }
        // Delete needs write access. When the owner has a delegate, the user must also be that
        // delegate or the owner; otherwise write access alone is enough.
        if (canWrite()) {
            if (mPresenter != null && mPresenter.ownerHasDelegate()) {
                if (mPresenter != null && mPresenter.isDelegateOrOwner()) {
                    menu.add(20, 1002, 0,
                            getString(R.string.Delete));
                }
            } else {
                menu.add(20, 1002, 0,
                        getString(R.string.Delete));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The group id marks this fragment's items; items from other groups only reach the base
        // handler.
        int menuId = item.getGroupId();
        if (menuId == 20) {
            switch (item.getItemId()) {
                case 1004: {
                    Bundle bundle = new Bundle();
                    // Assumes mBinderObject and its user binder are set by the time the menu is
                    // used.
                    bundle.putString("sourceBoardId",
                            mBinderObject.getUserBinder().getBinderId());
                    bundle.putString("action_type", "action_copy_feed_resource");
                    bundle.putInt("action_id", 119);
                    bundle.putInt("action_module", 3);
                    bundle.putBoolean("only_show_folders", true);
                    bundle.putBoolean("show_create_binder",
                            Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
                    bundle.putBoolean("show_current_binder", canWrite());
                    // The UserBinderVO parcelable is passed through unchanged from this fragment's
                    // arguments, which must be present here.
                    Bundle args = getArguments();
                    Parcelable p = args.getParcelable("UserBinderVO");
                    bundle.putParcelable("UserBinderVO", p);
                    // When copy or move to another binder is allowed, the user picks a binder
                    // first; otherwise the folder chooser opens directly with the jump flag set.
                    if (mPresenter != null && mPresenter.hasCopyMoveToAnotherBinder()) {
                        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                                SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
                    } else {
                        bundle.putBoolean("arg_jump_to_select_folder_fragment", true);
                        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                                SelectFolderFragment.class.getName(), bundle, SelectFolderFragment.TAG);
                    }
                    break;
                }
                case 1007:
                    BinderPageUtil.onCopyAddress(mBaseObject);
                    break;
                case 1002: {
                    AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(
                            getActivity());
                    String title = ApplicationDelegate.getString(R.string.Dlg_title_delete_file);
                    String message = ApplicationDelegate.getString(R.string.Msg_delete_file);

                    builder.setTitle(title);
                    builder.setMessage(message);

                    builder.setPositiveButton(R.string.Delete, this);
                    builder.setNegativeButton(R.string.Cancel, this);
                    // The file's ids travel in the dialog extras under entity. When the page has
                    // no file no extras are set, and onClickPositive then finds nothing to delete.
                    BinderFile binderFile = mBaseObject.getFile();
                    if (binderFile != null) {
                        Bundle args = new Bundle();
                        BinderFileVO fileVO = new BinderFileVO();
                        fileVO.setItemId(binderFile.getId());
                        fileVO.setObjectId(binderFile.getObjectId());
                        args.putParcelable("entity", Parcels.wrap(fileVO));
                        builder.setExtras(args);
                    }
                    AlertDialogFragment f = builder.create();
                    // The delete_file_dlg tag is how onClickPositive tells this dialog apart from
                    // those handled by the base class.
                    super.showDialog(f, "delete_file_dlg");
                    break;
                }
                case 1006:
                    downloadPage();
                    break;
                case 1005:
                    if (mPresenter != null) {
                        mPresenter.share(mBaseObject);
                    }
                    break;
                default:
                    break;
            }
        }
        // The base handler runs for every item, including those handled above, and its result is
        // returned.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResourcePublicViewUrlRequestSuccess(BinderFile binderFile, String resourceUrl,
            String name, String type) {
        if (mPresenter != null) {
            // The presenter gets the first chance to handle the shared resource; only when it
            // declines is the share helper set up.
            boolean isHandled = mPresenter.handleShareResource(resourceUrl, name, type);
            if (!isHandled) {
                PageFeedShareHelper shareHelper = PageFeedShareHelper.getInstance();
                // The helper comes from getInstance and is reset with cleanup before this share's
                // provider, activity and source are set.
                shareHelper.cleanup();
                shareHelper.setDataProvider(mPresenter);
                shareHelper.setAttachedActivity(getActivity());
                shareHelper.setSource(binderFile);
                // Signature files never offer annotations, while other files ask BinderFileUtil;
                // each source kind passes its own final argument to showShareOptions.
                if (binderFile instanceof SignatureFile) {
                    shareHelper.showShareOptions(true, false, resourceUrl, 2);
                } else {
                    boolean hasAnnos = BinderFileUtil
                            .hasAnnotations(mPresenter, binderFile);
                    shareHelper.showShareOptions(true, hasAnnos, resourceUrl, 3);
                }
            }
        }
    }

    @Override
    public void onResourcePublicViewUrlRequestFailed(int errorCode, String errorMsg) {
        if (mPresenter != null) {
            // A failure the presenter does not handle shows a long toast; with no presenter
            // nothing is shown.
            boolean isHandled = mPresenter.handleShareResourceFailed(errorCode, errorMsg);
            if (!isHandled) {
                UIDevice.showLongToast(ApplicationDelegate.getContext(),
                        R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    @Override
    public void onPagePublicViewUrlRequestSuccess(BinderPage binderPage, String resourceUrl,
            String name, String type) {
        if (mPresenter != null) {
            boolean isHandled = mPresenter.handleShareResource(resourceUrl, name, type);
            if (!isHandled) {
                PageFeedShareHelper shareHelper = PageFeedShareHelper.getInstance();
                shareHelper.cleanup();
                shareHelper.setDataProvider(mPresenter);
                shareHelper.setAttachedActivity(getActivity());
                shareHelper.setSource(binderPage);

                // Any element on the page counts as an annotation, so for example one element
                // gives true; this cast needs the presenter to implement PageElementsDataProvider.
                boolean hasAnnos = ((PageElementsDataProvider) mPresenter)
                        .getPageElements(binderPage).size() > 0;

                shareHelper.showShareOptions(true, hasAnnos, resourceUrl, 1);
            }
        }
    }

    @Override
    public void onPagePublicViewUrlRequestFailed(int errorCode, String errorMsg) {
        if (mPresenter != null) {
            boolean isHandled = mPresenter.handleShareResourceFailed(errorCode, errorMsg);
            if (!isHandled) {
                UIDevice.showLongToast(ApplicationDelegate.getContext(),
                        R.string.Pages_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    private void downloadPage() {
        // When AndroidUtils.checkSelfPermission returns true, write-storage permission is
        // requested with request code 119 and nothing is downloaded yet.
        // onRequestPermissionsResult calls downloadPage again once that code comes back granted.
        if (AndroidUtils.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <WRITE_EXTERNAL_STORAGE> permission");
            PageFlowDetailsFragment.super
                    .requestPermissions(
                            new String[]{
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 119);
            return;
        }
        if (mBaseObject != null) {
            // DownloadUtils calls back either with a single resource or with a list of pages and
            // the save-to-gallery choice; both paths ask the presenter for a download URL.
            DownloadUtils.downloadByPage(getActivity(), mPresenter, mBaseObject,
                    new DownloadUtils.OnDownloadCallback() {

                        @Override
                        public void onDownloadResource(String resName, BinderResource resource) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(resName, resource);
                            }
                        }

                        @Override
                        public void onDownloadPages(String name, List<BinderPage> binderPages,
                                boolean isSaveToGallery) {
                            if (mPresenter != null) {
                                mPresenter.requestDownloadUrl(name,
                                        binderPages, isSaveToGallery);
                            }
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // A denied request, or an empty result array as on a cancelled prompt, leaves the download
        // undone.
        if (requestCode == 119
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadPage();
        }
    }

    /**
     * Failures are ignored here, so no message is shown for them.
     */
    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMsg) {
    }

    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String name) {
        // Starts the actual download of the returned URL under the given name.
        DownloadUtils.download(getActivity(), Uri.parse(downloadUrl.toString()), name);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        if ("delete_file_dlg".equals(dialog.getTag())) {
            // Only a BinderFileVO stored under entity leads to a delete; missing arguments or any
            // other object do nothing.
            Bundle data = dialog.getArguments();
            if (data != null) {
                Parcelable parcelable = data.getParcelable("entity");
                Object entity = Parcels.unwrap(parcelable);
                if (entity instanceof BinderFileVO) {
                    // The rebuilt file carries only the id and object id saved when the dialog was
                    // built.
                    BinderFile binderFile = new BinderFile();
                    BinderFileVO fileVO = (BinderFileVO) entity;
                    binderFile.setId(fileVO.getItemId());
                    binderFile.setObjectId(fileVO.getObjectId());
                    if (mPresenter != null) {
                        mPresenter.deleteFile(binderFile);
                    }
                }
            }
        } else {
            super.onClickPositive(dialog);
        }
    }

    @Override
    protected void otherMenuHandler(MenuItem item, DecoratedFeed decoratedFeed) {
        // Item 1019 deletes the feed's page comment, 1017 copies its text to the clipboard and
        // 1018 starts editing it; other ids do nothing.
        BinderComment binderComment = decoratedFeed.getOriginalFeed().getPageComment();
        String comment = null;
        switch (item.getItemId()) {
            case 1019:
                ((PageFlowDetailsPresenterImpl) mPresenter).deletePageComment(
                        decoratedFeed.getOriginalFeed());
                break;
            case 1017:
                comment = BinderCommentUtil.getComment(binderComment);
                ClipboardUtil.copyToClipboard(getActivity(), comment);
                break;
            case 1018:
                // The feed and comment are stored before the editor opens so that sendEditText can
                // later update this same feed.
                mEditFeed = decoratedFeed.getOriginalFeed();
                mEditComment = binderComment;
                mType = 4;
                startEditMessage();
                break;
        }
    }

    @Override
    protected void sendEditText() {
        // With no editor nothing is sent and mEditFeed stays set.
        if (mEditor == null) {
            return;
        }
        String comment = mEditor.getText().toString();
        updatePageComment(comment);
    }

    /**
     * Hands the text and the user ids mentioned in it to the presenter for the feed held in
     * mEditFeed, then clears that field so a later send cannot target the same feed.
     */
    public void updatePageComment(String commentStr) {
        ((PageFlowDetailsPresenterImpl) mPresenter).updatePageComment(mEditFeed,
                commentStr, getMentionedUserIds(commentStr));
        mEditFeed = null;
    }

    @Override
    protected void checkTodoSwitch() {
        // With the flag on, the full view sets the header switch from the flow's to-do flag. The
        // half view shows its own label and switch only when the presenter reports a to-do, and
        // enables the switch only when canEdit allows. With the flag off, every to-do control is
        // hidden.
        if (Flaggr.getInstance().isEnabled(R.bool.enable_todo_option)) {
            if (!mIsHalfShow) {
                mViewHolder.setSwitchCheck(mFlow.hasTodoFlag());
            } else {
                if (mTodoTv != null) {
                    mTodoTv.setVisibility((mPresenter != null && mPresenter.hasTodo()) ?
                            View.VISIBLE : View.GONE);
                }
                if (mTodoSwitch != null) {
                    mTodoSwitch.setVisibility((mPresenter != null && mPresenter.hasTodo()) ?
                            View.VISIBLE : View.GONE);
                    mTodoSwitch.setEnabled(canEdit());
                    if (mFlow != null) {
                        mTodoSwitch.setChecked(mFlow.hasTodoFlag());
                    }
                }

                // When the base object is hidden, the action bar is shown only to users who can
                // write.
                if (mActionBarView != null && !isShowBaseObject()) {
                    mActionBarView.setVisibility(canWrite() ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            mViewHolder.hideTodoOption();
            if (mTodoTv != null) {
                mTodoTv.setVisibility(View.GONE);
            }
            if (mTodoSwitch != null) {
                mTodoSwitch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setActionBarLeftButton() {
        // Without the base object the action bar keeps no left button.
        if (isShowBaseObject()) {
            super.setActionBarLeftButton();
        } else {
            mActionBarView.hideLeftButton();
        }
    }

    @Override
    protected void initActionViews(View root) {
        super.initActionViews(root);
        // Half view hides the header holder's to-do row and full view hides the fragment's own
        // label and switch, so only one set of to-do controls appears.
        if (mIsHalfShow) {
            mViewHolder.hideTodoOption();
        } else {
            if (mTodoTv != null) {
                mTodoTv.setVisibility(View.GONE);
            }
            if (mTodoSwitch != null) {
                mTodoSwitch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateViewsAfterRoleChange(boolean canWrite) {
        super.updateViewsAfterRoleChange(canWrite);
        // The header holder shows its to-do row again on a role change; the half view keeps it hidden.
        if (mIsHalfShow) {
            mViewHolder.hideTodoOption();
        }
    }

    @Override
    public void updateHeaderView() {
        super.updateHeaderView();
        // Here and in onResume the action bar, when the base object is hidden, needs both write
        // access and the to-do flag; for example, a writer with the flag off gets GONE.
        if (mActionBarView != null && !isShowBaseObject()) {
            mActionBarView.setVisibility(canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ?
                    View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on resume so the bar matches write access and the flag as they are at that
        // time.
        if (mActionBarView != null && !isShowBaseObject()) {
            mActionBarView.setVisibility(canWrite() && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ?
                    View.VISIBLE : View.GONE);
        }
    }
}
