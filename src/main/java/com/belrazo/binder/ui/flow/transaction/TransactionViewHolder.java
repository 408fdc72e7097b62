/*
 * Renders a transaction header with its rich-text content, creator and time, a status badge and
 * one row per step. Long presses on the content are forwarded to the root transaction view.
 * Binding fills everything, while updateStatus and reloadSteps are public so the fragment can
 * refresh the badge or the steps alone when updates arrive.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.widget.TransactionStatusView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TransactionViewHolder extends BaseFlowDetailsViewHolder<BinderTransaction> {

    private final FlexibleRichTextView contentView;
    private TransactionStatusView statusView;
    private LinearLayout stepContainer;
    /**
     * When set, supplies the button listener handed to each step row; when null, step rows are
     * built with no listener.
     */
    protected ChatControllerImpl mChatController;

    public TransactionViewHolder(Context context, View transactionView, OnItemClickListener listener) {
        super(context, transactionView, listener);
        contentView = (FlexibleRichTextView) transactionView.findViewById(R.id.tv_transaction_content);
        contentView.setImgClickable(true);

        contentView.setTextColor(ApplicationDelegate.getColor(R.color.flow_text_color_1));
        contentView.setLinkTextColor(ApplicationDelegate.getColor(R.color.mxColorPrimary));

        contentView.setButtonStyle(FlexibleRichTextView.NORMAL_STYLE);

        // Of these callbacks only the root long-click acts: it forwards to the whole transaction
        // view and returns true to consume the event.
        contentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {

            @Override
            public void onRootViewClick(View v) {

            }

            @Override
            public boolean onRootViewLongClick(View v) {
                if (transactionView != null) {
                    transactionView.performLongClick();
                }
                return true;
            }

            @Override
            public void onImgClick(ImageView view) {

            }

            @Override
            public void onMxButtonClick(View view) {

            }

            @Override
            public void onQuoteButtonClick(View view, boolean checked) {

            }

            @Override
            public void onAttClick(Attachment attachment) {

            }

        });

        // Plain long-clicks on the content view are forwarded to the transaction view in the same
        // way.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (transactionView != null) {
                    transactionView.performLongClick();
                }
                return true;
            }
        });


        stepContainer = (LinearLayout) transactionView.findViewById(R.id.step_container);
        statusView = (TransactionStatusView) transactionView.findViewById(R.id.tran_status);
    }

    @Override
    public void onBindViewHolder(int position) {
        // Base binding runs first; the creator name is then set to bold before the creator and
        // time are filled in.
        super.onBindViewHolder(position);
        if (mBaseObject != null) {
            if (mNameAndTimeTextView != null ) {
                mNameAndTimeTextView.setNameTextBold(true);
            }
            setCreatorAndTime(mBaseObject.getCreator(), mBaseObject.getCreatedTime());
            if (contentView != null) {
                contentView.setText(mBaseObject.getContent());
            }
        }
        // These run even when mBaseObject is null; updateStatus then does nothing and reloadSteps
        // clears all rows.
        updateStatus();
        reloadSteps();
    }

    public void updateStatus() {
        if (mBaseObject != null) {
            // statusView is used without a null check, so the layout must contain the tran_status
            // view.
            statusView.setStatus(mBaseObject.getDisplayStatus());
        }
    }

    /**
     * Rebuilds from scratch by removing all rows and then adding each step in list order.
     * lastTransStatus starts at Integer.MIN_VALUE and is passed to every call as one mutable
     * holder, so each step can see a value left by the previous one. i and size give each step's
     * position; three steps get indexes 0, 1 and 2 with size 3.
     */
    public void reloadSteps() {
        if (stepContainer != null) {
            stepContainer.removeAllViews();
            List<BinderTransaction.Step> steps = mBaseObject != null ? mBaseObject.getSteps() : null;
            if (steps != null) {
                AtomicInteger lastTransStatus = new AtomicInteger(Integer.MIN_VALUE);
                int size = steps.size();
                int i = 0;
                for (BinderTransaction.Step step : steps) {
                    // Both branches build the same row, differing only in whether the chat
                    // controller's button listener is passed.
                    if (mChatController != null) {
                        BinderFlowUtil.addTransStepView(mContext, stepContainer, mChatController.getOnTransactionButtonClickedListener(),
                                mBaseObject, step, lastTransStatus, i, size, 0, 0, false);
                    } else {
                        BinderFlowUtil.addTransStepView(mContext, stepContainer, null,
                                mBaseObject, step, lastTransStatus, i, size, 0, 0, false);
                    }
                    i++;
                }
            }
        }
    }

}
