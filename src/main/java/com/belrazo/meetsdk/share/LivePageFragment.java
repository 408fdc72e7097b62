/*
 * A page fragment for the meeting pager that builds the regular page kinds and also a container
 * for live screen share. It hands that container to the session's screen-share provider so the
 * provider can show the attendee view in it. The provider reference is taken when that container
 * is built and is released in onDestroyView, so the provider is detached from the container when
 * the view goes away. Position comments are always turned off.
 */
package com.belrazo.meetsdk.share;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.CorePageVO;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.screenshare.MxDSPageContainerView;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.util.Log;

public class LivePageFragment extends PageFragment {

    private static final String TAG = LivePageFragment.class.getSimpleName();

    private MxScreenShareProvider screenShareProvider;


    public LivePageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getUserVisibleHint();
        // Goes through the override below, which disables position comments whatever the argument.
        setPositionCommentEnable(false);
    }


    @Override
    protected PageContainer getPageContainer(int pageType) {
        // Page type 80 is the screen-share page; every other type goes to the shared container
        // factory.
        switch (pageType) {
            // screen share page
            case 80: {
                MxDSPageContainerView containerView = new MxDSPageContainerView(getContext());
                // With no session provider, the container is returned unregistered. With a session
                // but no screen-share provider, screenShareProvider becomes null and the container
                // is likewise unregistered.
                if (com.belrazo.meetsdk.internal.MxSessionManager.getInstance().getSessionProvider() != null) {
                    screenShareProvider = MxSessionManager.getInstance().getSessionProvider().getScreenShareProvider();
                    if (screenShareProvider != null) {
                        screenShareProvider.setAttendeeViewContainer(containerView);
                    }
                }
                return containerView;
            }
            default:
                return PageContainerProvider.getPageContainerFactory().create(getContext(), pageType);
        }
    }

    @Override
    public void onDestroyView() {
        // The provider's attendee container is cleared and this fragment's reference is dropped.
        // It is fetched again the next time a type-80 container is built.
        super.onDestroyView();
        Log.d(TAG, "onDestroyView mScreenShareProvider=" + screenShareProvider);
        if (screenShareProvider != null) {
            screenShareProvider.setAttendeeViewContainer(null);
            screenShareProvider = null;
        }
    }

    /**
     * The position is always stored. A BinderPage is reduced to its id and object id in a
     * CorePageVO under "entity", and any other page kind adds no entity argument.
     */
    public static LivePageFragment newInstance(EntityBase page, int selectedPosition) {
        LivePageFragment f = new LivePageFragment();
        Bundle args = new Bundle();
        args.putInt("position", selectedPosition);
        if (page instanceof BinderPage) {
            CorePageVO coreViewPage = new CorePageVO();
            coreViewPage.setId(page.getId());
            coreViewPage.setObjectId(page.getObjectId());
            args.putParcelable("entity", coreViewPage);
        }
        f.setArguments(args);
        return f;
    }

    /**
     * Ignores enable and always passes false, and does nothing until the page container exists.
     */
    @Override
    public void setPositionCommentEnable(boolean enable) {
        if (mPageContainer != null) {
            mPageContainer.setPositionCommentEnable(false);
        }
    }

}
