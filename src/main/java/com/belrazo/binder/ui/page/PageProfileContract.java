package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * A page and the activities (comments, changes) on it.
 */
public interface PageProfileContract {

    interface View {
        void notifyActivitiesCreated(List<BinderFeed> activities);

        void notifyActivitiesUpdated(List<BinderFeed> activities);

        void notifyActivitiesDeleted(List<BinderFeed> activities);
    }

    interface Presenter {
        void initialize(EntityBase entity);

        void onViewCreate(View view);

        void onViewDestroy();

        void cleanup();
    }
}
