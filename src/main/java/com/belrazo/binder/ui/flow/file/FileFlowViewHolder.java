/*
 * Binds the header of a file flow detail view. The constructor looks up the file info, thumbnail,
 * play button and to-do views, and onBindViewHolder fills them from the bound BinderFile after the
 * base class binds the shared flow data. Thumbnail taps, item clicks and to-do switch changes go
 * to an OnFileFlowItemListener set by the owner. The showBaseObject flag decides whether the file
 * block is shown. Together with write access and the to-do feature flag, it also decides whether
 * the to-do row is shown. setTodoOptionVisibility applies that rule at construction and after each
 * role change, not when the flag is set.
 */
package com.belrazo.binder.ui.flow.file;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.sdk.R;

public class FileFlowViewHolder extends BaseFlowDetailsViewHolder<BinderFile> implements View.OnClickListener {

    private ViewGroup fileInfoLayout;
    private ImageView thumbnailView;
    private TextView titleView;
    private ImageView playButton;
    private RelativeLayout picContainer;
    private TextView fileInfoView;

    private BrandingSwitch todoSwitch;
    private RelativeLayout todoOptionLayout;
    private TextView todoTitleView;
    private View lineLayout;

    private OnFileFlowItemListener fileFlowItemListener;
    /**
     * Starts true, so the to-do visibility computed in the constructor always assumes the file
     * block is shown.
     */
    private boolean showBaseObject = true;

    public FileFlowViewHolder(Context context, View itemView, BaseFlowDetailsViewHolder.OnItemClickListener listener,
            View.OnClickListener onClickListener) {
        this(context, itemView, listener, onClickListener, false);
    }

    public FileFlowViewHolder(Context context, View itemView, BaseFlowDetailsViewHolder.OnItemClickListener listener,
            View.OnClickListener onClickListener, boolean smallMode) {
        super(context, itemView, listener, smallMode, !smallMode);

        fileInfoLayout = (ViewGroup) itemView.findViewById(R.id.layout_file_info);
        thumbnailView = (ImageView) itemView.findViewById(R.id.iv_pic_src);
        thumbnailView.setOnClickListener(this);
        // Hidden until onBindViewHolder has a bound file to show an icon for.
        thumbnailView.setVisibility(View.GONE);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        playButton = (ImageView) itemView.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);
        picContainer = (RelativeLayout) itemView.findViewById(R.id.l_pic_container);
        fileInfoView = (TextView) itemView.findViewById(R.id.tv_file_info);

