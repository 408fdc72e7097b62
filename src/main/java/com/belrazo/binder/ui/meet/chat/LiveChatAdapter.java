/*
 * Renders live-meeting chat messages as list rows in two layouts: one for messages whose sender is
 * the current user, and one for all others. getItemViewType picks the layout from the message's
 * sender. newView inflates that layout, styles its bubble and caches its child views in a
 * ViewHolder stored as the row's tag. bindView later reads that tag to fill in the name and time
 * line, the message text and the avatar. Because bindView casts the tag without checking, every
 * row it receives must have been created by newView.
 */
package com.belrazo.binder.ui.meet.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;

/**
 *  An adapter for live meet chat list.
 */
public class LiveChatAdapter extends EnhancedArrayAdapter<MxChatMessage> {

    /**
     * These values double as view-type indexes, so they must stay within 0 to getViewTypeCount() -
     * 1.
     */
    private static final int VIEW_TYPE_TALK_TO = 0;
    private static final int VIEW_TYPE_TALK_FROM = 1;

    public LiveChatAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // A missing message or a missing sender falls back to the layout for other people. Only a
        // sender whose isMyself() returns true gets the own-message layout.
        MxChatMessage chat = getItem(position);
        if (chat == null) {
            return VIEW_TYPE_TALK_FROM;
        }
        Participant sender = chat.getSender();
        if (sender == null) {
            return VIEW_TYPE_TALK_FROM;
        }
        if (sender == null || !sender.isMyself()) {
            // show talk from other options
            return VIEW_TYPE_TALK_FROM;
        }

        return VIEW_TYPE_TALK_TO;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        MxChatMessage chat = super.getItem(position);

        final ViewHolder holder = (ViewHolder) view.getTag();
        int viewType = getItemViewType(position);
        boolean talkFrom = viewType == VIEW_TYPE_TALK_FROM;

        if (chat != null) {
            // The sender is cast to SessionRoster, so any non-null sender reaching here must be
            // one. A null sender stays null through the cast.
            SessionRoster participant = (SessionRoster) chat.getSender();
            if (holder.actorName != null) {
                // Rows from other people show "<name> - <time>", while own rows show only the time
                // from DateFormatUtil.formatOnlyTime.
                if(talkFrom) {
                    if(participant != null) {
                        holder.actorName.setText((participant.getName() + " - " +
                                DateFormatUtil.formatOnlyTime(chat.getCreatedTime())));
                    }
                }else {
                    holder.actorName.setText(DateFormatUtil.formatOnlyTime(chat.getCreatedTime()));
                }
            }

            holder.contentText.setText(chat.getMessage());

            String avatarPicPath = null;

            if (participant != null) {
                avatarPicPath = participant.getAvatar();
            }
            if (holder.avatar != null) {
                // The avatar view carries the participant as its tag, which may be null. With no
                // sender the picture path stays null, leaving only the initials from ContactInfo.
                holder.avatar.setTag(participant);
                holder.avatar.setAvatarPicture(avatarPicPath, ContactInfo.getInitials(participant));

                holder.avatar.showPresence(false);
            }

        } else {
            // Clears the text so that a reused row does not keep an earlier message.
            holder.contentText.setText("");
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        // Create a new view.
        View view = null;

        // The layout choice is recomputed from the position rather than taken from the viewType
        // argument.
        int itemViewType = getItemViewType(position);
        ViewHolder holder = new ViewHolder();

        // getDimension returns the chat_bubble_radius resource already converted to pixels.
        float oneDpPixel = context.getResources().getDimension(R.dimen.chat_bubble_radius);

        switch (itemViewType) {
            case VIEW_TYPE_TALK_TO: {
                RelativeLayout talkTo = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_talk_to, null);
                view = talkTo;
                holder.actorName = (TextView) talkTo.findViewById(R.id.tv_actor_name);

                holder.contentText = (FlexibleRichTextView) talkTo.findViewById(R.id.tv_talk_content_flex);
                holder.contentText.setTextColor(Color.WHITE);
                holder.avatar = (MXAvatarImageView) talkTo.findViewById(R.id.avatar);

                holder.contentText.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                holder.contentText.setLinkTextColor(context.getResources().getColor(R.color.mxColorPrimary));
                // The cast requires the layout_talk_content background in this row layout to be a
                // GradientDrawable. The colour, stroke and radii set here change that drawable
                // instance.
                GradientDrawable bgShape = (GradientDrawable) talkTo.findViewById(R.id.layout_talk_content).getBackground();
                bgShape.setColor(context.getResources().getColor(R.color.white));
                bgShape.setStroke(1,context.getResources().getColor(R.color.mxCommon5));
                // setCornerRadii takes x/y pairs for the top-left, top-right, bottom-right and
                // bottom-left corners. The zeros at indexes 4 and 5 therefore leave only the
                // bottom-right corner square on own-message bubbles.
                bgShape.setCornerRadii(new float[]{oneDpPixel, oneDpPixel, oneDpPixel, oneDpPixel, 0, 0, oneDpPixel, oneDpPixel});

                break;
            }
            case VIEW_TYPE_TALK_FROM: {
                RelativeLayout talkFrom = (RelativeLayout) View.inflate(parent.getContext(), R.layout.row_live_chat_talk_from, null);

                view = talkFrom;
                holder.actorName = (TextView) talkFrom.findViewById(R.id.tv_actor_name);
                holder.actorName.setTextColor(Color.BLACK);

                holder.contentText = (FlexibleRichTextView) talkFrom.findViewById(R.id.tv_talk_content_flex);
                holder.avatar = (MXAvatarImageView) talkFrom.findViewById(R.id.avatar);

                holder.contentText.setTextColor(context.getResources().getColor(R.color.chat_text_color));
                holder.contentText.setLinkTextColor(context.getResources().getColor(R.color.mxColorPrimary));

                GradientDrawable otherBgShape = (GradientDrawable) talkFrom.findViewById(R.id.layout_talk_content).getBackground();
                // Here the zeros sit at indexes 6 and 7, which squares the bottom-left corner
                // instead and mirrors the own-message bubble.
                otherBgShape.setCornerRadii(new float[]{oneDpPixel, oneDpPixel, oneDpPixel, oneDpPixel, oneDpPixel,oneDpPixel, 0, 0});


                break;
            }
        }
        // view stays null only for a type outside the two cases above, and then no holder is
        // attached.
        if (view != null) {
            view.setTag(holder);
        }
        return view;
    }

    /**
     * Filled once per row in newView and read again by every bindView of that row.
     */
    private class ViewHolder {
        public TextView actorName;
        FlexibleRichTextView contentText;
        MXAvatarImageView avatar;
    }
}
