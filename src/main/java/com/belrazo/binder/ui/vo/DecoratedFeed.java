/*
 * Wraps a BinderFeed and classifies it once, in the constructor, into one of the TYPE_ constants
 * that callers branch on. The raw feed type picks mType, sometimes refined by the comment, first
 * page, signature file, meet or a feature flag. Page, video and contact-card feeds are also
 * flagged as having a progress bar. Later queries combine mType, that flag and the resource
 * status, for example to tell whether an upload has finished. UI state such as the timestamp
 * choice, tag, voice comment and contact card lives on the wrapper, while equality and hashing use
 * only the wrapped feed.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderObject;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.VoiceComment;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.MimeUtil;
import com.belrazo.sdk.R;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Decorated feed with more type information and operations (versus BinderFeed)
 */
public class DecoratedFeed {
    /**
     * Display categories held in mType. The values are not contiguous (4 is unused), so compare
     * against the constants rather than testing ranges.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_CHAT = 1;
    public static final int TYPE_PAGE_COMMENT = 2;
    public static final int TYPE_INFO = 3;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_ANNOTATION = 6;
    public static final int TYPE_BOOKMARK = 7;
    public static final int TYPE_PAGE = 8;
    public static final int TYPE_MEET = 9;
    public static final int TYPE_EMAIL = 10;
    public static final int TYPE_TODO = 11;
    public static final int TYPE_WEB_DOC = 12;
    public static final int TYPE_DUMMY_FEED_LOADING = 13;
    public static final int TYPE_BEGINNING = 14;
    public static final int TYPE_PAGE_POSITION_COMMENT = 15;
    public static final int TYPE_UNREAD_MESSAGE_LINE = 16;
    public static final int TYPE_PIN = 17;
    public static final int TYPE_OPERATION_INFO = 18;
    public static final int TYPE_CALL = 19;
    public static final int TYPE_PENDING_INVITE = 20;
    public static final int TYPE_PENDING_REMOVE = 21;
    public static final int TYPE_SIGN = 22;
    public static final int TYPE_VIEWTOKEN = 23;
    public static final int TYPE_FLOW_REPLY = 24;
    public static final int TYPE_TODO_COMMENT = 25;
    public static final int TYPE_UPDATE_NOTE = 26;
    public static final int TYPE_PURE_TODO = 27;
    public static final int TYPE_VCF = 28;
    public static final int TYPE_TRANSACTION = 29;
    public static final int TYPE_MISSED_CALL = 30;
    public static final int TYPE_TRANSACTION_UPDATE = 31;

    /**
     * The binder feed
     */
    private final BinderFeed feed;

    /**
     * The type of the feed
     */
    public int mType;

    /**
     * Starts at -1, the same value as UNKNOWN, until setTimeStamp stores SHOW_TIMESTAMP,
     * HIDE_TIMESTAMP or any other int; needShowTimeStamp returns it unchanged.
     */
    private int timeStamp = -1;

    public static final int SHOW_TIMESTAMP = 0;
    public static final int HIDE_TIMESTAMP = 1;
    public static final int UNKNOWN = -1;

    private Object tag = null;
    private boolean showingAttachment;
    private VoiceComment voiceComment;
    private VCard contactVCard;
    /**
     * Set only by the constructor, for video, contact-card and plain page feeds; isFileUploading
     * and hasProgressBar read it.
     */
    private boolean progressBar;

