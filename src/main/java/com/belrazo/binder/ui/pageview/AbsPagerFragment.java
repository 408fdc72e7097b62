package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagsEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.util.UIDevice;
import java.text.DateFormat;
import java.util.Date;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.FilesAdapter;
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
import java.util.Collections;
import java.util.Comparator;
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
    private static final int REQUEST_BUBBLE = 1002;
    private static final int REQUEST_SIGNATURE = 1003;
    private static final int REQUEST_INITIALS = 1004;
    private PopupMenu selectMenu;
    private PopupWindow textStylePopup;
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
        if (args != null) {
            pagerVO.setSortType(args.getInt("sortType", -1));
            pagerVO.setSortOrdering(args.getInt("sortOrdering"));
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
        // as the Files tab orders its files (FilesAdapter's comparator); a page stands where its file does
        CorePagerVO pagerVO = (CorePagerVO) mPager.getTag();
        if (pagerVO.getSortType() == -1) {
            return;
        }
        final FilesAdapter files = new FilesAdapter(null, null, false);
        files.setSortType(FilesAdapter.SortType.getType(pagerVO.getSortType()),
                FilesAdapter.SortOrdering.getOrdering(pagerVO.getSortOrdering()));
        Collections.sort(pages, new Comparator<EntityBase>() {
            @Override
            public int compare(EntityBase page1, EntityBase page2) {
                return files.mComparator.compare(wrap(page1), wrap(page2));
            }
        });
    }

    private static DecoratedFile wrap(EntityBase page) {
        return DecoratedFile.wrap(page instanceof BinderPage ? ((BinderPage) page).getFile() : (BinderFile) page);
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

    public void setBookmarkActivated(boolean activated) {
    }

    public void onBinderTodoRequestFailed(int errorCode, String errorMessage) {
        showToast(getString(R.string.Failed_to_create_todo));
    }

    public void onCreateTodoFileResult(String title, List<String> tags, BinderTodo todo) {
    }

    public void onInsufficientSpace() {
        showToast(getString(R.string.Insufficient_space));
    }

    public void showCreateFileError() {
        showToast(getString(R.string.Failed_to_create_file));
    }

    // ---- page control: what the page in front asks of this screen ----

    @Override
    public void notifyPageSetInvalid() {
        if (mPager != null) {
            mPager.notifyDataSetInvalid();
        }
    }

    @Override
    public void showNetworkError() {
        showToast(getString(R.string.Network_unavailable));
    }

    @Override
    public void showBubbleText(String text, float scale, float rotation, Integer color, float opacity,
                               Integer bgColor, float borderWidth, Typeface typeface) {
        showToast(text);
    }

    @Override
    public String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /** Offers the actions on the selected element: edit, bring to front, delete. */
    @Override
    public void showSelectContextMenu(RectF rect, ShapeDrawStyle style, boolean topLayerSupported) {
        final PageFragment fragment = getPrimaryFragment();
        if (fragment == null || mPager == null || getContext() == null) {
            return;
        }
        hideSelectContextMenu();
        selectMenu = new PopupMenu(getContext(), mPager);
        if (style == ShapeDrawStyle.Text || style == ShapeDrawStyle.AudioBubble) {
            selectMenu.getMenu().add(0, R.id.select_menu_edit, 0, R.string.Edit);
        }
        if (topLayerSupported) {
            selectMenu.getMenu().add(0, R.id.select_menu_front, 0, R.string.Bring_to_Front);
        }
        selectMenu.getMenu().add(0, R.id.select_menu_delete, 0, R.string.Delete);
        selectMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.select_menu_edit) {
                    fragment.editSelectedElement();
                } else if (item.getItemId() == R.id.select_menu_front) {
                    fragment.bringSelectedElementToFront();
                } else if (item.getItemId() == R.id.select_menu_delete) {
                    fragment.deleteSelectedElement();
                }
                return true;
            }
        });
        selectMenu.show();
    }

    @Override
    public void hideSelectContextMenu() {
        if (selectMenu != null) {
            selectMenu.dismiss();
            selectMenu = null;
        }
    }

    /** The font panel for the text being edited; each change is applied to it at once. */
    @Override
    public void showTextStyleSelectView(final TextTagData data, float scale, float rotation) {
        if (getContext() == null) {
            return;
        }
        hideTextStyleSelectView();
        TextStyleSelectView view = new TextStyleSelectView(getContext());
        view.setListener(new TextStyleSelectView.TextStyleListener() {
            @Override
            public void onFontColor(int color) {
                data.mFontColor = color;
                apply();
            }

            @Override
            public void onOutlineColor(int color) {
                data.mOutlineColor = color;
                apply();
            }

            @Override
            public void onFontBold(boolean bold) {
                data.mIsFontBold = bold;
                apply();
            }

            @Override
            public void onFontItalic(boolean italic) {
                data.mIsFontItalic = italic;
                apply();
            }

            @Override
            public void onFont(String fontName) {
                data.mFontName = fontName;
                apply();
            }

            @Override
            public void onFontSizeSmaller() {
                data.mFontSize = Math.max(8, data.mFontSize - 4);
                apply();
            }

            @Override
            public void onFontSizeBigger() {
                data.mFontSize = data.mFontSize + 4;
                apply();
            }

            @Override
            public void onAlign(String align) {
                data.mAlign = align;
                apply();
            }

            @Override
            public void onTextEditDone() {
                PageFragment fragment = getPrimaryFragment();
                if (fragment != null) {
                    fragment.doneEditText();
                }
                hideTextStyleSelectView();
            }

            private void apply() {
                PageFragment fragment = getPrimaryFragment();
                if (fragment != null) {
                    fragment.setTextTagData(data);
                }
            }
        });
        // the bar can be wider than the screen: it scrolls, so that its Done (at its end) is reached
        HorizontalScrollView bar = new HorizontalScrollView(getContext());
        bar.setFillViewport(true);
        bar.addView(view);
        textStylePopup = new PopupWindow(bar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mRootView != null && mRootView.getWindowToken() != null) {
            textStylePopup.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void hideTextStyleSelectView() {
        if (textStylePopup != null) {
            textStylePopup.dismiss();
            textStylePopup = null;
        }
    }

    /** The stroke button of the action panel belongs to the page screen; here there is none. */
    @Override
    public void showStrokeSettingButton(Integer color, float strokeWidth) {
    }

    @Override
    public void createAudioBubble(BubbleTagData data) {
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", data);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_BUBBLE, Navigator.getActivity(8),
                BubblesFragment.class.getName(), args);
    }

    @Override
    public void editAudioBubble(BubbleTagData data) {
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", data);
        String fragmentClass = data.mIsBubble ? BubblesEditFragment.class.getName() : TagsEditFragment.class.getName();
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_BUBBLE, Navigator.getActivity(8),
                fragmentClass, args);
    }

    /** The voice of a bubble plays; the page's own view shows it. */
    @Override
    public void showBubblePlayIndicator(boolean play, RectF rect) {
    }

    /** Laser pointers come from a meeting; a page viewed alone shows none. */
    @Override
    public void onLaserPointerMoved(String laserPointerId, long x, long y) {
    }

    @Override
    public void onLaserPointerCleared(String laserPointerId) {
    }

    @Override
    public void editSignature() {
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_SIGNATURE, Navigator.getActivity(8),
                SignatureFragment.class.getName(), null);
    }

    @Override
    public void editInitials() {
        Bundle args = new Bundle();
        args.putBoolean("KEY_IS_INITIAL_EDIT", true);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_INITIALS, Navigator.getActivity(8),
                SignatureFragment.class.getName(), args);
    }

    /** Pages opened from a todo's or a flow's attachments. */
    @Override
    public boolean isAttachmentViewMode() {
        Bundle args = getArguments();
        return args != null && (args.containsKey("flow") || args.containsKey("todo"));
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
        PageFragment page = getPrimaryFragment();
        if (resultCode == Activity.RESULT_OK && page != null) {
            if (requestCode == REQUEST_BUBBLE && data != null) {
                page.onAudioBubbleSaved((BubbleTagData) data.getParcelableExtra("BubbleTagData"));
            } else if (requestCode == REQUEST_SIGNATURE) {
                page.onSignatureSaved(getSignaturePath());
            } else if (requestCode == REQUEST_INITIALS) {
                page.onSignatureSaved(getInitialsPath());
            }
        }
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
            mRootView.post(new ShowToastRunnable(this, message));
        }
    }

    static final class ShowToastRunnable implements Runnable {

        private AbsPagerFragment fragment;
        private String message;

        ShowToastRunnable(AbsPagerFragment fragment, String message) {
            this.fragment = fragment;
            this.message = message;
        }

        @Override
        public final void run() {
            // One toast is kept on the fragment, so a new message replaces the shown text instead of
            // queueing another toast.
            if (fragment.toast == null) {
                fragment.toast = Toast.makeText(ApplicationDelegate.getContext(), message, Toast.LENGTH_LONG);
                fragment.toast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                fragment.toast.setText(message);
            }
            fragment.toast.show();
        }
    }
}
