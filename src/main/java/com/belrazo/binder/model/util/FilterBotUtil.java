package com.belrazo.binder.model.util;

import com.belrazo.binder.model.entity.BinderMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaves the bots out of a binder's members.
 */
public class FilterBotUtil {

    public static List<BinderMember> filterBotMembers(List<BinderMember> members) {
        List<BinderMember> out = new ArrayList<>();
        if (members != null) {
            for (BinderMember member : members) {
                if (!member.isBot()) {
                    out.add(member);
                }
            }
        }
        return out;
    }
}
