/*
 * Fills a vertical list of meeting participants, one row per roster entry, using a single row
 * layout. newView inflates the row, gives the avatar its presenter indicator image and brand tint,
 * and stores a ListViewHolder in the view's tag. bindView reads that holder back and sets the
 * title, colors, subtitle, audio icon and network warning from the roster. Team entries take a
 * short path with a team avatar and no status details.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.sdk.R;

public class ParticipantsListAdapter extends AbsParticipantAdapter {

    /**
     * Caches a row's child views; filled once in newView and reused on every bind.
     */
    static final class ListViewHolder
    {
        public MXAvatarImageView avatarImage;
        public TextView titleText;
        public TextView subtitleText;
        public ImageView indicatorIcon;
        public ImageView networkIndicator;

        private ListViewHolder() {}
    }

    public ParticipantsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SessionRoster roster = super.getItem(position);
        ListViewHolder holder = (ListViewHolder) view.getTag();

        // Team entries show the team name, or Unknown when the team or its name is missing. They
        // hide the subtitle, audio icon and network warning, then return early.
        if (roster.isTeamRoster()) {
            UserTeam team = roster.getTeam();
            if (team != null) {
                String teamName = team.getName();
                if (TextUtils.isEmpty(teamName)) {
                    holder.titleText.setText(R.string.Unknown);
                } else {
                    holder.titleText.setText(teamName);
                }
            } else {
                holder.titleText.setText(R.string.Unknown);
            }
            holder.avatarImage.setAvatarPictureResource(R.drawable.mx_team_avatar);
            holder.titleText.setTextColor(Color.BLACK);
            holder.avatarImage.showPresence(false);
            holder.subtitleText.setVisibility(View.GONE);
            holder.indicatorIcon.setVisibility(View.GONE);
            holder.networkIndicator.setVisibility(View.GONE);
            return;
        }

        final String avatar2xPath = roster != null ? roster.getAvatar2x() : null;
        holder.avatarImage.setAvatarPicture(avatar2xPath, ContactInfo.getInitials(roster));

        String name = roster.getName();
        if (TextUtils.isEmpty(name)) {
            holder.titleText.setText(R.string.Unknown);
        } else {
            holder.titleText.setText(name);
        }
        // Presenters get the brand color on both texts and show the avatar's presenter indicator
        // set up in newView; other rows reset to black and hide it, since rows are reused.
        if (roster.isPresenter()) {
            holder.titleText.setTextColor(OrgBranding.getInstance().getMeetColor());
            holder.subtitleText.setTextColor(OrgBranding.getInstance().getMeetColor());
            holder.avatarImage.showPresence(true);
        } else {
            holder.titleText.setTextColor(Color.BLACK);
            holder.subtitleText.setTextColor(Color.BLACK);
            holder.avatarImage.showPresence(false);
        }
        SessionRoster.InviteState inviteState = roster.getInvitedState();
        // Hidden up front so the invited, unanswered and departed branches leave it off; only the
        // joined branch may show it again.
        holder.networkIndicator.setVisibility(View.GONE);
        // Invite states replace the role subtitle with a status (Waiting to join, No response or
        // Left) and hide the audio icon.
        if (inviteState == SessionRoster.InviteState.WAIT_FOR_RESPONSE) {
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(R.string.Waiting_to_join);
            holder.indicatorIcon.setVisibility(View.GONE);
        } else if (inviteState == SessionRoster.InviteState.NO_RESPONSE) {
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(R.string.No_Response);
            holder.indicatorIcon.setVisibility(View.GONE);
        } else if (inviteState == SessionRoster.InviteState.LEFT) {
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(R.string.Left);
            holder.indicatorIcon.setVisibility(View.GONE);
        } else {
            // Roles are wrapped in parentheses. The current user who is host or presenter sees one
            // role plus Me, and host takes precedence: a user who is host, presenter and the
            // current user shows as (Host, Me).
            if ((roster.isPresenter() || roster.isHost()) && roster.isMyself()) {
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setText(String.format("(%s, %s)", roster.isHost() ?
                        ApplicationDelegate.getString(R.string.Host) : ApplicationDelegate.getString(R.string.Presenter), ApplicationDelegate.getString(R.string.Me)));
            } else {
                if (roster.isHost()) {
                    holder.subtitleText.setVisibility(View.VISIBLE);
                    if (roster.isPresenter()) {
                        holder.subtitleText.setText(String.format("(%s, %s)",
                                ApplicationDelegate.getString(R.string.Host),
                                ApplicationDelegate.getString(R.string.Presenter)));
                    } else {
                        holder.subtitleText.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Host)));
                    }
                } else if (roster.isPresenter()) {
                    holder.subtitleText.setVisibility(View.VISIBLE);
                    holder.subtitleText.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Presenter)));
                } else if (roster.isMyself()) {
                    holder.subtitleText.setVisibility(View.VISIBLE);
                    holder.subtitleText.setText(String.format("(%s)", ApplicationDelegate.getString(R.string.Me)));
                } else {
                    // A plain attendee who is not the current user gets no subtitle.
                    holder.subtitleText.setVisibility(View.GONE);
                }
            }
            holder.indicatorIcon.setVisibility(View.VISIBLE);
            // The warning shows only for a participant in a telephony or VoIP channel whose
            // reported quality is Bad.
            boolean isGlobalVoipState = roster.isInTelephonyChannel() || roster.isInVoipChannel();

            // The audio state icon comes from getVoipResIdByRoster with false as its second
            // argument, where the grid passes true.
            holder.indicatorIcon.setImageResource(getVoipResIdByRoster(roster, false));
            VoipProvider.VoipQuality voipQuality = LiveMeetManager.getInst().getQualityByParticipantId(roster.getParticipantId());
            boolean isGoodVoipState = true;
            if (isGlobalVoipState && voipQuality == VoipProvider.VoipQuality.Bad) {
                isGoodVoipState = false;
            }
            holder.networkIndicator.setVisibility((isGoodVoipState) ?
                    View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int mode) {
        ListViewHolder holder = new ListViewHolder();

        View v = LayoutInflater.from(context).inflate(R.layout.item_meet_participant_list, null);

        holder.avatarImage = (MXAvatarImageView) v.findViewById(R.id.iv_avatar);
        // The avatar's indicator gets the presenter image and brand tint once per row; bindView
        // only toggles it with showPresence.
        holder.avatarImage.setIndicatorImageResource(R.drawable.liveshare_presenter_indicator);
        holder.avatarImage.setIndicatorColorFilter(OrgBranding.getInstance().getMeetColorFilter());
        holder.indicatorIcon = (ImageView) v.findViewById(R.id.iv_indicator);
        holder.titleText = (TextView) v.findViewById(R.id.tv_title);
        holder.subtitleText = (TextView) v.findViewById(R.id.tv_subtitle);
        holder.networkIndicator = (ImageView) v.findViewById(R.id.iv_network_indicator);
        v.setTag(holder);
        // Registers the row with ImageRecycler under this adapter, as the grid adapter's newView
        // also does.
        ImageRecycler.addAdapterView(this, v);
        return v;
    }

}
