/*
 * Static helpers for binder, conversation and meet screens. Permission checks (join, accept,
 * start, edit, delete) combine the meet's owner and started/ended flags with its scheduled times
 * and the device clock. Display helpers build titles, topics, initials and cover placeholders from
 * a binder's member list, leaving out the current user. Other helpers format or extract session
 * numbers, recognise meet links and personal room URLs against the configured server domain, and
 * test whether a binder's members match a list of invitee contacts. The only shared state is the
 * topic counter, and localized text comes from ApplicationDelegate string resources.
 */
package com.belrazo.binder.ui.util;

import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.imagecache.Scheme;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.Invitee;
import com.belrazo.binder.ui.vo.RepeatEntity;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class BinderUtil {
    /**
     * Tag passed to Log in isMeetLink.
     */
    private static final String LOG_TAG = "BinderUtil";

    /**
     * Process-wide sequence for generateDefaultTopic; it lives only in memory and starts at 0 each
     * time the class is loaded.
     */
    private static volatile int topicCounter = 0;

    /**
     * No instances; every member is static.
     */
    private BinderUtil() {
    }

    /**
     * Returns true unless the current user's entry in the binder is owner or delegate. A null
     * binder, or a user with no entry in it, therefore also needs approval.
     */
    public static boolean requestNeedApproval(BinderObject binder) {
        boolean isOrgAdmin = false;
        boolean isOrgDelegate = false;
        if (binder != null) {
            BinderMember myselfInBinder = binder.getMyselfInBinder();
            isOrgAdmin = myselfInBinder != null && myselfInBinder.isOwner();
            isOrgDelegate = myselfInBinder != null && myselfInBinder.isDelegate();
        }

        return (!isOrgAdmin && !isOrgDelegate);
    }

    /**
     * The counter is incremented before formatting, so the first call yields the localized "Topic"
     * text followed by 1, the next by 2, and so on.
     */
    public static String generateDefaultTopic() {
        return String.format("%s %d", ApplicationDelegate.getString(R.string.Topic), ++topicCounter);
    }

    /**
     * Get Default Topic from invitees.
     */
    public static String getDefaultTopic(List<Invitee> invitees) {
        // Joins the first names of the other invitees with ", ". Null entries, the current user
        // and invitees with an empty first name are skipped and not counted. An empty or null list
        // yields "".
        String topic = "";
        if (invitees != null) {
            int i = 0;
            for (Invitee invitee : invitees) {
                if (invitee == null || invitee.isMyself()) {
                    continue;
                }
                String firstName = invitee.getFirstName();
                if (TextUtils.isEmpty(firstName)) {
                    continue;
                }
                if (TextUtils.isEmpty(topic)) {
                    topic = String.format("%s", firstName);
                } else {
                    topic = String.format("%s, %s", topic, firstName);
                }
                // The check runs after a name is appended, so at most four names appear. For
                // invitees A to E the count reaches 4 after D, the loop stops, and the result is
                // "A, B, C, D".
                if (++i > 3) {
                    // only first few people
                    break;
                }
            }
        }
        return topic;
    }

    /**
     * Rules in priority order: a started meet is always joinable, an ended one never is, and
     * otherwise the scheduled join window and ownership decide. isIncludeOwner only relaxes the
     * status-10 exclusion; it does not admit owners, who are always rejected on this path.
     */
    public static boolean canJoinMeet(UserBinder binder, boolean isIncludeOwner) {
        if (binder == null) {
            return false;
        }
        if (binder.isMeetStarted()) {
            return true;
        }

        if (binder.isMeetEnded()) {
            return false;
        }

        long scheduledStartTime = binder.getScheduledStartTime();
        long scheduledEndTime = binder.getScheduledEndTime();
        // Despite its name, this is the device clock, so the window depends on the device's time
        // setting.
        long serverTime = System.currentTimeMillis();

        // The join window opens 30 minutes (1,800,000 ms) before the scheduled start and lasts
        // until the scheduled end, and only with JBH enabled. For example, a start 20 minutes away
        // gives 1,200,000, which is at most 1,800,000, so it qualifies if the end is still in the
        // future.
        boolean joinAvailable =
                binder.isJBHEnabled() && ((scheduledStartTime - serverTime <= 1000 * 60 * 30)
                        && (scheduledEndTime > serverTime));

        return joinAvailable && !binder.isOwner() && (isIncludeOwner || binder.getStatus() != 10);
    }

    /**
     * Only a binder with status 10 can be accepted. It must be recurring, or its scheduled end
     * must still be in the future according to isFutureMeet.
     */
    public static boolean canAcceptMeet(UserBinder binder) {
        if (binder == null) {
            return false;
        }
        int state = binder.getStatus();
        if (state == 10) {
            if (binder.isRecurringMeet()) {
                return true;
            }
            return isFutureMeet(binder);
        }
        return false;
    }

    /**
     * current time < end time
     */
    public static boolean isFutureMeet(UserBinder binder) {
        if (binder == null) {
            return false;
        }
        // An ended recurring meet counts as past whatever its scheduled end says.
        if (binder.isRecurringMeet() && binder.isMeetEnded()) {
            return false;
        }
        // The scheduled end is compared with the device time; an end time of 0 is the epoch and so
        // is never in the future.
        long endTime = binder.getScheduledEndTime();
        Date notificationServerTime = new Date(endTime);
        Date deviceTime = new Date();
        return notificationServerTime.compareTo(deviceTime) > 0;
    }

    /**
     * Only the owner may start, and only before the meet has started and while isFutureMeet holds.
     */
    public static boolean canStartMeet(UserBinder binder) {
        if (binder == null) {
            return false;
        }
        return binder.isOwner() && !binder.isMeetStarted() && isFutureMeet(binder);
    }

    /**
     * Uses the same rule as getDisplayTitle to decide when the stored name is not meaningful. In
     * that case it returns the localized meet text built from the current user's first name
     * instead of a member list. If no member is the current user, the stored name is returned
     * unchanged, possibly empty.
     */
    public static String getMeetTopic(UserBinder binder) {
        if (binder == null) {
            return "";
        }

        String binderName = binder.getName();

        // Default names are matched case-insensitively, so "chat" and "NEW CHAT" count too.
        boolean isConversationByDefaultName = "Conversation".equalsIgnoreCase(binderName)
                || "Chat".equalsIgnoreCase(binderName) || "New Chat".equalsIgnoreCase(binderName);

        // An empty name always triggers the fallback. A conversation triggers it when it carries a
        // default name or has at most two members.
        if (StringUtils.isEmpty((CharSequence) binderName) || (binder.isConversation()
                && (isConversationByDefaultName || binder.getMemberCount() <= 2))) {
            BinderObject innerBinder = binder.getInnerBinder();
            if (innerBinder != null) {
                List<BinderMember> members = innerBinder.getMembers();
                if (members != null && members.size() > 0) {
                    for (BinderMember member : members) {
                        if (member.isMyself()) {
                            binderName = ApplicationDelegate.getString(R.string._Meet,
                                    UserNameUtil.getActorFirstName(member));
                            break;
                        }
                    }
                }
            }
        }
        return binderName;
    }

    /**
     * Returns the stored name unless it is empty, or the binder is a conversation with a default
     * name or at most two members. In that case buildMemberTitle builds the title from the inner
     * binder's members. With no inner binder the stored name is returned.
     */
    public static String getDisplayTitle(UserBinder binder) {
        if (binder == null) {
            return "";
        }

        String binderName = binder.getName();
        boolean isConversationByDefaultName = "Conversation".equalsIgnoreCase(binderName)
                || "Chat".equalsIgnoreCase(binderName) || "New Chat".equalsIgnoreCase(binderName);
        if (StringUtils.isEmpty((CharSequence) binderName) || (binder.isConversation()
                && (isConversationByDefaultName || binder.getMemberCount() <= 2))) {
            BinderObject innerBinder = binder.getInnerBinder();
            if (innerBinder != null) {
                List<BinderMember> members = innerBinder.getMembers();
                return buildMemberTitle(members);
            }
        }
        return binderName;
    }

    /**
     * Same rule as the UserBinder overload, applied directly to this binder's own members.
     */
    public static String getDisplayTitle(BinderObject binder) {
        if (binder == null) {
            return "";
        }

        String binderName = binder.getName();
        boolean isConversationByDefaultName = "Conversation".equalsIgnoreCase(binderName)
                || "Chat".equalsIgnoreCase(binderName) || "New Chat".equalsIgnoreCase(binderName);
        if (StringUtils.isEmpty((CharSequence) binderName) || (binder.isConversation()
                && (isConversationByDefaultName || binder.getMemberCount() <= 2))) {
            return buildMemberTitle(binder.getMembers());
        }
        return binderName;
    }

    /**
     * Same rule, with the name taken from the feed and the conversation flag, member count and
     * members taken from the feed's inner binder.
     */
    public static String getDisplayTitle(BinderFeed binderFeed) {
        if (binderFeed == null) {
            return "";
        }
        String binderName = binderFeed.getBinderName();
        boolean isConversationByDefaultName = "Conversation".equalsIgnoreCase(binderName)
                || "Chat".equalsIgnoreCase(binderName) || "New Chat".equalsIgnoreCase(binderName);
        BinderObject binder = binderFeed.getInnerBinder();
        if (StringUtils.isEmpty((CharSequence) binderName) || (binder.isConversation()
                && (isConversationByDefaultName || binder.getMemberCount() <= 2))) {
            return buildMemberTitle(binder.getMembers());
        }
        return binderName;
    }

    /**
     * The list must be non-null because size() is called directly. If nothing can be named, the
     * localized group-chat text is returned, for example for an empty list or a single member who
     * is not the current user.
     */
    private static String buildMemberTitle(List<BinderMember> members) {
        String memberTitle = "";
        int size = members.size();
        // A lone member is shown only if that member is the current user, as in a binder where the
        // user is alone.
        if (size == 1) {
            BinderMember member = members.get(0);
            if (member != null && member.isMyself()) {
                memberTitle = UserNameUtil.getActorFullName(member);
            }
        } else {
            // Exclude myself from display members
            int i = 0;
            for (BinderMember member : members) {
                if (member == null) {
                    continue;
                }
                String memberName = UserNameUtil.getActorFullName(member);
                // Team entries are always listed, even when flagged as the current user; a
                // personal entry for the current user is left out.
                if (member.isTeam() || !member.isMyself()) {// exclude myself
                    if (StringUtils.isEmpty((CharSequence) memberTitle)) {
                        memberTitle = String.format("%s", memberName);
                    } else {
                        memberTitle = String.format("%s, %s", memberTitle, memberName);
                    }
                    i++;
                }
                // The check runs after each member, so at most four names are joined. With members
                // A to E (none the current user) the result is "A, B, C, D".
                if (i > 3) {
                    break;
                }
            }
        }

        if (StringUtils.isEmpty((CharSequence) memberTitle)) {
            memberTitle = ApplicationDelegate.getString(R.string.Group_Chat);
        }
        return memberTitle;
    }

    /**
     * The default flag is checked before the org flag, so a category with both shows the
     * default-category text. Only other categories show their stored name.
     */
    public static String getCategoryDisplayTitle(UserCategory userCategory) {
        if (userCategory == null) {
            return "";
        }
        String strTitle;
        if (userCategory.isDefault()) {
            strTitle = ApplicationDelegate.getString(R.string.Default_Category);
        } else if (userCategory.isOrg()) {
            strTitle = ApplicationDelegate.getString(R.string.Business_Library);
        } else {
            strTitle = userCategory.getName();
        }
        return strTitle;
    }

    /**
     * Owner only, not started, not an ended recurring meet, and the scheduled end still after the
     * device clock. For a non-recurring meet this matches canStartMeet.
     */
    public static boolean canEditMeet(UserBinder binder) {
        if (binder == null) {
            return false;
        }
        if (binder.isOwner() && !binder.isMeetStarted() && !(binder.isRecurringMeet() && binder.isMeetEnded())
                && binder.getScheduledEndTime() > System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    /**
     * Like canEditMeet, but any participant may edit, whether present directly or through a team.
     * The inner binder is dereferenced, so it must be present.
     */
    public static boolean canEditMeetIgnoreOwner(UserBinder binder) {
        if (binder == null) {
            return false;
        }

        if ((binder.getInnerBinder().getMyselfInBinder() != null
                || binder.getInnerBinder().getMyselfInTeam() != null) && !binder.isMeetStarted()
                && !(binder.isRecurringMeet() && binder.isMeetEnded())
                && binder.getScheduledEndTime() > System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    /**
     * Unlike editing, deletion has no time check: an owner may delete any meet that has not
     * started, even one whose scheduled end has passed.
     */
    public static boolean canDeleteMeet(UserBinder binder) {
        if (binder == null) {
            return false;
        }
        if (binder.isOwner() && !binder.isMeetStarted()) {
            return true;
        }
        return false;
    }

    /**
     * Groups a bare session number by length. 8 digits become 3-3-2 ("12345678" to "123 456 78"),
     * 9 become 3-3-3, and 10 become 3-4-3 ("1234567890" to "123 4567 890"). Any other length is
     * returned as given, and empty or null input yields "".
     */
    public static String formatSessionNumber(String strSessionNumber) {
        String formattedSessionNumber = "";

        if (TextUtils.isEmpty(strSessionNumber)) {
            return formattedSessionNumber;
        }
        if (strSessionNumber.length() == 8) {
            formattedSessionNumber = String.format("%s %s %s", strSessionNumber.substring(0, 3),
                    strSessionNumber.substring(3, 6), strSessionNumber.substring(6));
        } else if (strSessionNumber.length() == 9) {
            formattedSessionNumber = String.format("%s %s %s", strSessionNumber.substring(0, 3),
                    strSessionNumber.substring(3, 6), strSessionNumber.substring(6));
        } else if (strSessionNumber.length() == 10) {
            formattedSessionNumber = String.format("%s %s %s", strSessionNumber.substring(0, 3),
                    strSessionNumber.substring(3, 7), strSessionNumber.substring(7));
        } else {
            formattedSessionNumber = strSessionNumber;
        }
        return formattedSessionNumber;
    }

    /**
     * Reformats the text in place while the user types, grouping digits 3-3-rest. "123456789"
     * becomes "123 456 789", and "1234567890" becomes "123 456 7890", unlike the String overload's
     * 3-4-3. Text of three characters or fewer is left untouched.
     */
    public static void formatSessionNumber(Editable s) {
        // Find the start index of the string
        int len = s.length();
        if (len <= 3) {
            return;
        }
        final int STATE_EXPECTING_DIGIT = 1;
        final int STATE_EXPECTING_PLUS_OR_DIGIT = 2;
        final int STATE_EXPECTING_SPACE_OR_DIGIT = 3;
        final int STATE_NEED_SPACE_AFTER_THIS = 4;
        int state = STATE_EXPECTING_DIGIT;
        int positions[] = new int[3];
        int iInsert = 0;

        int digitCount = 0;

        // Keep a copy of the original in case things go wrong here
        CharSequence originalSessionNumber = s.subSequence(0, len);

        // First remove all the spaces
        for (int i = 0; i < s.length();) {
            // Existing spaces are stripped first, so separators are always recomputed from scratch
            // rather than kept from earlier edits.
            char c = s.charAt(i);
            if (c == ' ') {
                s.delete(i, i + 1);
            } else {
                i++;
            }
        }
        // len is refreshed after the removals, and no insertions happen until the scan ends. So
        // replacing 0..len in the restore branches below covers the whole current text.
        len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            switch (c) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    // A digit right after a leading '+' aborts formatting, and the text is
                    // restored to its state before the spaces were removed.
                    if (state == STATE_EXPECTING_PLUS_OR_DIGIT) {
                        s.replace(0, len, originalSessionNumber);
                        return;
                    } else if (state == STATE_EXPECTING_SPACE_OR_DIGIT) {
                        positions[iInsert++] = i;
                    } else if (state != STATE_NEED_SPACE_AFTER_THIS && (digitCount == 3 || digitCount == 6)) {
                        positions[iInsert++] = i;
                    }
                    state = STATE_EXPECTING_DIGIT;
                    digitCount++;
                    break;

                // A '+' is accepted only as the first character. Anywhere else, the original text
                // is restored and nothing is formatted.
                case '+':
                    if (i == 0) {
                        state = STATE_EXPECTING_PLUS_OR_DIGIT;
                        break;
                    }
                    s.replace(0, len, originalSessionNumber);
                    return;

                case ' ':
                    state = STATE_NEED_SPACE_AFTER_THIS;
                    break;
                default:
                    // Unexpected character: restore the original text
                    s.replace(0, len, originalSessionNumber);
                    return;
            }
        }
        // Each earlier insertion shifts later positions right by one, hence adding i. Positions
        // {3, 6} insert at 3 and then 7: "1234567" becomes "123 4567" and then "123 456 7".
        for (int i = 0; i < iInsert; i++) {
            int iPos = positions[i];
            iPos += i;
            s.replace(iPos, iPos, " ");
        }

        // Remove any spaces at the end if present.
        len = s.length();
        // Trailing spaces are dropped from the end backwards, stopping at the first non-space.
        for (int i = len; i > 0; i--) {
            if (s.charAt(i - 1) == ' ') {
                s.delete(i - 1, i);
            } else {
                break;
            }
        }
        return;
    }

    /**
     * True only when the server factory supplies a domain URL whose host is non-empty. The string
     * must also contain that domain URL text exactly and have exactly three path segments, the
     * first being "room", as in the domain followed by "/room/a/b". A domain that is not a valid
     * URL logs the exception and yields false.
     */
    public static boolean isCustomPersonalUrl(String str) {
        if (StringUtils.isEmpty((CharSequence) str)) {
            return false;
        }

        boolean bResult = false;
        BizServerFactory bizServerFactory = ApplicationDelegate.getInstance().getBizServerFactory();
        if (bizServerFactory != null) {
            String strDomain = bizServerFactory.getProvider().getDomainUrl();
            if (!TextUtils.isEmpty(strDomain)) {
                String strHost;
                try {
                    strHost = (new URL(strDomain)).getHost();
                    if (StringUtils.isEmpty((CharSequence) strHost)) {
                        return false;
                    }

                    Uri iServerUri = Uri.parse(str);
                    List meetUriList = iServerUri.getPathSegments();
                    // The containment test uses the full domain string, scheme included, not just
                    // the host.
                    if (str.indexOf(strDomain) != -1 && meetUriList != null && meetUriList.size() == 3
                            && meetUriList.get(0).equals("room")) {
                        bResult = true;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
        return bResult;
    }

    /**
     * Keeps only the characters Character.isDigit accepts, so "123 456 789" gives "123456789".
     * Text without digits gives "".
     */
    public static String getSessionNumber(Editable editable) {
        StringBuffer sb = new StringBuffer();
        int length = editable.length();
        for (int i = 0; i < length; i++) {
            char c = editable.charAt(i);
            if (Character.isDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Looks through the inner binder's members for a team entry whose team id equals teamId. A
     * null binder or empty id gives false, and the inner binder must be present.
     */
    public static boolean haveTeamMemberWithID(UserBinder binder, String teamId) {
        if (binder == null || StringUtils.isEmpty((CharSequence) teamId)) {
            return false;
        }
        BinderObject innerBinder = binder.getInnerBinder();
        List<BinderMember> members = innerBinder.getMembers();
        if (members != null && !members.isEmpty()) {
            for (BinderMember member : members) {
                if (member != null && member.isTeam() && member.getTeam() != null
                        && StringUtils.equals(member.getTeam().getTeamId(), teamId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same search as haveTeamMemberWithID, but it matches entries flagged as org and still
     * compares against getTeam().getTeamId().
     */
    public static boolean haveOrgMemberWithID(UserBinder binder, String orgId) {
        if (binder == null || StringUtils.isEmpty((CharSequence) orgId)) {
            return false;
        }
        BinderObject innerBinder = binder.getInnerBinder();
        List<BinderMember> members = innerBinder.getMembers();
        if (members != null && !members.isEmpty()) {
            for (BinderMember member : members) {
                if (member != null && member.isOrg() && member.getTeam() != null
                        && StringUtils.equals(member.getTeam().getTeamId(), orgId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps the feed's type to localized to-do activity text; the feed must be non-null. Type 604
     * names the affected actor, or reports removal when there is none. Type 606 distinguishes
     * deleted from added attachments. Type 607 treats a due date of 0 as removed and returns "" if
     * the feed has no to-do.
     */
    public static String getTodoActivityDescription(BinderFeed feed) {
        String actionDescription = "";
        int actionType = feed.getType();
        switch (actionType) {
            case 600:
            case 601:
                actionDescription = ApplicationDelegate.getString(R.string.created_this_to_do);
                break;
            case 602:
                actionDescription = ApplicationDelegate.getString(R.string.updated_this_to_do);
                break;
            case 603:
                actionDescription = ApplicationDelegate.getString(R.string.deleted_this_to_do);
                break;
            case 604:
                String assignedTo = UserNameUtil.getEffectedActorFullNameFromFeed(feed);
                if (StringUtils.isEmpty((CharSequence) assignedTo)) {
                    actionDescription = ApplicationDelegate
                            .getString(R.string.removed_the_assignee);
                } else {
                    actionDescription = ApplicationDelegate.getString(R.string.assigned_to,
                            assignedTo);
                }
                break;
            case 608:
                actionDescription = ApplicationDelegate.getString(R.string.completed_this_to_do);
                break;
            case 609:
                actionDescription = ApplicationDelegate.getString(R.string.reopened_this_to_do);
                break;
            case 606:
                if (feed.isTodoAttachmentDeleted()) {
                    actionDescription =
                            ApplicationDelegate.getString(R.string.deleted_an_attachment);
                } else {
                    actionDescription = ApplicationDelegate.getString(R.string.added_an_attachment);
                }
                break;
            case 607:
                BinderTodo todo = feed.getActivityTodo();
                if (todo != null) {
                    if (todo.getDueDate() == 0) {
                        actionDescription =
                                ApplicationDelegate.getString(R.string.due_date_was_removed);
                    } else {
                        actionDescription = ApplicationDelegate.getString(R.string.set_due_date,
                                AndroidUtils.formatDueDate(todo.getDueDate()));
                    }
                }
                break;
            // Any type not listed above yields "".
            default:
                break;
        }
        return actionDescription;
    }

    /**
     * Two binders match if they are the same instance, or if both binder ids are non-empty and
     * equal. Two distinct objects with empty ids never match.
     */
    public static boolean isSameUserBinder(UserBinder userBinderA, UserBinder userBinderB) {
        if (userBinderB != null && userBinderA != null) {
            if (userBinderA == userBinderB) {
                return true;
            }
            if (!StringUtils.isEmpty((CharSequence) userBinderA.getBinderId())
                    && !StringUtils.isEmpty((CharSequence) userBinderB.getBinderId())) {
                return userBinderA.getBinderId().equals(userBinderB.getBinderId());
            }
        }
        return false;
    }

    /**
     * Distinct instances match only when both id and object id are equal; both getters are
     * dereferenced, so they must return non-null values.
     */
    public static boolean isSameMeet(UserBinder meetA, UserBinder meetB) {
        if (meetB == null || meetA == null) {
            return false;
        }
        if (meetA == meetB) {
            return true;
        }
        return (meetA.getId().equals(meetB.getId()) && meetA.getObjectId().equals(meetB.getObjectId()));
    }

    /**
     * Builds the folder path of a file from the root down, ending with '/' and excluding the
     * file's own name. A file with no parent folder yields "".
     */
    public static String getFullPathOfFile(BinderFile binderFile) {
        BinderFolder parentFolder = binderFile.getParent();
        if (parentFolder == null) {
            return "";
        }
        List<BinderFolder> parents = null;
        if (parentFolder != null) {
            parents = new ArrayList<BinderFolder>();
            // Ancestors are collected starting from the parent folder's parent, nearest first. For
            // a file in folder C under B under A, the list is [B, A].
            BinderFolder parent = parentFolder.getParent();
            while (parent != null) {
                parents.add(parent);
                parent = parent.getParent();
            }
        }
        StringBuffer sb = new StringBuffer();
        sb.append(parentFolder.getName());
        sb.append('/');
        // Each ancestor is prepended to the text so far, so [B, A] turns "C/" into "B/C/" and then
        // "A/B/C/".
        for (BinderFolder folder : parents) {
            String preval = sb.toString();
            // prepend the ancestor folder to the path built so far
            sb.setLength(0);
            sb.append(folder.getName());
            sb.append('/');
            sb.append(preval);
        }
        return sb.toString();
    }

    /**
     * Creates a fresh interactor for each call; the binder arrives through the callback, not as a
     * return value.
     */
    public static void getUserBinderFromBinderId(String id, Interactor.Callback<UserBinder> callback) {
        UserBindersInteractorImpl interactor = new UserBindersInteractorImpl();
        interactor.queryBinder(id, callback);
    }

    /**
     * Only conversations get initials, and only when exactly one member remains once the current
     * user is taken out. In that case the initials come from that member's first and last name, or
     * from the email when both names are empty. Every other case returns "".
     */
    public static String getInitials(UserBinder binder) {
        // Remove the current user before looking at the other members
        if (binder.isConversation()) {
            BinderObject innerBinder = binder.getInnerBinder();
            if (innerBinder != null) {
                List<BinderMember> members = innerBinder.getMembers();
                if (members != null) {
                    BinderMember removeMember = null;
                    for (BinderMember bm : members) {
                        if (bm != null && bm.isMyself()) {
                            removeMember = bm;
                            break;
                        }
                    }
                    if (removeMember != null) {
                        // Removes the current user's entry from the list returned by getMembers,
                        // so the size check below counts only the other members.
                        members.remove(removeMember);
                    }

                    if (members.size() == 1) {
                        BinderMember member = members.get(0);
                        if (TextUtils.isEmpty(member.getFirstName())
                                && TextUtils.isEmpty(member.getLastName())) {
                            return UserNameUtil.getInitials(member.getEmail(), "");
                        } else {
                            return UserNameUtil.getInitials(members.get(0).getFirstName(),
                                    members.get(0).getLastName());
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Picks a cover placeholder from the other members once the current user is removed. More than
     * one other member gives the default thumbnail resource. A single other member in a
     * conversation gives the team avatar, or for a personal member a null URI with the flag true.
     * Every other case gives the default thumbnail with the flag false.
     */
    public static Pair<Uri, Boolean> getCoverPlaceholderUri(String packageName, UserBinder binder) {
        Uri uri;
        boolean displayEndorseAsPlaceHolder = false;
        // Remove the current user before looking at the other members
        if (binder.isConversation() || binder.getMemberCount() > 1) {
            BinderObject innerBinder = binder.getInnerBinder();
            if (innerBinder != null) {
                List<BinderMember> members = innerBinder.getMembers();
                if (members != null) {
                    BinderMember removeMember = null;
                    for (BinderMember bm : members) {
                        if (bm != null && bm.isMyself()) {
                            removeMember = bm;
                            break;
                        }
                    }
                    if (removeMember != null) {
                        members.remove(removeMember);
                    }

                    // Resource URIs are built from the package name and the drawable id and
                    // wrapped by the ANDROID_RESOURCE scheme.
                    if (members.size() > 1) {
                        uri = Uri.parse(Scheme.ANDROID_RESOURCE
                                .wrap(packageName + "/" + R.drawable.home_default_thumb_image));
                    } else if (members.size() == 1 && binder.isConversation()) {
                        BinderMember member = members.get(0);
                        if (member != null) {
                            // For a personal member no resource URI is given; the returned flag
                            // tells the caller to draw its own placeholder instead.
                            if (member.isPersonal()) {
                                uri = null;
                                displayEndorseAsPlaceHolder = true;
                            } else {
                                uri = Uri.parse(Scheme.ANDROID_RESOURCE
                                        .wrap(packageName + "/" + R.drawable.mx_team_avatar));
                            }
                        } else {
                            uri = Uri.parse(Scheme.ANDROID_RESOURCE
                                    .wrap(packageName + "/" + R.drawable.home_default_thumb_image));
                        }
                    } else {
                        uri = Uri.parse(Scheme.ANDROID_RESOURCE
                                .wrap(packageName + "/" + R.drawable.home_default_thumb_image));
                    }
                } else {
                    uri = Uri.parse(Scheme.ANDROID_RESOURCE
                            .wrap(packageName + "/" + R.drawable.home_default_thumb_image));
                }
            } else {
                uri = Uri.parse(Scheme.ANDROID_RESOURCE
                        .wrap(packageName + "/" + R.drawable.home_default_thumb_image));
            }
        } else {
            uri = Uri.parse(Scheme.ANDROID_RESOURCE
                    .wrap(packageName + "/" + R.drawable.home_default_thumb_image));
        }
        return new Pair<Uri, Boolean>(uri, displayEndorseAsPlaceHolder);
    }

    /**
     * Prefers the actual start time and falls back to the scheduled one when the actual time is 0.
     * An ended recurring meet always reports its actual start. A null meet gives 0.
     */
    public static long getMeetRealStartTime(UserBinder meet) {
        long time = 0;
        if (meet == null) {
            return time;
        }
        if (meet.isRecurringMeet() && meet.isMeetEnded()) {
            // an ended recurring meet uses its actual start time, not the scheduled one
            time = meet.getMeetStartTime();
        } else if (meet.getMeetStartTime() == 0) {
            time = meet.getScheduledStartTime();
        } else {
            time = meet.getMeetStartTime();
        }
        return time;
    }

    /**
     * Mirror of getMeetRealStartTime for end times: actual first, scheduled when the actual end is
     * 0, actual only for an ended recurring meet.
     */
    public static long getMeetRealEndTime(UserBinder meet) {
        long time = 0;
        if (meet == null) {
            return time;
        }
        if (meet.isRecurringMeet() && meet.isMeetEnded()) {
            // an ended recurring meet uses its actual end time, not the scheduled one
            time = meet.getMeetEndTime();
        } else if (meet.getMeetEndTime() == 0) {
            time = meet.getScheduledEndTime();
        } else {
            time = meet.getMeetEndTime();
        }
        return time;
    }

    /**
     * The opposite preference to getMeetRealStartTime: scheduled start first, actual start only
     * when the scheduled value is 0. An ended recurring meet still uses its actual start.
     */
    public static long getMeetStartTime(UserBinder meet){
        long currentTime = 0;
        if (meet == null) {
            return currentTime;
        }

        if (meet.isRecurringMeet() && meet.isMeetEnded() ) {
            currentTime =  meet.getMeetStartTime();
        } else {
            currentTime = meet.getScheduledStartTime();
            if (currentTime == 0) {
                currentTime = meet.getMeetStartTime();
            }
        }

        return  currentTime;
    }

    /**
     * Scheduled end first, actual end only when the scheduled value is 0; an ended recurring meet
     * uses its actual end.
     */
    public static long getMeetEndTime(UserBinder meet){
        long currentTime = 0;
        if (meet == null) {
            return currentTime;
        }

        if (meet.isRecurringMeet() && meet.isMeetEnded() ) {
            currentTime =  meet.getMeetEndTime();
        } else {
            currentTime = meet.getScheduledEndTime();
            if (currentTime == 0) {
                currentTime = meet.getMeetEndTime();
            }
        }

        return  currentTime;
    }
    
    /**
     * Meets that are running or still upcoming sort by their scheduled start; past meets sort by
     * their actual start. The binder must be non-null because isMeetStarted is called first.
     */
    public static long getSortMeetStartTime(UserBinder binder) {
        if (binder.isMeetStarted() || isFutureMeet(binder)) {
            return getMeetStartTime(binder);
        }
        return getMeetRealStartTime(binder);
    }

    /**
     * Daily frequency with an interval of at most 1 gives the plain daily text; larger intervals
     * give the count-of-days text. Weekly and monthly need at least one selected day, and
     * otherwise yield "". Weekly uses the per-week or count-of-weeks text, and monthly ignores the
     * interval. Any other frequency type, or a null entity, yields "".
     */
    public static String getRepeatMeetFrequencyDescription(RepeatEntity repeatEntity) {
        String strFreq = "";
        if(repeatEntity != null) {
            if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
                strFreq = (repeatEntity.getInterval() <= 1) ?
                        ApplicationDelegate.getString(R.string.Msg_meet_recurring_daily) :
                        ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_days, repeatEntity.getInterval());
            } else if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY  ||
                    repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY ) {
                // Drops the first and last characters of the selection's string form (the brackets
                // of a standard collection string) and puts a space after each comma.
                String days = repeatEntity.getSelectDays().toString();
                days = days.substring(1, days.length()-1);
                days = days.replaceAll(",", ", ");
                if(repeatEntity.getSelectDays().size() > 0) {
                    if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
                        strFreq = (repeatEntity.getInterval() <= 1) ?
                                ApplicationDelegate.getString(R.string.Msg_meet_recurring_weekly_days, days) :
                                ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_weeks_days, String.valueOf(repeatEntity.getInterval()), days);

                    } else if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
                        strFreq = ApplicationDelegate.getString(R.string.Msg_meet_recurring_monthly, days);
                    }
                } else {
                    strFreq = "";
                }

            }
        }
        return strFreq;
    }

    /**
     * Same branching as getRepeatMeetFrequencyDescription, but with the "_flow" string resources.
     */
    public static String getRepeatMeetFrequencyDescriptionForFlow(RepeatEntity repeatEntity) {
        String strFreq = "";
        if(repeatEntity != null) {
            if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_DAILY) {
                strFreq = (repeatEntity.getInterval() <= 1) ?
                        ApplicationDelegate.getString(R.string.Msg_meet_recurring_daily_flow) :
                        ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_days_flow, repeatEntity.getInterval());
            } else if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY  ||
                    repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY ) {
                String days = repeatEntity.getSelectDays().toString();
                days = days.substring(1, days.length()-1);
                days = days.replaceAll(",", ", ");
                if(repeatEntity.getSelectDays().size() > 0) {
                    if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_WEEKLY) {
                        strFreq = (repeatEntity.getInterval() <= 1) ?
                                ApplicationDelegate.getString(R.string.Msg_meet_recurring_weekly_days_flow, days) :
                                ApplicationDelegate.getString(R.string.Msg_meet_recurring_number_weeks_days_flow, String.valueOf(repeatEntity.getInterval()), days);

                    } else if(repeatEntity.getFreqType() == RepeatEntity.FREQUENCY_TYPE_MONTHLY) {
                        strFreq = ApplicationDelegate.getString(R.string.Msg_meet_recurring_monthly_flow, days);
                    }
                } else {
                    strFreq = "";
                }

            }
        }
        return strFreq;
    }

    /**
     * True only when both binders are recurring and are either the same instance or share a
     * non-empty binder id with identical scheduled start and end times.
     */
    public static boolean isFirstMeetOfRecurringMeet(UserBinder userBinderA, UserBinder userBinderB) {
        if (userBinderA == null || userBinderB == null) {
            return false;
        }

        if (userBinderA.isRecurringMeet() && userBinderB.isRecurringMeet()) {
            if (userBinderA == userBinderB) {
                return true;
            }
            if (StringUtils.isEmpty((CharSequence) userBinderA.getBinderId())
                    || StringUtils.isEmpty((CharSequence) userBinderB.getBinderId())) {
                return false;
            }

            if (userBinderA.getBinderId().equals(userBinderB.getBinderId())) {
                return (userBinderA.getScheduledStartTime() == userBinderB.getScheduledStartTime())
                        && (userBinderA.getScheduledEndTime() == userBinderB.getScheduledEndTime());
            }

        }
        return false;
    }

    /**
     * Compares the two lists as sets in both directions: every invitee must match some member, and
     * every member must match some invitee. Duplicates and order are ignored, so lists of
     * different sizes can still match. If either list is null the result is true.
     */
    public static boolean isBinderMembersSameAsInvitees(List<BinderMember> binderMembers,
            List<ContactInfo<?>> invitess) {
        if (binderMembers == null || invitess == null) {
            return true;
        }
        for (ContactInfo<?> invitee : invitess) {
            if (!exist(binderMembers, invitee)) {
                return false;
            }
        }
        // Personal entries for the current user and bots are skipped, because neither appears in
        // an invitee list.
        for (BinderMember member : binderMembers) {
            if (!member.isTeam() && member.isMyself()) {
                continue;//my self binder
            }
            if(member.isBot()){
                // ignore bots: they can't be among the invitees
                continue;
            }
            if (!exist(invitess, member)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds a contact in the list that matches the member; the list must be non-null. For each
     * pair only one key is compared: the emails when both are non-empty, otherwise the user ids
     * when both are non-empty, otherwise the entity ids. For a team member its team id replaces
     * the user id.
     */
    public static boolean exist(List<ContactInfo<?>> list, BinderMember binderMember) {
        if (binderMember == null) {
            return false;
        }

        String email, userId, id;
        String binderMemberEmail, binderMemberUserId, binderMemberId;
        int size = list.size();
        email = binderMember.getEmail();
        userId = binderMember.getUserId();
        if (binderMember.isTeam()) {
            userId = binderMember.getTeam().getTeamId();
        }
        id = binderMember.getId();

        for (int i = 0; i < size; i++) {
            ContactInfo<?> object = list.get(i);
            if (object == null) {
                continue;
            }
            binderMemberEmail = object.getEmail();
            binderMemberUserId = object.getUserId();
            binderMemberId = null;
            if (object.getUserObject() instanceof EntityBase) {
                binderMemberId = ((EntityBase) object.getUserObject()).getId();
            }

            // Because the keys are tried in order, two entries whose emails differ do not match
            // even if their user ids are equal.
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(binderMemberEmail)) {
                if (TextUtils.equals(email, binderMemberEmail)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(binderMemberUserId)) {
                if (TextUtils.equals(userId, binderMemberUserId)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(binderMemberId)) {
                if (TextUtils.equals(id, binderMemberId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reverse of the other exist overload: finds a member matching the contact, using the same
     * per-pair order of email, then user id (team id for team members), then entity id. The list
     * must be non-null.
     */
    public static boolean exist(List<BinderMember> list, ContactInfo<?> contactInfo) {
        if (contactInfo == null) {
            return false;
        }

        String email, id;
        String binderMemberEmail, binderMemberId;
        int size = list.size();
        email = contactInfo.getEmail();
        String strUserId = contactInfo.getUserId();
        id = null;
        if (contactInfo.getUserObject() instanceof EntityBase) {
            id = ((EntityBase) contactInfo.getUserObject()).getId();
        }
        for (int i = 0; i < size; i++) {
            BinderMember binderMember = list.get(i);
            if (binderMember == null) {
                continue;
            }
            binderMemberEmail = binderMember.getEmail();
            String binderMemberUserId = binderMember.getUserId();
            if (binderMember.isTeam()) {
                binderMemberUserId = binderMember.getTeam().getTeamId();
            }
            binderMemberId = binderMember.getId();
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(binderMemberEmail)) {
                if (TextUtils.equals(email, binderMemberEmail)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(strUserId) && !TextUtils.isEmpty(binderMemberUserId)) {
                if (TextUtils.equals(strUserId, binderMemberUserId)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(binderMemberId)) {
                if (TextUtils.equals(id, binderMemberId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the URL, after being logged, ends with the configured server host followed by
     * "/" and exactly nine digits, such as host plus "/123456789". Ten digits, a trailing slash or
     * a missing factory give false. A domain that is not a valid URL logs the exception and
     * returns false.
     */
    public static boolean isMeetLink(String strTargetUrl) {
        if (TextUtils.isEmpty(strTargetUrl)) {
            return false;
        }
        Log.d(LOG_TAG, "isMeetLink(), strTargetUrl={}", strTargetUrl);
        String strDomain = null;
        BizServerFactory bizServerFactory = ApplicationDelegate.getInstance().getBizServerFactory();
        if (bizServerFactory != null) {
            strDomain = bizServerFactory.getProvider().getDomainUrl();
            Log.d(LOG_TAG, "isMeetLink(), strDomain={}", strDomain);
        } else {
            return false;
        }

        if (!TextUtils.isEmpty(strDomain)) {
            String strHost;
            try {
                strHost = (new URL(strDomain)).getHost();
                // find() with "$" means the host and the nine-digit path may appear anywhere as
                // long as the digits end the string.
                Pattern p = Pattern.compile(strHost + "/[0-9]{9}$");
                Matcher m = p.matcher(strTargetUrl);
                return m.find();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * A BinderMember is returned as it is. A TeamMember is resolved to the binder's team entry
     * with the same team id. Anything else, or no match, gives null.
     */
    public static BinderMember toBinderMember(BinderObject binder, UserObject userObject){
        if (userObject instanceof BinderMember){
            return (BinderMember)userObject;
        }
        if (binder != null && userObject instanceof TeamMember) {
            List<BinderMember> members = binder.getMembers();
            if(members != null) {
                for (BinderMember member : members) {
                    if (member != null && member.isTeam()) {
                        UserTeam team = member.getTeam();
                        if (team != null && StringUtils.equals(team.getTeamId(), ((TeamMember) userObject).getTeamId())) {
                            return member;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first personal member other than the current user, but only for a meet with
     * exactly two members. Otherwise, or when no member qualifies, it returns null.
     */
    public static BinderMember getSecondParticipant(UserBinder binder){
        BinderMember otherParticipant = null;
        if (binder == null || !binder.isMeet()){
            return null;
        }
        // The count comes from getMemberCount, while the loop walks the inner binder's member
        // list, which must be present.
        if (binder.getMemberCount() == 2){
            BinderObject innerBinder = binder.getInnerBinder();
            List<BinderMember> members = innerBinder.getMembers();
            for (Iterator<BinderMember> iter = members.iterator(); iter.hasNext();) {
                BinderMember member = iter.next();
                if (!member.isMyself() && !member.isTeam()){
                    otherParticipant = member;
                    break;
                }
            }
        }
        return otherParticipant;
    }
}
