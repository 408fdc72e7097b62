/*
 * Holds the process-wide page container factory, created lazily as a PageContainerFactory unless
 * one has been installed first.
 */
package com.belrazo.binder.ui.page;

public class PageContainerProvider {
    private static final String TAG = PageContainerProvider.class.getSimpleName();
    private static AbsPageContainerFactory factory;

    private PageContainerProvider() {

    }

    /**
     * Double-checked creation builds the default at most once under the class lock; an installed
     * factory is returned as it is.
     */
    public static AbsPageContainerFactory getPageContainerFactory() {
        if (factory == null) {
            synchronized (PageContainerProvider.class) {
                if (factory == null) {
                    factory = new PageContainerFactory();
                }
            }
        }

        return factory;
    }

    /**
     * Replaces the factory for all later callers; passing null makes the next get build the
     * default again.
     */
    public static void setPageContainerFactory(AbsPageContainerFactory fac) {
        factory = fac;
    }
}
