/*
 * Builds the text and row views that describe binder flow feed entries and transaction steps.
 * getOperationInfo turns a feed's numeric type into a localized sentence, usually naming the
 * actor. getTransFeedContent does the same for transaction feed types. addTransStepView inflates
 * one row per transaction step, fills its avatar, name, status and up to two action buttons, and
 * appends it to the parent. Callers building the rows of one transaction share a single
 * AtomicInteger that starts at Integer.MIN_VALUE. They must add the rows in index order, because
 * each row recolors the progress connector of the child just before it.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.TransactionButton;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.MethodWrapper;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helpers; every member is static and reads only its arguments and app-wide singletons.
 */
public class BinderFlowUtil {
    /**
     * Resolves the actor's name once, then picks a string resource by feed type. Returns null for
     * any type not listed, and for some sub-cases of 1200, so callers must handle a null result.
     */
    public static String getOperationInfo(BinderFeed node) {
        String content = null;
        String actor = UserNameUtil.getActorFullNameFromFeed(node);
        switch (node.getType()) {
            case 270:
                content = ApplicationDelegate.getString(R.string.Msg_Flow_Rename_File, actor);
                break;
            case 104:
            case 262:
            case 638:
                content = ApplicationDelegate.getString(R.string.deleted_a_message_, actor);
                break;
            case 240:
                content = ApplicationDelegate.getString(R.string.updated_the_note, actor);
                break;
            case 230:
                content = ApplicationDelegate.getString(R.string.added_an_annotation, actor);
                break;
            case 720:
            case 721:
            case 722:
            case 724:
            case 726:
                content = ApplicationDelegate.getString(R.string.recorded_a_clip, actor);
                break;
            case 602:
                content = ApplicationDelegate.getString(R.string.Feed_Todo_Updated, actor);
                break;
            // The assignee is treated as removed when either the affected user or its resolved
            // name is missing. Otherwise the text depends on whether that user is the current
            // user.
            case 604: {
                BinderMember assignee = node.getEffectedUser();
                String name = UserNameUtil.getEffectedActorFullNameFromFeed(node);
                if (assignee == null || StringUtils.isEmpty(name)) {
                    content = ApplicationDelegate.getString(R.string.x_removed_the_assignee, actor);
                } else {
                    if (assignee.isMyself()) {
                        content = ApplicationDelegate.getString(R.string.Msg_Assigned_To_You, actor);
                    } else {
                        content = ApplicationDelegate.getString(R.string.Msg_Assigned_To_Someone, actor, name);
                    }
                }
                break;
            }
            case 606: {
                String fileName = BinderReferenceUtil.getFileName(node.getTodoReference());
                content = ApplicationDelegate.getString(R.string.Msg_Delete_Attachment, actor, fileName);
                break;
            }
            case 640:
            case 641:
            case 642:
            case 645:
            case 646:
            case 647: {
                String fileName = FlowReferenceUtil.getFileName(node.getFlowReference());
                content = ApplicationDelegate.getString(R.string.Msg_Delete_Attachment, actor, fileName);
                break;
            }
            case 608:
            case 625: {
                content = ApplicationDelegate.getString(R.string.Msg_Completed_Todo, actor);
                break;
            }
            case 650:
            case 651:
            case 652:
            case 656:
            case 657: {
                content = ApplicationDelegate.getString(R.string.added_a_checklist, actor);
                break;
            }
            case 660:
            case 661:
            case 662:
            case 666:
            case 667: {
                content = ApplicationDelegate.getString(R.string.updated_a_checklist, actor);
                break;
            }
            case 670:
            case 671:
            case 672:
            case 676:
            case 677: {
                content = ApplicationDelegate.getString(R.string.removed_the_checklist, actor);
                break;
            }
            case 609:
            case 626: {
                content = ApplicationDelegate.getString(R.string.Msg_Reopened_Todo, actor);
                break;
            }
            case 607:
            case 622: {
                long dueDate = 0;
                if (node.getType() == 607) {
                    BinderTodo activityTodo = node.getActivityTodo();
                    if (activityTodo != null) {
                        dueDate = activityTodo.getDueDate();
                    }
                } else {
                    dueDate = node.getActivityFlow().getDueDate();
                }

                if (dueDate == 0) {
                    content = ApplicationDelegate.getString(R.string.removed_the_due_date, actor);
                } else {
                    content = ApplicationDelegate.getString(R.string.set_a_due_date_x, actor, AndroidUtils.formatDueDate(dueDate));
                }
                break;
            }
            // The due-today message takes no actor argument.
            case 610:
            case 623: {
                content = ApplicationDelegate.getString(R.string.flow_activity_due_today);
                break;
            }
            case 781: {
                content = ApplicationDelegate.getString(R.string.updated_todo_description, actor);
                break;
            }
            case 780: {
                content = ApplicationDelegate.getString(R.string.edited_todo_title, actor);
                break;
            }
            // Unlike 604, this case reads the assignee from the activity flow and checks only for
            // null, not for an empty name.
            case 624: {
                BinderMember assignee = node.getActivityFlow().getAssignee();
                if (assignee == null) {
                    content = ApplicationDelegate.getString(R.string.x_removed_the_assignee, actor);
                } else {
                    if (assignee.isMyself()) {
                        content = ApplicationDelegate.getString(R.string.Msg_Assigned_To_You, actor);
                    } else {
                        content = ApplicationDelegate.getString(R.string.Msg_Assigned_To_Someone, actor, UserNameUtil.getActorFullName(assignee));
                    }
                }
                break;
            }
            //Todo option feed
            case 627: {
                content = ApplicationDelegate.getString(R.string.Msg_Enable_Todo_Option, actor);
                break;
            }
            case 628: {
                content = ApplicationDelegate.getString(R.string.Msg_Disable_Todo_Option, actor);
                break;
            }
            //Meet feed
            case 802: {
                content = ApplicationDelegate.getString(R.string.started_the_meet, actor);
                break;
            }
            case 803: {
                content = ApplicationDelegate.getString(R.string.ended_the_meet, actor);
                break;
            }
            case 804: {
                // The recording-ready message takes no actor argument.
                content = ApplicationDelegate.getString(R.string.Msg_Recording_Ready_in_Flow);
                break;
            }
            case 805: {
                content = ApplicationDelegate.getString(R.string.canceled_the_meet, actor);
                break;
            }
            case 801: {
                content = ApplicationDelegate.getString(R.string.Msg_Reschedule_in_Flow, actor);
                break;

            }
            case 806: {
                content = ApplicationDelegate.getString(R.string.Msg_Rename_Meet, actor);
                break;
            }
            // Branches on the signature file's sign status. Status 0 produces text only when the
            // signee has completed, and statuses other than 0, 20, 30 and 40 leave the result
            // null.
            case 1200: {
                switch (node.getSignatureFile().getSignStatus()) {
                    case 0: {
                        if (node.getSignee().isCompleted())// signee is signed
                            content = ApplicationDelegate.getString(R.string.signed_a_file, actor);
                        break;
                    }
                    case 20: {
                        content = ApplicationDelegate.getString(R.string.Created_a_document_to_sign);
                        break;
                    }
                    // For status 30, a self-signed feed reads as the actor signing. Otherwise a
                    // neutral completion message is used.
                    case 30: {
                        if (node.isSelfSigned()) {
                            content = ApplicationDelegate.getString(R.string.signed_a_file, actor);
                        } else {
                            content = ApplicationDelegate.getString(R.string.Signature_of_this_document_completed);
                        }

                        break;
                    }
                    case 40: {
                        content = ApplicationDelegate.getString(R.string.decline_to_sign, actor);
                        break;
                    }
                }
                break;
            }
            case 1201: {
                String fileName = SignUtils.getSignatureFileName(node);
                content = ApplicationDelegate.getString(R.string.deleted, actor, fileName);
                break;
            }
            case 1202: {
                content = ApplicationDelegate.getString(R.string.Msg_Flow_Rename_File, actor);
                break;
            }
        }
        // May be null; see the unmatched cases above.
        return content;
    }

