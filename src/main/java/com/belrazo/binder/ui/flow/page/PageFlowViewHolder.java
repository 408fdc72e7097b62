/*
 * Binds one flow detail item for a binder page. The item shows a file-type icon, a title, the
 * creator and time, a file-type label and, when allowed, a to-do switch. Thumbnail and item clicks
 * reach an OnPageFlowItemListener along with the flow and the page. Switch changes are forwarded
 * to that listener and recolor the to-do title. shownBaseObject decides whether the page info
 * section is shown. Together with write access and a feature flag, it also decides whether the
 * to-do option is visible, which is worked out at construction and again after each role change.
 */
package com.belrazo.binder.ui.flow.page;

import android.content.Context;
import android.text.TextUtils;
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
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class PageFlowViewHolder extends BaseFlowDetailsViewHolder<BinderPage> implements View.OnClickListener {
    private static final String TAG = "PageFlowViewHolder";
    /**
     * Defaults to true. Changing it through the setter does not recompute the to-do visibility
     * until setTodoOptionVisibility runs again.
     */
    private boolean shownBaseObject = true;
    private TextView titleView;
    private TextView fileInfoView;
    private RelativeLayout picContainer;
    private ImageView thumbnailView;
    private ImageView playButton;
    /**
     * Optional; each call to it is guarded by a null check.
     */
    private OnPageFlowItemListener itemListener;
    private BrandingSwitch todoSwitch;
    private TextView todoTitleView;
    private ViewGroup fileInfoLayout;
    private RelativeLayout todoOptionLayout;
    private View lineLayout;

   public interface OnPageFlowItemListener{
       void onThumbnailClick(View view, BinderFlow binderFlow, BinderPage binderPage);
       void onSwitchCheckedChange(CompoundButton buttonView, boolean isChecked);
    }

    public PageFlowViewHolder(Context context, View root, OnItemClickListener onItemClickListener,
                              View.OnClickListener clickListener) {
        this(context, root, onItemClickListener, clickListener, false);
    }

    public PageFlowViewHolder(Context context, View root, OnItemClickListener onItemClickListener, View.OnClickListener clickListener, boolean editorMode){
        super(context, root, onItemClickListener, editorMode, !editorMode);

        fileInfoLayout = (ViewGroup) root.findViewById(R.id.layout_file_info);
        thumbnailView = (ImageView) root.findViewById(R.id.iv_pic_src);
        // Starts hidden; onBindViewHolder makes it visible only when shownBaseObject is true.
        thumbnailView.setVisibility(View.GONE);
        thumbnailView.setOnClickListener(this);
        titleView = (TextView) root.findViewById(R.id.tv_title);
        playButton = (ImageView) root.findViewById(R.id.iv_play_btn);
        playButton.setOnClickListener(this);
        picContainer = (RelativeLayout) root.findViewById(R.id.l_pic_container);
        fileInfoView = (TextView) root.findViewById(R.id.tv_file_info);
        todoSwitch = (BrandingSwitch) root.findViewById(R.id.btn_todo_switch);
        todoOptionLayout = (RelativeLayout) root.findViewById(R.id.layout_todo_option);
        setTodoOptionVisibility();

        todoTitleView = (TextView) root.findViewById(R.id.switch_todo_title);
        if(todoSwitch != null && todoTitleView != null) {
            // The initial title color follows the switch state, using the same enable/disable
            // mapping as the change listener below.
            todoTitleView.setTextColor(ApplicationDelegate.getColor(todoSwitch.isChecked() ? R.color.flow_todo_title_enable
                    : R.color.flow_todo_title_disable));
        }

        if(todoSwitch != null) {
            todoSwitch.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch clears the inherited mNeedAlert flag. Returning false leaves the
                    // event to the switch, so it still toggles.
                    mNeedAlert = false;
                    return false;
                }
            });

            todoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Because CompoundButton calls this listener on any actual state change,
                    // setSwitchCheck also reaches the item listener here, not just user taps.
                    if(itemListener != null){
                        itemListener.onSwitchCheckedChange(buttonView, isChecked);
                    }

                    if(todoTitleView != null){
                        todoTitleView.setTextColor(ApplicationDelegate.getColor(isChecked ? R.color.flow_todo_title_enable
                                : R.color.flow_todo_title_disable));
                    }
                }
            });
        }

        lineLayout = root.findViewById(R.id.line_layout);
    }

    public void setShownBaseObject(boolean shownBaseObject) {
        this.shownBaseObject = shownBaseObject;
    }

    public void setOnPageFlowItemListener(OnPageFlowItemListener listener){
        itemListener = listener;
    }

    @Override
    public void onBindViewHolder(final int pos) {
        // In editor mode position 0 is skipped entirely, including the base binding.
        if (mIsEditorMode && pos == 0) {
            return;
        }

        super.onBindViewHolder(pos);
        if (shownBaseObject) {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.VISIBLE);
            }
            final BinderPage binderPage = mBaseObject;
            thumbnailView.setVisibility(View.VISIBLE);
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            BinderFile binderFile = binderPage != null ? binderPage.getFile() : null;
            if(null != binderFile){
                // The icon comes from the file type. A page without a file gets the default
                // file-type icon.
                thumbnailView.setImageResource(CoreFileUtil.getFileTypeIcon(binderFile, false));
            } else {
                thumbnailView.setImageResource(R.drawable.file_type_default);
            }
            thumbnailView.setTag(R.id.glide_image_view_tag, "");
            if(null != picContainer){
                picContainer.setBackgroundDrawable(null);
            }

            if (binderPage != null) {
                String fileName = null;
                BinderFile feedFile = binderPage.getFile();
                if (feedFile != null) {
                    // fileName holds the file's type string when there is a file, otherwise the
                    // page's default name. It serves both as the title fallback and as the label
                    // text.
                    fileName = BinderFileUtil.getFileType(feedFile);
                } else {
                    fileName = BinderPageUtil.getDefaultFileName(binderPage);
                }

                String pageName = BinderPageUtil.getPageName(binderPage);
                if (TextUtils.isEmpty(pageName)) {
                    // If the page has no name, the title falls back to fileName.
                    pageName = fileName;
                }
                titleView.setText(pageName);
                long time = binderPage.getCreatedTime();
                setCreatorAndTime(binderPage.getCreator(), time);

                // For example, a type of "pdf" is uppercased and formatted into x_file as "PDF",
                // while an empty or null name shows Unknown.
                if (TextUtils.isEmpty(fileName)) {
                    fileInfoView.setText(mContext.getString(R.string.Unknown));
                } else {
                    fileInfoView.setText(mContext.getString(R.string.x_file, fileName.toUpperCase()));
                }
            } else {
                Log.w(TAG, "onBindViewHolder: no base object!");
            }
        } else {
            if (fileInfoLayout != null) {
                fileInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position){
        if(itemListener != null){
            itemListener.onThumbnailClick(view, mFlow, mBaseObject);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_play_btn) {
            // The page and its thumbnail are read from view tags tag_key_1 and tag_key_2. Only GIF
            // pages respond: their original resource is shown and the play button is hidden.
            final BinderPage binderPage = (BinderPage) view.getTag(R.id.tag_key_1);
            ImageView thumbnailView = (ImageView) view.getTag(R.id.tag_key_2);
            if (binderPage != null && binderPage.isGif()) {
                BinderPageUtil.showOriginalResource(binderPage, thumbnailView);
                view.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_pic_src) {
            if(itemListener != null){
                itemListener.onThumbnailClick(view, mFlow, mBaseObject);
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected boolean canEdit(){
        // Editing needs write access and a flow that exists and is not completed; a null flow
        // means read-only.
        return mCanWrite && mFlow != null && !mFlow.isCompleted();
    }

    /**
     * Hides the to-do option and shows the separator line in its place.
     */
    protected void hideTodoOption(){
        if(todoOptionLayout != null) {
            todoOptionLayout.setVisibility(View.GONE);
        }

        if(lineLayout != null){
            lineLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void setSwitchCheck(boolean isCheck){
        if(todoSwitch != null) {
            todoSwitch.setChecked(isCheck);
        }
    }

    @Override
    public void updateViewsAfterRoleChange(boolean canWrite) {
        super.updateViewsAfterRoleChange(canWrite);
        setTodoOptionVisibility();
    }

    public void setTodoOptionVisibility(){
        if(todoOptionLayout != null) {
            // All three conditions must hold for VISIBLE. For example, shownBaseObject true and
            // the flag on but mCanWrite false gives GONE.
            int visibility = shownBaseObject && mCanWrite
                    && Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) ? View.VISIBLE : View.GONE;
            todoOptionLayout.setVisibility(visibility);
        }
    }
}
