/*
 * Binds one file or folder entry, wrapped as a DecoratedFile, into a list or tile row, and routes
 * taps on the row and its buttons to a FilesAdapter.OnFileItemClickListener. The constructor looks
 * up each child view once, and every later step null-checks the view it touches, so a row layout
 * may leave any of them out. bind stores the entry and view mode that setSubtitle, loadPreview and
 * onClick later read, recomputes visibilities from the multi-selector state, and resets the
 * upload, signee and status views before the signature-file branch turns on only what the sign
 * status calls for. The GIF play button carries its page and target image as view tags from
 * loadPreview to onClick.
 */
package com.belrazo.binder.ui.files;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.file.FilesAdapter;
import com.belrazo.binder.ui.chooser.file.FilesAdapter.FileViewMode;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

public class FileViewHolder extends SwappingHolder implements View.OnClickListener {
    private final TextView nameView;
    private final TextView pageNumsView;
    private final ImageView viewModeButton;
    private final ImageView infoButton;
    private final TextView detailsView;
    private final ImageView groupIndicator;
    private final RelativeLayout fileLayout;
    private final ImageView webIndicator;
    private final ImageView whiteboardIndicator;
    private final View actionContainer;
    private final Button declineButton;
    private final Button signButton;
    private final ImageView signIndicator;
    private final RelativeLayout folderLayout;
    private final ImageView cancelButton;
    private final LinearLayout signeeList;
    private final TextView statusView;
    private final CheckBox checkBox;
    /**
     * When false, file rows never show the selection checkbox; the shorter constructors set it to
     * true.
     */
    private final boolean fileSelectable;
    public final ImageView icon;
    public final ImageView thumbnail;
    private final ImageView mediaPlayIcon;
    public final ProgressBar pbUploading;
    /**
     * When false, a folder tap always goes to onFileCellClick and never toggles selection, and the
     * folder checkbox stays hidden.
     */
    private final boolean folderSelectable;
    private FilesAdapter.OnFileItemClickListener itemClickListener;
    private FileViewMode viewMode;
    /**
     * Set by bind; onClick does nothing while it is still null, and loadPreview dereferences it
     * without a check.
     */
    private DecoratedFile decoratedFile;
    /**
     * Only read by bind to dim the folder layout during selection mode, so a change shows after
     * the next bind.
     */
    private boolean folderClickable = true;
    private ImageView gifPlayButton;