    /**
     * A null feed leaves mType at TYPE_UNKNOWN and every other field at its default, which
     * createDummyLoadingFeed relies on before it overrides the type.
     */
    public DecoratedFeed(BinderFeed feed) {
        this.feed = feed;
        mType = TYPE_UNKNOWN;

        // Without this early return the switch would call getType on null.
        if (this.feed == null)
            return;

        int type = feed.getType();
        switch (type) {
            // Raw type 100 becomes a beginning marker only when the enable_chat_beginning flag is
            // on, and a plain info row otherwise.
            case 100:
                if (Flaggr.getInstance().isEnabled(R.bool.enable_chat_beginning)) {
                    mType = TYPE_BEGINNING;
                } else {
                    mType = TYPE_INFO;
                }
                break;
            // A flow reply takes priority over media. Otherwise a comment carrying media shows as
            // audio, and anything else, including a missing comment, shows as chat.
            case 102:
                if (feed != null && feed.isFlowReply()) {
                    mType = TYPE_FLOW_REPLY;
                    break;
                }
                BinderComment cmt = feed != null ? feed.getBinderComment() : null;
                if (cmt != null && cmt.hasMedia())
                    mType = TYPE_AUDIO;
                else
                    mType = TYPE_CHAT;
                break;

            // Page-create subtype 6 is shown as info before any page check. The remaining checks
            // run in priority order: a playable first page is video, then a contact-card feed,
            // then first page type 60 as a bookmark and 20 as a web document, and otherwise a
            // plain page.
            case 200:
            case 201:
                if (((type == 200 || type == 201)
                    && BinderFeedUtil.getFeedPageCreateSubType(feed) == 6)) {
                    mType = TYPE_INFO;
                    break;
                }
                BinderPage page = feed.getFirstPage();
                if (page != null && page.isPlayable()) {
                    mType = TYPE_VIDEO;
                    progressBar = true;
                    break;
                } else if (BinderFeedUtil.isVCFFeed(feed)) {
                    mType = TYPE_VCF;
                    progressBar = true;
                    break;
                } else if (getFirstPageType(feed) == 60) {
                    mType = TYPE_BOOKMARK;
                    break;
                } else if (getFirstPageType(feed) == 20) {
                    mType = TYPE_WEB_DOC;
                    break;
                }
                mType = TYPE_PAGE;
                progressBar = true;
                break;
            // Position comments and their replies are told apart by feed flags; every other raw
            // 260 feed is an ordinary page comment.
            case 260:
                if (feed.isPositionCommentFeed()) {
                    mType = TYPE_PAGE_POSITION_COMMENT;
                } else if (feed.isPositionCommentReplyFeed()) {
                    mType = TYPE_FLOW_REPLY;
                } else {
                    mType = TYPE_PAGE_COMMENT;
                }
                break;
            case 230:
                mType = TYPE_ANNOTATION;
                break;
            // All of these raw types render as info rows; 603, 628 and 742 are also the types that
            // isDeleted reports.
            case 101:
            case 104:
            case 250:
            case 270:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 603:
            case 628:
            case 701:
            case 703:
            case 742:
            case 805:
            case 1201:
            case 1202:
            case 1221:
                mType = TYPE_INFO;
                break;
            case 300:
                mType = TYPE_EMAIL;
                break;
            case 600:
            case 601:
            case 602:
            case 604:
            case 608:
            case 609:
                mType = TYPE_TODO;
                break;
            case 605:
                mType = TYPE_TODO_COMMENT;
                break;
            case 240:
                mType = TYPE_UPDATE_NOTE;
                break;
            case 1000:
            case 1010:
                mType = TYPE_CALL;
                break;
            case 1100:
                mType = TYPE_PENDING_INVITE;
                break;
            case 1110:
                mType = TYPE_PENDING_REMOVE;
                break;
            case 900:
                mType = TYPE_PIN;
                break;
            case 1210:
            case 1211:
                mType = TYPE_VIEWTOKEN;
                break;
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                mType = TYPE_FLOW_REPLY;
                break;
            case 271:
            case 272:
            case 610:
            case 623:
            case 700:
            case 702:
                mType = TYPE_OPERATION_INFO;
                break;
            // A signature file with status 30 that someone else signed shows as an info row. Every
            // other 1200 feed, including one with no signature file, becomes a sign card.
            case 1200:
                    SignatureFile signatureFile = feed.getSignatureFile();
                    if (signatureFile != null && signatureFile.getSignStatus() == 30) {
                        if (!feed.isSelfSigned()) {
                            //signed by others, show status info
                            mType = TYPE_INFO;
                            break;
                        } else {
                            mType = TYPE_SIGN;
                            break;
                        }
                    }
                    mType = TYPE_SIGN;
                    break;

            case 624:
            case 625:
            case 626:
            case 627:
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
            case 740:
            case 780:
            case 781:
                mType = TYPE_PURE_TODO;
                break;
            case 606:
                if (this.feed.isTodoAttachmentDeleted()) {
                    mType = TYPE_INFO;
                } else {
                    mType = TYPE_TODO_COMMENT;
                }
                break;
            case 1220:
                mType = TYPE_TRANSACTION;
                break;
            case 1222:
            case 1225:
                mType = TYPE_TRANSACTION_UPDATE;
                break;

            // Unlisted raw types only receive a type when they are meet feeds, which
            // isMissedCallFeed splits into missed call and meeting; anything else keeps
            // TYPE_UNKNOWN. Raw type 803, which isMissedCallFeed requires, has no case of its own
            // and so always arrives here.
            default:
                if (this.feed.isMeetFeed()) {
                    if(isMissedCallFeed(this.feed)) {
                        mType = TYPE_MISSED_CALL;
                    } else {
                        mType = TYPE_MEET;
                    }
                }
                break;
        }
    }

