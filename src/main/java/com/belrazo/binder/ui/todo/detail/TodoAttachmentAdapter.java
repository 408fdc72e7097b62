/*
 * Backs a list in which position 0 is a header row with an add-file control and positions 1 to n
 * show attachments, offset by one. Each row is inflated once per view type and keeps a view holder
 * in its tag. getView refreshes that holder on every bind. A click on a file row maps the holder's
 * stored position back through getItem to the reference's first file and hands it to
 * OnActionsListener by its type. Header clicks go to onAddFileClick. Enabled states come from
 * readOnly and the listener's isCompleted.
 */
package com.belrazo.binder.ui.todo.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Todo Attachments Adapter Items contains:
 * First item is header, which contains the "add files" button;
 * More items below contain the attached binder files or pages
 *
 */
public class TodoAttachmentAdapter extends BaseAdapter {

    /**
     * Only the header row reads this flag.
     */
    private boolean readOnly; // true: can't edit this todo; false: can edit this todo

    private OnActionsListener actionsListener;
    private List<BinderReference> attachments;

    /**
     * No notifyDataSetChanged is called here, so rows already on screen keep their old enabled
     * state until the list binds them again.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public TodoAttachmentAdapter(OnActionsListener listener) {
        attachments = new ArrayList<>();
        actionsListener = listener;
    }

    /**
     * Duplicates are detected with equals, and a rejected duplicate triggers no refresh.
     */
    public void add(BinderReference obj) {
        if (!attachments.contains(obj)) {
            attachments.add(obj);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first equal element and notifies the list even when nothing matched.
     */
    public void remove(BinderReference obj) {
        attachments.remove(obj);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list rather than appending to it. A null list leaves only the header row.
     */
    public void addAll(List<BinderReference> list) {
        attachments.clear();
        if (list != null) {
            attachments.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The header is type 1 and files are type 0. Both values must stay below getViewTypeCount,
     * because the list uses them to choose the pool that recycled views come from.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // The extra 1 is the header row, so an empty attachment list still gives a count of 1.
        return attachments.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (attachments == null) {
            return null;
        }

        // The index shifts down by one for the header. For example, position 3 reads
        // attachments.get(2), while position 0 gives -1 and returns null.
        int index = position - 1;

        if (index >= 0 && index < attachments.size()) {
            return attachments.get(index);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        // Get view for row item
        View rowView = convertView;

        // The view type is reported per position, so a recycled convertView already has the
        // matching layout and holder. Only new rows are inflated here.
        if (rowView == null) {
            Context context = parent.getContext();
            switch (getItemViewType(position)) {
                case 0:
                    rowView = LayoutInflater.from(context)
                                            .inflate(R.layout.task_attachment_file, null);
                    FileViewHolder holder =
                            new FileViewHolder(rowView, itemClickListener, itemLongClickListener);
                    holder.position = position;
                    rowView.setTag(holder);
                    break;
                case 1:
                    rowView = LayoutInflater.from(context)
                                            .inflate(R.layout.task_attachment_file_header, null);
                    HeaderViewHolder headerViewHolder =
                            new HeaderViewHolder(rowView, addFileClickListener);
                    rowView.setTag(headerViewHolder);
                    break;
            }
        }

        Context context = parent.getContext();
        switch (getItemViewType(position)) {
            case 0:
                FileViewHolder fileViewHolder = (FileViewHolder) rowView.getTag();
                // recycled rows must point at the item they now show
                fileViewHolder.position = position;
                // For positions 1 to n this is always an element of attachments, never the
                // header's null.
                BinderReference obj = (BinderReference) getItem(position);
                // Only the first file of a reference is shown. A reference without files is shown
                // like a null file: unknown-file icon and no name.
                EntityBase file = null;
                if (obj.getFiles() != null && obj.getFiles().size() > 0) {
                    file = obj.getFiles().get(0);
                }
                String name = null;
                BinderPage page = null;
                if (file != null) {
                    // For a BinderFile, the name comes from the file and its first page is kept
                    // only for the default-name fallback. A BinderPage supplies both the page and
                    // the name itself.
                    if (file instanceof BinderFile) {
                        BinderFile bf = (BinderFile) file;
                        page = bf.getFirstPage();
                        name = bf.getName();
                    } else if (file instanceof BinderPage) {
                        page = (BinderPage) file;
                        name = page.getName();
                    }

                    // A page shows the icon of its parent file, or the unknown-file icon when it
                    // has no parent file.
                    if (file instanceof BinderFile) {
                        BinderFile binderFile = (BinderFile) file;
                        fileViewHolder.fileThumbImageView
                            .setImageResource(CoreFileUtil.getFileTypeIcon(binderFile, false));
                    } else if (file instanceof BinderPage) {
                        page = (BinderPage) file;
                        if (page.getFile() != null) {
                            fileViewHolder.fileThumbImageView.setImageResource(
                                CoreFileUtil.getFileTypeIcon(page.getFile(), false));
                        } else {
                            fileViewHolder.fileThumbImageView.setImageResource(R.drawable.file_unknownfile);
                        }
                    }

                    // set name
                    if (TextUtils.isEmpty(name)) {
                        name = BinderPageUtil.getDefaultFileName(page);
                    }
                } else {
                    fileViewHolder.fileThumbImageView.setImageResource(R.drawable.file_unknownfile);
                }

                // The text is always set, even to an empty string, so a recycled row never keeps
                // the previous item's name.
                if (!TextUtils.isEmpty(name)) {
                    fileViewHolder.fileNameTextView.setText(name);
                } else {
                    fileViewHolder.fileNameTextView.setText("");
                }
                // The file name is disabled once the to-do is completed, and readOnly is not
                // consulted for file rows.
                fileViewHolder.fileNameTextView.setEnabled(!actionsListener.isCompleted());
                break;
            case 1:
                // Read-only disables both the header row and its text. Otherwise the text is
                // enabled only while the to-do is not completed.
                rowView.setEnabled(!readOnly);
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) rowView.getTag();
                // With no listener, the text view keeps whatever enabled state it already had.
                if (headerViewHolder.addFileTextView != null && actionsListener != null) {
                    if (readOnly) {
                        headerViewHolder.addFileTextView.setEnabled(false);
                    } else {
                        headerViewHolder.addFileTextView.setEnabled(!actionsListener.isCompleted());
                    }
                }
                break;
        }
        return rowView;
    }

    public interface OnActionsListener {
        void onItemClicked(BinderPage obj);

        void onItemClicked(BinderFile obj);

        boolean isCompleted();

        void onAddFileClick(View view);
    }

    private final View.OnClickListener addFileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Header clicks are dropped when no listener is set.
            if (actionsListener == null) {
                return;
            }

            actionsListener.onAddFileClick(v);
        }
    };

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The listener is attached to the row itself, so v is the row whose tag holds this
            // holder. Its position is refreshed on every bind, so a recycled row resolves to the
            // item it currently shows.
            FileViewHolder holder = (FileViewHolder) v.getTag();
            BinderReference obj = (BinderReference) getItem(holder.position);
            // References with no files are ignored, and only the first file is dispatched,
            // matching what the row displays.
            if (obj == null || obj.getFiles() == null || obj.getFiles().isEmpty()) {
                return;
            }
            EntityBase file = obj.getFiles().get(0);
            if (file != null && actionsListener != null) {
                if (file instanceof BinderFile) {
                    actionsListener.onItemClicked((BinderFile) file);
                } else if (file instanceof BinderPage) {
                    actionsListener.onItemClicked((BinderPage) file);
                }
            }
        }
    };