        todoSwitch = (BrandingSwitch) itemView.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = (RelativeLayout) itemView.findViewById(R.id.layout_todo_option);
        // Runs with showBaseObject still at its default of true and with whatever mCanWrite the
        // base constructor left.
        setTodoOptionVisibility();
        todoTitleView = (TextView) itemView.findViewById(R.id.switch_todo_title);
        if (todoSwitch != null) {
            if (todoTitleView != null) {
                // Colors the title from the switch's starting state so the two agree before the
                // first checked change.
                boolean checked = todoSwitch.isChecked();
                int colorStateId =
                        checked ? R.color.flow_todo_title_enable : R.color.flow_todo_title_disable;
                int colorState = ApplicationDelegate.getColor(colorStateId);
                todoTitleView.setTextColor(colorState);
            }
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the switch clears the inherited mNeedAlert flag before the
                    // switch toggles; returning false leaves the touch for the switch itself to
                    // handle.
                    mNeedAlert = false;
                    return false;
                }
            });
            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Until setOnFileFlowItemListener is called, a change only recolors the title.
                    if (fileFlowItemListener != null) {
                        fileFlowItemListener.onSwitchCheckedChange(buttonView, isChecked);
                    }
                    if (todoTitleView != null) {
                        todoTitleView.setTextColor(ApplicationDelegate.getColor(
                                isChecked ? R.color.flow_todo_title_enable :
                                        R.color.flow_todo_title_disable));
                    }
                }
            });
        }

        lineLayout = itemView.findViewById(R.id.line_layout);
    }

    public void setShownBaseObject(boolean shownBaseObject) {
        showBaseObject = shownBaseObject;
    }

    @Override
    public void onBindViewHolder(int groupPosition) {
        // In editor mode, position 0 skips all binding, including the base class's.
        if (mIsEditorMode && groupPosition == 0) {
            return;
        }

        super.onBindViewHolder(groupPosition);

        if (showBaseObject) {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.VISIBLE);
            }

            if (mBaseObject != null) {
                mBaseObject.getFirstPage();

                if (thumbnailView != null) {
                    thumbnailView.setVisibility(View.VISIBLE);
                }
                if (playButton != null) {
                    playButton.setVisibility(View.GONE);
                }

                if (mBaseObject != null) {
                    // Shows a file-type icon chosen by CoreFileUtil, not a rendered preview of the
                    // page.
                    thumbnailView.setImageResource(CoreFileUtil.getFileTypeIcon(mBaseObject, false));
                } else {
                    thumbnailView.setImageResource(R.drawable.file_type_default);
                }
                thumbnailView.setTag(R.id.glide_image_view_tag, "");

                if (picContainer != null) {
                    picContainer.setBackgroundDrawable(null);
                }
            }
            // Without a bound file the info layout stays visible, but its title and info text keep
            // whatever they last showed.
            BinderFile binderFile = mBaseObject;
            if (binderFile == null) {
                return;
            }
            final String filename = BinderPageUtil.getPageName(binderFile);

            long createdTime = binderFile.getCreatedTime();
            BinderPage firstPage = binderFile.getFirstPage();
            // Author lookup falls back in order: the creator of the first page, then the creator
            // of the original resource, else null is passed on to setCreatorAndTime.
            UserObject author = null;
            if (firstPage != null) {
                author = firstPage.getCreator();
            }
            if (author == null) {
                BinderResource binderResource = binderFile.getOriginalResource();
                if (binderResource != null) {
                    author = binderResource.getCreator();
                }
            }

            titleView.setText(filename);
            String type = BinderFileUtil.getFileType(mBaseObject);
            // For example, a type of pdf shows the x_file text built with PDF, while an empty type
            // shows the Unknown string instead; the info line is visible in both cases.
            if (!TextUtils.isEmpty(type)) {
                fileInfoView.setVisibility(View.VISIBLE);
                fileInfoView
                        .setText(mContext.getString(R.string.x_file, type.toUpperCase()));
            } else {
                fileInfoView.setVisibility(View.VISIBLE);
                fileInfoView.setText(mContext.getString(R.string.Unknown));
            }
            setCreatorAndTime(author, createdTime);
        } else {
            // When the base object is hidden only the file block is collapsed; the base class
            // binding above has still run.
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // Ignores the position and reports the same event as a thumbnail tap, with the current
        // flow and file.
        if (fileFlowItemListener != null) {
            fileFlowItemListener.onThumbnailClick(v, mFlow, mBaseObject);
        }
    }

    /**
     * @see View.OnClickListener
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.iv_play_btn) {
            // The page and the image to fill are read from the button's tags. Only a GIF page is
            // acted on: its original resource is shown in that image and the button hides itself.
            // Other pages, or a missing page tag, leave the button unchanged.
            BinderPage page = (BinderPage) v.getTag(R.id.tag_key_1);
            ImageView iv = (ImageView) v.getTag(R.id.tag_key_2);
            if (page != null && page.isGif()) {
                BinderPageUtil.showOriginalResource(page, iv);
                v.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_pic_src) {
            if (fileFlowItemListener != null) {
                fileFlowItemListener.onThumbnailClick(v, mFlow, mBaseObject);
            }
        } else {
            // Clicks from any other view are left to the base class.
            super.onClick(v);
        }
    }

    @Override
    protected boolean canEdit() {
        // Editing needs write access and an existing flow that is not completed; a completed flow
        // is read-only here even for writers.
        return mCanWrite && mFlow != null && !mFlow.isCompleted();
    }

    public void setOnFileFlowItemListener(OnFileFlowItemListener itemListener) {
        this.fileFlowItemListener = itemListener;
    }

    public interface OnFileFlowItemListener {
        void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked);

        void onThumbnailClick(View v, BinderFlow flow, BinderFile binderFile);
    }

    /**
     * Hiding the to-do row shows the separator line in its place.
     */
    protected void hideTodoOption() {
        if (todoOptionLayout != null) {
            todoOptionLayout.setVisibility(View.GONE);
        }

        if (lineLayout != null) {
            lineLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void setSwitchCheck(boolean isCheck) {
        if (todoSwitch != null) {
            todoSwitch.setChecked(isCheck);
        }
    }

    @Override
    public void updateViewsAfterRoleChange(boolean canWrite) {
        // The to-do row is recomputed after the base class has handled the role change, from the
        // state it leaves behind.
        super.updateViewsAfterRoleChange(canWrite);
        setTodoOptionVisibility();
    }

    public void setTodoOptionVisibility() {
        if (todoOptionLayout != null) {
            // Visible only when all three hold: the file block is shown, the user can write, and
            // the to-do feature flag is on. For example, a reader with the flag on gets GONE.
            todoOptionLayout.setVisibility(showBaseObject && mCanWrite
                    && Flaggr.getInstance().isEnabled(
                    R.bool.enable_todo_option) ? View.VISIBLE : View.GONE);
        }
    }
}
