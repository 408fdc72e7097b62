/*
 * Binds the header card of the position-comment screen: a page thumbnail with the comment's
 * marker, and the comment's author, time and text. The page and the marker position come either
 * from launch arguments, for a comment not yet created, or from the comment itself. init must hand
 * over the arguments before setBaseObject runs for that choice to work. At bind time the thumbnail
 * load is posted to the preview view, and a thumbnail path is downloaded first if the page has
 * none. The text card is shown only for a comment with an object id, and never in an embedded card
 * whose flow has comments.
 */
package com.belrazo.binder.ui.flow.position;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionCommentPreview;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.sdk.R;

import java.net.MalformedURLException;
import java.net.URL;

public class PositionFlowViewHolder extends BaseFlowDetailsViewHolder<BinderPositionComment> {

    private PositionCommentPreview previewView;
    /**
     * Set in setBaseObject, either as a new page built from arguments or as the comment's own
     * page.
     */
    private BinderPage page;
    /**
     * These hold whole-number coordinates taken from the arguments. They are used only while the
     * comment has no id.
     */
    private float posX;
    private float posY;

    private Bundle args;

    private RelativeLayout textCommentLayout;
    private MXAvatarImageView avatarView;
    private NameAndTimeTextView nameAndTimeView;
    private FlexibleRichTextView commentView;

    /**
     * Read at each bind, so a change shows on the next bind.
     */
    private boolean showBg = true;

    public void setShowBg(boolean showBg) {
        this.showBg = showBg;
    }

    public PositionFlowViewHolder(Context context, View view, OnItemClickListener l) {
        // Defaults to not embedded, so the preview is clickable.
        this(context, view, l, false);
    }

