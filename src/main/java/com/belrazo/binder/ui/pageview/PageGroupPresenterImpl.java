/*
 * Holds one binder file and, once a view attaches, passes the file's page list to it; initialize
 * must come first or onViewCreate sends nothing.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;

import java.util.List;

public class PageGroupPresenterImpl implements PageGroupPresenter {
    private BinderFile file;
    private PageGroupView view;

    @Override
    public void initialize(BinderFile file) {
        this.file = file;
    }

    @Override
    public void onViewCreate(PageGroupView view) {
        this.view = view;
        // A null file skips the push, leaving the view's list unset.
        if (file != null) {
            List<BinderPage> pages = file.getPages();
            this.view.setListItems(pages);
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void cleanup() {

    }
}