    /**
     * Returns an empty string rather than null for unhandled types or unmet conditions. Type 1225
     * delegates to BinderFeedUtil.
     */
    public static String getTransFeedContent(BinderFeed node) {
        switch (node.getType()) {
            case 1225: {
                return BinderFeedUtil.getSubmittedFeedMsg(node);
            }
            case 1222: {
                // For 1222, the display status is used only when the transaction exists and either
                // is no longer active or has no step list. For example, an active transaction with
                // steps falls through to the empty-string return.
                if (node.getTransaction() != null) {
                    List<BinderTransaction.Step> steps = node.getSteps();
                    if (!node.isTransactionActive() || steps == null) {
                        JSONObject statusText = node.getTransactionDisplayStatus();
                        if (statusText != null) {
                            // optString yields an empty string when the status object has no
                            // "text" key, so the message is still built.
                            return ApplicationDelegate.getString(R.string.Transaction_Updated, statusText.optString("text"));
                        }
                    }
                }
                break;
            }
        }
        return "";
    }

    /**
     * index is this step's position among the steps rows, and steps is their total count. A color
     * of 0 means keep the layout's color. dashLine selects the variant where the click time goes
     * into a separate view instead of beside the name.
     */
    public static void addTransStepView(Context context, ViewGroup parent, ActionListener<TransactionData> listener, BinderTransaction transaction,
                                        BinderTransaction.Step step, AtomicInteger currentStep, int index, int steps, int clickedTextColor, int assigneeNameColor, boolean dashLine) {
        // Inflated detached. The row is attached only at the end, and only when parent is
        // non-null.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_transaction_assignee_item, null, false);
        MXAvatarImageView avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        NameAndTimeTextView nameTime = (NameAndTimeTextView) view.findViewById(R.id.tv_actor_name);
        AppCompatTextView tsTV = null;
        // In the non-dash variant tsTV stays null, so every later use of it is guarded.
        if (dashLine) {
            tsTV = (AppCompatTextView) view.findViewById(R.id.tv_click_ts);//dash line
        }
        final View space = view.findViewById(R.id.space);
        final AppCompatImageView radio = (AppCompatImageView) view.findViewById(R.id.radio);
        if (radio != null) {
            // ColorStateList matches the first spec that fits, so the disabled entry must come
            // before the enabled one. Disabled radios get the step-disabled color and enabled ones
            // get the branding color.
            int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_enabled} // enabled
            };
            int[] colors = new int[]{
                ApplicationDelegate.getColor(R.color.transaction_step_disabled),
                OrgBranding.getInstance().getBrandingColor()
            };

