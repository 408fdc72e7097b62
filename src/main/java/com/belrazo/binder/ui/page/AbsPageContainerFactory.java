package com.belrazo.binder.ui.page;

import android.content.Context;

/**
 * Makes the container that shows a page of the given type.
 */
public abstract class AbsPageContainerFactory {
    public abstract PageContainer create(Context context, int type);
}
