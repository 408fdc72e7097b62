package com.belrazo.sdk2.meet.model;

import android.support.design.widget.HorizontalTabLayout;
import android.support.v4.view.ViewPager;

import com.belrazo.binder.model.entity.UserCallLog;

public class ViewPagerTabListener implements HorizontalTabLayout.b_2 {
    private final ViewPager viewPager;

    /**
     * Public route to Call.getCallLog, which is package-private. A null call yields null.
     */
    public static UserCallLog getCallLog(Call call) {
        return call == null ? null : call.getCallLog();
    }

    public ViewPagerTabListener(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void a(HorizontalTabLayout.e tab) {
        viewPager.setCurrentItem(tab.c());
    }

}
