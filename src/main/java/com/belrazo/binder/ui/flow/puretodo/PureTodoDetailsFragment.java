/*
 * Drives the details screen for a standalone to-do. It supplies the header view holder, decides
 * when editing and file attachments are allowed, and offers a popup menu with copy and delete
 * actions. Menu choices go to the presenter. The presenter calls back selectTargetBinder to open a
 * binder chooser, and later calls showCopySuccessMessage or showMoveSuccessMessage when its
 * request finishes. Editing and the more button both depend on the to-do being incomplete and the
 * user having write access.
 */
package com.belrazo.binder.ui.flow.puretodo;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.chooser.binder.ForwardBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;

public class PureTodoDetailsFragment extends AbsFlowDetailsFragment<PureTodoDetailsPresenterImpl, BinderTodo, PureTodoViewHolder>
        implements PureTodoDetailsView {

    @Override
    protected PureTodoDetailsPresenterImpl getPresenter() {
        return new PureTodoDetailsPresenterImpl();
    }

    @Override
    protected PureTodoViewHolder createHeaderViewHolder() {
        // The layout is inflated with a null parent, so the layout_* attributes on its root
        // element are not applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_flow_todo_details, null ,false);
        // This fragment is passed as the item click listener, and the shorter constructor is used,
        // so showKeyboard is false.
        return new PureTodoViewHolder(getContext(), view, this);
    }

    /**
     * Left empty, so no context menu items are added for the to-do itself.
     */
    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    @Override
    protected void checkMoreButton() {
        if(mMoreBtn != null) {
            // GONE rather than INVISIBLE, so the button takes no space when editing is not
            // allowed.
            mMoreBtn.setVisibility(canEdit() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean canEdit() {
        // A null flow counts as not editable; otherwise the to-do must be incomplete and
        // super.canWrite() must also be true.
        return (mFlow != null ? !mFlow.isCompleted() : false) && super.canWrite();
    }

    @Override
    protected boolean hasAddFile() {
        boolean addFileEnabled = true;
        // Looks up the chat controller registered under this binder id with the key
        // "ChatController"; when it or its config is missing, attachments stay enabled by default.
        ChatControllerImpl chatController = (ChatControllerImpl)ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if(chatController != null && chatController.getChatConfig() != null)  {
            addFileEnabled =  chatController.getChatConfig().isAddFileEnabled();
        }
        // Both the presenter's rule and the chat config must allow it, so a config with add-file
        // disabled gives false even if the presenter allows it; with no presenter the answer is
        // false.
        return mPresenter != null ? mPresenter.hasAddFile() && addFileEnabled : false;
    }

    @Override
    protected void onMoreBtnClicked(View mMoreBtn) {
        // These action ids become the menu item ids and are matched in the click switch below.
        final ArrayList<ActionItem> quickActions = new ArrayList<ActionItem>();
        quickActions.add(new ActionItem(1004, R.string.Copy_to));
        quickActions.add(new ActionItem(1002, R.string.Delete));


        final PopupMenu popupMenu = new PopupMenu(getActivity(), mMoreBtn);

        for (int i = 0; i < quickActions.size(); i++) {
            ActionItem action = quickActions.get(i);
            // Items are added in list order, so the menu shows Copy to first and Delete second.
            popupMenu.getMenu().add(Menu.NONE, action.getActionId(), Menu.NONE, action.getTitle());
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1004:
                        Log.i(TAG, "clickOnCopyTo");
                        if (mPresenter != null) {
                            // false tells the presenter this is a copy, which it stores before
                            // asking for a target binder.
                            mPresenter.copyOrMoveTo(false);
                        }
                        break;
                    case 1008:
                        Log.i(TAG, "clickOnMove");
                        if (mPresenter != null) {
                            mPresenter.copyOrMoveTo(true);
                        }
                        break;
                    case 1002:
                        deletePureTodo();
                        break;
                }
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });

        popupMenu.show();
    }

    public void deletePureTodo() {
        if (mPresenter != null) {
            mPresenter.deletePureTodo();
        }
    }

    @Override
    public void selectTargetBinder(boolean isCopyTo) {
        Bundle bundle = new Bundle();
        // The presenter's processEvent handles ActionEvents carrying this same id, 192.
        bundle.putInt("action_id", 192);
        bundle.putInt("arg_start_from_tag", 3);
        // The presenter passes its isMove flag as this argument, so a copy (false) stores true
        // under show_current_binder and a move stores false.
        bundle.putBoolean("show_current_binder", !isCopyTo);

        // sourceBoardId is only added when the to-do object is already loaded.
        if(mBaseObject != null) {
            bundle.putString("sourceBoardId", mBaseObject.getBinderId());
        }

        UIDevice.showAdaptiveUI(this.getActivity(), Navigator.getActivity(8), ForwardBinderFragment.class, bundle);
    }

    @Override
    public void showMoveSuccessMessage() {
        // Called by the presenter after a move's copy and delete have both succeeded.
        Toast.makeText(getActivity(), R.string.Move_successfully, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showCopySuccessMessage() {
        // Called by the presenter after a plain copy succeeds; it uses the "forwarded" string.
        Toast.makeText(getActivity(), R.string.Forwarded_successfully, Toast.LENGTH_LONG).show();
    }
}