    public PositionFlowViewHolder(Context context, final View view, OnItemClickListener l, boolean isEmbeddedCard) {
        super(context, view, l, isEmbeddedCard);
        previewView = (PositionCommentPreview) view.findViewById(R.id.page_preview);
        // Embedded cards get no preview click. Otherwise a click opens the page view of
        // mBaseObject's page, inside the flow's binder.
        if (!isEmbeddedCard) {
            previewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFlow != null) {
                        BinderObject binder = new BinderObject();
                        binder.setObjectId(mFlow.getBinderId());
                        Navigator.navigateToPageView(mContext, binder,
                                mBaseObject.getPage());
                    }
                }
            });
        }

        textCommentLayout = (RelativeLayout) view.findViewById(R.id.layout_text_comment);
        // Hidden until onBindViewHolder decides there is comment text to show.
        textCommentLayout.setVisibility(View.GONE);
        avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
        nameAndTimeView = (NameAndTimeTextView) view.findViewById(R.id.tv_name_and_time);
        commentView = (FlexibleRichTextView) view.findViewById(R.id.tv_comment);
        commentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onRootViewClick(View rootView) {

            }

            @Override
            public boolean onRootViewLongClick(View rootView) {
                // Long presses on the rich text are passed to the root view, so its long-click
                // handling runs instead of being swallowed by the text view.
                view.performLongClick();
                return true;
            }

            @Override
            public void onQuoteButtonClick(View rootView, boolean isClickingOnTheSpace) {

            }

            @Override
            public void onAttClick(Attachment att) {

            }

            @Override
            public void onMxButtonClick(View rootView) {

            }

            @Override
            public void onImgClick(ImageView imageView) {
                // The image URL is read from the view's tag, and an empty or missing tag opens
                // nothing.
                String url = (String) imageView.getTag();
                if (!TextUtils.isEmpty(url)) {
                    URL urlObj = null;
                    try {
                        urlObj = new URL(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    UIDevice.openURL(ApplicationDelegate.getContext(), urlObj);
                }
            }
        });
        commentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                view.performLongClick();
                return true;
            }
        });
    }

    @Override
    public void onBindViewHolder(int position) {
        super.onBindViewHolder(position);

        // The background is set on every bind, so recycled views do not keep a stale background.
        if (showBg) {
            textCommentLayout.setBackgroundResource(R.drawable.flow_list_item_bg);
        } else {
            textCommentLayout.setBackgroundDrawable(null);
        }

        // Posted so the preview work runs later on the UI thread, after the rest of this bind.
        previewView.post(new Runnable() {
            @Override
            public void run() {
                if (page != null) {
                    String path = page.getThumbnailPath();
                    // With no thumbnail path, it is downloaded first and the preview is drawn on
                    // completion. On download error nothing is drawn.
                    if (TextUtils.isEmpty(path)) {
                        page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                            @Override
                            public void onComplete(String objID, String path) {
                                showPreview(path);
                            }

                            @Override
                            public void onProgressUpdate(String objID, long progress, long max) {

                            }

                            @Override
                            public void onError(String objID, int errorCode, String errorMsg) {

                            }
                        });
                    } else {
                        showPreview(path);
                    }
                }
            }
        });

        // This reads as (embedded and comment count not 0) or no object or empty object id. For
        // example, an embedded card with 3 comments hides the text, and so does a full-screen
        // unsaved comment.
        if (mIsEmbedded && mFlow.getTotalCommentCount() != 0 || mBaseObject == null || TextUtils.isEmpty(mBaseObject.getObjectId())) {
            textCommentLayout.setVisibility(View.GONE);
            return;
        }

        textCommentLayout.setVisibility(View.VISIBLE);

        BinderMember commenter = mBaseObject.getCommenter();
        if (nameAndTimeView != null) {
            nameAndTimeView.setValues(UserNameUtil.getActorFullName(commenter),
                    DateFormatUtil.formatTime(mBaseObject.getCreatedTime()));
        }

        String imgUrl = null;
        if (commenter != null) {
            imgUrl = commenter.getPicture();
        }
        if (avatarView != null) {
            avatarView.setAvatarPicture(imgUrl, UserNameUtil.getInitials(commenter));
        }

        if (commentView != null && mBaseObject != null) {
            String text = BinderCommentUtil.getComment(mBaseObject);
            if (mBaseObject.isModified()) {
                // marker appended to show the comment as edited
                text = text + "~!@#_EDIT_TAG_~!@#";
            }
            commentView.setText(text);
        }
    }

    @Override
    public void setBaseObject(BinderPositionComment obj) {
        super.setBaseObject(obj);
        // All four keys must be present to build the page from the arguments; otherwise the
        // comment's own page is used. The float coordinates are truncated, so 12.7 is stored as
        // 12.0.
        if (args != null && args.containsKey("pageId") && args.containsKey("binderId") && args.containsKey("x") && args.containsKey("y")) {
            String binderId = args.getString("binderId");
            String pageId = args.getString("pageId");
            page = new BinderPage();
            page.setObjectId(binderId);
            page.setId(pageId);
            posX = (int) args.getFloat("x");
            posY = (int) args.getFloat("y");
        } else {
            page = mBaseObject.getPage();
        }
    }

    public void init(Bundle args) {
        this.args = args;
    }

    final void showPreview(String path) {
        // These defaults apply to an unsaved comment: position index 0 and the argument
        // coordinates. A comment with a non-empty id uses its own page position and x/y instead.
        int index = 0;
        int x = (int) posX;
        int y = (int) posY;
        if(!TextUtils.isEmpty(mBaseObject.getId())) {
            index = mBaseObject.getPagePosition();
            x = (int) mBaseObject.getX();
            y = (int) mBaseObject.getY();
        }
        // An empty path draws a whiteboard placeholder bitmap built from the page, at the page's
        // width, height and rotation.
        if (TextUtils.isEmpty(path)) {
            Drawable d = BinderPageUtil.createWhiteboardHolder(page);
            previewView.showPositionComment(AndroidUtils.toBitmap(d), index, (int) page.getWidth(), (int) page.getHeight(), x, y, page.getRotation());
        } else {
            previewView.showPositionComment(path, index, (int) page.getWidth(), (int) page.getHeight(), x, y, page.getRotation());
        }
    }
}
