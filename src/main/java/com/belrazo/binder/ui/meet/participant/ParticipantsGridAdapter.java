/*
 * Fills a grid of square participant tiles for a live meeting, with an optional invite cell kept
 * at the end. The constructor adds the shared INVITE_BUTTON entry when the feature flags match the
 * local user's host role. sort() orders rows with a comparator that always puts that entry last.
 * getItemViewType separates the invite cell (type 0) from participant tiles (type 1), and newView
 * inflates the matching layout and stores a GridViewHolder in the view's tag. bindView reads that
 * holder back to set the name, roles, avatar, invite state, audio icon and network warning.
 */
package com.belrazo.binder.ui.meet.participant;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.sdk.R;

import java.util.Comparator;

public class ParticipantsGridAdapter extends AbsParticipantAdapter {
    /**
     * Sentinel roster entry with no data that stands for the invite cell; it is recognised by
     * identity (==), not by content, so only this instance counts, and its getSsrc() returns -1.
     */
    public static final SessionRoster INVITE_BUTTON = new SessionRoster(null, null, null) {
        @Override
        public long getSsrc() {
            return -1;
        }
    };

    // Keeps the invite button at the end of the grid
    private static Comparator<SessionRoster> rosterComparator = (lhs, rhs) -> {
        if (lhs == INVITE_BUTTON && rhs != INVITE_BUTTON) {
            return 1;
        }
        if (lhs != INVITE_BUTTON && rhs == INVITE_BUTTON) {
            return -1;
        }
        // Two participants, or the invite entry compared with itself, fall through to
        // compareRosters for the usual ordering.
        return compareRosters(lhs, rhs);
    };

    public ParticipantsGridAdapter(Context context){
        super(context);
        // A host sees the invite cell only when inviting participants is enabled, and a non-host
        // only when attendee invites are enabled; for example, a non-host with only
        // hasInviteParticipant() true gets no invite cell.
        boolean isHost = LiveMeetManager.getInst().isHost();
        if ((MXUIFeatureConfig.hasInviteParticipant() && isHost) || (MXUIFeatureConfig.hasInviteForAttendee() && !isHost)) {
            // Added once here, before any participants arrive; sort() then keeps it at the end.
            super.add(INVITE_BUTTON);
        }
    }

    @Override
    public void sort() {
        sort(rosterComparator);
    }