    /**
     * Registers this holder as the click listener on the row and on each action button found, so
     * onClick sorts every tap by view id.
     */
    public FileViewHolder(View itemView, MultiSelector multiSelector, boolean folderSelectable, boolean fileSelectable, FilesAdapter.OnFileItemClickListener listener) {
        super(itemView, multiSelector);
        this.folderSelectable = folderSelectable;
        this.fileSelectable = fileSelectable;
        this.itemClickListener = listener;
        itemView.setOnClickListener(this);

        fileLayout = (RelativeLayout) itemView.findViewById(R.id.file_layout);
        folderLayout = (RelativeLayout) itemView.findViewById(R.id.folder_layout);

        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        pageNumsView = (TextView) itemView.findViewById(R.id.file_page_nums);

        viewModeButton = (ImageView) itemView.findViewById(R.id.iv_view_mode);
        if (viewModeButton != null) {
            viewModeButton.setOnClickListener(this);
        }
        icon = (ImageView) itemView.findViewById(R.id.iv_icon);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        infoButton = (ImageView) itemView.findViewById(R.id.iv_info);
        if (infoButton != null) {
            infoButton.setOnClickListener(this);
        }

        detailsView = (TextView) itemView.findViewById(R.id.tv_details);
        groupIndicator = (ImageView) itemView.findViewById(R.id.group_indicator_container);
        pbUploading = (ProgressBar) itemView.findViewById(R.id.pb_uploading);
        webIndicator = (ImageView) itemView.findViewById(R.id.web_indicator);
        // The web and whiteboard indicators start hidden, and nothing in this class shows them
        // again.
        if (webIndicator != null) {
            webIndicator.setVisibility(View.GONE);
        }
        whiteboardIndicator = (ImageView) itemView.findViewById(R.id.whiteboard_indicator);
        if (whiteboardIndicator != null) {
            whiteboardIndicator.setVisibility(View.GONE);
        }
        cancelButton = (ImageView) itemView.findViewById(R.id.iv_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        this.mediaPlayIcon = (ImageView) itemView.findViewById(R.id.iv_media_play);

        gifPlayButton = (ImageView) itemView.findViewById(R.id.iv_gif_play_btn);
        if (gifPlayButton != null) {
            gifPlayButton.setOnClickListener(this);
        }

        statusView = (TextView) itemView.findViewById(R.id.tv_file_status);

        actionContainer = itemView.findViewById(R.id.action_container);
        signeeList = (LinearLayout) itemView.findViewById(R.id.list_signee);

        declineButton = (Button) itemView.findViewById(R.id.btn_decline);
        signButton = (Button) itemView.findViewById(R.id.btn_sign);
        if (declineButton != null) {
            declineButton.setOnClickListener(this);
        }
        if (signButton != null) {
            signButton.setOnClickListener(this);
        }
        signIndicator = (ImageView) itemView.findViewById(R.id.iv_sign_indicator);
        // Starts hidden; bind shows it only for sign folders whose entry reports
        // isShowSignIndicator.
        if (signIndicator != null) {
            signIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Folders are made not selectable here, and the next constructor makes files selectable.
     */
    public FileViewHolder(View itemView, MultiSelector multiSelector,
                          FilesAdapter.OnFileItemClickListener listener,
                          View.OnCreateContextMenuListener onCreateContextMenuListener) {
        this(itemView, multiSelector, false, listener);
    }

    /**
     * Files are selectable by default through this constructor.
     */
    public FileViewHolder(View itemView, MultiSelector multiSelector, boolean folderSelectable, FilesAdapter.OnFileItemClickListener listener) {
        this(itemView, multiSelector, folderSelectable, true, listener);
    }

    /**
     * Builds the "Modified" line from the entry's updated time. It is hidden in TILE mode or when
     * the text is empty. It reads the viewMode field, which bind sets before calling it. A missing
     * details view or a null entry leaves the view unchanged.
     */
    public void setSubtitle(DecoratedFile binder) {
        if (detailsView == null || binder == null) {
            return;
        }
        StringBuffer subtitle = new StringBuffer();
        CharSequence modifiedInfo = ApplicationDelegate.getString(R.string.Modified,
                AndroidUtils.formatFileModifiedTimeAddYear(ApplicationDelegate.getContext(), binder.getUpdatedTime()));
        subtitle.append(modifiedInfo);
        detailsView.setText(subtitle.toString());
        detailsView.setVisibility(TextUtils.isEmpty(subtitle.toString()) || viewMode == FileViewMode.TILE ? View.GONE : View.VISIBLE);
    }

    /**
     * Pair with bind: the flag only changes the folder alpha that bind computes.
     */
    public void setFolderClickable(boolean clickable) {
        this.folderClickable = clickable;
    }

    public void bind(DecoratedFile binder, int pos, boolean canDecline, FileViewMode viewMode, BinderMemberPrivileges bindPrivileges) {
        // Both fields must be stored first, because setSubtitle and loadPreview read them instead
        // of taking parameters.
        this.decoratedFile = binder;
        this.viewMode = viewMode;

        if (nameView != null) {
            // folder type 10 is the emails folder
            if (binder.getFolderType() == 10) {
                nameView.setText(R.string.Emails_Folder);
            } else {
                nameView.setText(binder.getName());
            }
        }

        if (pageNumsView != null) {
            if (binder.getPage() != null && binder.getPage().getFile() != null) {
                int pageNums = binder.getPage().getFile().getPageCount();
                // Only entries of two or more pages get a count, e.g. 5 pages shows the _Pages
                // string with 5 at 60% opacity, while a 1-page file or an entry without a page or
                // file hides the label.
                if (pageNums >= 2) {
                    pageNumsView.setText(ApplicationDelegate.getContext().getString(R.string._Pages, pageNums));
                    pageNumsView.setAlpha(0.6f);
                    pageNumsView.setVisibility(View.VISIBLE);
                } else {
                    pageNumsView.setVisibility(View.GONE);
                }
            } else {
                pageNumsView.setVisibility(View.GONE);
            }
        }

        setSubtitle(binder);

        if (viewModeButton != null) {
            // Shows file_action_collection while in LIST mode and file_action_list in any other
            // mode.
            viewModeButton.setImageResource(this.viewMode == FileViewMode.LIST ? R.drawable.file_action_collection : R.drawable.file_action_list);
        }

        // set folder background
        if (this.viewMode == FileViewMode.LIST) {
            // Resource 0 clears the folder background in LIST mode; other modes get the
            // list_selector drawable.
            if (folderLayout != null)
                folderLayout.setBackgroundResource(0);
        } else {
            if (folderLayout != null)
                folderLayout.setBackgroundResource(R.drawable.list_selector);
        }

        if (folderLayout != null) {
            // Folders are faded to 30% only while selection mode is on and folders are marked not
            // clickable; otherwise they stay fully opaque.
            float v = (mMultiSelector.isSelectable() && !folderClickable) ? 0.3f : 1.0f;
            folderLayout.setAlpha(v);
        }

        if (checkBox != null) {
            // Folders need folderSelectable plus selection mode. Files also need fileSelectable
            // and either a finished upload or a selector that allows picking uploading items.
            if (binder.isFolder()) {
                checkBox.setVisibility(folderSelectable && mMultiSelector.isSelectable() ? View.VISIBLE : View.GONE);
            } else {
                checkBox.setVisibility(mMultiSelector.isSelectable() && fileSelectable && (binder.isProgressDone() || mMultiSelector.isUploadingSelectable()) ? View.VISIBLE : View.GONE);
                if (fileLayout != null) {
                    // The file border follows the same isSelected(pos, 0) result that sets the
                    // checkbox, so the two agree after a rebind.
                    fileLayout.setBackgroundResource(mMultiSelector.isSelected(pos, 0) ? R.drawable.file_item_border_selected : R.drawable.item_border);
                }
            }
            checkBox.setChecked(mMultiSelector.isSelected(pos, 0));
        }

        if (infoButton != null) {
            boolean isMultiSelectOrUploading = mMultiSelector.isSelectable();
            // An unfinished upload or a sign folder is treated like selection mode, which hides
            // the info button on files. Folders also need canDecline. The signature-file branch
            // below may turn it back on.
            if (!binder.isProgressDone() || binder.isSignFolder()) {
                isMultiSelectOrUploading = true;
            }
            if (binder.isFolder()) {
                infoButton.setVisibility(canDecline && !isMultiSelectOrUploading ? View.VISIBLE : View.GONE);
            } else {
                infoButton.setVisibility(isMultiSelectOrUploading ? View.GONE : View.VISIBLE);
            }
        }

        if (viewModeButton != null) {
            // The view-mode toggle is hidden during selection mode and for entries that do not ask
            // for it.
            viewModeButton.setVisibility(!mMultiSelector.isSelectable() && binder.isViewModeIconVisible() ? View.VISIBLE : View.GONE);
        }

        if (mediaPlayIcon != null) {
            mediaPlayIcon.setVisibility(binder.isProgressDone() ? View.VISIBLE : View.GONE);
        }

        // load thumbnail, icon if exist
        if (binder.isFolder()) {
            if (icon != null) {
                if (binder.isSignFolder()) {
                    if (this.viewMode == FileViewMode.LIST) {
                        icon.setImageResource(R.drawable.sign_folder);
                    } else {
                        icon.setImageResource(R.drawable.folder_sign_small);
                    }
                    if (signIndicator != null) {
                        signIndicator.setVisibility(binder.isShowSignIndicator() ? View.VISIBLE : View.GONE);
                    }
                } else {
                    int folderType = binder.getFolderType();
                    if (this.viewMode == FileViewMode.LIST) {
                        icon.setImageResource(folderType == 10 ? R.drawable.folder_email : R.drawable.file_folder_indicator_large);
                    } else {
                        icon.setImageResource(folderType == 10 ? R.drawable.folder_email_small : R.drawable.folder_small);
                    }
                    if (signIndicator != null) {
                        signIndicator.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            if (icon != null) {
                loadPreview(icon);
            }
            if (thumbnail != null) {
                loadPreview(thumbnail);
            }
        }

        if (pbUploading != null) {
            // Recycled rows may carry views shown for an earlier entry, so the progress bar,
            // cancel button, signee list, status and action container are reset here. The progress
            // bar is tagged with the current entry.
            pbUploading.setVisibility(View.GONE);
            pbUploading.setTag(binder);
        }


        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }

        if (signeeList != null) {
            signeeList.setVisibility(View.GONE);
        }
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
        if (actionContainer != null) {
            actionContainer.setVisibility(View.GONE);
        }

        if (binder.isSignFile()) {
            // The source is cast without a check, so isSignFile must only be true when the source
            // is a SignatureFile. Statuses 0 and 40 show the VOID label, 30 shows Signed and 20
            // lists the signees. Any other status keeps the hidden state set just above.
            SignatureFile file = (SignatureFile) binder.getSource();
            switch (file.getSignStatus()) {
                case 0:
                case 40:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.VOID);
                    }
                    if (infoButton != null) {
                        infoButton.setVisibility(View.VISIBLE);
                    }
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
                case 30:
                    if (statusView != null) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setText(R.string.Signed);
                    }
                    if (infoButton != null) {
                        infoButton.setVisibility(View.VISIBLE);
                    }
                    if (signeeList != null) {
                        signeeList.setVisibility(View.GONE);
                    }
                    if (actionContainer != null) {
                        actionContainer.setVisibility(View.GONE);
                    }
                    break;
                case 20:
                    if (signeeList != null) {
                        signeeList.setVisibility(View.VISIBLE);
                        // Clearing first keeps a recycled row from appending this file's signees
                        // after those of the entry it showed before.
                        signeeList.removeAllViews();
                        for (BinderSignee signee : file.getOrderedSigneesToSign()) {
                            // Each signee row is inflated without attaching, so the layout params
                            // come from signeeList, then it is added once it is filled in.
                            View itemView = LayoutInflater.from(this.signeeList.getContext()).inflate(R.layout.layout_signee_item, this.signeeList, false);
                            MXAvatarImageView icon = (MXAvatarImageView) itemView.findViewById(R.id.iv_icon);
                            icon.setShapeType(0);
                            icon.setAvatarPicture(signee.getActor().getPicture(), UserNameUtil.getInitials(signee.getActor()));
                            TextView name = (TextView) itemView.findViewById(R.id.tv_name);
                            name.setText(UserNameUtil.getActorFullName(signee.getActor()));
                            TextView status = (TextView) itemView.findViewById(R.id.tv_status);
                            TextView subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
                            TextView declineReason = (TextView) itemView.findViewById(R.id.tv_decline_reason);
                            subTitle.setVisibility(View.GONE);
                            declineReason.setVisibility(View.GONE);
                            // Statuses 4 and 3 add a subtitle with the relative time of the
                            // signee's last update, and 3 also shows the decline reason in quotes.
                            // Status 2 reads YOUR_TURN only when the signee is the current user.
                            // An unmatched value keeps the status text from the layout.
                            switch (signee.getStatus()) {
                                case 0:
                                    status.setText(R.string.VOID);
                                    break;
                                case 1:
                                    status.setText(R.string.WAITING_TO_SIGN);
                                    break;
                                case 2:
                                    if (signee.getActor().isMyself()) {
                                        status.setText(R.string.YOUR_TURN);
                                    } else {
                                        status.setText(R.string.SIGNING);
                                    }
                                    break;
                                case 4:
                                    status.setText(R.string.Signed);
                                    subTitle.setVisibility(View.VISIBLE);
                                    subTitle.setText(this.signeeList.getContext().getString(R.string.Signed) + " " + AndroidUtils.formatRelativeTimeStampString(subTitle.getContext(), signee.getUpdatedTime()));
                                    break;
                                case 3:
                                    status.setText(R.string.DECLINED);
                                    subTitle.setVisibility(View.VISIBLE);
                                    declineReason.setVisibility(View.VISIBLE);
                                    subTitle.setText(this.signeeList.getContext().getString(R.string.Declined_to_sign) + " " + AndroidUtils.formatRelativeTimeStampString(subTitle.getContext(), signee.getUpdatedTime()));
                                    declineReason.setText("\"" + signee.getDeclineReason() + "\"");
                                    break;
                                case 5:
                                    status.setText(R.string.CANCELED);
                                    break;

                            }
                            this.signeeList.addView(itemView);
                        }
                    }
                    if (statusView != null) {
                        // INVISIBLE keeps the status view's space in the layout, while GONE would
                        // let the other views move into it.
                        statusView.setVisibility(View.INVISIBLE);
                    }
                    if (infoButton != null) {
                        infoButton.setVisibility(View.VISIBLE);
                    }
                    if (actionContainer != null) {
                        // Sign and decline are only offered when the current signee is the user.
                        // If privileges are given, canSignFile enables both buttons; if not,
                        // canDecline does. The decline text turns mxColorDanger when enabled and
                        // mxCommon5 when not.
                        actionContainer.setVisibility(file.getCurrentSignee().getActor().isMyself() ? View.VISIBLE : View.GONE);
                        if (file.getCurrentSignee().getActor().isMyself()) {
                            if (bindPrivileges != null) {
                                signButton.setEnabled(bindPrivileges.canSignFile());
                                declineButton.setEnabled(bindPrivileges.canSignFile());
                                declineButton.setTextColor(ContextCompat.getColor(declineButton.getContext(), bindPrivileges.canSignFile() ? R.color.mxColorDanger : R.color.mxCommon5));
                            } else {
                                signButton.setEnabled(canDecline);
                                declineButton.setEnabled(canDecline);
                                declineButton.setTextColor(ContextCompat.getColor(declineButton.getContext(), canDecline ? R.color.mxColorDanger : R.color.mxCommon5));
                            }
                        }
                    }

            }
        }
    }

    /**
     * Without privileges, canDecline alone decides whether the sign and decline buttons are
     * enabled.
     */
    public void bind(DecoratedFile binder, int pos, boolean canDecline, FileViewMode viewMode) {
        bind(binder, pos, canDecline, viewMode, null);
    }

    @Override
    public void setActivated(boolean isActivated) {
        // Keeps the checkbox in step with the activated state that the selection logic sets.
        super.setActivated(isActivated);
        if (checkBox != null) {
            checkBox.setChecked(isActivated);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before the first bind are ignored.
        if (decoratedFile == null) {
            return;
        }

        if (v.getId() == R.id.iv_info) {
            if (itemClickListener != null)
                itemClickListener.onFileInfoClick(infoButton, getLayoutPosition(), getItemId());
        } else if (v.getId() == R.id.iv_cancel) {
            if (itemClickListener != null)
                itemClickListener.onFileUploadCanceled(itemView, getLayoutPosition(), getItemId());
        } else if (v.getId() == R.id.iv_gif_play_btn) {
            // Hides the button and loads the original GIF into the image view, using the page and
            // the view stored as tags by loadPreview.
            v.setVisibility(View.GONE);
            // hide the play button and show the original gif
            BinderPage page = (BinderPage) v.getTag(R.id.tag_key_1);
            ImageView imageView = (ImageView) v.getTag(R.id.tag_key_2);
            BinderPageUtil.showOriginalResource(page, imageView);
        } else if (v.getId() == R.id.iv_view_mode) {
            if (itemClickListener != null)
                itemClickListener.onViewModeClick(viewModeButton, getLayoutPosition(), getItemId());
        } else if (v.getId() == R.id.btn_decline) {
            if (itemClickListener != null)
                itemClickListener.declineSignFile(getLayoutPosition());
        } else if (v.getId() == R.id.btn_sign) {
            if (itemClickListener != null)
                itemClickListener.signFile(getLayoutPosition());
        } else if (decoratedFile.isFolder() && !folderSelectable) {
            if (itemClickListener != null) {
                itemClickListener.onFileCellClick(itemView, getLayoutPosition(), getItemId());
            }
        } else if (mMultiSelector.tapSelection(this) && (decoratedFile.isProgressDone() || mMultiSelector.isUploadingSelectable())) {
            if (checkBox != null) {
                checkBox.setChecked(isActivated());
            }
            if (fileLayout != null)
                fileLayout.setBackgroundResource(isActivated() ? R.drawable.file_item_border_selected : R.drawable.item_border);

            if (itemClickListener != null) {
                itemClickListener.onFileCellSelected(itemView, getLayoutPosition(), getItemId(), isActivated());
            }
        } else if (itemClickListener != null) {
            itemClickListener.onFileCellClick(itemView, getLayoutPosition(), getItemId());
        }
    }

    public void setGroupBackgroundColor(int colorIndex) {
        // The index wraps around the palette, e.g. with 6 colors index 8 picks entry 2. The color
        // is stored on the entry as well as painted on the group indicator.
        final int flagColor = AppDefs.GROUP_PAGE_COLORS[colorIndex % AppDefs.GROUP_PAGE_COLORS.length];
        if (decoratedFile != null) {
            decoratedFile.setFlagColor(flagColor);
        }
        if (groupIndicator != null) {
            groupIndicator.setBackgroundColor(flagColor);
        }
    }

    /**
     * Needs bind to have set decoratedFile and viewMode. TILE mode loads a page preview or a large
     * type icon. Other modes always show the small file-type icon and never load an image.
     */
    private void loadPreview(ImageView imageView) {
        BinderPage page = decoratedFile.getPage();
        if (gifPlayButton != null) {
            gifPlayButton.setVisibility(View.GONE);
        }
        boolean previewLarge = (viewMode == FileViewMode.TILE);

        if (previewLarge) {
            if (page == null) {
                // With no page there is nothing to load, so the image tag is cleared and a large
                // icon is centered. It is the file-type icon for a BinderFile and a default icon
                // for any other source.
                imageView.setTag(R.id.glide_image_view_tag, null);
                EntityBase entityBase = decoratedFile.getSource();
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                if (entityBase instanceof BinderFile) {
                    BinderFile binderFile = (BinderFile) entityBase;
                    imageView.setImageResource(CoreFileUtil.getFileTypeIcon(binderFile, true));
                } else {
                    imageView.setImageResource(R.drawable.file_type_default_large);
                }
            } else if (page.getType() == 0) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                MXImageLoader.loadPageThumbnail(page, imageView);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // gif pages: show the original directly, or the play button for large downloads off wifi
                if (page.isGif()) {
                    // The original GIF is shown at once on wifi, when it already exists locally,
                    // when no original resource is known, or when it is at most 2 * 1024 * 1024 =
                    // 2,097,152 bytes. For example, a 3,000,000-byte GIF off wifi with no local
                    // copy gets the play button instead.
                    if (AndroidUtils.isWifiConnected() || page.existOriginalImage() ||
                            page.getOriginalResource() == null || page.getOriginalResource().getContentLength() <= 2 * 1024 * 1024) {
                        if (gifPlayButton != null) {
                            gifPlayButton.setVisibility(View.GONE);
                        }
                        BinderPageUtil.showOriginalResource(page, imageView);
                    } else {
                        if (gifPlayButton != null) {
                            gifPlayButton.setVisibility(View.VISIBLE);
                            gifPlayButton.setTag(R.id.tag_key_1, page);
                            gifPlayButton.setTag(R.id.tag_key_2, imageView);
                        }
                    }
                    // Returning here keeps the thumbnail loader from replacing the GIF or the
                    // waiting play button.
                    return;
                }

                // if it is Web page without thumbnail set the default Web icon
                if (page.getType() == 60 && !page.hasThumbnail()) {
                    imageView.setTag(R.id.glide_image_view_tag, null);
                    imageView.setImageResource(R.drawable.file_type_url_large);
                    return;
                }

                MXImageLoader.loadPageThumbnail(page, imageView);
            }
        } else {
            // Outside TILE mode the play button is hidden, and sources that are not a BinderFile
            // get the default small icon.
            if (gifPlayButton != null) {
                gifPlayButton.setVisibility(View.GONE);
            }
            if (imageView != null) {
                EntityBase entityBase = decoratedFile.getSource();
                if (entityBase instanceof BinderFile) {
                    BinderFile binderFile = (BinderFile) entityBase;
                    imageView.setImageResource(CoreFileUtil.getFileTypeIcon(binderFile, false));
                } else {
                    imageView.setImageResource(R.drawable.file_type_default);
                }
            }
        }
    }
}
