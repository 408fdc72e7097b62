/*
 * Hosts the meeting's shared-document pager. onCreateView builds a MeetBinderPager for the binder
 * whose object id was set and fills it through a MeetPagerAdapter. Page changes, context menu,
 * undo and redo, bubble and laser-pointer events are reported to an OnSharingViewEventListener. In
 * the other direction, meeting code drives the current page through the primary page fragment for
 * the laser pointer, finishing annotation and video status. The setters must run before creation
 * because onCreate and onCreateView read their values; on recreation the saved state replaces
 * them. For file sharing, the session's file-presenting provider is told when this fragment is
 * created and destroyed.
 */
package com.belrazo.meetsdk.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CoreDeviceUtil;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.core.R;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.util.Log;

import java.util.Date;
import java.util.List;

public class SharingPageFragment extends Fragment implements IPageControl {

    public static final String ARGS_OBJECT_ID = "objectId";
    public static final String ARGS_PAGE_ID = "pageId";
    public static final String ARGS_IS_FILE_SHARE = "is_file_share";

    private static final String TAG = SharingPageFragment.class.getSimpleName();

    /**
     * Read in onCreate and onDestroyView to decide whether the file-presenting provider is told
     * about this fragment.
     */
    private boolean fileShare;

    protected String mObjectId;

    protected String mSharingPageId;

    protected View mRootView;

    protected MeetBinderPager mPager;

    protected MeetPagerAdapter mPagerAdapter;

    protected CorePagerVO mPagerVO;

    private OnSharingViewEventListener listener;

    /**
     * Kept so that a value set before the view exists is applied when the pager is built in
     * onCreateView.
     */
    private boolean pageSwitchEnabled = false;

