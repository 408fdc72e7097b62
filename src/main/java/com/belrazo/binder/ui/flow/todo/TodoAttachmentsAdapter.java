package com.belrazo.binder.ui.flow.todo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoAttachmentsAdapter extends RecyclerView.Adapter<TodoAttachmentsAdapter.AttachmentViewHolder> {
    private final static String TAG = TodoAttachmentsAdapter.class.getSimpleName();

    /**
     * May be null, in which case row taps open nothing.
     */
    private final AbsTodo todo;
    /**
     * The adapter's own list: setData copies elements into it instead of keeping the caller's
     * list, so later changes to the caller's list do not alter the rows.
     */
    private List<EntityBase> attachments = new ArrayList();

    public TodoAttachmentsAdapter(AbsTodo todo) {
        // Without stable ids, every notifyDataSetChanged sent here rebinds the visible rows
        // without matching them by id.
        super.setHasStableIds(false);
        this.todo = todo;
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.mx_item_todo_attachments, parent, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder viewHolder, int position) {
        viewHolder.onBindViewHolder(position);
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    protected int getDataCount() {
        if (attachments != null) {
            return attachments.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns null for any position outside 0..size-1, e.g. position 3 in a 3-item list. The view
     * holder then binds that row as empty, with the unknown-file icon and blank text.
     */
    public EntityBase getItem(int position) {
        if (position < 0 || position >= attachments.size()) {
            return null;
        }
        return attachments.get(position);
    }

    public List<EntityBase> getData() {
        return attachments;
    }

    /**
     * A null list is ignored and keeps the current rows, while an empty list clears them.
     */
    public void setData(List<EntityBase> attachments) {
        Log.i(TAG, "setData: data={}", attachments);
        if (attachments == null) return;
        this.attachments.clear();
        this.attachments.addAll(attachments);
        notifyDataSetChanged();
    }

    /**
     * Appends without checking for duplicates. A null or empty list changes nothing and sends no
     * notification.
     */
    public void addAttachments(List<EntityBase> attachments) {
        if ((this.attachments == null) || (attachments == null) || (attachments.isEmpty())) {
            return;
        }
        this.attachments.addAll(attachments);
        super.notifyDataSetChanged();
    }

    /**
     * List.remove matches by equals, so a separately built entity, such as the one the fragment
     * builds from ids, removes a row only if its equals matches the stored element. With no match,
     * nothing is notified.
     */
    public void removeAttachment(EntityBase attachment) {
        Log.i(TAG, "removeAttachment");
        if (attachments.remove(attachment)) {
            Log.i(TAG, "removeAttachment: success");
            super.notifyDataSetChanged();
        }
    }

    /**
     * Holds the three row views and the entity the row currently shows, which onItemClick reads.
     */
    final class AttachmentViewHolder extends BaseViewHolder {

        private final ImageView thumbnailView;
        private final TextView infoView;
        private final TextView dateTimeView;
        /**
         * Rewritten on every bind, and set to null for an empty row, so a recycled holder does not
         * keep the previous row's entity.
         */
        private EntityBase fileOrPage;
        private TodoAttachmentsAdapter adapter;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            adapter = TodoAttachmentsAdapter.this;
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);
            dateTimeView = (TextView) itemView.findViewById(R.id.tv_date_time);
        }

        @Override
        public final void onBindViewHolder(int position) {
            // A reference is shown through its first file only. When a reference has no files,
            // the row is bound as empty.
            final EntityBase attachment = adapter.getItem(position);
            if (attachment instanceof BinderReference) {
                BinderReference reference = (BinderReference) attachment;
                if (reference != null) {
                    final List<EntityBase> files = reference.getFiles();
                    if (files != null && !files.isEmpty()) {
                        bindEntity(files.get(0));
                    } else {
                        bindEntity(null);
                    }
                }
            } else if (attachment instanceof FlowReference) {
                FlowReference reference = (FlowReference) attachment;
                if (reference != null) {
                    final List<EntityBase> files = reference.getFiles();
                    if (files != null && !files.isEmpty()) {
                        bindEntity(files.get(0));
                    } else {
                        bindEntity(null);
                    }
                }
            } else {
                // Plain files and pages are bound directly, and so is a null item from an
                // out-of-range position.
                bindEntity(attachment);
            }
        }

        /**
         * A file supplies its first page, name and updated time, and a page supplies its own name
         * and time. The icon comes from the file's type, or for a page from its parent file, and
         * falls back to the unknown-file icon. A blank name is replaced by the default name
         * derived from that page.
         */
        private void bindEntity(EntityBase fileOrPage) {
            this.fileOrPage = fileOrPage;
            long updatedTime = 0L;
            String name = null;
            BinderPage page = null;
            if (fileOrPage != null) {
                boolean isFile = fileOrPage instanceof BinderFile;
                if (isFile) {
                    BinderFile file = (BinderFile) fileOrPage;
                    page = file.getFirstPage();
                    name = file.getName();
                    updatedTime = file.getUpdatedTime();
                } else if (fileOrPage instanceof BinderPage) {
                    page = (BinderPage) fileOrPage;
                    updatedTime = page.getUpdatedTime();
                    name = page.getName();
                }
                if (isFile) {
                    BinderFile file = (BinderFile) fileOrPage;
                    int iconId = CoreFileUtil.getFileTypeIcon(file, false);
                    thumbnailView.setImageResource(iconId);
                } else if (fileOrPage instanceof BinderPage) {
                    BinderPage binderPage = (BinderPage) fileOrPage;
                    BinderFile file = binderPage.getFile();
                    if (file != null) {
                        int iconId = CoreFileUtil.getFileTypeIcon(file, false);
                        thumbnailView.setImageResource(iconId);
                    } else {
                        thumbnailView.setImageResource(R.drawable.file_unknownfile);
                    }
                }
                if (TextUtils.isEmpty(name)) {
                    name = BinderPageUtil.getDefaultFileName(page);
                }
            } else {
                thumbnailView.setImageResource(R.drawable.file_unknownfile);
            }

            if (!TextUtils.isEmpty(name)) {
                infoView.setText(name);
            } else {
                infoView.setText("");
            }

            // A time of 0 or below counts as unknown and clears the date line. Otherwise the time
            // is formatted and inserted into the Modified string resource.
            if (updatedTime > 0) {
                StringBuffer sb = new StringBuffer();
                String date = ApplicationDelegate.getString(R.string.Modified, DateFormatUtil.formatTime(updatedTime));
                sb.append(date);
                dateTimeView.setText(sb.toString());
            } else {
                dateTimeView.setText("");
            }
        }

        @Override
        public final void onItemClick(View view, int position) {
            Log.i(TAG, "onItemClick: mFileOrPage={}, mBaseObject={}", fileOrPage, todo);
            if (fileOrPage == null || todo == null) {
                return;
            }
            BinderObject obj = new BinderObject();
            obj.setObjectId(todo.getBinderId());
            Context context = ApplicationDelegate.getContext();
            EntityBase entity = fileOrPage;
            if (todo != null && (entity instanceof BinderPage || entity instanceof BinderFile)) {
                if (todo instanceof BinderFlow) {
                    BinderFlow flow = (BinderFlow)todo;
                    Navigator.navigateToAttachmentsPageView(context, obj, flow, entity);
                } else if (todo instanceof BinderTodo) {
                    BinderTodo todoProfile = (BinderTodo)todo;
                    Navigator.navigateToAttachmentsPageView(context, obj, todoProfile, entity);
                }
            }
        }
    }

}
