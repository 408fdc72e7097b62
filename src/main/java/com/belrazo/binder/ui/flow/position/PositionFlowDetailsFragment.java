/*
 * Shows the details screen for a single position comment, meaning a comment pinned to an x/y spot
 * on a page, with the page's comment feed below it. The fragment builds its header holder from its
 * launch arguments and creates its presenter. It routes context-menu actions and editor sends to
 * that presenter. The shared field mType tells sendEditText whether the editor holds a position
 * comment (3) or a page comment (4). Deleting the position comment first shows a confirmation
 * dialog, and its positive click is matched by tag in onClickPositive.
 */
package com.belrazo.binder.ui.flow.position;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;

import java.util.List;

public class PositionFlowDetailsFragment extends
        AbsFlowDetailsFragment<PositionFlowDetailsPresenterImpl, BinderPositionComment, PositionFlowViewHolder> implements
                PositionFlowDetailsView {

    public final static String TAG = PositionFlowDetailsFragment.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter can still be null here, so the background switch is applied only when it
        // exists.
        if (mAdapter != null) {
            mAdapter.setShowBg(false);
        }
    }

    @Override
    protected void updateTitle() {
        // The title is not stored anywhere; clearEditor works it out from the base object each
        // time.
        clearEditor();
    }

    @Override
    protected boolean hasShowVoiceButton() {
        return false;
    }

    @Override
    protected PositionFlowDetailsPresenterImpl getPresenter() {
        // Each call builds a new presenter instance, with no caching.
        return new PositionFlowDetailsPresenterImpl();
    }

    @Override
    public void setListData(List<BinderFeed> newFeeds) {
        super.setListData(newFeeds);
    }

    @Override
    protected PositionFlowViewHolder createHeaderViewHolder() {
        int layoutID = R.layout.layout_position_details;
        // Inflating with a null parent drops the XML root's layout params, so the next line sets
        // RecyclerView params to give a full-width row of wrapping height.
        View view = LayoutInflater.from(getActivity()).inflate(layoutID, null, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        PositionFlowViewHolder holder = new PositionFlowViewHolder(getContext(), view, this);
        // init must run before setBaseObject, because setBaseObject reads these arguments to
        // decide whether to build the page from pageId, binderId, x and y.
        holder.init(getArguments());
        // An "x" argument means a comment that has not been created yet, so the holder gets an
        // empty object with no id. clearEditor then shows the new-comment title, and the preview
        // uses the x/y values from the arguments.
        if (getArguments().containsKey("x")) {
            holder.setBaseObject(new BinderPositionComment());
        }
        return holder;
    }

    @Override
    protected boolean hasActionsView() {
        return false;
    }

    @Override
    public void onFlowDataReady(BinderFlow flow) {
        super.onFlowDataReady(flow);
        clearEditor();
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(20, 1014, 0,
                getString(R.string.Copy));
        // With no base object, or one written by someone else, the menu offers only Copy.
        boolean isMyComment = mBaseObject != null && mBaseObject.getCommenter().isMyself();
        // own comments can be edited or deleted within 30 minutes of creation
        if (isMyComment && canWrite() && (System.currentTimeMillis() - mBaseObject.getCreatedTime() <= 30 * 60 * 1000)) {
            // As an example, a comment created 29 minutes ago (1,740,000 ms, which is at most
            // 1,800,000) gets Delete, plus Edit unless it is audio. At 31 minutes it gets neither.
            if (!BinderCommentUtil.isAudioComment(mBaseObject)) {
                menu.add(20, 1015, 0,
                        getString(R.string.Edit));
            }
            menu.add(20, 1016, 0,
                    getString(R.string.Delete));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items in group 20 are handled here, but super still runs for every item and its result
        // is returned.
        if (item.getGroupId() == 20) {
            switch (item.getItemId()) {
                case 1014: {
                    String comment = BinderCommentUtil.getComment(mBaseObject);
                    ClipboardUtil.copyToClipboard(getActivity(), comment);
                    break;
                }
                case 1015: {
                    // mType 3 makes sendEditText send the edited text as a position-comment
                    // update.
                    mEditComment = mBaseObject;
                    mType = 3;
                    startEditMessage();
                    break;
                }
                case 1016: {
                    AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(
                            getActivity());
                    builder.setTitle(getResources().getString(R.string.Delete_Conversation));
                    builder.setMessage(getResources().getString(R.string.confirm_delete_position_comment));

                    // This fragment is the positive listener, and onClickPositive acts only on the
                    // tag passed to showDialog below.
                    builder.setPositiveButton(R.string.Delete, this);
                    builder.setNegativeButton(R.string.Cancel);
                    AlertDialogFragment dialog = builder.create();
                    super.showDialog(dialog, "tag_delete_position_comment");
                    break;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    public void updatePositionComment(String text) {
        mPresenter.updatePositionComment(text);
    }

    private void clearEditor() {
        if (mActionBarView != null) {
            // A null base object or an empty id counts as an unsaved comment, which gets the
            // new-comment title and hint and opens the keyboard.
            if (mBaseObject == null || TextUtils.isEmpty(mBaseObject.getId())) {
                mActionBarView.setTitle(R.string.new_comment);
                if (mInputBoxHelper != null) {
                    mInputBoxHelper.setHint(R.string.Add_a_comment);
                }
                showSoftKeyBoard(true);
            } else {
                // A saved comment's title is its page position number.
                mActionBarView.setTitle(String.valueOf(mBaseObject.getPagePosition()));
            }
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        // The tag check keeps other dialogs routed to this callback from triggering a delete.
        if ("tag_delete_position_comment".equals(dialog.getTag())) {
            mPresenter.deletePositionComment();
        }
    }

    @Override
    protected void sendEditText() {
        // mType 3 was set by the Edit menu item; any other value is treated as a page-comment edit
        // of mEditFeed.
        if (mType == 3) {
            if (mEditor == null) {
                return;
            }
            String msg = mEditor.getText().toString();

            // Position-comment updates carry no mention ids, unlike page-comment updates.
            updatePositionComment(msg);
        } else {
            String msg = mEditor.getText().toString();
            updatePageComment(msg);
        }
    }

    @Override
    protected void otherMenuHandler(MenuItem item, DecoratedFeed decoratedFeed) {
        BinderFeed feed = decoratedFeed.getOriginalFeed();
        BinderComment comment = feed.getPageComment();
        // Item 1019 deletes the page comment at once, without the confirmation used for the
        // position comment.
        switch (item.getItemId()) {
            case 1017: {
                String comment_text = BinderCommentUtil.getComment(comment);
                ClipboardUtil.copyToClipboard(getActivity(), comment_text);
                break;
            }
            case 1018:
                mEditFeed = feed;
                mEditComment = comment;
                // Remembering both the feed and its comment lets updatePageComment find the target
                // feed when the text is sent.
                mType = 4;
                startEditMessage();
                break;
            case 1019:
                mPresenter.deletePageComment(feed);
                break;
        }
    }

    public void updatePageComment(String text) {
        PositionFlowDetailsPresenterImpl pfdPresenter = mPresenter;
        pfdPresenter.updatePageComment(mEditFeed, text, getMentionedUserIds(text));
        // mEditFeed is cleared after each send, so a later send without a new Edit reaches the
        // presenter with null, which returns early.
        mEditFeed = null;
    }
}