    /**
     * Returns null for the dummy loading feed, and most methods below call through it without a
     * null check.
     */
    public BinderFeed getOriginalFeed() {
        return feed;
    }

    public int getFeedType() {
        return mType;
    }

    /**
     * False for the dummy loading feed, since it has no feed.
     */
    public boolean isMyself() {
        return feed != null && feed.isSentFromMyself();
    }

    public int needShowTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean hasProgressBar() {
        return progressBar;
    }

    /**
     * Get first page type of the feed
     */
    private static int getFirstPageType(BinderFeed feed) {
        // Returns the first page's own type only for raw types 200 and 240 when a first page
        // exists. A null feed, any other raw type or a missing page yields 1.
        if (feed == null)
            return 1;

        int type = feed.getType();
        if (200 == type
            || 240 == type) {
            BinderPage page = feed.getFirstPage();
            if (page != null) {
                return page.getType();
            }
        }

        return 1;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return this.tag;
    }

    /**
     * Always false, whatever the feed type.
     */
    public boolean isReadOnly() {
        return false;
    }

    /**
     * Only email feeds track the flag; every other type reports false regardless of what was set.
     */
    public boolean isShowingAttachment() {
        if (mType == TYPE_EMAIL) {
            return showingAttachment;
        }
        return false;
    }

    /**
     * Non-email feeds store false, so changing mType to email later does not bring back an earlier
     * true.
     */
    public void setShowingAttachment(boolean showingAttachment) {
        if (mType == TYPE_EMAIL) {
            this.showingAttachment = showingAttachment;
        } else {
            this.showingAttachment = false;
        }
    }

