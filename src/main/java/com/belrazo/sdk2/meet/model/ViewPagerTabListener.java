/*
 * Keeps a ViewPager in step with a TabLayout by moving the pager to the position of whichever tab
 * is selected.
 */
package com.belrazo.sdk2.meet.model;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.belrazo.binder.model.entity.UserCallLog;

public class ViewPagerTabListener implements TabLayout.OnTabSelectedListener {
    private final ViewPager viewPager;

    /**
     * Call.getCallLog is package-private, so this same-package static method exposes it to other
     * code; a null call yields null.
     */
    public static UserCallLog getCallLog(Call call) {
        return call == null ? null : call.getCallLog();
    }

    public ViewPagerTabListener(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

}
