package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The pages of a binder in a pager. The arguments name the binder ("binderId") and the page or
 * file to open first ("entity", "folder"). The pager's page fragments show the pages; this
 * fragment is their page control and follows the page in front.
 */
public abstract class AbsPagerFragment extends MXFragment implements IPageControl,
        CorePagerView.OnCorePagerListener, BinderPager.OnPageContainerListener, View.OnClickListener {

    protected BinderObject mBinder;
    protected EntityBase mOpenedPage;
    protected BinderPager mPager;
    protected CorePagerAdapter mPagerAdapter;
    private static final int REQUEST_PICK_IMAGE = 1001;
    Toast toast;
    private boolean editingMode;

    protected abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mBinder = new BinderObject();
        if (args != null) {
            mBinder.setObjectId(args.getString("binderId"));
            Object entity = args.getParcelable("entity") == null ? null : Parcels.unwrap(args.getParcelable("entity"));
            if (entity instanceof BinderFileVO) {
                mOpenedPage = ((BinderFileVO) entity).toBinderFile();
            } else if (entity instanceof BinderPageVO) {
                mOpenedPage = ((BinderPageVO) entity).toBinderPage();
            }
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(getLayoutResId());
        mRootView = getContentView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = (BinderPager) view.findViewById(R.id.pager);
        mPagerAdapter = new CorePagerAdapter(getChildFragmentManager());
        mPagerAdapter.setPageControl(this);
        CorePagerVO pagerVO = new CorePagerVO();
        pagerVO.setBinder(mBinder);
        pagerVO.setOpenedPage(mOpenedPage);
        Bundle args = getArguments();
        if (args != null && args.getParcelable("folder") != null) {
            Object folder = Parcels.unwrap(args.getParcelable("folder"));
            if (folder instanceof BinderFolderVO) {
                pagerVO.setOpenedFolder(((BinderFolderVO) folder).toBinderFolder());
            }
        }
        mPager.setTag(pagerVO);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnCorePagerListener(this);
        mPager.setOnPageContainerListener(this);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                AbsPagerFragment.this.onPageSelected(position);
            }
        });
    }

    /** The page fragment in front, or null before the pager has one. */
    public PageFragment getPrimaryFragment() {
        return mPagerAdapter == null ? null : (PageFragment) mPagerAdapter.getPrimaryItem();
    }

    /** The page (or file) in front. */
    public EntityBase getCurrentPage() {
        if (mPager == null || mPagerAdapter == null || mPagerAdapter.getCount() == 0) {
            return mOpenedPage;
        }
        return mPagerAdapter.getPage(mPager.getCurrentItem());
    }

    public EntityBase getOpenedPage() {
        return mOpenedPage;
    }

    public int getCurrentItem() {
        return mPager == null ? -1 : mPager.getCurrentItem();
    }

    public void setCurrentItem(int position) {
        if (mPager != null) {
            mPager.setCurrentItem(position);
        }
    }

    public int getPagePosition(EntityBase page) {
        return mPagerAdapter == null ? -1 : mPagerAdapter.getPagePosition(page);
    }

    public void onPageSelected(int position) {
    }

    @Override
    public void notifyPageSelected(int position) {
        onPageSelected(position);
    }

    @Override
    public void sortFiles(List<EntityBase> pages) {
    }

    @Override
    public void notifyFileUpdated(BinderFile file) {
    }

    @Override
    public boolean showFileDeleteDialog() {
        return false;
    }

    @Override
    public void notifyPagerEmpty() {
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent event) {
    }

    @Override
    public void onLongTapConfirmed(MotionEvent event) {
    }

    @Override
    public void onPlayVideo(String url, String fileName) {
    }

    @Override
    public void onPlayAudio(String url) {
    }

    @Override
    public void onClick(View v) {
    }

    /** Whether the user may change this binder's pages. */
    protected boolean hasWritePermission() {
        return mBinder != null && (mBinder.getUserBinder() == null ? mBinder.canWrite() : mBinder.getUserBinder().canWrite());
    }

    /** Called when annotating starts or stops; the pager stops paging meanwhile. */
    protected void onEditMode(boolean editing) {
        editingMode = editing;
        if (mPager != null) {
            mPager.setPageSwitchEnabled(!editing);
        }
    }

    protected boolean isEditingMode() {
        return editingMode;
    }

    public void onPageAnnotationClick() {
        PageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            fragment.startEdit();
            onEditMode(true);
        }
    }

    public void onPageDoneClick(View v) {
        PageFragment fragment = getPrimaryFragment();
        if (fragment != null) {
            fragment.doneEdit(true);
        }
        onEditMode(false);
    }

    /** The tool button shows the selected element's tool; tapping it edits the element. */
    public void onPageSelectedToolClick(View v) {
        PageFragment fragment = getPrimaryFragment();
        if (fragment != null && fragment.isElementSelected()) {
            fragment.editSelectedElement();
        }
    }

    public void onPageSelectedColorClick(View v) {
    }

    public void onPageDeleteClick(View v) {
        PageFragment fragment = getPrimaryFragment();
        if (fragment != null && fragment.isElementSelected()) {
            fragment.deleteSelectedElement();
        }
    }

    public void onPageTodoClick(View v) {
    }

    /** Shows or hides the recording mark over the page. */
    public void showRecIndicator(boolean show) {
        View indicator = mRootView == null ? null : mRootView.findViewById(R.id.rec_indicator);
        if (indicator != null) {
            indicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void hideSelectContextMenu() {
    }

    public void setBookmarkActivated(boolean activated) {
    }

    public void onBinderTodoRequestFailed(int errorCode, String errorMessage) {
        showToast(getString(R.string.Failed_to_create_todo));
    }

    public void onCreateTodoFileResult(String title, List<String> tags, BinderFeed feed) {
    }

    public void onInsufficientSpace() {
        showToast(getString(R.string.Insufficient_space));
    }

    public void showCreateFileError() {
        showToast(getString(R.string.Failed_to_create_file));
    }

    /** Asks for a picture to put on the page; onActivityResult adds it. */
    @Override
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            PageFragment fragment = getPrimaryFragment();
            File file = new File(getContext().getCacheDir(), "picked_" + System.currentTimeMillis());
            try (InputStream in = getContext().getContentResolver().openInputStream(data.getData())) {
                FileUtils.copyInputStreamToFile(in, file);
                if (fragment != null) {
                    fragment.addImage(file.getAbsolutePath());
                }
            } catch (IOException e) {
                showToast(e.getMessage());
            }
        }
    }

    /** Hooks of the page screen that this base leaves to it. */
    public abstract boolean canRotatePage();

    public abstract boolean canDeletePage();

    public abstract boolean canAddPage();

    public abstract boolean canForwardPage();

    public abstract boolean canCreateToDo();

    public abstract boolean isPaginationEnabled();

    public void doneCreatePositionComments() {
    }

    /** Shows a message in one toast that later messages replace. */
    protected void showToast(String message) {
        if (mRootView != null) {
            mRootView.post(new AbsPagerFragment$3(this, message));
        }
    }

}