    private final View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    public class FileViewHolder extends FileViewHolderBase {

        /**
         * The click listeners are set on the whole row, which makes the row itself the view passed
         * to itemClickListener.
         */
        public FileViewHolder(View row, View.OnClickListener itemClickListener,
            View.OnLongClickListener itemLongClickListener) {
            super();
            fileThumbImageView = (ImageView) row.findViewById(R.id.iv_file_thumbnail);
            fileNameTextView = (TextView) row.findViewById(R.id.tv_file_name);
            row.setOnClickListener(itemClickListener);
            row.setOnLongClickListener(itemLongClickListener);
        }
    }

    /**
     * Holds the row's widgets plus the adapter position last bound to it, which the click listener
     * reads back.
     */
    static class FileViewHolderBase {
        public TextView fileNameTextView;
        public ImageView fileThumbImageView;
        public int position;
    }

    static final class HeaderViewHolder {
        public TextView addFileTextView;

        /**
         * The add-file listener covers the entire header row, not just the text view.
         */
        public HeaderViewHolder(View row, View.OnClickListener onClickListener) {
            addFileTextView = (TextView) row.findViewById(R.id.add_file_text_view);
            row.setOnClickListener(onClickListener);

            row.findViewById(R.id.iv_file_thumbnail);
        }
    }

}
