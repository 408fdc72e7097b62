/*
 * Turns binder feed entities into display text and flags for an activity list. It covers actor and
 * affected-member names, a one-line localized summary per feed type, the name of an added file, a
 * page-creation state code, the comment tied to a feed, reply counts and transaction button
 * messages. Every member is static and no state is shared. Each method reads a BinderFeed through
 * its getters and branches on the integer feed type, sometimes also on the pinned content type or
 * the first page's type. getFullFeedContent is the main path: it calls the name helpers,
 * getComment and getSubmittedFeedMsg, and formats each sentence through
 * ApplicationDelegate.getString.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderObject;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderFeedUtil {

    /**
     * Private so the class is used only through its static methods and is never instantiated.
     */
    private BinderFeedUtil() {

    }

    /**
     * Returns true only when the feed's first page exists and has page type 60, the page type that
     * getFullFeedContent renders as added_a_link. The feed type is not checked, so a pinned feed
     * (type 900) whose first page has type 60 also counts; case 900 of getFullFeedContent relies
     * on this to choose Pinned_a_link.
     */
    public static boolean isWebUrlLFeed(BinderFeed feed) {
        if (feed == null) return false;
        BinderPage page = feed.getFirstPage();
        if (page != null && page.getType() == 60) {
            return true;
        }
        return false;
    }

    public static String getActorFirstName(BinderFeed feed) {
        // A null feed yields "" instead of reaching UserNameUtil.
        if (feed == null) return "";
        return UserNameUtil.getActorFirstName(feed.getActor());
    }

    /**
     * Walks UserBinder to its inner binder and then to that binder's last feed, returning "" when
     * either link is absent. The result comes from getActorFullName, so it is the last feed's
     * actor full name. userBinder itself is dereferenced without a guard and must be non-null.
     */
    public static String getActorFirstName(UserBinder userBinder) {
        BinderObject binder = userBinder.getInnerBinder();
        if (binder == null) return "";
        BinderFeed lastFeed = binder.getLastFeed();
        if (lastFeed == null) return "";
        return getActorFullName(lastFeed);
    }

    /**
     * There is no null guard here, so the feed must be non-null; getActorName and
     * getFullFeedContent only call it after their own checks.
     */
    public static String getActorFullName(BinderFeed feed) {
        return UserNameUtil.getActorFullName(feed.getActor());
    }

    /**
     * Builds the affected members' first names in list order, using the team name for org members.
     * Null entries and empty names are skipped, so the result can be shorter than
     * getEffectedUsers. Example: [org "Sales", null, person "Ann Lee"] gives ["Sales", "Ann"].
     * Case 1100 of getFullFeedContent joins this list with ", ".
     */
    public static List<String> getEffectedUsersWithFirstName(BinderFeed feed) {
        // Each null-feed call returns a new empty list, so callers may modify it.
        if (feed == null) return new ArrayList();
        List<String> members = new ArrayList<>();
        List<BinderMember> binderMembers = feed.getEffectedUsers();
        if (binderMembers != null) {
            for (BinderMember bm : binderMembers) {
                if (bm == null) continue;
                String name = bm.isOrg() ? bm.getTeamName() : UserNameUtil.getActorFirstName(bm);
                if (!TextUtils.isEmpty(name)) members.add(name);
            }
        }
        return members;
    }

    /**
     * Describes a single affected member: the team name for an org member, otherwise the full
     * name. With no affected member it falls back to the actor's full name. A null or empty result
     * is normalized to "", so callers never receive null.
     */
    public static String getEffectUserName(BinderFeed feed) {
        if (feed == null) return "";
        BinderMember bm = feed.getEffectedUser();
        String name = "";
        if (bm != null) {
            name = bm.isOrg() ? bm.getTeamName() : UserNameUtil.getActorFullName(bm);
        } else {
            name = getActorFullName(feed);
        }
        if (TextUtils.isEmpty(name)) return "";
        return name;
    }

    /**
     * Returns "" for a null feed and for a missing or empty list. Otherwise only the first
     * affected member counts, shown by team name when it is an org. getFullFeedContent uses this
     * for single-target actions such as cancel invitation, remove member, role change and removal
     * approval.
     */
    public static String getFirstEffectedUserWithFullName(BinderFeed feed) {
        if (feed == null) return "";
        String strMember = "";
        List<BinderMember> members = feed.getEffectedUsers();
        if (members == null || members.isEmpty()) return strMember;
        BinderMember bm = members.get(0);
        strMember = bm.isOrg() ? bm.getTeamName() : UserNameUtil.getActorFullName(bm);
        return strMember;
    }

    /**
     * Same walk as getEffectedUsersWithFirstName, but it yields full names, and both org and team
     * members are shown by team name. Example: [team "Ops", person "Ann Lee"] gives ["Ops", "Ann
     * Lee"], which case 502 and getActorName type 500 join into "Ops, Ann Lee".
     */
    public static List<String> getEffectedUsersWithFullName(BinderFeed feed) {
        if (feed == null) return new ArrayList();
        List<String> members = new ArrayList<>();
        List<BinderMember> binderMembers = feed.getEffectedUsers();
        if (binderMembers != null) {
            for (BinderMember bm : binderMembers) {
                if (bm == null) continue;
                String name =
                        (bm.isOrg() || bm.isTeam()) ? bm.getTeamName()
                                : UserNameUtil.getActorFullName(bm);
                if (!TextUtils.isEmpty(name)) members.add(name);
            }
        }
        return members;
    }

    /**
     * Computes a small state code (0, 1, 2, 4, 5 or 6) for how far page creation has progressed on
     * a type-200 feed; a null feed or any other type gives 0. With neither a resource nor a first
     * page the code is 1. With a resource, the result depends on whether the extension is an image
     * type, whether the file type is supported as a page resource, the resource status, and how
     * the page count compares with the loaded pages.
     */
    public static int getFeedPageCreateSubType(BinderFeed feed) {
        if (feed == null) return 0;
        int feedPageCreateSubType = 0;
        int type = feed.getType();
        if (type == 200) {
            if (feed.getResource() == null && feed.getFirstPage() == null) {
                return 1;
            } else if (feed.getResource() != null) {
                BinderResource resource = feed.getResource();
                int status = resource.getStatus();
                // The extension is derived from the resource name and decides whether the image
                // branch below applies.
                String suffix = MimeUtil.getExtension(resource.getName());
                if (MimeUtil.isImageFile(suffix)) {
                    // For an image, either a first page or a page count of 0 gives 1, status 40
                    // gives 6, and anything else gives 2. Example: an image with no first page,
                    // page count 3 and status 20 ends at 2.
                    if (feed.getFirstPage() != null || 0 == feed.getPageCount()) {
                        feedPageCreateSubType = 1;
                    } else if (feed.getFirstPage() != null) {
                        feedPageCreateSubType = 6;
                    } else if (40 == status) {
                        feedPageCreateSubType = 6;
                    } else {
                        feedPageCreateSubType = 2;
                    }

                } else if (!MimeUtil.isSupportFiletypeInBelrazoPageResource(resource.getName())) {
                    if (0 != resource.getSequence()) {
                        feedPageCreateSubType = 5;
                    } else {
                        feedPageCreateSubType = 4;
                    }
                } else {
                    // For a supported non-image, status 40 gives 6. Statuses 20 and 30 give 5 only
                    // when every expected page is loaded: page count 3 with 3 pages gives 5, while
                    // page count 3 with 2 pages gives 4. All other statuses give 4.
                    if (40 == status) {
                        feedPageCreateSubType = 6;
                    } else if (30 == status
                            || 20 == status) {
                        int pageCount = feed.getPageCount();
                        // The positive page count is tested first, so getPages() is read only when
                        // pages are expected.
                        if (pageCount > 0 && pageCount == feed.getPages().size()) {
                            feedPageCreateSubType = 5;
                        } else {
                            feedPageCreateSubType = 4;
                        }
                    } else {
                        feedPageCreateSubType = 4;
                    }
                }
            }
        }
        return feedPageCreateSubType;
    }

    /**
     * Chooses the name shown as the subject of a feed line, depending on the type. For type 500 it
     * is the actor when the actor differs from the affected user, otherwise the joined affected
     * names. Type 501 uses the affected user, types 502 to 506 use the actor (by team name for org
     * or team actors), and type 610 uses the quoted to-do name. Every other type uses the actor
     * full name.
     */
    public static String getActorName(BinderFeed feed) {
        if (feed == null) return "";
        int type = feed.getType();
        String actorName;
        switch (type) {
            case 500:
                BinderMember actor = feed.getActor();
                BinderMember effectedUser = feed.getEffectedUser();
                // StringUtils.equals compares the two user ids null-safely. If the actor or the
                // affected user is missing, control falls to the joined-list branch.
                if (actor != null && effectedUser != null && !StringUtils.equals(actor.getUserId(),
                        effectedUser.getUserId())) {
                    actorName = getActorFullName(feed);
                } else {
                    // Example: affected users ["Ann Lee", "Bo Chen"] give "Ann Lee, Bo Chen". An
                    // empty list joins to "", which is normalized at the end of the method.
                    actorName = StringUtils.join(getEffectedUsersWithFullName(feed), ", ");
                }
                break;
            case 501:
                effectedUser = feed.getEffectedUser();
                if (effectedUser != null) {
                    actorName =
                            (effectedUser.isOrg() || effectedUser.isTeam()) ? effectedUser.getTeamName()
                                    : UserNameUtil.getActorFullName(effectedUser);
                } else {
                    actorName = getActorFullName(feed);
                }
                break;
            case 502: //Invite members
            case 503: //Declined to join
            case 504: //Cancel invitation
            case 505: //Remove member
            case 506: //Change role
                actor = feed.getActor();
                if (actor != null) {
                    actorName =
                            (actor.isOrg() || actor.isTeam()) ? actor.getTeamName()
                                    : getActorFullName(feed);
                } else {
                    actorName = getActorFullName(feed);
                }
                break;
            case 610:
                BinderTodo todo = feed.getTodo();
                if (todo != null) {
                    // The to-do name is wrapped in double quotes, so "Pay rent" becomes "\"Pay
                    // rent\"". A missing to-do still gives a pair of quotes, so type 610 never
                    // yields an empty name; a null to-do name formats as the text null.
                    actorName = String.format("\"%s\"", todo.getName());
                } else {
                    actorName = "\"\"";
                }
                break;
            default:
                actorName = getActorFullName(feed);
        }
        // TextUtils.isEmpty also covers null, so this method always returns a non-null string.
        if (TextUtils.isEmpty(actorName)) return "";
        return actorName;
    }

    /**
     * Check is web URL. It will get the first page.
     *
     * @param feed
     * @return true if is web URL
     */

    public static boolean isWebURLFeedWithFeedObject(BinderFeed feed) {
        // Unlike isWebUrlLFeed, the first page is consulted only for type 200 or pinned content
        // type 200. A null feed is rejected up front.
        if (feed == null) {
            return false;
        }

        // bp stays null for every other type, so such feeds return false even when their first
        // page has type 60.
        BinderPage bp = null;
        if (feed.getType() == 200
                || feed.getPinnedFeedContentType() == 200) {
            bp = feed.getFirstPage();
        }

        if (bp != null && bp.getType() == 60) {
            return true;
        }
        return false;
    }

    /**
     * Accepts types 200 and 260, whether the feed's own type or its pinned content type, and
     * returns the URL of a type-60 first page; every other case returns "". The feed is
     * dereferenced without a guard.
     */
    public static String getWebPageURLWithFeedObject(BinderFeed feed) {
        if (feed.getType() == 200
                || feed.getPinnedFeedContentType() == 200
                || feed.getType() == 260
                || feed.getPinnedFeedContentType() == 260) {
            BinderPage page = feed.getFirstPage();
            if (page != null && page.getType() == 60) {
                return page.getUrl();
            }
        }
        return "";
    }

    /**
     * Produces a binder's latest-activity line using the same UserBinder, inner binder and last
     * feed chain as getActorFirstName(UserBinder). It hands the last feed to getFullFeedContent
     * and returns "" when the chain breaks.
     */
    public static String getLastFeedContent(UserBinder userBinder) {
        BinderObject binder = userBinder.getInnerBinder();
        if (binder == null) return "";
        BinderFeed lastFeed = binder.getLastFeed();
        if (lastFeed == null) return "";
        return getFullFeedContent(lastFeed);
    }

    /**
     * Builds one localized sentence per feed type. Each case picks a string resource and supplies
     * the actor full name plus type-specific details such as a file name, folder name, meeting
     * topic or comment text. Types 271, 1000 and 1010 deliberately leave "". Several cases also
     * leave "" when optional data such as a comment, a transaction or a matching sign status is
     * absent. Unknown types fall to undefine_feed_type with the number.
     */
    public static String getFullFeedContent(BinderFeed feed) {
        String content = "";
        // The binder's UserBinder is only needed by cases 1100 and 1110 for the display title, but
        // it is read before anything else. So the feed and its binder object must both be non-null
        // on every call.
        UserBinder binder = feed.getBinderObject().getUserBinder();
        BinderComment comment;
        int type = feed.getType();
        // Type 0 returns "" before any name lookup is done.
        if (type == 0) {
            return "";
        }
        // Computed once and shared by the cases below. Cases 610, 623, 804, 900 and 1222 format
        // without it.
        String actorFullName = getActorFullName(feed);
        switch (type) {
            case 100:
                content = ApplicationDelegate.getString(R.string.user_started_this_conversation, actorFullName);
                break;
            case 101:
                content = ApplicationDelegate.getString(R.string.x_renamed_this_binder_to, actorFullName, feed.getBinderName());
                break;

            case 700: {
                String fName = feed.getFolderName();
                content = ApplicationDelegate.getString(R.string.x_created_a_folder_, actorFullName, fName);
                break;
            }
            case 701: {
                String fName = feed.getFolderName();
                content = ApplicationDelegate.getString(R.string.x_renamed_a_folder_to, actorFullName, fName);
                break;
            }
            // Types 702 and 703 produce the same deleted-folder sentence.
            case 702:
            case 703: {
                String fName = feed.getFolderName();
                content = ApplicationDelegate.getString(R.string.x_deleted_a_folder_, actorFullName, fName);
                break;
            }

            case 500:
                content = ApplicationDelegate.getString(R.string.x_joined, actorFullName);
                break;
            case 501:
                content = ApplicationDelegate.getString(R.string.x_left, actorFullName);
                break;
            case 502: {
                // Every affected member is listed, comma-separated, in the invite sentence.
                List<String> effectedUsers = getEffectedUsersWithFullName(feed);
                content = ApplicationDelegate.getString(R.string.x_invite_binder_member, actorFullName, StringUtils.join(effectedUsers, ", "));
                break;
            }
            case 506: {
                // The role wording follows the first affected user: viewer, delegate editor, plain
                // editor, or a generic changed-role text. With no affected user the generic text
                // is used, and getFirstEffectedUserWithFullName then supplies the first list entry
                // or "".
                BinderMember effectedUser = feed.getEffectedUser();
                if (effectedUser != null) {
                    if (effectedUser.isViewer()) {
                        content = ApplicationDelegate.getString(R.string.x_changed_role_to_viewer, actorFullName, getFirstEffectedUserWithFullName(feed));
                    } else if (effectedUser.isEditor()) {
                        if (effectedUser.isDelegate()) {
                            content = ApplicationDelegate.getString(R.string.x_changed_role_to_delegate, actorFullName, getFirstEffectedUserWithFullName(feed));
                        } else {
                            content = ApplicationDelegate.getString(R.string.x_changed_role_to_editor, actorFullName, getFirstEffectedUserWithFullName(feed));
                        }
                    } else {
                        content = ApplicationDelegate.getString(R.string.x_changed_role, actorFullName, getFirstEffectedUserWithFullName(feed));
                    }
                } else {
                    content = ApplicationDelegate.getString(R.string.x_changed_role, actorFullName, getFirstEffectedUserWithFullName(feed));
                }
                break;
            }
            case 503:
                content = ApplicationDelegate.getString(R.string.x_declined_to_join, actorFullName);
                break;
            case 504:
                content = ApplicationDelegate.getString(R.string.Msg_cancle_invitation, actorFullName, getFirstEffectedUserWithFullName(feed));

                break;
            case 505:
                content = ApplicationDelegate.getString(R.string.x_remove_binder_member, actorFullName, getFirstEffectedUserWithFullName(feed));
                break;
            // The wording follows the first page's canvas type: 0 whiteboard, 10 photo, 20 note,
            // 30 video, 40 audio, 60 link, 70 video clip and 90 location. Any other page type, or
            // no page at all, gives added_a_file.
            case 200: {
                String extName = feed.getFileName();
                int canvas_type = 0;
                BinderPage page = feed.getFirstPage();
                if (page != null) {
                    canvas_type = page.getType();
                } else {
                    content = ApplicationDelegate.getString(R.string.added_a_file, actorFullName);
                    // This break leaves the switch case at once, skipping the canvas-type mapping
                    // below.
                    break;
                }
                if (canvas_type == 0) {
                    content = ApplicationDelegate.getString(R.string.added_a_whiteboard, actorFullName);
                } else if (canvas_type == 10) {
                    content = ApplicationDelegate.getString(R.string.added_a_photo, actorFullName);
                } else if (canvas_type == 20) {
                    content = ApplicationDelegate.getString(R.string.added_a_note, actorFullName);
                } else if (canvas_type == 30) {
                    content = ApplicationDelegate.getString(R.string.added_a_video, actorFullName);
                } else if (canvas_type == 40) {
                    content = ApplicationDelegate.getString(R.string.added_an_audio, actorFullName);
                } else if (canvas_type == 60) {
                    content = ApplicationDelegate.getString(R.string.added_a_link, actorFullName);
                } else if (canvas_type == 70) {
                    content = ApplicationDelegate.getString(R.string.recorded_a_video_clip, actorFullName);
                } else if (canvas_type == 90) {
                    content = ApplicationDelegate.getString(R.string.shared_you_a_location, actorFullName);
                } else {
                    content = ApplicationDelegate.getString(R.string.added_a_file, actorFullName);
                }
            }
            break;
            // Type 201 repeats the type-200 mapping line for line, so both cases give identical
            // text for the same page type.
            case 201: {
                String extName = feed.getFileName();
                int canvas_type = 0;
                BinderPage page = feed.getFirstPage();
                if (page != null) {
                    canvas_type = page.getType();
                } else {
                    content = ApplicationDelegate.getString(R.string.added_a_file, actorFullName);
                    break;
                }
                if (canvas_type == 0) {
                    content = ApplicationDelegate.getString(R.string.added_a_whiteboard, actorFullName);
                } else if (canvas_type == 10) {
                    content = ApplicationDelegate.getString(R.string.added_a_photo, actorFullName);
                } else if (canvas_type == 20) {
                    content = ApplicationDelegate.getString(R.string.added_a_note, actorFullName);
                } else if (canvas_type == 30) {
                    content = ApplicationDelegate.getString(R.string.added_a_video, actorFullName);
                } else if (canvas_type == 40) {
                    content = ApplicationDelegate.getString(R.string.added_an_audio, actorFullName);
                } else if (canvas_type == 60) {
                    content = ApplicationDelegate.getString(R.string.added_a_link, actorFullName);
                } else if (canvas_type == 70) {
                    content = ApplicationDelegate.getString(R.string.recorded_a_video_clip, actorFullName);
                } else if (canvas_type == 90) {
                    content = ApplicationDelegate.getString(R.string.shared_you_a_location, actorFullName);
                } else {
                    content = ApplicationDelegate.getString(R.string.added_a_file, actorFullName);
                }
            }
            break;
            case 102: {
                // With no comment the content stays "". A comment with media or a positive media
                // duration uses the BAM text. Otherwise the plain text is used, falling back to
                // the rich text when the plain text is empty.
                comment = feed.getBinderComment();
                if (comment != null) {
                    if (comment.hasMedia() || comment.getMediaDuration() > 0) {
                        content = ApplicationDelegate.getString(R.string.BAM, actorFullName);
                    } else {
                        String rmsg = "";
                        rmsg = comment.getText();
                        if (TextUtils.isEmpty(rmsg)) {
                            rmsg = comment.getRichText();
                        }
                        content = ApplicationDelegate.getString(R.string.xxx_said, actorFullName, rmsg);
                    }
                }
            }
            break;
            case 271:
                // No content for this type.
                break;
            case 260:
            case 605:
            case 630:
            case 632:
            case 635:
            case 636:
            case 637: {
                // getComment chooses the comment source by feed type; these case labels are
                // exactly its non-102 types. A deleted comment takes precedence over media, and
                // media over text. Text goes through BinderCommentUtil.getComment, and a missing
                // comment leaves "".
                comment = getComment(feed);
                if (comment != null) {
                    if (comment.isDeleted()) {
                        content = ApplicationDelegate.getString(R.string.deleted_a_message_, actorFullName);
                    } else if (comment.hasMedia() || comment.getMediaDuration() > 0) {
                        // The localized voice-message label is passed as the comment body, so
                        // media comments read as a comment of that label.
                        content = ApplicationDelegate.getString(R.string.commented, actorFullName,
                                ApplicationDelegate.getString(R.string.feed_board_comment_voice_message));
                    } else {
                        String rmsg = BinderCommentUtil.getComment(comment);
                        content = ApplicationDelegate.getString(R.string.commented, actorFullName, rmsg);
                    }
                }
            }
            break;
            case 240: {
                content = ApplicationDelegate.getString(R.string.updated_a_Note, actorFullName);
                break;
            }
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
                content = ApplicationDelegate.getString(R.string.x_added_a_checklist, actorFullName);
                break;
            case 600:
            case 627:
            case 740:
                content = ApplicationDelegate.getString(R.string.added_a_to_do, actorFullName);
                break;
            case 602:
                content = ApplicationDelegate.getString(R.string.updated_a_to_do, actorFullName);
                break;

            case 270:
            case 1202: {
                // The variant that names the file is used only when getFeedFileName is non-empty;
                // otherwise the nameless rename text is used.
                String fileName = feed.getFeedFileName();
                if (!StringUtils.isEmpty((CharSequence) fileName)) {
                    content = ApplicationDelegate.getString(R.string.x_renamed_a_file_, actorFullName, fileName);
                } else {
                    content = ApplicationDelegate.getString(R.string.x_renamed_a_file, actorFullName);
                }
                break;
            }

            case 608:
            case 625: {
                content = ApplicationDelegate.getString(R.string.completed_a_to_do, actorFullName);
                break;
            }
            case 272: {
                // This is the entity's own getFileName getter, not this class's
                // getFileName(BinderFeed).
                String fName = feed.getFileName();
                if (!StringUtils.isEmpty((CharSequence) fName)) {
                    content = ApplicationDelegate.getString(R.string.x_moved_a_file_, actorFullName, fName);
                } else {
                    content = ApplicationDelegate.getString(R.string.x_moved_a_file, actorFullName);
                }
            }
            break;
            case 250: {
                // A count above 1 uses the plural text with the number, so 3 gives deleted_n_files
                // with 3. A count of 0 or 1 gives the singular text.
                int resNumber = feed.getFileCount();
                if (resNumber > 1) {
                    content = ApplicationDelegate.getString(R.string.deleted_n_files, actorFullName, resNumber);
                } else {
                    content = ApplicationDelegate.getString(R.string.deleted_a_file, actorFullName);
                }
                break;
            }

            case 607:
            case 622:
                content = ApplicationDelegate.getString(R.string.set_due_date_to_a_to_do, actorFullName);
                break;
            case 606:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647: {
                // Type 606 reads the to-do reference and the other types read the flow reference.
                // The file name comes from the helper matching the reference's runtime class. A
                // null reference or one of another class leaves fileName null.
                String fileName = null;
                EntityBase reference;
                if (feed.getType() == 606) {
                    reference = feed.getTodoReference();
                } else {
                    reference = feed.getFlowReference();
                }
                if (reference != null) {
                    if (reference instanceof FlowReference) {
                        fileName = FlowReferenceUtil.getFileName((FlowReference) reference);
                    } else if (reference instanceof BinderReference) {
                        fileName = BinderReferenceUtil.getFileName((BinderReference) reference);
                    }
                }
                // Either deletion flag selects the removed-attachment text. Otherwise type 606
                // uses TATM without a file name, and the flow types use Msg_Add_File with the file
                // name.
                if (!feed.isFlowAttachmentDeleted() && !feed.isTodoAttachmentDeleted()) {
                    if (feed.getType() == 606) {
                        content = ApplicationDelegate.getString(R.string.TATM, actorFullName);
                    } else {
                        content = ApplicationDelegate.getString(R.string.Msg_Add_File, actorFullName, fileName);
                    }
                } else {
                    content = ApplicationDelegate.getString(R.string.x_removed_an_attachment_file_name, actorFullName, fileName);
                }
            }
            break;
            case 609:
            case 626:
                content = ApplicationDelegate.getString(R.string.reopened_a_to_do, actorFullName);
                break;
            case 604:
            case 624: {
                // The assignee comes from the activity flow when there is one, otherwise from the
                // affected user. A null assignee gives the removed-assignee text, the current user
                // gives the "to you" text, and anyone else is named by full name.
                BinderFlow flow = feed.getActivityFlow();
                BinderMember assignee = null;
                if (flow != null) {
                    assignee = flow.getAssignee();
                } else {
                    assignee = feed.getEffectedUser();
                }
                if (assignee == null) {
                    content = ApplicationDelegate.getString(R.string.removed_the_assignee_from_a_todo, actorFullName);
                } else if (assignee.isMyself()) {
                    content = ApplicationDelegate.getString(R.string.assigned_a_to_do_to_you, actorFullName);
                } else {
                    content = ApplicationDelegate.getString(R.string.assigned_a_to_do_to, actorFullName, UserNameUtil.getActorFullName(assignee));
                }
                break;
            }
            case 610:
            case 623: {
                // The due-today text names only the to-do, not the actor. A missing to-do passes
                // "" as the name.
                BinderTodo todo = feed.getTodo();
                if (todo != null) {
                    content = ApplicationDelegate.getString(R.string.To_do_due_today, todo.getName());
                } else {
                    content = ApplicationDelegate.getString(R.string.To_do_due_today, "");
                }
                break;
            }
            case 603:
            case 628:
            case 742: {
                content = ApplicationDelegate.getString(R.string.deleted_a_to_do, actorFullName);
                break;
            }
            // activity board start
            // member
            case 1100: {
                // Type 1100 reports the approval state from getStatus: 10 waiting, 20 approved and
                // 30 rejected. Approved and rejected also name the delegate by first name, which
                // defaults to "" when absent or empty. Any other status leaves the content "".
                String effedcUserName = StringUtils.join(getEffectedUsersWithFirstName(feed), ", ");
                BinderMember dg = feed.getDelegate();
                String nickName = dg != null ? UserNameUtil.getActorFirstName(dg) : null;
                if (StringUtils.isEmpty((CharSequence) nickName)) nickName = "";
                int status = feed.getStatus();
                switch (status) {
                    case 10: {
                        content = ApplicationDelegate.getString(R.string.FR_invite_waiting_approval, actorFullName,
                                effedcUserName, BinderUtil.getDisplayTitle(binder));
                        break;
                    }
                    case 20: {
                        content = ApplicationDelegate.getString(R.string.FR_invite_approved, actorFullName,
                                effedcUserName, BinderUtil.getDisplayTitle(binder), nickName);
                    }
                    break;
                    case 30: {
                        content = ApplicationDelegate.getString(R.string.FR_invite_rejected, actorFullName,
                                effedcUserName, BinderUtil.getDisplayTitle(binder), nickName);
                    }
                    break;
                }
            }
            break;
            case 1110: {
                // The binder's display title comes from BinderUtil, using the UserBinder read at
                // the top of the method.
                content = ApplicationDelegate.getString(R.string.FR_Msg_remove_approval, actorFullName,
                        getFirstEffectedUserWithFullName(feed), BinderUtil.getDisplayTitle(binder));
                break;
            }

            case 1000:
            case 1010:
                // No content for these types.
                break;
            // activity board end
            case 104:
                content = ApplicationDelegate.getString(R.string.deleted_a_message_, actorFullName);
                break;

            case 720:
            case 721:
            case 722:
            case 724:
            case 726: {
                content = ApplicationDelegate.getString(R.string.x_created_a_clip, actorFullName);
            }
            break;

            case 300:
                content = ApplicationDelegate.getString(R.string.x_sent_an_email, actorFullName);
                break;
            case 800:
                content = ApplicationDelegate.getString(R.string.Msg_Schedule_to_Invite, actorFullName, feed.getMeetTopic());
                break;
            case 801:
                content = ApplicationDelegate.getString(R.string.Msg_Reschedule, actorFullName, feed.getMeetTopic());
                break;
            case 802:
                content = ApplicationDelegate.getString(R.string.Msg_Meet_Now_to_Started, actorFullName, feed.getMeetTopic());
                break;
            case 803:
                content = ApplicationDelegate.getString(R.string.Msg_Meet_Now_to_Ended, actorFullName, feed.getMeetTopic());
                break;
            case 804:
                content = ApplicationDelegate.getString(R.string.Msg_Recording_Ready, feed.getMeetTopic());
                break;
            case 805:
                content = ApplicationDelegate.getString(R.string.canceled_Meet, actorFullName, feed.getMeetTopic());
                break;
            case 806:
                content = ApplicationDelegate.getString(R.string.updated_Meet_name, actorFullName, feed.getMeetTopic());
                break;
            case 1200: {
                // For type 1200 the signature file is read without a check, and status 0 also
                // reads the signee, so a 1200 feed must carry both. Status 20 gives the sign-now
                // text when the feed is self-signed and the completed text otherwise. Status 0
                // gives the signed text only once the signee is completed. Statuses 30 and 40 use
                // fixed text, and any other status leaves "".
                SignatureFile signatureFile = feed.getSignatureFile();
                String fName = SignUtils.getSignatureFileName(feed);
                int signStatus = signatureFile.getSignStatus();
                switch (signStatus) {
                    case 20:
                        if (feed.isSelfSigned()) {
                            content = ApplicationDelegate.getString(R.string.Msg_Sign_Now, actorFullName);
                        } else {
                            content = ApplicationDelegate.getString(R.string.Msg_Sign_Completed, fName);
                        }
                        break;
                    case 0:
                        if (feed.getSignee().isCompleted()) {
                            content = ApplicationDelegate.getString(R.string.signed_a_document_file_name, actorFullName, fName);
                        }
                        break;

                    case 30:
                        content = ApplicationDelegate.getString(R.string.SFM, actorFullName);
                        break;
                    case 40:
                        content = ApplicationDelegate.getString(R.string.declined_to_sign_a_document_file_name, actorFullName);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 1201: {
                String name = SignUtils.getSignatureFileName(feed);
                content = ApplicationDelegate.getString(R.string.deleted, actorFullName, name);
                break;
            }
            case 1220:
                content = ApplicationDelegate.getString(R.string.Added_Transaction, actorFullName);
                break;
            case 1221:
                content = ApplicationDelegate.getString(R.string.Last_Feed_Deleted_Transaction, actorFullName);
                break;
            case 1222: {
                // Without a transaction the content stays "". The display-status "text" field is
                // shown only when the transaction is inactive or the steps are missing, so an
                // active transaction with steps also yields "".
                if (feed.getTransaction() == null) {
                    break;
                }

                List<BinderTransaction.Step> steps = feed.getSteps();
                if (!feed.isTransactionActive() || steps == null) {
                    JSONObject obj = feed.getTransactionDisplayStatus();
                    if (obj != null) {
                        content = ApplicationDelegate.getString(R.string.Transaction_Updated, obj.optString("text"));
                    }
                }
                break;
            }
            case 1225:
                // Type 1225 takes its text from the clicked transaction button via
                // getSubmittedFeedMsg, which may be "".
                content = ApplicationDelegate.getString(R.string.xxx_said, actorFullName,
                        BinderFeedUtil.getSubmittedFeedMsg(feed));
                break;
            case 230:
                content = ApplicationDelegate.getString(R.string.Msg_Annotate_File, actorFullName);
                break;
            case 900: {
                // A pinned message (content type 102) is checked first, then a link page via
                // isWebUrlLFeed. Anything else counts as a pinned file.
                int pcType = feed.getPinnedFeedContentType();
                if (pcType == 102) {
                    content = ApplicationDelegate.getString(R.string.Pinned_a_message);
                } else if (isWebUrlLFeed(feed)) {
                    content = ApplicationDelegate.getString(R.string.Pinned_a_link);
                } else
                    content = ApplicationDelegate.getString(R.string.Pinned_a_file);
                break;
            }
            default:
                // The numeric type is passed into the fallback text, so new types still show
                // something.
                content = ApplicationDelegate.getString(R.string.undefine_feed_type, type);
                break;
        }
        return content;
    }

    /**
     * @param feed feed object
     * @return name of new or created binder resource, may be image, belrazo pages, etc.
     */
    public static String getFileName(BinderFeed feed) {
        // For a first page of type 60, the name comes from the page itself, and only for type 200
        // or 260 (own or pinned); other feed types with such a page give "". Otherwise the file is
        // looked up on the feed, then on its resource, then on its first page. A non-empty file
        // name is returned; a nameless file on a whiteboard page (type 0) gives the localized
        // Whiteboard text.
        if (feed == null)
            return "";

        BinderPage page = feed.getFirstPage();
        if (page != null
                && page.getType() == 60) {
            if (feed.getType() == 200
                    || feed.getPinnedFeedContentType() == 200
                    || feed.getType() == 260
                    || feed.getPinnedFeedContentType() == 260) {
                BinderPage bp = feed.getFirstPage();
                if (bp != null && bp.getType() == 60) {
                    String result = BinderPageUtil.getPageName(bp);
                    // An empty page name falls back to BinderPageUtil's default name for the page.
                    if (TextUtils.isEmpty(result)) {
                        result = BinderPageUtil.getDefaultFileName(bp);
                    }
                    return result;
                }
            }
            return "";
        }

        BinderFile res = feed.getFile();
        BinderResource binderResource = feed.getResource();
        // Each fallback runs only when the earlier lookup found nothing, so the feed's own file
        // takes precedence.
        if (res == null && binderResource != null) {
            res = binderResource.getFile();
        }

        if (res == null && page != null) {
            res = page.getFile();
        }

        // A whiteboard page with no file at all ends here with "", before the Whiteboard label is
        // reached.
        if (res == null) {
            return "";
        }

        String name = res.getName();
        if (!TextUtils.isEmpty(name))
            return name;

        if (page != null && page.getType() == 0) {
            return ApplicationDelegate.getString(R.string.Whiteboard);
        }
        return "";
    }

    /**
     * Maps the feed type to the getter that holds its comment: 102 binder comment, 260 page
     * comment, 605 to-do comment, and 630, 632, 635, 636 and 637 flow comment. Every other type
     * returns null. The feed must be non-null.
     */
    public static BinderComment getComment(BinderFeed feed) {
        switch (feed.getType()) {
            case 102: {
                return feed.getBinderComment();
            }
            case 260: {
                return feed.getPageComment();
            }
            case 605: {
                return feed.getTodoComment();
            }
            case 630:
            case 632:
            case 635:
            case 636:
            case 637: {
                return feed.getFlowComment();
            }
            default:
                return null;
        }
    }

    /**
     * @param feed        feed object
     * @param createdFeed old created feed object
     * @return is old created a e-sign waiting to be signed.
     */
    public static boolean isCreatedSignatureActivity(BinderFeed feed, BinderFeed createdFeed) {
        // True only when createdFeed is a type-1200 feed that equals feed and its signature file
        // has status 20, the status that getFullFeedContent renders with the sign-now or
        // sign-completed text. A null feed fails the equals check and gives false.
        if (createdFeed != null && createdFeed.getType() == 1200 && createdFeed.equals(feed)) {
            SignatureFile signatureFile = createdFeed.getSignatureFile();
            if (signatureFile != null) {
                return (signatureFile.getSignStatus() == 20);
            }
        }
        return false;
    }

    /**
     * A fixed whitelist of flow-related feed types; a null feed gives false. Type 1222 is not in
     * the list and instead depends on isTransactionUpdated. Example: 630 gives true, while 500 is
     * absent from the list and gives false.
     */
    public static boolean isSupportedFlowActivity(BinderFeed feed) {
        if (feed == null) {
            return false;
        }
        int type = feed.getType();
        if (type == 1222) {
            return feed.isTransactionUpdated();
        }
        boolean supported = type == 630 || type == 632 || type == 636 || type == 635
                || type == 637 || type == 640 || type == 642 || type == 641
                || type == 646 || type == 645 || type == 647
                || type == 622 || type == 623 || type == 624 || type == 625
                || type == 626 || type == 627 || type == 628
                || type == 780 || type == 781
                || type == 650 || type == 657 || type == 651 || type == 652 || type == 656
                || type == 660 || type == 667 || type == 661 || type == 662 || type == 666
                || type == 670 || type == 677 || type == 671 || type == 672 || type == 676
                || type == 720 || type == 721 || type == 722 || type == 724 || type == 726
                || type == 230
                || type == 604 || type == 608 || type == 609 || type == 602
                || type == 605 || type == 606 || type == 607 || type == 610
                || type == 802 || type == 803 || type == 806 || type == 805
                || type == 801 || type == 804
                || type == 1200 || type == 1202 || type == 1225
                || type == 260 || type == 262 || type == 270 || type == 240
                || type == 638 || type == 102 || type == 104;

        return supported;
    }

    public static int getRepliesCommentCount(BinderFeed feed) {

        if (feed == null)
            return 0;

        // A flow takes precedence over a to-do. When the flow's base object is a page, the count
        // comes from the feed's first page, or 0 without one; otherwise it is the flow total. With
        // no flow the to-do's count is used, and with neither the result is 0.
        int replyCommentCount = 0;
        BinderFlow flow = feed.getFlow();
        BinderTodo todo = feed.getTodo();

        if (flow != null) {
            Object baseObj = flow.getBaseObject();
            // instanceof is false for a null base object, so such flows use the flow's total
            // count.
            if (baseObj instanceof BinderPage) {
                BinderPage page = feed.getFirstPage();
                if (page != null) {
                    replyCommentCount = page.getCommentCount();
                }
            } else {
                replyCommentCount = flow.getTotalCommentCount();
            }
        } else if (todo != null) {
            replyCommentCount = todo.getCommentCount();
        }
        return replyCommentCount;
    }

    public static boolean isVCFFeed(BinderFeed feed) {
        // The feed is dereferenced directly; only its resource is passed on to BinderFileUtil.
        return BinderFileUtil.isVCFFile(feed.getResource());
    }

    /**
     * For all server send the feed SUBMITTED msg message type.
     *
     * @param feed
     * @return displayed text
     */
    public static String getSubmittedFeedMsg(BinderFeed feed) {
        // Finds the action button of the first step that matches the clicked button id in the
        // first step log. It returns that button's feed_msg when set, otherwise the default text
        // with the actor's first name and the button text. It returns "" when the steps, first
        // step, logs, first log or actions are missing, or when no button matches.
        if (feed == null)
            return "";
        List<BinderTransaction.Step> steps = feed.getSteps();
        if (steps == null || steps.size() <= 0) return "";

        BinderTransaction.Step step = steps.get(0);
        if (step == null) return "";

        List<BinderTransaction.ActionLog> logs = feed.getStepLogs();
        if (logs == null || logs.size() <= 0) return "";

        BinderTransaction.ActionLog log = logs.get(0);
        JSONArray buttons = step.getActions();
        if (buttons == null || log == null) return "";
        try {
            // The first button whose id equals the clicked id wins. Example: clicked id "b2"
            // against buttons [{id "b1"}, {id "b2", text "Approve"}] with no feed_msg gives the
            // default text with "Approve".
            for (int i = 0; i < buttons.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object, which
                // abandons the whole loop and returns "".
                JSONObject button = buttons.getJSONObject(i);
                if (button == null) continue;
                String btnId = log.getClickBtnId();
                String id = button.optString("id");
                if (StringUtils.equals(btnId, id)) {//match button id
                    String feedMsg = button.optString("feed_msg");
                    if (!StringUtils.isEmpty((CharSequence) feedMsg)) {//custom feedMsg
                        return feedMsg;
                    } else {//default feedMsg
                        return ApplicationDelegate.getString(R.string.Default_Transaction_Button_Clicked,
                                UserNameUtil.getActorFirstName(feed.getActor()),
                                button.optString("text", ""));
                    }
                }
            }
        } catch (JSONException e) {
            // The exception is only printed, and the method then falls through to return "".
            e.printStackTrace();
        }
        return "";
    }
}