            ColorStateList csl = new ColorStateList(states, colors);
            radio.setSupportImageTintList(csl);
        }
        final View progress = view.findViewById(R.id.progress);
        if (progress != null) {
            // The connector below a row is shown only when there are several steps and this is not
            // the last. For example, steps=3 shows it at index 0 and 1 and hides it at index 2.
            progress.setVisibility(steps > 1 && index != steps - 1 ? View.VISIBLE : View.GONE);
        }
        final BinderMember assignee = step.getAssignee();
        // A step with no assignee counts as not mine, so its buttons end up disabled.
        final boolean isMyself = assignee == null ? false : assignee.isMyself();
        // Without an assignee the avatar keeps whatever the layout supplies.
        if (assignee != null) {
            avatar.setAvatarPicture(assignee.getPicture(), UserNameUtil.getInitials(assignee));
            avatar.setEnabled(true);
        }

        // Zero is the "no override" marker here, so a fully transparent color cannot be passed as
        // an override.
        if (clickedTextColor != 0) {
            if (tsTV != null) {
                tsTV.setTextColor(clickedTextColor);
            }
            nameTime.setTimeTextColor(clickedTextColor);
        }

        if (assigneeNameColor != 0) {
            nameTime.setNameTextColor(assigneeNameColor);
        }

        final List<BinderTransaction.ActionLog> actionLogs = step.getActionLogs();

        BinderTransaction.ActionLog actionLog = null;
        // A null or empty log list means nobody has acted on this step, which routes to the
        // pending branch below.
        if (actionLogs != null && actionLogs.size() > 0) {
            //get the latest action log
            actionLog = actionLogs.get(actionLogs.size() - 1);
        }

        JSONArray actions = step.getActions();

        TransactionButton btn1 = (TransactionButton) view.findViewById(R.id.btn_action_1);
        TransactionButton btn2 = (TransactionButton) view.findViewById(R.id.btn_action_2);

        final TextView statusTV = (TextView) view.findViewById(R.id.tv_status);
        String btnText = null;
        // Acted-on step: show who clicked and when, the resulting status, and no buttons.
        if (actionLog != null) {
            // In the dash variant the time is shown in tsTV instead, so the name view gets an
            // empty time.
            if (dashLine) {
                nameTime.setValues(UserNameUtil.getActorFullName(assignee), "");
            } else {
                nameTime.setValues(UserNameUtil.getActorFullName(assignee), String.format(" %s", DateFormatUtil.formatTime(actionLog.getClickBtnTime())));
            }
            if (tsTV != null) {
                tsTV.setVisibility(View.VISIBLE);
                tsTV.setText(DateFormatUtil.formatTime(actionLog.getClickBtnTime()));
            }

            String ts_feed_msg = null;
            try {
                // Finds the action whose "id" equals the clicked button id and takes its feed
                // message and label. The loop stops at the first match, and if none matches both
                // stay null.
                for (int i = 0; actions != null && i < actions.length(); ++i) {
                    JSONObject action = actions.getJSONObject(i);
                    if (action != null) {
                        String tmp = action.optString("id");
                        if (TextUtils.equals(actionLog.getClickBtnId(), tmp)) {
                            ts_feed_msg = action.optString("feed_msg");
                            btnText = action.optString("text");
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (statusTV != null) {
                statusTV.setVisibility(View.VISIBLE);
                // Falls back to a generic sentence built from the assignee's first name and the
                // button label when the action has no feed message. The label itself may be null
                // if no action matched.
                statusTV.setText(TextUtils.isEmpty(ts_feed_msg) ? ApplicationDelegate.getString(R.string.Default_Transaction_Button_Clicked, UserNameUtil.getActorFirstName(assignee), btnText)
                                 : ts_feed_msg);
            }

            // Buttons are hidden once a step has been acted on.
            if (btn1 != null) {
                btn1.setVisibility(View.GONE);
            }

            if (btn2 != null) {
                btn2.setVisibility(View.GONE);
            }

            // Selected marks the step as done. The radio appears only for multi-step transactions,
            // and the spacer mirrors its visibility to keep alignment.
            if (radio != null) {
                radio.setVisibility(steps > 1 ? View.VISIBLE : View.GONE);
                radio.setSelected(true);

                if (space != null) {
                    space.setVisibility(radio.getVisibility());
                }
            }

            // Paints the previous row's connector in the branding color, since this step is done.
            // This relies on the parent's child at index-1 being the previous step's row.
            if (index > 0 && index < steps && parent != null) {
                View preView = parent.getChildAt(index - 1);
                if (preView != null) {
                    final View preProgress = preView.findViewById(R.id.progress);
                    if (preProgress != null) {
                        preProgress.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
                    }
                }
            }
        } else {
            // Pending step: name only, no time or status, and buttons built from the step's
            // actions.
            nameTime.setValues(UserNameUtil.getActorFullName(assignee), "");
            if (tsTV != null) {
                tsTV.setVisibility(View.GONE);
            }

            // The first pending step seen in a pass sets the shared current order number. Every
            // later pending step is only compared against it.
            if (currentStep.get() == Integer.MIN_VALUE) {//get first step number
                currentStep.set(step.getOrderNumber());
            }

            if (statusTV != null) {
                statusTV.setVisibility(View.GONE);
            }

            // Example: order 1 is done, and orders 2 and 3 are pending. Step 2 sets currentStep to
            // 2 and is current; step 3 compares 3 against 2 and is not. An inactive transaction
            // has no current step.
            final boolean isCurStep = transaction.isActive() && currentStep.get() == step.getOrderNumber();
            // Buttons are usable only when the current step is assigned to the current user.
            boolean isEnabled = isMyself && isCurStep;
            if (!isEnabled) {
                nameTime.setNameTextColor(ApplicationDelegate.getColor(R.color.transaction_step_disabled));
                avatar.setEnabled(false);
            }

            if (radio != null) {
                radio.setVisibility(steps > 1 ? View.VISIBLE : View.GONE);
                // The enabled state drives the tint list set above, so only the current step's
                // radio shows the branding color.
                radio.setEnabled(isCurStep);
                radio.setSelected(false);
                if (space != null) {
                    space.setVisibility(radio.getVisibility());
                }
            }

            // The connector leading into this row is brand-colored if this is the current step,
            // and neutral otherwise.
            if (index > 0 && index < steps && parent != null) {
                View preView = parent.getChildAt(index - 1);
                if (preView != null) {
                    final View preProgress = preView.findViewById(R.id.progress);
                    if (preProgress != null) {
                        preProgress.setBackgroundColor(isCurStep ? OrgBranding.getInstance().getBrandingColor() :
                                                       ApplicationDelegate.getColor(R.color.mxCommon5));
                    }
                }
            }

            // Shared by both button blocks. The second block reassigns it, so a value from the
            // first block is never reused.
            JSONObject object = null;

            if (btn1 != null) {
                try {
                    // The first action feeds btn1. A parse failure leaves object null, which hides
                    // the button.
                    object = (actions != null && actions.length() > 0) ? actions.getJSONObject(0) : null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                btn1.setVisibility(object != null ? View.VISIBLE : View.GONE);
                if (object != null) {
                    btn1.setUIStyle(object.optString("style"));
                    btn1.setText(object.optString("text"));
                }
                // The tag holds the action JSON, or null when there is none.
                btn1.setTag(object);
                btn1.setEnabled(isEnabled);

                // Copied into locals so the listener below keeps the values from bind time.
                String payload = object != null ? object.optString("payload") : null;
                String action_id = object != null ? object.optString("id") : null;
                // A listener is attached even when the button is hidden or disabled. It stores its
                // inputs in fields through an instance initializer.
                btn1.setOnClickListener(new View.OnClickListener() {
                    private String mActionId;
                    private String mPayload;
                    private BinderTransaction mTransaction;
                    private BinderTransaction.Step mStep;
                    private ActionListener mListener;
                    {
                        mListener = listener;
                        mTransaction = transaction;
                        mStep = step;

                        mActionId = action_id;
                        mPayload = payload;
                    }

                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // Builds TransactionData from the transaction, step, action id and
                            // payload, and hands it to the caller's listener together with the
                            // clicked view.
                            TransactionData data = MethodWrapper.getTransactionData(mTransaction, mStep, mActionId, mPayload);
                            mListener.onAction(v, data);
                        }
                    }
                });
            }

            if (btn2 != null) {
                try {
                    // The second action feeds btn2. On failure object is reset to null, so btn1's
                    // action is not shown twice.
                    object = actions != null && actions.length() > 1 ? actions.getJSONObject(1) : null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    object = null;
                }

                btn2.setVisibility(object != null ? View.VISIBLE : View.GONE);
                if (object != null) {
                    btn2.setUIStyle(object.optString("style"));
                    btn2.setText(object.optString("text"));
                }
                btn2.setTag(object);
                btn2.setEnabled(isEnabled);

                String payload = object != null ? object.optString("payload") : null;
                String action_id = object != null ? object.optString("id") : null;
                btn2.setOnClickListener(new View.OnClickListener() {
                    private String mActionId;
                    private String mPayload;
                    private BinderTransaction mTransaction;
                    private BinderTransaction.Step mStep;
                    private ActionListener mListener;
                    {
                        mListener = listener;
                        mTransaction = transaction;
                        mStep = step;

                        mActionId = action_id;
                        mPayload = payload;
                    }

                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            TransactionData data = MethodWrapper.getTransactionData(mTransaction, mStep, mActionId, mPayload);
                            mListener.onAction(v, data);
                        }
                    }
                });
            }
        }

        // With a null parent the row is built but never attached.
        if (parent != null) {
            parent.addView(view);
        }
    }
}
