/*
 * Reads the display text of comments and collects the distinct commenters of a comment list,
 * matching members by object identity or by user id.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderMember;

import java.util.ArrayList;
import java.util.List;

public class BinderCommentUtil {
    /**
     * Non-empty rich text is used first, then plain text, and a missing value becomes an empty
     * string, so callers never get null.
     */
    public static String getComment(BinderComment comment) {
        String commentText = !TextUtils.isEmpty(comment.getRichText()) ?
                comment.getRichText() : comment.getText();
        if (TextUtils.isEmpty(commentText))
            commentText = "";
        return commentText;
    }

    public static String getNormalComment(BinderComment comment) {
        String commentText = comment.getText();
        if (TextUtils.isEmpty(commentText))
            commentText = "";
        return commentText;
    }

    public static boolean isAudioComment(BinderComment comment) {
        if (comment == null)
            return false;
        return (comment.hasMedia());
    }

    /**
     * Keeps the first commenter seen for each member, in comment order; a null list gives an empty
     * list.
     */
    public static List<BinderMember> getCommenters(List<BinderComment> comments) {
        List<BinderMember> candidates = new ArrayList<>();
        if (comments != null)
            for (BinderComment comment : comments) {
                BinderMember member = comment.getCommenter();
                if (!isMemberContains(candidates, member)) {
                    candidates.add(member);
                }
            }
        return candidates;
    }

    public static boolean isMemberContains(List<BinderMember> members, BinderMember member) {
        if (members != null && member != null) {
            for (BinderMember m : members) {
                // TextUtils.equals counts two null user ids as equal, so members without ids all
                // match each other.
                if (m == member || TextUtils.equals(m.getUserId(), member.getUserId()))
                    return true;
            }
            return false;
        }
        return false;
    }

}
