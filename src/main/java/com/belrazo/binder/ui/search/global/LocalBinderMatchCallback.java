/*
 * Picks binders whose display title contains the keyword, ignoring case, and appends them to the
 * list the presenter passed in; an empty title or keyword matches nothing, and errors leave the
 * list unchanged.
 */
package com.belrazo.binder.ui.search.global;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.BinderUtil;

import java.util.Collection;
import java.util.List;

final class LocalBinderMatchCallback implements Interactor.Callback<Collection<UserBinder>> {
    private BindersResultPresenterImpl presenter;
    private String keyword;
    private List findBinders;

    LocalBinderMatchCallback(BindersResultPresenterImpl presenter, String keyword, List findBinders) {
        this.presenter = presenter;
        this.keyword = keyword;
        this.findBinders = findBinders;
    }

    @Override
    public final void onCompleted(Collection<UserBinder> result) {
        for (UserBinder binder : result) {
            String binderTitle = BinderUtil.getDisplayTitle(binder);
            if (!TextUtils.isEmpty(binderTitle) && !TextUtils.isEmpty(this.keyword)) {
                // Example: the title "Project Alpha" with the keyword "alp" lowercases to "project
                // alpha", where "alp" is found at index 8, so the binder is added.
                if (binderTitle.toLowerCase().indexOf(this.keyword.toLowerCase()) != -1) {
                    findBinders.add(binder);
                }
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {

    }
}
