package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

/**
 * Whether to mark a user or a chat as external: only an org member sees the mark, on users of
 * another org and on chats flagged external.
 */
public class ExtUtils {

    public static boolean canShowExtIndicator(UserObject user) {
        if (user == null || !MyProfileInteractorImpl.getInstance().isOrgMember()) {
            return false;
        }
        String myOrg = MyProfileInteractorImpl.getInstance().getOrgId();
        return !TextUtils.isEmpty(myOrg) && !myOrg.equals(user.getOrgId());
    }

    public static boolean canShowExtIndicator(BinderObject binder) {
        return binder != null && MyProfileInteractorImpl.getInstance().isOrgMember()
                && binder.isExternal();
    }
}
