/*
 * Fills a MentionedPeopleAdapter with binder members, expanding each team into its members, plus
 * bots, and finds which user ids a text mentions by searching it for "@" followed by a display
 * name. Both fill methods delete null entries from the lists they are given, so callers' lists
 * change. Each fill method turns off change notification and ends with a single
 * notifyDataSetChanged.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MentionedPeopleUtil {

    public final static String TAG = "MentionedPeopleUtil";

    /**
     * Replaces the adapter contents, but a null or empty list returns early and leaves the old
     * contents in place.
     */
    public static void addBinderMembers(MentionedPeopleAdapter adapter, List<BinderMember> members) {
        if (adapter == null) {
            Log.e(TAG, "reloadBinderMembers(), adapter is null");
            return;
        }
        if (members == null || members.isEmpty()) {
            return;
        }
        // Batching the adds avoids one refresh per item; the single refresh comes at the end.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        for (Iterator<BinderMember> iter = members.iterator(); iter.hasNext();) {
            BinderMember member = iter.next();
            if (member == null) {
                // Removing through the iterator edits the caller's list, so that list must support
                // removal.
                iter.remove();
                continue;
            }
            // A team entry is listed itself and followed by each of its members except the current
            // user; non-team members are listed unless they are the current user.
            if (member.isTeam()) {
                adapter.add(member);
                UserTeam team = member.getTeam();
                if (team == null) {
                    continue;
                }
                List<TeamMember> teamMemberList = team.getMembers();
                if (teamMemberList == null) {
                    continue;
                }
                for (TeamMember teamMember : teamMemberList) {
                    if (teamMember != null && !teamMember.isMyself()) {
                        adapter.add(teamMember);
                    }
                }
            } else {
                if (!member.isMyself()) {
                    adapter.add(member);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends without clearing, so calling it after addBinderMembers shows members and bots
     * together.
     */
    public static void addBots(MentionedPeopleAdapter adapter, List<Bot> botList) {
        if (adapter == null) {
            Log.e(TAG, "reloadBots(), adapter is null");
            return;
        }
        if (botList == null || botList.isEmpty()) {
            return;
        }

        adapter.setNotifyOnChange(false);
        for (Iterator<Bot> iter = botList.iterator(); iter.hasNext();) {
            Bot bot = iter.next();
            if (bot == null) {
                iter.remove();
                continue;
            }
            adapter.add(bot);
        }
        adapter.notifyDataSetChanged();

    }

    public static List<String> getMentionedUserIds(String fromStr, ArrayList members) {
        List<String> mentionedUserIds = new ArrayList<String>();
        if (members == null || members.isEmpty()) {
            return mentionedUserIds;
        }
        for (int i = 0; i < members.size(); i++) {
            Object member = members.get(i);
            if (member instanceof BinderMember) {
                UserObject user = (UserObject) member;
                if (fromStr.contains("@" + UserNameUtil.getDisplayName(user))) {
                    BinderMember binderMember = (BinderMember) member;
                    if (binderMember.isTeam()) {
                        UserTeam team = binderMember.getTeam();
                        if (team == null) {
                            continue;
                        }
                        List<TeamMember> teamMembers = team.getMembers();
                        if (teamMembers == null) {
                            continue;
                        }
                        for (TeamMember temMember : teamMembers) {
                            if (temMember != null && !temMember.isMyself()) {
                                mentionedUserIds.add(temMember.getUserId());
                            }
                        }
                    } else {
                        mentionedUserIds.add(user.getUserId());
                    }
                }
            } else if (member instanceof TeamMember) {
                UserObject user = (UserObject) member;
                if (fromStr.contains("@" + UserNameUtil.getDisplayName(user))) {
                    mentionedUserIds.add(user.getUserId());
                }
            }
        }
        return mentionedUserIds;
    }

}