    @Override
    protected void bindView(View view, Context context, int position)
    {
        SessionRoster roster = super.getItem(position);
        // newView stored this holder in the tag; for the invite cell it has only avatarImage and
        // subtitleText, so that branch must not touch any other field.
        GridViewHolder holder = (GridViewHolder) view.getTag();

        if(getItemViewType(position) == 0) {
            //invite button cell
            holder.avatarImage.setColorFilter(OrgBranding.getInstance().getMeetColorFilter());
            MXImageLoader.loadResource(holder.avatarImage, R.drawable.liveshare_invite_attendee);
            holder.subtitleText.setTextColor(OrgBranding.getInstance().getMeetColor());
            holder.subtitleText.setText(R.string.Invite_Attendees);
            // A locked meeting dims the invite cell to 20% opacity; the else branch resets it
            // because a recycled invite view may still carry the dimmed alpha.
            if (isMeetIsLocked()) {
                view.setAlpha(0.2f);
            } else {
                view.setAlpha(1f);
            }
        } else {
            // Participant tiles reset background, color filter and text colors on every bind,
            // since the view may be reused from another row of the same type.
            view.setBackgroundResource(R.drawable.bg_attendee_panel);
            holder.avatarImage.setColorFilter(null);
            holder.bottomBar.setBackgroundColor(ApplicationDelegate.getColor(R.color.translucent_black));
            holder.usernameText.setTextColor(ApplicationDelegate.getColor(R.color.mxCommon8));
            String name = roster.getName();
            // With no name the tile shows Unknown, and the subtitle lists roles: Host, Presenter,
            // "Host, Presenter" when both apply, or Joined when neither does.
            if (TextUtils.isEmpty(name)) {
                holder.usernameText.setText(R.string.Unknown);
                if (roster.isHost() && roster.isPresenter()) {
                    holder.subtitleText.setText(String.format("%s, %s",
                            ApplicationDelegate.getString(R.string.Host),
                            ApplicationDelegate.getString(R.string.Presenter)));
                } else if (roster.isHost() || roster.isPresenter()) {
                    holder.subtitleText.setText(roster.isHost() ?
                            ApplicationDelegate.getString(R.string.Host) : ApplicationDelegate.getString(R.string.Presenter));
                } else {
                    holder.subtitleText.setText(ApplicationDelegate.getString(R.string.Joined));
                }
                holder.subtitleText.setVisibility(View.VISIBLE);
            } else {
                // The current user gets a "(Me)" marker here only when also host or presenter; a
                // plain attendee who is the current user gets the same marker in a later branch,
                // with subtitle Joined.
                if ((roster.isPresenter() || roster.isHost()) && roster.isMyself()) {
                    holder.usernameText.setText(name + "(" + ApplicationDelegate.getString(R.string.Me) + ")");
                    if (roster.isHost() && roster.isPresenter()) {
                        holder.subtitleText.setText(String.format("%s, %s",
                                ApplicationDelegate.getString(R.string.Host),
                                ApplicationDelegate.getString(R.string.Presenter)));
                    } else {
                        holder.subtitleText.setText(String.format("%s",
                                roster.isHost() ?
                                        ApplicationDelegate.getString(R.string.Host) : ApplicationDelegate.getString(R.string.Presenter)));
                    }
                    holder.subtitleText.setVisibility(View.VISIBLE);
                } else {
                    if (roster.isHost()) {
                        holder.usernameText.setText(name);
                        if (!roster.isPresenter()) {
                            holder.subtitleText.setText(String.format("%s", ApplicationDelegate.getString(R.string.Host)));
                        } else {
                            holder.subtitleText.setText(String.format("%s, %s",
                                    ApplicationDelegate.getString(R.string.Host),
                                    ApplicationDelegate.getString(R.string.Presenter)));
                        }
                        holder.subtitleText.setVisibility(View.VISIBLE);
                    } else if (roster.isPresenter()) {
                        holder.usernameText.setText(name);
                        holder.subtitleText.setText(String.format("%s", ApplicationDelegate.getString(R.string.Presenter)));
                        holder.subtitleText.setVisibility(View.VISIBLE);
                    } else if (roster.isMyself()) {
                        holder.usernameText.setText(name + String.format("(%s)", ApplicationDelegate.getString(R.string.Me)));
                        holder.subtitleText.setText(ApplicationDelegate.getString(R.string.Joined));
                        holder.subtitleText.setVisibility(View.VISIBLE);
                    } else {
                        holder.usernameText.setText(name);
                        holder.subtitleText.setText(ApplicationDelegate.getString(R.string.Joined));
                        holder.subtitleText.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Team entries get a fixed team avatar and hide every status element, then return
            // early so none of the invite, audio or network logic below applies.
            if (roster.isTeamRoster()) {
                holder.avatarImage.setPadding(0, 0, 0, 0);
                holder.avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                MXImageLoader.loadResource(holder.avatarImage, R.drawable.meet_team_avatar);
                holder.subtitleText.setVisibility(View.GONE);
                holder.audioStateIcon.setVisibility(View.INVISIBLE);
                holder.indicatorIcon.setVisibility(View.INVISIBLE);
                holder.responseStateText.setVisibility(View.GONE);
                holder.networkIndicator.setVisibility(View.GONE);
                holder.avatarBackground.setVisibility(View.GONE);
                return;
            }

            // Made visible again because a team entry previously bound to this view may have
            // hidden it; the invite-state branches below may hide it once more.
            holder.audioStateIcon.setVisibility(View.VISIBLE);

            SessionRoster.InviteState inviteState = roster.getInvitedState();
            // Without a large avatar path, the placeholder is centered unscaled with bottom
            // padding; with one, the image fills the tile. Both branches set padding and scale
            // type because a team entry changes them.
            if (TextUtils.isEmpty(roster.getAvatar4x())) {
                holder.avatarImage.setPadding(0, 0, 0, ApplicationDelegate.getDimen(R.dimen.margin_padding_35));
                holder.avatarImage.setScaleType(ImageView.ScaleType.CENTER);
                MXImageLoader.loadRosterAvatar(holder.avatarImage, R.drawable.livemeet_participant_absented, roster.getAvatar4x());
            } else {
                holder.avatarImage.setPadding(0, 0, 0, 0);
                holder.avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                MXImageLoader.loadRosterAvatar(holder.avatarImage, R.drawable.livemeet_default_avatar, roster.getAvatar4x());
            }
            // Stays false for invited, unanswered or departed participants, which keeps the
            // network warning hidden for them.
            boolean isGlobalVoipState = false;
            // Invite states override the role subtitle set above. Waiting shows Invited with the
            // audio icon hidden; no response shows Invited and left shows Left, both with a close
            // icon.
            if (inviteState == SessionRoster.InviteState.WAIT_FOR_RESPONSE) {
                holder.avatarBackground.setVisibility(View.VISIBLE);
                holder.audioStateIcon.setVisibility(View.INVISIBLE);
                holder.subtitleText.setText(R.string.Invited);
            } else if (inviteState == SessionRoster.InviteState.NO_RESPONSE
                    || inviteState == SessionRoster.InviteState.LEFT) {
                holder.avatarBackground.setVisibility(View.VISIBLE);
                holder.audioStateIcon.setImageResource(R.drawable.livemeet_close);
                if (inviteState == SessionRoster.InviteState.NO_RESPONSE) {
                    holder.subtitleText.setText(R.string.Invited);
                } else {
                    holder.subtitleText.setText(R.string.Left);
                }
            } else {
                holder.avatarBackground.setVisibility(View.GONE);
                // A result of -1 from getVoipResIdByRoster means no audio icon applies, so the
                // icon is hidden instead of loaded.
                if (getVoipResIdByRoster(roster, true) != -1) {
                    holder.audioStateIcon.setVisibility(View.VISIBLE);
                    holder.audioStateIcon.setImageResource(getVoipResIdByRoster(roster, true));
                } else {
                    holder.audioStateIcon.setVisibility(View.INVISIBLE);
                }
                isGlobalVoipState = roster.isInTelephonyChannel() || roster.isInVoipChannel();
                holder.responseStateText.setVisibility(View.GONE);
            }

            holder.indicatorIcon.setVisibility(roster.isPresenter() ? View.VISIBLE : View.INVISIBLE);

            // The presenter indicator's drawable is cast to GradientDrawable and tinted with the
            // meeting brand color; a null drawable is skipped.
            GradientDrawable grad = (GradientDrawable) holder.indicatorIcon.getDrawable();
            if (grad != null) {
                grad.setColor(OrgBranding.getInstance().getMeetColor());
            }

            VoipProvider.VoipQuality voipQuality = LiveMeetManager.getInst().getQualityByParticipantId(roster.getParticipantId());
            // The warning appears only when the participant is in a telephony or VoIP channel and
            // the reported quality is Bad; any other quality, including null, leaves it hidden.
            boolean isGoodVoipState = true;
            if (isGlobalVoipState && voipQuality == VoipProvider.VoipQuality.Bad) {
                isGoodVoipState = false;
            }

            holder.networkIndicator.setVisibility((isGoodVoipState) ?
                    View.GONE: View.VISIBLE);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int mode)
    {
        GridViewHolder holder = new GridViewHolder();
        View v;
        // Type 0 inflates the invite layout and fills only the two holder fields it has; type 1
        // fills all nine.
        if(getItemViewType(position) == 0) {
            //invite button cell
            v = LayoutInflater.from(context).inflate(R.layout.row_participant_invite, null);
            holder.avatarImage = (ImageView)v.findViewById(R.id.iv_avatar);
            holder.subtitleText = (TextView)v.findViewById(R.id.tv_subtitle);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.row_participant_grid, null);
            holder.bottomBar = v.findViewById(R.id.bottom_bar);
            holder.avatarImage = (ImageView)v.findViewById(R.id.iv_avatar);
            holder.audioStateIcon = (ImageView)v.findViewById(R.id.iv_audio_state);
            holder.usernameText = (TextView)v.findViewById(R.id.tv_username);
            holder.subtitleText = (TextView)v.findViewById(R.id.tv_subtitle);
            holder.indicatorIcon = (ImageView)v.findViewById(R.id.iv_indicator);
            holder.networkIndicator = v.findViewById(R.id.iv_network_indicator);
            holder.responseStateText = (TextView)v.findViewById(R.id.tv_response_state);
            holder.avatarBackground = v.findViewById(R.id.iv_avatar_bg);
        }

        v.setTag(holder);
        ImageRecycler.addAdapterView(this, v);
        // Cells are square. The screen side (height in landscape, width in portrait) is split into
        // 3 columns on tablets or 2 on phones, less 10dp. For example, a phone in portrait that is
        // 1080 pixels wide gives 540 pixels minus the 10dp margin in pixels.
        int px;
        if (AndroidUtils.isTablet(context)) {
            if (ApplicationDelegate.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                px = ApplicationDelegate.getContext().getResources().getDisplayMetrics().heightPixels / 3 - UIDevice.dip2px(ApplicationDelegate.getContext(), 10.0f);
            } else {
                px = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels / 3 - UIDevice.dip2px(ApplicationDelegate.getContext(), 10.0f);
            }
        } else {
            if (ApplicationDelegate.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                px = ApplicationDelegate.getContext().getResources().getDisplayMetrics().heightPixels / 2 - UIDevice.dip2px(ApplicationDelegate.getContext(), 10.0f);
            } else {
                px = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels / 2 - UIDevice.dip2px(ApplicationDelegate.getContext(), 10.0f);
            }
        }
        // AbsListView.LayoutParams is the type an AbsListView child needs; width and height are
        // equal.
        v.setLayoutParams(new AbsListView.LayoutParams(px, px));
        return v;
    }

    @Override
    public int getItemViewType(int position) {
        SessionRoster roster = super.getItem(position);
        if (roster == INVITE_BUTTON) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Caches a cell's child views so bindView needs no findViewById calls; fields the invite
     * layout lacks stay null.
     */
    static class GridViewHolder
    {
        public ImageView avatarImage;
        public View bottomBar;
        public TextView usernameText;
        public ImageView audioStateIcon;
        public ImageView indicatorIcon;
        public TextView subtitleText;
        public View networkIndicator;
        public TextView responseStateText;
        public View avatarBackground;

        private GridViewHolder() {}
    }

}
