package com.belrazo.binder.ui.location.tencent.map;

import android.content.Context;

import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerFactory;

/**
 * Adds map pages (type 90), shown with the Tencent map.
 */
public class PageContainerFactoryImpl extends PageContainerFactory {

    @Override
    public PageContainer create(Context context, int type) {
        if (type == 90) {
            return new LocationPageContainerImpl(context);
        }
        return super.create(context, type);
    }
}
