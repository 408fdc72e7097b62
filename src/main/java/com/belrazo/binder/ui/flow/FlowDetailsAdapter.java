/*
 * Feeds a RecyclerView with a list of decorated feeds for a flow's details screen, optionally
 * preceded by one header row supplied from outside. Row positions are offset by headerCount
 * throughout: getItem, the notify calls and getPositionByDecoratedFeed all add or subtract it, so
 * the header sits at position 0 and feed i sits at i + headerCount. getDataViewType maps each
 * feed's numeric type to a view type, which onCreateViewHolder turns into an inflated layout
 * wrapped in a FlowItemsViewHolder. Attachment and audio clicks come back from those holders and
 * are forwarded to the listener together with the object given to setFlow.
 */
package com.belrazo.binder.ui.flow;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FlowDetailsAdapter extends RecyclerView.Adapter<BaseViewHolder>
        implements FlowItemsViewHolder.OnFlowItemListener {
    protected static final String TAG = "FlowDetailsAdapter";

    /**
     * View type for the optional header row, kept apart from the feed row types so getItemViewType
     * can return it for position 0 without a clash.
     */
    protected static final int ITEM_VIEW_TYPE_HEADER_VIEW = 101;

    protected static final int ITEM_VIEW_TYPE_TEXT_MESSAGE = 102;
    protected static final int ITEM_VIEW_TYPE_AUDIO_MESSAGE = 103;
    protected static final int ITEM_VIEW_TYPE_ATTACHMENT = 104;
    protected static final int ITEM_VIEW_TYPE_OPERATION = 105;
    protected static final int ITEM_VIEW_TYPE_CLIP = 106;
    protected static final int ITEM_VIEW_TYPE_TRANSACTION = 107;

    /**
     * Supplied from outside and returned as-is by onCreateViewHolder for the header type instead
     * of being inflated here.
     */
    private BaseViewHolder headerViewHolder;
    private List<DecoratedFeed> feeds;
    /**
     * Zero means unset: onBindViewHolder only pushes a line limit to holders when this is
     * non-zero.
     */
    private int lines;
    /**
     * Null means unset, in which case holders keep their own truncation.
     */
    private TextUtils.TruncateAt truncateAt;
    /**
     * Opaque value handed back unchanged in every listener callback; the adapter never reads it.
     */
    private Object flow;
    private boolean hasHeader = false;
    /**
     * Always 1 or 0, mirroring hasHeader; added to every feed index to form an adapter position.
     */
    private int headerCount = 0;
    /**
     * When false, holders receive 0 instead of headerCount as their offset argument.
     */
    private boolean showBg = true;
    private FlowDetailsAdapterNotification notification;
    private final boolean isEditable;

    public enum FlowDetailsAdapterNotificationType {
        AUDIO,
        MXBUTTON,
        ATTACHMENT,
        DECLINE_SIGN,
        SIGN
    }

    /**
     * Defaults to non-editable rows.
     */
    public FlowDetailsAdapter(FlowDetailsAdapterNotification notification) {
        this(notification, false);
    }

    public FlowDetailsAdapter(FlowDetailsAdapterNotification notification, boolean isEditable) {
        // Without stable ids RecyclerView tracks rows by position, so the notify calls below must
        // report exact adapter positions.
        super.setHasStableIds(false);
        this.notification = notification;
        this.isEditable = isEditable;
    }

    public interface FlowDetailsAdapterNotification {
        void onItemClick(
                FlowDetailsAdapterNotificationType type,
                DecoratedFeed feed,
                View view,
                Object flow);
    }

    /**
     * Generic only at the call site; the value is stored as a plain Object.
     */
    public <T> void setFlow(T flow) {
        this.flow = flow;
    }

    /**
     * Passing null removes the header: hasHeader becomes false and headerCount 0, so every feed
     * row moves up by one. No notification is posted here, so rows already on screen are not
     * refreshed by this call.
     */
    public void setHeaderViewHolder(BaseFlowDetailsViewHolder headerViewHolder) {
        hasHeader = (headerViewHolder != null);
        headerCount = hasHeader ? 1 : 0;
        this.headerViewHolder = headerViewHolder;
    }

    public void setShowBg(boolean showBg) {
        this.showBg = showBg;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        BaseViewHolder vh = null;

        // The header type returns the stored holder itself, so the header row is always that
        // single instance.
        if (viewType == ITEM_VIEW_TYPE_HEADER_VIEW) {
            return headerViewHolder;
        } else {

            // Text and transaction rows share one layout; the view type is still handed to the
            // holder along with the view.
            switch (viewType) {
                case ITEM_VIEW_TYPE_TEXT_MESSAGE:
                case ITEM_VIEW_TYPE_TRANSACTION:
                    v =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.mx_item_flow_text_message, parent, false);
                    break;
                case ITEM_VIEW_TYPE_AUDIO_MESSAGE:
                    v =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.mx_item_flow_audio_message, parent, false);
                    break;
                case ITEM_VIEW_TYPE_ATTACHMENT:
                    v =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.mx_item_flow_attachment, parent, false);
                    break;
                case ITEM_VIEW_TYPE_OPERATION:
                    v =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.mx_item_flow_operation, parent, false);
                    break;
                case ITEM_VIEW_TYPE_CLIP:
                    v =
                            LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.mx_item_flow_clip, parent, false);
                default:
                    break;
            }
            // Each feed holder receives this adapter twice, as the adapter and as the click
            // listener, plus showBg ? headerCount : 0 and the editable flag.
            vh =
                    new FlowItemsViewHolder(
                            v,
                            FlowDetailsAdapter.this,
                            this,
                            viewType,
                            showBg ? headerCount : 0,
                            isEditable);
        }
        return vh;
    }

    @Override
    public void onAttachmentClick(View view, DecoratedFeed feed) {
        if (notification != null) {
            notification.onItemClick(
                    FlowDetailsAdapterNotificationType.ATTACHMENT, feed, view, flow);
        }
    }

    @Override
    public void onAudioCommentClick(View view, DecoratedFeed feed) {
        if (notification != null) {
            notification.onItemClick(FlowDetailsAdapterNotificationType.AUDIO, feed, view, flow);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        if (lines != 0) {
            ((FlowItemsViewHolder) viewHolder).setLines(lines);
        }
        if (truncateAt != null) {
            ((FlowItemsViewHolder) viewHolder).setTruncateAt(truncateAt);
        }
        viewHolder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        int feedViewType = ITEM_VIEW_TYPE_TEXT_MESSAGE;

        if (hasHeader && position == 0) {
            return ITEM_VIEW_TYPE_HEADER_VIEW;
        }

        if (getItem(position) != null) {
            feedViewType = getDataViewType(getItem(position).getOriginalFeed());
        }

        return feedViewType;
    }

    /**
     * Translates an adapter position to a feed index by subtracting headerCount, e.g. with a
     * header position 3 returns feeds.get(2). Returns null for the header position, for an unset
     * or empty list and for positions past the end.
     */
    protected DecoratedFeed getItem(int position) {
        DecoratedFeed feed = null;
        if (feeds == null || feeds.isEmpty() || (position < headerCount)) {
            return null;
        }

        if (position < (feeds.size() + headerCount)) {
            feed = feeds.get(position - headerCount);
        }
        return feed;
    }

    public static int getDataViewType(BinderFeed feed) {
        int type = feed.getType();
        Log.i(TAG, "getDataViewType: feedType = " + type);
        int vt = ITEM_VIEW_TYPE_TEXT_MESSAGE;
        switch (type) {
            case 104:
            case 230:
            case 240:
            case 250:
            case 262:
            case 270:
            case 271:
            case 272:
            case 600:
            case 601:
            case 602:
            case 603:
            case 604:
            case 607:
            case 608:
            case 609:
            case 610:
            case 622:
            case 623:
            case 624:
            case 625:
            case 626:
            case 627:
            case 628:
            case 638:
            case 650:
            case 651:
            case 652:
            case 656:
            case 657:
            case 660:
            case 661:
            case 662:
            case 666:
            case 667:
            case 670:
            case 671:
            case 672:
            case 676:
            case 677:
            case 680:
            case 681:
            case 682:
            case 684:
            case 687:
            case 690:
            case 691:
            case 692:
            case 694:
            case 697:
            case 710:
            case 711:
            case 712:
            case 714:
            case 717:
            case 780:
            case 781:
            case 800:
            case 801:
            case 802:
            case 803:
            case 804:
            case 805:
            case 806:
            case 1200:
            case 1201:
            case 1202:
                vt = ITEM_VIEW_TYPE_OPERATION;
                break;
            // These cases each read a different comment accessor but share hasCommentMedia, so a
            // missing comment yields a text row.
            case 102:
                if (hasCommentMedia(feed.getBinderComment())) {
                    vt = ITEM_VIEW_TYPE_AUDIO_MESSAGE;
                } else {
                    vt = ITEM_VIEW_TYPE_TEXT_MESSAGE;
                }
                break;
            case 260:
                if (hasCommentMedia(feed.getPageComment())) {
                    vt = ITEM_VIEW_TYPE_AUDIO_MESSAGE;
                } else {
                    vt = ITEM_VIEW_TYPE_TEXT_MESSAGE;
                }
                break;
            case 605:
                if (hasCommentMedia(feed.getTodoComment())) {
                    vt = ITEM_VIEW_TYPE_AUDIO_MESSAGE;
                } else {
                    vt = ITEM_VIEW_TYPE_TEXT_MESSAGE;
                }
                break;
            case 606:
                if (feed.isTodoAttachmentDeleted()) {
                    vt = ITEM_VIEW_TYPE_OPERATION;
                } else {
                    vt = ITEM_VIEW_TYPE_ATTACHMENT;
                }
                break;
            case 630:
            case 632:
            case 635:
            case 636:
            case 637:
                if (hasCommentMedia(feed.getFlowComment())) {
                    vt = ITEM_VIEW_TYPE_AUDIO_MESSAGE;
                } else {
                    vt = ITEM_VIEW_TYPE_TEXT_MESSAGE;
                }
                break;
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647:
                if (feed.isFlowAttachmentDeleted()) {
                    vt = ITEM_VIEW_TYPE_OPERATION;
                } else {
                    vt = ITEM_VIEW_TYPE_ATTACHMENT;
                }
                break;
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                vt = ITEM_VIEW_TYPE_CLIP;
                break;
            case 1222:
            case 1225:
                vt = ITEM_VIEW_TYPE_TRANSACTION;
                break;
        }
        return vt;
    }

    protected int getDataCount() {
        // With no list set only the header, if any, is counted.
        return (feeds != null) ? (feeds.size() + headerCount) : headerCount;
    }

    /**
     * Stores the list reference itself without posting any notification; later addAll and remove
     * calls mutate this same list.
     */
    public void setData(List<DecoratedFeed> feeds) {
        this.feeds = feeds;
    }

    /**
     * Appends in input order, wrapping each accepted feed and posting one insert per feed. A null
     * or empty input changes nothing beyond creating the list.
     */
    public void addAll(List<BinderFeed> items) {
        if (feeds == null) {
            feeds = new ArrayList<>();
        }

        BinderFeed currentFeed;
        BinderFeed previousFeed = null;

        if (items != null) {
            if (!items.isEmpty()) {
                // Set once from the first item and not advanced inside the loop, so every item is
                // checked against the first element of the batch.
                previousFeed = items.get(0);
            }

            for (BinderFeed item : items) {
                // Unsupported feed types are logged and skipped.
                if (!BinderFeedUtil.isSupportedFlowActivity(item)) {
                    Log.w(TAG, "addAll: not supported feed type: {}", item.getType());
                    continue;
                }

                currentFeed = item;
                // Items that isCreatedSignatureActivity flags against previousFeed are dropped
                // with a warning instead of being added.
                if (!BinderFeedUtil.isCreatedSignatureActivity(previousFeed, currentFeed)) {
                    // Taken before the add so the notification names the new last row, e.g. with
                    // four feeds and a header the item lands at index 4 and position 5 is
                    // announced.
                    int position = feeds.size();
                    feeds.add(position, DecoratedFeed.wrap(item));
                    notifyItemInserted(position + headerCount);
                } else {
                    Log.w(TAG, "addAll: signature created feed is not supported!");
                }
            }
        }
    }

    /**
     * Matches by id and only notifies the first match; the stored wrapper is not replaced, so the
     * holder rebinds from the existing DecoratedFeed. A null item does nothing.
     */
    public void update(BinderFeed item) {
        if (feeds == null) {
            feeds = new ArrayList<>();
        }

        if (item != null) {
            for (int i = 0; i < feeds.size(); i++) {
                if (feeds.get(i).getOriginalFeed().getId().equals(item.getId())) {
                    notifyItemChanged(i + headerCount);
                    break;
                }
            }
        }
    }

    /**
     * Removes the first feed whose id matches and announces its adapter position; a null or
     * unknown item leaves the list unchanged.
     */
    public void remove(BinderFeed item) {
        if (feeds == null) {
            feeds = new ArrayList<>();
        }

        if (item != null) {
            for (int i = 0; i < feeds.size(); i++) {
                DecoratedFeed candidate = feeds.get(i);
                if (candidate.getOriginalFeed().getId().equals(item.getId())) {
                    feeds.remove(candidate);
                    notifyItemRemoved(i + headerCount);
                    break;
                }
            }
        }
    }

    private static boolean hasCommentMedia(BinderComment comment) {
        return (comment != null) && comment.hasMedia();
    }

    /**
     * Matches by identity, so only the exact wrapper stored in the list is found. Returns null for
     * the last feed, an unknown or null feed, and an unset or empty list.
     */
    public DecoratedFeed getNextFeed(DecoratedFeed current) {
        if (feeds == null || feeds.size() == 0 || current == null) {
            return null;
        } else {
            int i;
            int len = feeds.size();
            for (i = 0; i < len; i++) {
                if (current == feeds.get(i)) {
                    if (i == (len - 1)) {
                        return null;
                    } else {
                        return feeds.get(i + 1);
                    }
                }
            }
            return null;
        }
    }

    /**
     * Matches by identity or by equal ids via TextUtils.equals, which also treats two null ids as
     * equal. Returns the adapter position including the header offset, or -1 when nothing matches.
     */
    public int getPositionByDecoratedFeed(DecoratedFeed f) {
        if (f == null || feeds == null) {
            return -1;
        }

        for (int i = 0; i < feeds.size(); i++) {
            if (feeds.get(i) == f
                    || TextUtils.equals(
                    feeds.get(i).getOriginalFeed().getId(), f.getOriginalFeed().getId())) {
                return i + headerCount;
            }
        }

        return -1;
    }

    /**
     * Takes effect on the next bind; no refresh is posted here.
     */
    public void setLines(int lines) {
        this.lines = lines;
    }

    /**
     * Also applied only on the next bind; null turns it off for new binds.
     */
    public void setTruncateAt(TextUtils.TruncateAt at) {
        this.truncateAt = at;
    }
}