    public SharingPageFragment() {
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    public void setSharingPageId(String pageId) {
        mSharingPageId = pageId;
    }

    public void setIsFileShare(boolean isFileShare) {
        fileShare = isFileShare;
    }

    public void setOnSharingUIEventListener(OnSharingViewEventListener l) {
        listener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the setters are not called again, so the ids and the file-share flag
        // come only from the saved state.
        if (savedInstanceState != null) {
            mObjectId = savedInstanceState.getString(ARGS_OBJECT_ID);
            mSharingPageId = savedInstanceState.getString(ARGS_PAGE_ID);
            fileShare = savedInstanceState.getBoolean(ARGS_IS_FILE_SHARE);
        }
        // Each findFilePresentingProvider call looks the provider up again through the session
        // manager; without a session nothing is registered.
        if (fileShare && findFilePresentingProvider() != null) {
            findFilePresentingProvider().onSharingFragmentCreated(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        mPager = (MeetBinderPager) mRootView.findViewById(R.id.pager);
        mPager.setPageSwitchEnabled(pageSwitchEnabled);
        // ViewPager raises any limit below 1 to its default of 1, so the pages next to the current
        // one are still kept.
        mPager.setOffscreenPageLimit(0);

        // Prepare the pager adapter
        mPagerAdapter = new MeetPagerAdapter(getChildFragmentManager(), this);
        // The pager's tag carries a value object whose binder holds only the object id, and it is
        // set before the adapter is attached.
        mPagerVO = new CorePagerVO();
        BinderObject binder = new BinderObject();
        binder.setObjectId(mObjectId);
        mPagerVO.setBinder(binder);
        mPager.setTag(mPagerVO);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnCorePagerListener(new CorePagerView.OnCorePagerListener() {
            @Override
            public void sortFiles(List<EntityBase> files) {

            }

            @Override
            public void notifyPageSelected(int pageValue) {

            }

            @Override
            public void notifyFileUpdated(BinderFile binderFile) {

            }

            @Override
            public void notifyPagerEmpty() {
                Log.w(TAG, "notifyPagerEmpty");
            }

            @Override
            public boolean showFileDeleteDialog() {
                return false;
            }
        });
        mPager.setOnPageContainerListener(new BinderPager.OnPageContainerListener() {
            @Override
            public void onPlayVideo(String videoPath, String fileName) {
                // Playback starts in every case. Only when page switching is enabled does the
                // listener also get status code 10 with time 0 for the sharing page.
                CoreDeviceUtil.playVideo(getActivity(), Uri.parse(videoPath), fileName, true);
                if (pageSwitchEnabled && listener != null) {
                    listener.setVideoStatus(mSharingPageId, 10, 0L);
                }
            }

            @Override
            public void onPlayAudio(String mAudioPath) {
                CoreDeviceUtil.playAudio(getActivity(), Uri.parse(mAudioPath));
            }

            @Override
            public void onLongTapConfirmed(MotionEvent event) {
            }

            @Override
            public void onSingleTapConfirmed(MotionEvent event) {
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Casts the page to BinderPage, so every page in this adapter is expected to be
                // one; a null page is passed on to the listener as is.
                BinderPage coreViewBasePage = (BinderPage) mPagerAdapter.getPage(position);
                if (listener != null) {
                    listener.onPageSelected(coreViewBasePage);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        return mRootView;
    }

    /**
     * Works before or after the view exists: the pager is updated now if present, and the flag is
     * kept for the next onCreateView.
     */
    public void setPresenter(boolean enabled) {
        if (mPager != null) {
            mPager.setPageSwitchEnabled(enabled);
        }
        pageSwitchEnabled = enabled;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGS_OBJECT_ID, mObjectId);
        outState.putString(ARGS_PAGE_ID, mSharingPageId);
        outState.putBoolean(ARGS_IS_FILE_SHARE, fileShare);
    }

    @Override
    public void onDestroyView() {
        // Views are stripped and the listener dropped before super.onDestroyView, and the
        // file-presenting provider is told only afterwards. From here on the forwarding callbacks
        // below do nothing until a new listener is set.
        releaseViews(mRootView);
        if (listener != null) {
            listener = null;
        }
        super.onDestroyView();
        if (fileShare && findFilePresentingProvider() != null) {
            findFilePresentingProvider().onSharingFragmentDestroyed(this);
        }
    }

    /**
     * Walks the view tree depth first, detaching background drawables and clearing image drawables
     * so they no longer hold the views. Each ViewGroup is emptied after its children are handled.
     */
    private void releaseViews(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        boolean isAdapterView = view instanceof AdapterView;
        // AdapterView is skipped because it rejects removeAllViews with
        // UnsupportedOperationException, so its children are left alone.
        if (view instanceof ViewGroup && !isAdapterView) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View childView = ((ViewGroup) view).getChildAt(i);
                releaseViews(childView);
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_filesharing_view;
    }

    /**
     * Returns null before onCreateView; otherwise the adapter's primary item is cast to
     * PageFragment, so it must be one when present.
     */
    public PageFragment getPrimaryFragment() {
        if (mPagerAdapter == null) return null;
        return (PageFragment) mPagerAdapter.getPrimaryItem();
    }

    @Override
    public void showTextStyleSelectView(TextTagData data, float x, float y) {

    }

    @Override
    public void hideTextStyleSelectView() {

    }

    /**
     * Like the other forwarding callbacks here, this does nothing while no listener is set.
     */
    @Override
    public void showSelectContextMenu(RectF rect, ShapeDrawStyle shape, boolean canLink) {
        if (listener != null) {
            listener.onShowSelectContextMenu(rect, shape, canLink);
        }
    }

    @Override
    public void hideSelectContextMenu() {
        if (listener != null) {
            listener.onHideSelectContextMenu();
        }
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        if (listener != null) {
            listener.onSetUndoEnabled(enabled);
        }
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        if (listener != null) {
            listener.onSetRedoEnabled(enabled);
        }
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {

    }

    @Override
    public void addPositionComment(float x, float y) {
    }

    @Override
    public void showGenericError() {

    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void onDownloadRequested(String url, String contentDisposition, String mimetype, long contentLength, String userAgent, String filename) {

    }

    @Override
    public void showActionBarRightButton(boolean visible) {

    }

    @Override
    public void pickImage() {
        if (listener != null) {
            listener.onPickImage();
        }
    }

    @Override
    public void editSignature() {
        if (listener != null) {
            listener.onEditSignature();
        }
    }

    @Override
    public void editInitials() {
    }

    @Override
    public void updateSigner() {
    }

    @Override
    public void showStrokeSettingButton(Integer color, float width) {

    }

    @Override
    public void showBubbleText(String displayText, float textOrientation, float textPadding, Integer textColor, float textFontSize, Integer textBackgroundColor, float bubbleMaxLine, Typeface fontType) {

    }

    @Override
    public void showBubblePlayIndicator(boolean show, RectF bubbleRect) {
        if (listener != null) {
            listener.onShowBubblePlayIndicator(show, bubbleRect);
        }
    }

    @Override
    public String getSignaturePath() {
        // Needs the fragment attached, since getActivity() is dereferenced. Returns the path
        // stored under KEY_SIGNATURE_PATH in the private belrazo_cfg preferences, or null if none
        // is stored.
        SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("belrazo_cfg", Context.MODE_PRIVATE); // 0 - for private mode
        if (pref != null) {
            return pref.getString("KEY_SIGNATURE_PATH", null);
        }
        return null;
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public String formatDate(Date date) {
        return null;
    }

    /**
     * Not an IPageControl override; it always reports false.
     */
    public boolean isMeetInProgress() {
        return false;
    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {
        if (listener != null) {
            listener.onCreateAudioBubble(bubbleTagData);
        }
    }

    @Override
    public void editAudioBubble(BubbleTagData bubbleTagData) {
        if (listener != null) {
            listener.onEditAudioBubble(bubbleTagData);
        }
    }

    @Override
    public void showActionPanel() {
    }

    @Override
    public void hideActionPanel() {
    }

    @Override
    public boolean isAttachmentViewMode() {
        return false;
    }

    @Override
    public int getBrandingColor() {
        return 0;
    }

    @Override
    public boolean isAllElementSigned(String binderElementId) {
        return false;
    }

    @Override
    public void showPositionComment(BinderPositionComment binderPositionComment) {
    }

    public RectF adjustRectF(RectF displayedRect) {
        return null;
    }

    @Override
    public void notifyPageSetInvalid() {
    }

    @Override
    public void onEnterPassword(BinderFile binderFile) {
    }

    @Override
    public void onLaserPointerMoved(String pageID, long x, long y) {
        if (listener != null) {
            listener.onLaserPointerMoved(pageID, x, y);
        }
    }

    @Override
    public void onLaserPointerCleared(String pageId) {
        if (listener != null) {
            listener.onLaserPointerCleared(pageId);
        }
    }


    /**
     * used for meet laser pointer
     */
    public void moveLaserPointerTo(BinderPage page, long x, long y) {
        // The page argument is not used: the pointer moves on whichever page fragment is primary,
        // and nothing happens before the pager has one.
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().moveLaserPointerTo(x, y);
        }
    }

    public void clearLaserPointer(BinderPage page) {
        // As with moveLaserPointerTo, page is ignored and the primary fragment's pointer is
        // cleared.
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().clearLaserPointer();
        }
    }

    /**
     * Finishes editing on the primary page.
     */
    public void doneAnnotation() {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().doneEdit(true);
        }
    }

    public EntityBase getCurrentPage() {
        // Uses the pager's current index, which is -1 when no pager exists; with no adapter the
        // result is null.
        int position = getCurrentItem();
        if (mPagerAdapter != null) {
            return mPagerAdapter.getPage(position);
        }
        return null;
    }

    public BinderPage getSharingPage() {
        // Comes from the listener, so it is null once onDestroyView has dropped the listener.
        if (listener != null) {
            return listener.getSharingPage();
        }
        return null;
    }

    protected int getCurrentItem() {
        if (mPager != null) {
            return mPager.getCurrentItem();
        }
        // -1 marks that the pager has not been created.
        return -1;
    }

    /**
     * Static because it reads only the session manager singleton; returns null when there is no
     * session provider.
     */
    private static MxFilePresentingProvider findFilePresentingProvider() {
        if (MxSessionManager.getInstance().getSessionProvider() == null) {
            return null;
        }
        return MxSessionManager.getInstance().getSessionProvider().getFilePresentingProvider();
    }

    public void onVideoStatusUpdate(BinderPage mSharingPage, int status, long time) {
        // Status and time pass unchanged to the primary page, and the call is ignored when there
        // is none.
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().onVideoStatusUpdate(mSharingPage, status, time);
        }
    }
}
