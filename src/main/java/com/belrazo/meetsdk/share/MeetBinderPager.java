/*
 * A BinderPager for meetings that uses the meeting pager presenter and subscribes itself to the
 * core event bus while registered.
 */
package com.belrazo.meetsdk.share;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.meetsdk.fileshare.MeetPagerPresenterImpl;
import com.squareup.otto.Subscribe;

public class MeetBinderPager extends BinderPager {
    public MeetBinderPager(Context context) {
        super(context);
    }

    public MeetBinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initPresenter() {
        mPresenter = new MeetPagerPresenterImpl();
    }

    @Override
    protected void registerCoreBusEvent() {
        CoreBusProvider.getInstance().register(this);
    }

    @Override
    protected void unregisterCoreBusEvent() {
        CoreBusProvider.getInstance().unregister(this);
    }

    @Override
    @Subscribe
    public void onSubscribeEvent(CoreEvent event) {
        super.onSubscribeEvent(event);
    }
}
