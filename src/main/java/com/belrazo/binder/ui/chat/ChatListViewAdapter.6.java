package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.FilterableDynamicArrayAdapter;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFlowUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * List adapter for chat feed rows. It binds avatars, page previews, transactions and vCards, and
 * handles clicks and long clicks itself.
 */
public class ChatListViewAdapter extends FilterableDynamicArrayAdapter<DecoratedFeed> implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG;
    protected ChatControllerImpl mChatController;
    ChatListViewAdapterNotification notificationListener;
    private int myTextColor = 0;
    private int mOutgoingAttachmentTextColor = 0;
    private int bubbleColor = 0;
    private int otherTextColor = 0;
    private int otherTitleColor = 0;
    private int mIncomingNameTextColor = 0;
    private int otherDeletedColor = 0;
    private int mIncomingAttachmentTextColor = 0;
    private int infoTextColor = 0;
    private int mActorNameTextColor = 0;
    private Context context2;
    private ColorFilter colorFilter;
    private List<Boolean> checkedStates;

    HashMap<String, AsyncTask> pendingTasks = new HashMap<String, AsyncTask>();

    private void updateAvatar(final ViewHolder vh, final DecoratedFeed feed) {
        if (vh.avatar == null)
            return;

        boolean isMyMsg = feed.isMyself();
        boolean showAvatar = false;
        // Messages from the current user never show an avatar.
        if (isMyMsg) {
            vh.avatar.setVisibility(View.GONE);
            return;
        }
        vh.avatar.setTag(feed);
        if (feed.getFeedType() == 10) {
            vh.avatar.setAvatarPictureResource(R.drawable.chat_feed_email_avatar);
        } else {
            BinderMember actor = feed.getOriginalFeed().getActor();
            if (actor != null) {
                final String pictureUrl = actor.getPicture();
                vh.avatar.setAvatarPicture(pictureUrl, UserNameUtil.getInitials(actor));
                if (TextUtils.isEmpty(pictureUrl)) {
                    // The load tag is built as objectId/feedId/pictureSequence. For example, B1, 7
                    // and 3 give "B1/7/3". It is set before the loader call and is used only when
                    // the actor has no picture URL.
                    String url = String.format(
                            "%s/%s/%s", feed.getOriginalFeed().getObjectId(), feed.getOriginalFeed().getId(), actor.getPictureSequence());
                    vh.avatar.setTag(R.id.glide_image_view_tag, url);
                    MXImageLoader.loadBinderMemberAvatar(feed, actor, vh.avatar);
                }
            } else {
                vh.avatar.setAvatarPicture("", UserNameUtil.getInitials(null));
            }

            if (actor != null) {
                vh.avatar.showPresence(actor.isOnline() && MXUIFeatureConfig.hasOnLineIndicator());
            }
        }
        // The avatar stays visible only for the last message of a group; earlier messages in the
        // same group hide it.
        int posInGroup = getPosition(feed);
        if (isLastInGroup(posInGroup)) {
            showAvatar = true;
        }
        vh.avatar.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
    }

    private void bindPicture(ViewHolder vh, final DecoratedFeed feed) {
        setFeedPicture(vh, feed, false);
    }

    private void setFeedPicture(ViewHolder vh, DecoratedFeed feed, boolean allowGif) {
        BinderFeed f = feed.getOriginalFeed();
        BinderFlow flow = f.getFlow();
        int minWidth = (int) context2.getResources().getDimension(R.dimen.page_min_width);
        if (flow != null && flow.hasTodoFlag()) {
            if (vh.picContainer != null) {
                int maxWidth = vh.mNameAndTimeTextView.getRealWidth() +
                        UIDevice.dip2px(context2, 40.0F);
                vh.picContainer.setMinimumWidth(maxWidth > minWidth ? maxWidth : minWidth);
            }
        } else {
            vh.picContainer.setMinimumWidth(minWidth);
        }
        if (vh.pageCountTv != null) {
            vh.pageCountTv.setVisibility(View.GONE);
        }

        BinderPage page = f.getFirstPage();

        if (vh.playButton != null) {
            vh.playButton.setVisibility(View.GONE);
        }

        // Feed type 22 reads the original signature file. Other types use the feed's file, and
        // when there is no page they fall back to the resource's file.
        BinderFile file;
        if (feed.getFeedType() == 22) {
            file = f.getOriginalSignatureFile();
        } else {
            file = f.getFile();
        }

        // With no page, a file-type icon is shown in a box 1.2 times minWidth wide by minWidth
        // tall. For example, minWidth 100 gives a 120x100 box.
        if (page == null) {
            vh.picContainer.setMinimumWidth((int) (minWidth * 1.2));
            vh.picContainer.setMinimumHeight(minWidth);
            vh.pic.setVisibility(View.VISIBLE);
            // The loader tag is reset because this row shows a static icon and not a loaded image.
            vh.pic.setTag(R.id.glide_image_view_tag, "");
            if (vh.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.pic.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                vh.pic.setLayoutParams(params);
            }
            BinderResource resource = f.getResource();

            if (file == null && resource != null) {
                file = resource.getFile();
            }
            if (file == null) {
                vh.pic.setImageResource(R.drawable.file_type_default_large);
            } else {
                int resId = CoreFileUtil.getFileTypeIcon(file, true);
                vh.pic.setImageResource(resId);
            }
        } else {
            vh.picContainer.setMinimumWidth(minWidth);
            vh.picContainer.setMinimumHeight(minWidth);
            vh.pic.setVisibility(View.VISIBLE);

            int pageCount = 0;
            if (file != null) {
                pageCount = file.getPageCount();
            }
            // The page count label appears only when the file has more than one page.
            if (vh.pageCountTv != null && pageCount > 1) {
                vh.pageCountTv.setVisibility(View.VISIBLE);
                String pageText = ApplicationDelegate.getString(
                        R.string._Pages, pageCount);
                vh.pageCountTv.setText(pageText);
            }
            float imageRatio = ImageUtil.getImageRatioForFeedPage((int) (page.getWidth()), (int) page.getHeight());
            int imgWidth = (int) (page.getWidth() * imageRatio);
            int imgHeight = (int) (page.getHeight() * imageRatio);
            int targetSize = context2.getResources().getDimensionPixelSize(R.dimen.chat_page_max_width_h);
            // A page with no known size gets a square of targetSize, so the view never gets a zero
            // layout size.
            if (imgWidth == 0 || imgHeight == 0) {
                imgWidth = targetSize;
                imgHeight = targetSize;
            } else {
                // Scale to fit targetSize on the longer side and keep the page's aspect ratio. For
                // example, with targetSize 300, a 1200x800 page scaled to 600x400 becomes 300x200.
                if (imgWidth > targetSize || imgHeight > targetSize) {
                    if (imgWidth > imgHeight) {
                        imgHeight = (int) ((float) page.getHeight() / (float) page.getWidth() * targetSize);
                        imgWidth = targetSize;
                    } else {
                        imgWidth = (int) ((float) page.getWidth() / (float) page.getHeight() * targetSize);
                        imgHeight = targetSize;
                    }
                }
            }
            if (vh.pic != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.pic.getLayoutParams();
                params.width = imgWidth;
                params.height = imgHeight;
                vh.pic.setLayoutParams(params);
            }
            Drawable holder = BinderPageUtil.createWhiteboardHolder(imgWidth, imgHeight);
            if (allowGif && page.isGif()) {
                // Large GIFs are not auto-played without Wi-Fi; a play button is shown instead
                if (!AndroidUtils.isWifiConnected() && !page.existOriginalImage() &&
                        page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2097152L) {
                    if (vh.playButton != null) {
                        vh.playButton.setVisibility(View.VISIBLE);
                        vh.playButton.setTag(R.id.tag_key_1, page);
                        vh.playButton.setTag(R.id.tag_key_2, vh.pic);
                    }
                } else {
                    if (vh.playButton != null) {
                        vh.playButton.setVisibility(View.GONE);
                    }
                    BinderPageUtil.showOriginalResource(page, vh.pic, holder);
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, vh.pic, imgWidth, imgHeight);
            }
        }
    }

    private void bindUploader(final ViewHolder vh, final DecoratedFeed feed, final boolean allowGif) {
        BinderFeed f = feed.getOriginalFeed();
        BinderPage page = f.getFirstPage();
        BinderFile file = f.getFile();
        if (page == null && file != null) {
            page = file.getFirstPage();
        }
        UserObject creator = null;
        // The uploader is looked up in order: the feed's first page, then the file's first page,
        // then the creator of the file's original resource.
        if (page != null) {
            creator = page.getCreator();
        }
        if (creator == null && file != null) {
            BinderResource resource = file.getOriginalResource();
            if (resource != null)
                creator = resource.getCreator();
        }
        if (vh.objectOwner != null) {
            String actorName = UserNameUtil.getActorFullName(creator);
            // The uploader label is hidden when no name resolves.
            vh.objectOwner.setVisibility(TextUtils.isEmpty(actorName) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(actorName)) {
                vh.objectOwner.setText(ApplicationDelegate.getString(R.string.Uploaded_by_, actorName));
            }
        }

        setPagePicture(vh, page, allowGif);
    }

    private void showPositionPreview(final ViewHolder holder, final BinderPage page, final BinderPositionComment comment) {
        // A missing or deleted page only logs; the preview is left as it was.
        if (page == null || page.isDeleted()) {
            Log.e(TAG, "showPositionPreview: the page is invalid!");
            return;
        }
        final String bgUrl = page.getThumbnailPath();
        // Without a thumbnail path, a whiteboard placeholder bitmap is drawn at the page size.
        // Otherwise the thumbnail path is passed on. Both draws are posted to the preview view's
        // queue.
        if (TextUtils.isEmpty(bgUrl)) {
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    Drawable bg = BinderPageUtil.createWhiteboardHolder(page);
                    holder.positionCommentPreview.showPositionComment(AndroidUtils.toBitmap(bg),
                            comment.getPagePosition(), (int) page.getWidth(), (int) page.getHeight(),
                            comment.getX(), comment.getY(), page.getRotation());
                }
            });
        } else {
            holder.positionCommentPreview.post(new Runnable() {
                @Override
                public void run() {
                    holder.positionCommentPreview.showPositionComment(bgUrl,
                            comment.getPagePosition(), (int) page.getWidth(), (int) page.getHeight(),
                            comment.getX(), comment.getY(), page.getRotation());
                }
            });
        }
    }

    private void setPagePicture(ViewHolder vh, BinderPage page, boolean allowGif) {
        // The play button is hidden and the container shown up front, so a recycled row starts
        // from a known state before the branches below.
        if (vh.playButton != null) {
            vh.playButton.setVisibility(View.GONE);
        }
        if (vh.picContainer != null) {
            vh.picContainer.setVisibility(View.VISIBLE);
        }
        // With no page, the picture, its container and the uploader label are all hidden.
        if (page == null) {
            if (vh.picContainer != null) {
                vh.picContainer.setVisibility(View.GONE);
            }
            vh.pic.setVisibility(View.GONE);
            vh.pic.setTag(R.id.glide_image_view_tag, "");
            if (vh.objectOwner != null) {
                vh.objectOwner.setVisibility(View.GONE);
            }
        } else if (page.getType() == 60 && !page.hasThumbnail()) {
            ViewGroup.LayoutParams params = vh.picContainer.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            vh.picContainer.setLayoutParams(params);
            vh.pic.setImageResource(R.drawable.weblink);
            vh.pic.setTag(R.id.glide_image_view_tag, "");

        } else {
            vh.pic.setVisibility(View.VISIBLE);
            float imageRatio = ImageUtil.getImageRatioForReplyFeedPage((int) (page.getWidth()), (int) page.getHeight());
            int imgWidth = (int) (page.getWidth() * imageRatio);
            int imgHeight = (int) (page.getHeight() * imageRatio);
            // Zero dimensions fall back to the small reply maximum width and height.
            if (imgWidth == 0 || imgHeight == 0) {
                imgWidth = context2.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_width_s);
                imgHeight = context2.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_max_height_s);
            }
            if (vh.picContainer != null) {
                // Each side of the container is at least chat_reply_page_min_size. For example,
                // with a minimum of 48, a 120x30 image gets a 120x48 container.
                int chat_reply_page_min_size = context2.getResources().getDimensionPixelSize(R.dimen.chat_reply_page_min_size);
                ViewGroup.LayoutParams params = vh.picContainer.getLayoutParams();
                params.width = imgWidth < chat_reply_page_min_size ? chat_reply_page_min_size : imgWidth;
                params.height = imgHeight < chat_reply_page_min_size ? chat_reply_page_min_size : imgHeight;
                vh.picContainer.setLayoutParams(params);
            }

            Drawable holder = BinderPageUtil.createWhiteboardHolder(imgWidth, imgHeight);
            if (allowGif && page.isGif()) {
                // Large GIFs are not auto-played without Wi-Fi; a play button is shown instead
                if (!AndroidUtils.isWifiConnected() && !page.existOriginalImage() &&
                        page.getOriginalResource() != null && page.getOriginalResource().getContentLength() > 2097152L) {
                    if (vh.playButton != null) {
                        vh.playButton.setVisibility(View.VISIBLE);
                        vh.playButton.setTag(R.id.tag_key_1, page);
                        vh.playButton.setTag(R.id.tag_key_2, vh.pic);
                    }
                } else {
                    if (vh.playButton != null) {
                        vh.playButton.setVisibility(View.GONE);
                    }
                    BinderPageUtil.showOriginalResource(page, vh.pic, holder);
                }
            } else {
                MXImageLoader.loadPageThumbnail(page, vh.pic, imgWidth, imgHeight);
            }
        }
    }

    private void setTextColors(DecoratedFeed feed, View viewByTag) {
        if (feed == null || viewByTag == null)
            return;
        boolean fromMyself = feed.isMyself();
        int textColor = 0;
        int linkColor = 0;
        // Outgoing and incoming messages take separate text and link colors.
        if (fromMyself) {
            textColor = myTextColor;
            linkColor = mOutgoingAttachmentTextColor;
        } else {
            textColor = otherTextColor;
            linkColor = mIncomingAttachmentTextColor;
        }

        if (viewByTag instanceof FlexibleRichTextView) {
            // A color of 0 means none was configured, so the view keeps its current color. Rich
            // text views also get the link color; plain TextViews get only the text color.
            if (textColor != 0) {
                ((FlexibleRichTextView) viewByTag).setTextColor(textColor);
            }
            if (linkColor != 0) {
                ((FlexibleRichTextView) viewByTag).setLinkTextColor(linkColor);
            }
        } else if (viewByTag instanceof TextView) {
            if (textColor != 0) {
                ((TextView) viewByTag).setTextColor(textColor);
            }
        }
    }

    private void bindTransaction(ViewHolder vh, DecoratedFeed vo) {
        BinderTransaction tran = vo.getOriginalFeed().getTransaction();
        if (tran != null) {
            if (vh.flexibleRichTextView != null) {
                vh.flexibleRichTextView.setText(tran.getContent());
            }

            if (vh.title != null) {
                vh.title.setText(tran.getTitle());
            }

            if (vh.tranStatus != null) {
                vh.tranStatus.setStatus(tran.getDisplayStatus());
            }

            // Step views are removed first, so a recycled row does not pile up steps from an
            // earlier transaction.
            if (vh.assignContainer != null) {
                vh.assignContainer.removeAllViews();
            }

            List<BinderTransaction.Step> steps = tran.getSteps();
            // Content, title and status are already set at this point; steps are skipped when the
            // list is null.
            if (steps == null) {
                return;
            }

            // A fresh counter is made for each bind and shared by every step view of this
            // transaction, starting at Integer.MIN_VALUE. The index i and steps.size() tell each
            // step where it sits in the list.
            AtomicInteger flag = new AtomicInteger(Integer.MIN_VALUE);
            int i = 0;
            for (BinderTransaction.Step step : steps) {
                // Without a chat controller, step views are added with no button listener.
                if (mChatController != null) {
                    BinderFlowUtil.addTransStepView(context2, vh.assignContainer, mChatController.getOnTransactionButtonClickedListener(),
                            tran, step, flag, i++, steps.size(), infoTextColor, mActorNameTextColor, true);

                } else {
                    BinderFlowUtil.addTransStepView(context2, vh.assignContainer, null,
                            tran, step, flag, i++, steps.size(), infoTextColor, mActorNameTextColor, true);
                }
            }
        }
    }

    private void bindVcard(final ViewHolder vh, final DecoratedFeed feed) {
        // The name and avatar are cleared first, so a recycled row shows nothing from an earlier
        // card while this one loads.
        if (vh.vcfName != null) {
            vh.vcfName.setText("");
            vh.vcfName.setVisibility(View.GONE);
        }
        if (vh.vcfAvatar != null) {
            vh.vcfAvatar.setVisibility(View.GONE);
        }
        if (vh.saveContact != null) {
            vh.saveContact.setTag(feed);
        }
        // A card cached on the feed from an earlier bind is shown directly. Otherwise the resource
        // is downloaded and parsed again.
        if (feed.getContactVCard() != null) {
            showVCardInfo(vh, feed, feed.getContactVCard());
            if (vh.saveContact != null) {
                vh.saveContact.setTag(R.id.tag_key_2, feed.getContactVCard());
            }
        } else {
            final BinderResource resource = feed.getOriginalFeed().getResource();
            resource.download(new BinderFile.DownloadBinderFileCallback() {
                @Override
                public void onCompleted(VCard vcard, BinderError error) {
                    // A null error counts as success, the same as MXERR_OK. A null card is still
                    // passed on to showVCardInfo, which applies the type 8 fallback.
                    if (error == null || error.getErrorCode() == BinderError.MXERR_OK) {
                        if (vcard != null) {
                            // The card is serialized with Ezvcard in the background only as a
                            // validity check; any exception returns null, which showVCardInfo
                            // treats as an unreadable card. When serialization succeeds, only the
                            // first card passed in is returned, or null if none was passed.
                            new AsyncTask<VCard, Object, VCard>() {

                                @Override
                                protected VCard doInBackground(VCard... params) {
                                    for (VCard vcard : params) {
                                        List<String> lines = null;
                                        try {
                                            lines = Ezvcard.write(vcard).go();
                                        } catch (Exception e) {
                                            Log.e(TAG, "DownloadBinderFileCallback:may not a valid vcf file.");
                                            return null;
                                        }
                                    }
                                    return params != null && params.length > 0 ? params[0] : null;
                                }

                                @Override
                                protected void onPostExecute(VCard vCard) {
                                    showVCardInfo(vh, feed, vCard);
                                }
                            }.execute(vcard);
                        } else {
                            showVCardInfo(vh, feed, vcard);
                        }
                    } else {
                        Log.e(TAG, "DownloadBinderFileCallback:can not download resource of file, error = " + error);
                    }

                }
            });
        }
    }

    private void showVCardInfo(final ViewHolder vh, final DecoratedFeed feed, VCard vcard) {
        // A null card switches the feed to type 8 and refreshes the list, so the row is rebound
        // with a different type. The change is posted to vcfName's queue, so it runs after the
        // current call returns. If vcfName is null, nothing is changed.
        if (vcard == null) {
            if (vh.vcfName != null) {
                vh.vcfName.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        feed.mType = 8;
                        notifyDataSetChanged();
                    }
                });
            }
            return;
        }
        try {
            if (vh.saveContact != null) {
                vh.saveContact.setTag(R.id.tag_key_2, vcard);
            }

            // The parsed card is stored on the feed, so later binds of this row take the cached
            // branch in bindVcard and skip the download.
            feed.setContactVCard(vcard);
            String fullName = "";
            String firstName = "";
            String lastName = "";

            FormattedName name = vcard.c();
            if (name != null) {
                fullName = name.getValue();
            }
            StructuredName structuredName = vcard.d();
            if (structuredName != null) {
                firstName = structuredName.getGiven();
                lastName = structuredName.getFamily();
            }
            List<Photo> photos = vcard.e();
            if (photos != null && !photos.isEmpty()) {
                byte[] data = photos.get(0).getData();
                if (vh.vcfAvatar != null) {
                    vh.vcfAvatar.setVisibility(View.VISIBLE);
                    vh.vcfAvatar.setImageByte(data, UserNameUtil.getInitials(firstName, lastName));
                }
            } else {
                if (vh.vcfAvatar != null) {
                    vh.vcfAvatar.setVisibility(View.VISIBLE);
                    vh.vcfAvatar.setAvatarPicture(null, UserNameUtil.getInitials(firstName, lastName));
                }
            }
            if (vh.vcfName != null) {
                vh.vcfName.setText(fullName);
                vh.vcfName.setVisibility(View.VISIBLE);
            }
            if (vh.pbLoading != null)
                vh.pbLoading.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any failure while reading the card falls back in the same way as a null card: type 8
            // plus a refresh.
            if (vh.vcfName != null) {
                vh.vcfName.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "setVCFInfo: VCF File cno not parse, set is as normal file.");
                        feed.mType = 8;
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

}
