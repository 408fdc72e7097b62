package com.belrazo.binder.ui.flow.todo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ContextMenuRecyclerView;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class TodoAttachmentsFragment extends MvpFragment<TodoAttachmentsPresenterImpl> implements View.OnClickListener, SimpleBarConfigurationFactory, TodoAttachmentsView {
    public static final String TAG = TodoAttachmentsFragment.class.getSimpleName();
    private RecyclerView.AdapterDataObserver dataObserver;
    private TodoAttachmentsAdapter adapter;
    private ContextMenuRecyclerView recyclerView;
    private boolean isTodo = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new TodoAttachmentsPresenterImpl();
        final AbsTodo todo = getTodo();
        mPresenter.initialize(todo);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_todo_attachments,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (ContextMenuRecyclerView) view.findViewById(R.id.recyclerView);
        // onContextItemSelected casts the menu info to AdapterContextMenuInfo to learn which row
        // was pressed.
        registerForContextMenu(recyclerView);
        adapter = new TodoAttachmentsAdapter(getTodo());
        dataObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
            }
        };
        adapter.registerAdapterDataObserver(dataObserver);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Attaching the view to the presenter starts the first load. The adapter must already
        // exist so that showAttachmentList has somewhere to put the result.
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // The observer is unregistered before the view is torn down, pairing the registration made
        // in onViewCreated.
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        unregisterForContextMenu(recyclerView);
        super.onDestroyView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        final AbsTodo todo = getTodo();
        BinderObject binder = new BinderObject();
        binder.setObjectId(todo.getBinderId());
        if (binder.canWrite() && !todo.isCompleted())
            menu.add(0, 256, 0, R.string.Delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // 256 is the item id that onCreateContextMenu gives to Delete.
        if (item.getItemId() == 256) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (adapter != null) {
                // An out-of-range position yields null from getItem, which
                // showDeleteFlowAttachmentDialog ignores.
                EntityBase attachment = adapter.getItem(info.position);
                showDeleteFlowAttachmentDialog(attachment);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_image) {

        } else if (id == R.id.btn_left_text) {
            onClose();
        }
    }

    @Override
    public void showAttachmentList(List<EntityBase> attachments) {
        if (adapter != null) {
            adapter.setData(attachments);
        }
    }

    @Override
    public void notifyAttachmentsAdded(List<EntityBase> attachments) {
        if (adapter != null) {
            adapter.addAttachments(attachments);
        }
    }

    /**
     * Forwards the three change lists unchanged. Nothing happens when the target fragment does not
     * implement the listener.
     */
    @Override
    public void notifyAttachmentsChanged(List<EntityBase> addAttachments, List<EntityBase> updatedAttachments, List<EntityBase> deletedAttachments) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof TodoAttachmentsListener) {
            TodoAttachmentsListener listener = (TodoAttachmentsListener) targetFragment;
            listener.onTodoAttachmentsChanged(addAttachments, updatedAttachments, deletedAttachments);
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean fullscreen) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.showDefaultBackButton(0);
                actionBarView.hideRightButton();
                actionBarView.setTitle(getString(R.string.Attachments));
            }
        };
    }

    protected void onClose() {
        UIDevice.popFragment(getActivity());
    }

    /**
     * Checks arg_base_object before arg_todo, so when both are present the flow wins. Each call
     * unwraps the parcel again and builds a new entity, so onCreate and onViewCreated each get
     * their own instance.
     */
    private AbsTodo getTodo() {
        final Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        AbsTodo mBaseObject = null;
        if (getArguments().containsKey("arg_base_object")) {
            BinderFlowVO flowVO = (BinderFlowVO) Parcels.unwrap(getArguments()
                    .getParcelable("arg_base_object"));
            if (flowVO != null) {
                mBaseObject = (AbsTodo) flowVO.toBinderFlow();
            }
            isTodo = false;
        } else if (getArguments().containsKey("arg_todo")) {
            BinderTodoVO todoVO = (BinderTodoVO) Parcels.unwrap(getArguments()
                    .getParcelable("arg_todo"));
            if (todoVO != null) {
                mBaseObject = (AbsTodo) todoVO.toBinderTodo();
            }
            isTodo = true;
        }
        return mBaseObject;
    }

    /**
     * The ids travel in the dialog's extras and are read back from the dialog's arguments in
     * onClickPositive. This fragment listens to both buttons, but only the positive one acts.
     */
    protected void showDeleteFlowAttachmentDialog(EntityBase attachment) {
        if (attachment != null) {
            AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            String msg = ApplicationDelegate.getString(R.string.Are_you_sure_to_remove_this_attachment);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.Delete, this);
            builder.setNegativeButton(R.string.Cancel, this);
            Bundle extras = new Bundle();
            extras.putString("objectId", attachment.getObjectId());
            extras.putString("itemId", attachment.getId());
            builder.setExtras(extras);
            AlertDialogFragment dialog = builder.create();
            // onClickPositive matches this tag to tell the delete dialog apart from other dialogs.
            showDialog(dialog, "delete_flow_attachment_dlg");
        }
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        final String tag = fragment.getTag();
        if ("delete_flow_attachment_dlg".equals(tag) && mPresenter != null) {
            Bundle extras = fragment.getArguments();
            String objectId = extras.getString("objectId");
            String itemId = extras.getString("itemId");
            if (isTodo) {
                BinderReference reference = new BinderReference();
                reference.setObjectId(objectId);
                reference.setId(itemId);
                deleteAttachmentItem(reference);
            } else {
                FlowReference reference = new FlowReference();
                reference.setObjectId(objectId);
                reference.setId(itemId);
                deleteAttachmentItem(reference);
            }
        }
    }

    /**
     * The row is removed locally before the server call. A server error reloads the list, so the row
     * shows again.
     */
    private void deleteAttachmentItem(EntityBase reference) {
        if (adapter != null) {
            adapter.removeAttachment(reference);
            if (mPresenter != null) {
                mPresenter.deleteAttachment(reference);
            }
        }
    }

    interface TodoAttachmentsListener {
        void onTodoAttachmentsChanged(List<EntityBase> addtachments, List<EntityBase> updatedtachments, List<EntityBase> deletedAttachments);
    }
}
