/*
 * Shows one text-message comment as the header of a flow details screen and passes the work on to
 * TextMessageFlowDetailsPresenterImpl. In onCreate the fragment takes the original feed and hands
 * it to the presenter, which uses it to match incoming feed updates and deletions. Bot buttons in
 * the header are routed by their view tags to a web-app token request or a postback. The context
 * menu offers Copy, Copy to, Edit and Delete. Edit pushes TextMessageFlowEditFragment with this
 * fragment as its target, and that fragment calls back into updateBaseObjectComment. The reply box
 * is shown only when the work-flow flag is on.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * Details page for flow which is consisted by Text Message
 */
public class TextMessageFlowDetailsFragment extends AbsFlowDetailsFragment<TextMessageFlowDetailsPresenterImpl, BinderComment, TextMessageViewHolder>
        implements TextMessageFlowDetailsView, TextMessageViewHolder.OnCheckedChangeListener, TextMessageViewHolder.OnMxButtonListener {
    public static final String TAG = "TextMessageFlowDetailsFragment";
    /**
     * Feed that the comment belongs to. It is first taken from getOriginalFeed and can later be
     * replaced through setFeed; while it is null, bot button clicks are ignored.
     */
    private BinderFeed feed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initial binder feed
        feed = getOriginalFeed();
        // The presenter is given the feed only when both exist. Without it, the presenter ignores
        // every feed update and delete event.
        if (mPresenter != null && feed != null) {
            mPresenter.setFeed(feed);
        }
    }

    @Override
    protected TextMessageFlowDetailsPresenterImpl getPresenter() {
        return new TextMessageFlowDetailsPresenterImpl();
    }

    @Override
    public void onDiscardRecording() {
        Log.i(TAG, "onDiscardRecording");
        if (mPresenter != null) {
            mPresenter.resetAudioFeed();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mInputBoxHelper != null) {
            mInputBoxHelper.setHint(R.string.Write_a_reply);
        }
    }

    @Override
    protected TextMessageViewHolder createHeaderViewHolder() {
        // No parent is given, so the layout parameters of the root in the XML are not applied at
        // inflation time.
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_text_message_details, null, false);
        TextMessageViewHolder ret = new TextMessageViewHolder(getContext(), itemView, this, this, null, null);
        // Toggling the header's checkbox reaches onCheckedChange, which calls makeTodo.
        ret.setOnCheckedChangeListener(this);
        return ret;
    }

    @Override
    protected void checkTodoSwitch() {
    }

    @Override
    public void onMxButtonClick(View v) {
        // With no feed there is nothing to request a token for or post back to.
        if (feed == null) {
            return;
        }
        Log.e(TAG, "MxButton:" + v.getTag(R.id.tag_key_1) + " -- " + v.getTag(R.id.tag_key_2));
        // Tags 1 to 4 carry the action type, URL, button id and label. Each is cast to String, so
        // a tag of any other type would throw ClassCastException.
        String type = (String) v.getTag(R.id.tag_key_1);
        String url = (String) v.getTag(R.id.tag_key_2);
        String buttonId = (String) v.getTag(R.id.tag_key_3);
        String buttonLabel = (String) v.getTag(R.id.tag_key_4);
        // Only "bot_account_link" and "bot_postback" do anything; "callback" and unknown types
        // fall through silently.
        if ("bot_account_link".equals(type)) {
            // create webapp token.
            if (mPresenter != null) {
                mPresenter.createWebAppToken(feed);
            }
        } else if ("bot_postback".equals(type)) {
            if (mPresenter != null) {
                mPresenter.botPostBack(feed, buttonId, url, buttonLabel, ApplicationDelegate.getInstance().getDomainUrl());
            }
        } else if ("callback".equals(type)) {
            // not implemented
        }
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // All items use group 20 with ids 1001 to 1004, which onContextItemSelected matches. Audio
        // comments get neither copy item.
        if (!BinderCommentUtil.isAudioComment(mBaseObject)) {
            menu.add(20, 1004, 0, getString(R.string.Copy_to));
            menu.add(20, 1003, 0, getString(R.string.Copy));
        }
        if (canWrite() && mBaseObject != null && mBaseObject.getCommenter().isMyself()) {
            // only comment owner can edit/delete the comment
            // only can edit/delete comments within 30 minutes
            long now = System.currentTimeMillis();
            // 1800000 ms is 30 minutes, and the boundary is inclusive. A comment made 29 minutes
            // ago (1740000 ms) gets Edit and Delete; one made 31 minutes ago (1860000 ms) gets
            // neither.
            if (now - mBaseObject.getCreatedTime() <= 1800000L) {
                if (!BinderCommentUtil.isAudioComment(mBaseObject)) {
                    menu.add(20, 1001, 0, getString(R.string.Edit));
                }
                menu.add(20, 1002, 0, getString(R.string.Delete));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items outside group 20 are ignored here. The result is always whatever the superclass
        // returns, even for items handled below.
        if (item.getGroupId() == 20) {
            switch (item.getItemId()) {
            case 1001:
                if (mBaseObject != null) {
                    final BinderComment comment = mBaseObject;
                    // The target fragment lets the edit screen read this fragment's mention
                    // adapter and call updateBaseObjectComment. TYPE_EDIT_BASE_OBJECT_FEED falls
                    // into that screen's final else branch.
                    TextMessageFlowEditFragment f = new TextMessageFlowEditFragment();
                    f.setTargetFragment(this, 0);
                    Bundle args = new Bundle();
                    args.putString(TextMessageFlowEditFragment.ARG_MESSAGE, BinderCommentUtil.getComment(comment));
                    args.putInt(TextMessageFlowEditFragment.ARG_EDIT_TYPE, TextMessageFlowEditFragment.TYPE_EDIT_BASE_OBJECT_FEED);
                    UIDevice.pushFragment(getActivity(), f, args, true, TextMessageFlowEditFragment.TAG);
                }
                break;
            case 1002:
                if (mPresenter != null) {
                    mPresenter.deleteComment();
                }
                break;
            case 1003:
                if (mBaseObject != null) {
                    // Copy uses the plain normal text, while Copy to below prefers rich text.
                    String content = BinderCommentUtil.getNormalComment(mBaseObject);
                    ClipboardUtil.copyToClipboard(getActivity(), content);
                }
                break;

            case 1004:
                if (mBaseObject != null) {
                    String content = mBaseObject.getRichText();
                    if (TextUtils.isEmpty(content)) {
                        // Rich text is preferred, and the plain text is used only when the rich
                        // text is null or empty.
                        content = mBaseObject.getText();
                    }
                    Bundle args = new Bundle();
                    args.putBoolean("show_create_binder", Flaggr.getInstance().isEnabled(R.bool.enable_create_binder));
                    args.putBoolean("show_current_binder", false);
                    args.putString("data", content);
                    // Action id 179 matches the filter in the presenter's onSubscribeEvent, which
                    // reads the "data" string from this bundle and forwards it to the chosen
                    // binder.
                    args.putInt("action_id", 179);
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class.getName(), args, "forward_binder_fragment");
                }
            default:
                break;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void updateInputBox() {
        // hide the input box unless work flow is enabled
        if (Flaggr.getInstance().isEnabled(R.bool.enable_work_flow)) {
            super.updateInputBox();
        } else {
            if (mInputLayout != null) {
                // GONE rather than INVISIBLE, so the hidden box also takes up no layout space.
                mInputLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCheckedChange(CompoundButton buttonView, boolean checked) {
        makeTodo(checked);
    }

    /**
     * Called by TextMessageFlowEditFragment only when the edited text differs from the original.
     * Users mentioned in the new text are collected and sent along with it.
     */
    public void updateBaseObjectComment(String newMessage) {
        if (mPresenter != null) {
            mPresenter.updateCommentOffline(feed, newMessage, getMentionedUserIds(newMessage));
        }
    }

    @Override
    public void setFeed(BinderFeed feed) {
        // Only this fragment's copy is replaced; the presenter keeps the feed it was given in
        // onCreate.
        this.feed = feed;
    }

    @Override
    public void onFlowDataReady(BinderFlow flow) {
        super.onFlowDataReady(flow);
        if (mPresenter != null) {
            // Feed events are subscribed only once flow data is ready. After that, the presenter's
            // update and delete handlers can notify this view.
            mPresenter.subscribeFeeds();
        }
    }

    @Override
    protected void initActionViews(View view) {
        super.initActionViews(view);
        // The to-do label and switch are hidden for text-message flows.
        if (mTodoTv != null) {
            mTodoTv.setVisibility(View.GONE);
        }
        if (mTodoSwitch != null) {
            mTodoSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public void tryToStopMediaPlayer() {
        super.tryToStopMediaPlayer();
        // The header is assumed to sit at adapter position 0. The lookup returns null when that
        // row is not laid out, and then nothing is stopped.
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(0);
        if (holder != null && holder instanceof TextMessageViewHolder) {
            ((TextMessageViewHolder) holder).stop();
        }
    }
}
