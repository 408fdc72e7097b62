/*
 * Converts binder model entities into SDK model objects: members and the actor of the last feed
 * become UserImpl instances, and a binder category becomes a CategoryImpl. Each method reads the
 * UserBinder passed in, so that argument must not be null.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.sdk.chat.impl.CategoryImpl;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

public class DataMapper {
    private static final String logTag = DataMapper.class.getSimpleName();

    public static User getLastFeedMember(UserBinder binder) {
        // Returns null when the binder has no last feed or the feed has no actor.
        BinderFeed feed = binder.getInnerBinder().getLastFeed();
        if (feed != null) {
            BinderMember text = feed.getActor();
            if (text != null) {
                return new UserImpl(text);
            }
        }
        return null;
    }

    public static List<User> getLatestUpdatedMembers(UserBinder binder) {
        // Returns the member list exactly as getMembersFromUserBinder builds it, with no extra
        // sorting or filtering.
        List<User> members = getMembersFromUserBinder(binder);
        return members;
    }

    public static List<User> getMembersFromUserBinder(UserBinder binder) {
        List<BinderMember> innerMembers = binder.getInnerBinder().getMembers();
        List<User> user = new ArrayList<>();
        // Keeps the inner binder's member order and skips null entries, so the result can be
        // shorter than the source list.
        for (BinderMember m : innerMembers) {
            if (m != null) {
                user.add(new UserImpl(m));
            }
        }
        return user;
    }

    public static Category getCategory(UserBinder binder) {
        UserCategory uCategory = binder.getCategory();
        // A binder without a category yields null rather than an empty Category.
        if (uCategory == null) return null;
        return new CategoryImpl(uCategory);
    }
}
