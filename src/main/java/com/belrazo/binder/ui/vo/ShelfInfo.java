/*
 * Wraps a user category and its list of binders as one shelf, tagged with a type code that warp
 * chooses from the category's flags. Two shared static shelves stand in for favorites and recent
 * people; they have no category, and warpFavorite and warpRecentPeople reset and return the same
 * instances on every call. getTitle picks a string resource or the category name depending on
 * which of these cases an instance is.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class ShelfInfo {

    public static final int SHELF_TYPE_USER_DEFAULT_CATEGORY = 0;
    public static final int SHELF_TYPE_TEAM = 1;
    public static final int SHELF_TYPE_ORG = 2;
    public static final int SHELF_TYPE_USER_CATEGORY = 3;
    public static final int SHELF_TYPE_FAVORITE = 4;
    public static final int SHELF_TYPE_RECENT_PEOPLE = 5;

    private UserCategory shelfObject;
    private List<UserBinder> shelfList;
    private int type;


    /**
     * Shared by every caller: a list or type set on one of these is visible wherever the same
     * shelf is held. Its type stays 0 until its warp method runs.
     */
    public static ShelfInfo mockFavoriteCategory = new ShelfInfo(null, new ArrayList<UserBinder>());
    public static ShelfInfo mockRecentPeople = new ShelfInfo(null, new ArrayList<UserBinder>());

    public ShelfInfo(UserCategory category, List<UserBinder> binderList) {
        setShelfObject(category);
        setShelfList(binderList);
    }

    /**
     * Checks the flags in a fixed order, so a category that is both default and team gets
     * SHELF_TYPE_USER_DEFAULT_CATEGORY. The binder list starts empty, and the category must not be
     * null because isDefault is called on it.
     */
    public static ShelfInfo warp(UserCategory category) {
        ShelfInfo shelfInfo = new ShelfInfo(category, new ArrayList<UserBinder>());
        if (category.isDefault()) {
            shelfInfo.setType(SHELF_TYPE_USER_DEFAULT_CATEGORY);
        } else if (category.isTeam()) {
            shelfInfo.setType(SHELF_TYPE_TEAM);
        } else if (category.isOrg()) {
            shelfInfo.setType(SHELF_TYPE_ORG);
        } else {
            shelfInfo.setType(SHELF_TYPE_USER_CATEGORY);
        }
        return shelfInfo;
    }

    /**
     * Used for mock out favorite category
     */
    public static ShelfInfo warpFavorite() {
        mockFavoriteCategory.setType(SHELF_TYPE_FAVORITE);
        // Clears the shared list in place, so any caller still holding it from an earlier call
        // also sees it empty.
        mockFavoriteCategory.getShelfList().clear();
        return mockFavoriteCategory;
    }

    /**
     * Works like warpFavorite for the recent-people shelf: it sets the type and empties the shared
     * list before returning the one instance.
     */
    public static ShelfInfo warpRecentPeople() {
        mockRecentPeople.setType(SHELF_TYPE_RECENT_PEOPLE);
        mockRecentPeople.getShelfList().clear();
        return mockRecentPeople;
    }

    public UserCategory getShelfObject() {
        return shelfObject;
    }

    public void setShelfObject(UserCategory shelfObject) {
        this.shelfObject = shelfObject;
    }

    public List<UserBinder> getShelfList() {
        return shelfList;
    }

    public void setShelfList(List<UserBinder> shelfList) {
        this.shelfList = shelfList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Compares identity with the two shared shelves first, since they carry no category. For a
     * wrapped category, the default one gets a localized label and the others their own name. A
     * separately built shelf with a null category gives null.
     */
    public String getTitle() {
        String title = null;
        if (this == mockFavoriteCategory) {
            title = ApplicationDelegate.getString(R.string.Favorites);
        } else if (this == mockRecentPeople) {
            title = ApplicationDelegate.getString(R.string.recent_people);
        } else if (shelfObject instanceof UserCategory) {
            if (shelfObject.isDefault()) {
                title = ApplicationDelegate.getString(R.string.Default_Category);
            } else {
                title = shelfObject.getName();
            }
        }
        return title;
    }

}
