package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpView;
import java.util.List;

public interface CorePagerView extends MvpView {

    void setListItems(List<EntityBase> pages);

    void jumpTo(EntityBase page);

    <T> void notifyItemsCreated(List<T> items);

    <T> void notifyItemsDeleted(List<T> items);

    <T> void notifyItemsUpdated(List<T> items);

    void notifyItemsOrderUpdated();

    /** Told how the pages of the pager change. */
    interface OnCorePagerListener {
        void sortFiles(List<EntityBase> pages);

        void notifyPageSelected(int position);

        void notifyFileUpdated(BinderFile file);

        boolean showFileDeleteDialog();

        void notifyPagerEmpty();
    }
}