    /**
     * Returns true when the feed has a resource whose extension is neither an image nor a type
     * MimeUtil accepts as a page resource. A missing feed or resource gives false.
     */
    public boolean isFlattenedFeed() {
        if (feed == null) {
            return false;
        }
        BinderResource resource = feed.getResource();
        String name = null;
        if (resource != null) {
            String hashKey = null;
            name = resource.getName();
            if (name != null && name.length() > 0) {
                // The extension is the text after the last dot, and only when that dot is not the
                // final character. "report.pdf" gives "pdf", while "report." or "report" leave it
                // null, and that null still goes to the MimeUtil checks.
                int index = name.lastIndexOf(".");
                if (index >= 0 && index < name.length() - 1) {
                    hashKey = name.substring(index + 1);
                }
            }

            if (MimeUtil.isImageFile(hashKey) || MimeUtil.isSupportFiletypeInBelrazoPageResource(hashKey)) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Counts any resource that is not an image as a file, including one with an empty or null
     * name, where no extension is computed. It needs a non-null feed, unlike isFlattenedFeed.
     */
    public boolean isFileFeed() {
        BinderResource resource = feed.getResource();
        String name;
        String extension;
        if (resource != null) {
            name = resource.getName();
            extension = null;
            if (!TextUtils.isEmpty(name)) {
                // The extension is lowercased before the image check.
                extension = MimeUtil.getExtension(name).toLowerCase();
            }

            //Not image feed
            return extension == null || !MimeUtil.isImageFile(extension);
        }
        return false;
    }

    /**
     * Only page and video feeds can be notes, and the first page must have type 70.
     */
    public boolean isBelrazoNote() {
        if (mType == TYPE_PAGE || mType == TYPE_VIDEO) {
            BinderPage firstPage = feed.getFirstPage();
            return (firstPage != null) && firstPage.getType() == 70;
        }
        return false;
    }

    public boolean isChatFeed() {
        return (mType == TYPE_CHAT);
    }

    public boolean isPageFeed() {
        return (mType == TYPE_PAGE);
    }

    /**
     * Create dummy feed shown while loading.
     */
    public static DecoratedFeed createDummyLoadingFeed() {
        // Passing null skips the whole classification, so the result has no feed and no progress
        // bar, and only mType is set afterwards. isDeleted reports such a feed as deleted and
        // getOriginalFeedType reports 0.
        DecoratedFeed feed = new DecoratedFeed(null);
        feed.mType = TYPE_DUMMY_FEED_LOADING;
        return feed;
    }

    /**
     * Return type of original feed, or 0 when there is no original feed.
     * @return original feed type
     */
    public int getOriginalFeedType() {
        return null == feed ? 0 : feed.getType();
    }

    /**
     * A missing feed, such as the dummy loading row, counts as deleted.
     */
    public boolean isDeleted() {
        if (feed == null) {
            return true;
        }
        return feed.getType() == 603 ||
                feed.getType() == 742 ||
                feed.getType() == 628;
    }

    public static DecoratedFeed wrap(BinderFeed feed) {
        return new DecoratedFeed(feed);
    }

    /**
     * The constructor still classifies the feed and sets progressBar from the raw type. Only mType
     * is replaced, so hasProgressBar can disagree with the forced type.
     */
    public static DecoratedFeed wrap(BinderFeed feed, int type) {
        DecoratedFeed decoratedFeed = new DecoratedFeed(feed);
        decoratedFeed.mType = type;
        return decoratedFeed;
    }

    /**
     * A null list yields an empty list, and null entries become wrappers with TYPE_UNKNOWN.
     */
    public static List<DecoratedFeed> wrap(List<BinderFeed> feeds) {
        List<DecoratedFeed> decoratedFeeds = new ArrayList<>();
        if (feeds != null) {
            for (BinderFeed feed : feeds) {
                decoratedFeeds.add(DecoratedFeed.wrap(feed));
            }
        }
        return decoratedFeeds;
    }

    /**
     * True only when the feed has a resource with a non-empty id; a resource whose id is null or
     * empty counts as none. It needs a non-null feed.
     */
    public boolean hasResource() {
        BinderResource binderResource = getOriginalFeed().getResource();
        return binderResource != null && (binderResource == null || !StringUtils.isEmpty((CharSequence) binderResource.getId()));
    }

    /**
     * Server feeds are always done. With a resource, status 40 or 30, a name containing ".zip" in
     * any case, or status 50 all count as done; for example, a resource named "Photos.ZIP" in
     * status 20 returns true. Without a resource the feed is done unless isFileUploading is true.
     */
    public boolean isProgressDone() {
        if (getOriginalFeed().isServerFeed()) {
            return true;
        }
        if (hasResource()) {
            boolean isFailed = hasResource() && getOriginalFeed().getResource().getStatus() == 40;
            if (isFailed) {
                return true;
            }
            boolean isDone = !hasResource() || getOriginalFeed().getResource().getStatus() == 30;
            if (isDone) {
                return true;
            }
            return !hasResource() || getOriginalFeed().getResource().getName().toLowerCase().indexOf(".zip") != -1 || getOriginalFeed().getResource().getStatus() == 50;
        } else {
            if (!hasResource()) {
                return !isFileUploading();
            }
            int status = getOriginalFeed().getResource().getStatus();
            return status == 10 ||
                    status == 20 ||
                    status == 30 ||
                    status == 40;
        }
    }

    /**
     * True for a feed that got a progress bar at construction and is not a server feed. The dummy
     * loading feed gives false.
     */
    public boolean isFileUploading() {
        return progressBar && feed != null && !feed.isServerFeed();
    }

    /**
     * Keeps one VoiceComment per wrapper. It is created the first time the comment has media,
     * returned unchanged on later calls while media remains, and reset to null as soon as the
     * comment has none.
     */
    public VoiceComment getVoiceComment() {
        // reset voice comment
        BinderComment comment = BinderFeedUtil.getComment(getOriginalFeed());
        if (comment != null && comment.hasMedia()) {
            if (voiceComment == null) {
                voiceComment = VoiceComment.wrap(comment);
            }
        } else {
            voiceComment = null;
        }
        return voiceComment;
    }

    /**
     * Status 10 or 20 counts as converting; no resource gives false.
     */
    public boolean isResourceConverting() {
        if (getOriginalFeed().getResource() == null) {
            return false;
        }
        int status = getOriginalFeed().getResource().getStatus();
        return status == 20 ||
                status == 10;
    }

    /**
     * Only status 80 gives true; no resource gives false.
     */
    public boolean isResourceInvalidPassword() {

        if (getOriginalFeed().getResource() == null) {
            return false;
        }

        return getOriginalFeed().getResource().getStatus() == 80;
    }


    /**
     * Two wrappers are equal when their feeds are equal or both null, regardless of mType, tag or
     * other UI state. So wrap(feed, type) with different types gives equal objects, and any two
     * dummy loading feeds are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        DecoratedFeed that = (DecoratedFeed) o;

        return feed != null ? feed.equals(that.feed) : that.feed == null;
    }

    @Override
    public int hashCode() {
        // Hashes only the feed, with 0 for null, to stay consistent with equals.
        return feed != null ? feed.hashCode() : 0;
    }

    @Override
    public String toString() {
        return new StringBuffer("DecoratedFeed{").append("mFeed=").append(feed).append(", mType=")
                .append(mType).append('}').toString();
    }

    public VCard getContactVCard() {
        return contactVCard;
    }

    public void setContactVCard(VCard contactVCard) {
        this.contactVCard = contactVCard;
    }

    /**
     *
     * @param binderFeed
     * @return true if isMeetFeed && type = missedCall && isNotSentFromMyself && a member that is myself, not the owner and joined exists
     */
    public static boolean isMissedCallFeed(BinderFeed binderFeed) {
        // Besides the checks listed above, a missing meet, inner binder or member list returns
        // false, and the first qualifying member, status 10 in the code, returns true at once. The
        // feed itself must not be null.
        if(binderFeed.isMeetFeed() && !binderFeed.isSentFromMyself() && binderFeed.getType() == 803) {
            UserBinder meet = binderFeed.getMeet();
            if (meet != null) {
                BinderObject innerBinder = meet.getInnerBinder();
                if (innerBinder != null) {
                    List<BinderMember> members = innerBinder.getMembers();
                    if (members != null) {
                        for (BinderMember member : members) {
                            if (member.isMyself() && !member.isOwner() && member.getStatus() == 10) {
                                return true;
                            }
                        }

                    }
                }
            }


        }
        return false;
    }
}
