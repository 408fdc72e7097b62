/*
 * Serves as the single access point that hands binder model interactors to SDK code. getInstance
 * creates one shared factory with double-checked locking on a volatile field. Most make methods
 * return a new interactor on every call, so each caller owns its own state. The categories,
 * call-log and login interactors are created on first request and then shared by every caller. The
 * profile and capability interactors come from those classes' own getInstance.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.LoginInteractor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.binder.model.interactor.MemberProfileInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.MyTodoListInteractor;
import com.belrazo.binder.model.interactor.MyTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserCallLogsInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractor;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.interactor.UserCategoriesInteractor;
import com.belrazo.binder.model.interactor.UserCategoriesInteractorImpl;
import com.belrazo.binder.model.interactor.UserContactsInteractor;
import com.belrazo.binder.model.interactor.UserContactsInteractorImpl;
import com.belrazo.binder.model.interactor.UserMeetsInteractor;
import com.belrazo.binder.model.interactor.UserMeetsInteractorImpl;
import com.belrazo.binder.model.interactor.UserTeamsInteractor;
import com.belrazo.binder.model.interactor.UserTeamsInteractorImpl;

public class InteractorFactory {
    /**
     * volatile makes the fully built factory visible to threads that read it outside the lock.
     */
    private static volatile InteractorFactory instance;

    /**
     * These are lazily filled caches for the three shared interactors; once set, they stay set for
     * the life of the factory.
     */
    private UserCategoriesInteractor categoriesInteractor;
    private UserCallLogsInteractorImpl callLogsInteractor;
    private LoginInteractorImpl loginInteractor;

    public static InteractorFactory getInstance() {
        //Double CheckLock
        if (instance == null) {
            synchronized (InteractorFactory.class) {
                // The second check inside the lock stops a thread that waited on it from replacing
                // a factory another thread just created.
                if (instance == null) {
                    instance = new InteractorFactory();
                }
            }
        }
        return instance;
    }

    /**
     * A new instance on each call, so state held by one caller's interactor is never shared with
     * another's.
     */
    public UserBindersInteractor makeUserBindersInteractor() {
        return new UserBindersInteractorImpl();
    }

    public MyTodoListInteractor makeMyTodoListInteractor() {
        return new MyTodoListInteractorImpl();
    }

    public TodoProfileInteractor makeTodoProfileInteractor() {
        return new TodoProfileInteractorImpl();
    }

    public UserMeetsInteractor makeUserMeetsInteractor() {
        return new UserMeetsInteractorImpl();
    }

    public BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    public BinderTodoListInteractor makeBinderTodoListInteractor() {
        return new BinderTodoListInteractorImpl();
    }

    public UserCategoriesInteractor makeUserCategoriesInteractor() {
        // Created on the first call and returned to every later caller, so all callers share its
        // state.
        if (this.categoriesInteractor == null) {
            this.categoriesInteractor = new UserCategoriesInteractorImpl();
        }
        return this.categoriesInteractor;
    }

    public UserCallLogsInteractor makeUserCallLogsInteractor() {
        // Shared lazily in the same way as the categories interactor; the field keeps the concrete
        // type and is returned as the interface.
        if (this.callLogsInteractor == null) {
            this.callLogsInteractor = new UserCallLogsInteractorImpl();
        }
        return this.callLogsInteractor;
    }

    public BinderFileFolderInteractor makeBinderFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    public UserContactsInteractor makeUserContactsInteractor() {
        return new UserContactsInteractorImpl();
    }

    public UserTeamsInteractor makeUserTeamsInteractor() {
        return new UserTeamsInteractorImpl();
    }

    public LoginInteractor makeLoginInteractor() {
        // Shared in the same way as the categories and call-log interactors.
        if (this.loginInteractor == null) {
            this.loginInteractor = new LoginInteractorImpl();
        }
        return this.loginInteractor;
    }

    public MyProfileInteractor makeMyProfileInteractor() {
        // Delegates to the interactor's own getInstance instead of caching here;
        // makeUserCapInteractor does the same.
        return MyProfileInteractorImpl.getInstance();
    }

    public MemberProfileInteractor makeMemberProfileInteractor() {
        return new MemberProfileInteractorImpl();
    }

    public UserCapInteractor makeUserCapInteractor() {
        return UserCapInteractorImpl.getInstance();
    }

    public FileImportInteractor makeFileImportInteractor() {
        // A new instance on each call; importFileToChat in MethodWrapper binds it to one chat's
        // binder before uploading.
        return new FileImportInteractorImpl();
    }

    public BinderFlowInteractor makeBinderFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }
}
