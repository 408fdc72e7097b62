/*
 * Shows a cover image for a binder or conversation inside an inflated frame with a thumbnail view
 * and restricted indicators. showCover(List) picks a static image by how many participants other
 * than the current user there are. showCover(UserBinder) first shows a placeholder or the
 * initials, then starts an asynchronous download. Its listener loads the result with Glide only if
 * the thumbnail still carries the tag the request was made with, so a result that arrives after
 * the view has been reused for another cover is dropped. The child image views are looked up in
 * onFinishInflate(), so the show methods rely on that having run.
 */
package com.belrazo.binder.ui.widget;

import com.belrazo.binder.model.entity.BinderObject;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.drawable.CircleCrop;
import com.belrazo.binder.ui.drawable.CirclePlaceholder;
import com.belrazo.binder.ui.imagecache.Scheme;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.vo.Invitee;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BinderCoverContainer extends FrameLayout {
    static final String TAG = BinderCoverContainer.class.getSimpleName();
    /**
     * Package-private so the static download listeners can read it and its request tag.
     */
    ImageView thumbnail;
    private ImageView restrictedFg;
    private ImageView orgIndicator;
    /**
     * Used to build android.resource URIs for the bundled cover images.
     */
    private String packageName = null;

    //The flag indicates if show a border around the thumbnail image or not
    private boolean borderEnabled = true;

    public BinderCoverContainer(Context context) {
        super(context);
        init(context);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BinderCoverContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        packageName = context.getPackageName();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the layout's children directly to this frame.
        inflater.inflate(R.layout.layout_binder_cover, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbnail = (ImageView) super.findViewById(R.id.iv_thumbnail);
        restrictedFg = (ImageView) super.findViewById(R.id.iv_org_fg);
        orgIndicator = (ImageView) super.findViewById(R.id.iv_org_indicator);
    }

    public void showRestrictedIndicator(boolean restricted) {
        restrictedFg.setVisibility(restricted ? VISIBLE : GONE);
        orgIndicator.setVisibility(restricted ? VISIBLE : GONE);
    }

    public void showThumbnail(Uri thumb) {
        showThumbnail(thumb, false);
    }

    public void showThumbnail(Uri thumb, boolean centerCrop) {
        if (thumb != null) {
            // The bordered background is used only for images that are not circle-cropped and only
            // while borderEnabled is set; cropped images get no background.
            super.setBackgroundResource(centerCrop || !borderEnabled ? 0 : R.drawable.binder_cover_bg);
            // The same default image serves as placeholder and as error image, and CircleCrop is
            // applied only when centerCrop is set; a null URI changes nothing.
            MXImageLoader.load(thumb, R.drawable.home_default_thumb_image,
                    R.drawable.home_default_thumb_image, AppDefs.MAX_IMG_SIZE_BINDER_COVER[0],
                    AppDefs.MAX_IMG_SIZE_BINDER_COVER[1], thumbnail, false, true,
                    centerCrop ? new CircleCrop() : null, ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    public void showThumbnail(String initials, boolean centerCrop) {
        // No source is loaded, so the initials placeholder itself becomes the image, and its
        // background is always cleared.
        super.setBackgroundResource(0);
        MXImageLoader.load(null, new CirclePlaceholder(initials), new CirclePlaceholder(initials),
                AppDefs.MAX_IMG_SIZE_BINDER_COVER[0], AppDefs.MAX_IMG_SIZE_BINDER_COVER[1],
                thumbnail, false, true,
                centerCrop ? new CircleCrop(2, ApplicationDelegate.getColor(R.color.mxCommon5)) : null, ImageView.ScaleType.CENTER_INSIDE);
    }

    public void showCover(List<Invitee> participants, boolean isBinder) {
        if (participants == null)
            return;

        // The list is copied so that removing the current user leaves the caller's list unchanged.
        List<Invitee> showIn = new ArrayList<Invitee>(participants);
        Invitee myself = null;
        for (Invitee inv : showIn) {
            if (inv != null && inv.isMyself()) {
                myself = inv;
                break;
            }
        }
        if (myself != null) {
            showIn.remove(myself);
        }

        // For example, [me, A, B] leaves [A, B] and shows the group cover, while [me, A] shows A's
        // avatar when isBinder is set and the default cover otherwise.
        if (showIn.size() > 1) {

            Uri uri = Uri.parse(Scheme.ANDROID_RESOURCE
                    .wrap(packageName + "/" + R.raw.binder_cover_group1));
            showThumbnail(uri);

        } else if (showIn.size() == 1 && isBinder) {
            Invitee other = showIn.get(0);
            if (other != null) {
                String path = other.getAvatarPath();
                // A team is shown with the team icon without circle cropping; a person with a
                // stored avatar path is shown from that file, and one without a path gets the
                // default avatar, both circle-cropped.
                if(other.isTeam()){
                    Uri uri = Uri.parse(Scheme.ANDROID_RESOURCE
                            .wrap(packageName + "/" + R.drawable.mx_team_avatar));
                    showThumbnail(uri);
                } else if (!TextUtils.isEmpty(path)) {
                    Uri uri = Uri.parse(Scheme.FILE.wrap(path));
                    showThumbnail(uri, true);
                } else {
                    Uri uri = Uri.parse(Scheme.ANDROID_RESOURCE
                            .wrap(packageName + "/" + R.drawable.user_default_avatar));
                    showThumbnail(uri, true);
                }
            }
        } else {
            Uri uri = Uri.parse(Scheme.ANDROID_RESOURCE
                    .wrap(packageName + "/" + R.drawable.home_default_thumb_image));
            showThumbnail(uri);
        }
    }

    public void showBorder(boolean enabled) {
        this.borderEnabled = enabled;
    }

    public void showCover(final UserBinder binder) {
        if (binder == null) {
            return;
        }

        Pair<Uri, Boolean> placeholder = BinderUtil.getCoverPlaceholderUri(packageName, binder);
        // Conversations are shown circle-cropped, and this flag also picks which branch below
        // runs.
        boolean centerCrop = binder.isConversation();
        boolean uncompleted = false;

        // A conversation with no placeholder tries the picture of the one other member, and
        // otherwise falls back to the initials.
        if (centerCrop && placeholder.first == null) {
            BinderObject innerBinder = binder.getInnerBinder();
            if(innerBinder != null) {
                List<BinderMember> members = innerBinder.getMembers();
                if (members != null) {
                    BinderMember myBinderMember = null;
                    for (BinderMember member : members) {
                        if (member != null && member.isMyself()) {
                            myBinderMember = member;
                            break;
                        }
                    }
                    // The current user is removed so that a one-to-one conversation leaves exactly
                    // one member.
                    if (myBinderMember != null) members.remove(myBinderMember);

                    if (members.size() == 1) {
                        BinderMember member = members.get(0);
                        if (member != null && member.isPersonal()) {
                            String tag = String.format("", member.getObjectId(),
                                    member.getId(), member.getPictureSequence());
                            String oldTag = (String)thumbnail.getTag(R.id.glide_image_view_tag);
                            // If the view already carries this same non-empty tag, that request is
                            // already shown or pending, so nothing is reloaded.
                            if (!TextUtils.isEmpty(oldTag) && !TextUtils.isEmpty(tag) && TextUtils.equals(oldTag, tag)) {
                                return;
                            }
                            thumbnail.setTag(R.id.glide_image_view_tag, tag);
                            // The initials are shown at once while the picture downloads; the
                            // listener swaps in the picture only if the tag still matches.
                            showThumbnail(BinderUtil.getInitials(binder), true);
                            member.downloadPicture(new MemberPictureDownloadListener(this, tag));
                            uncompleted = true;
                        }
                    }
                }
            }

            // Covers group conversations, missing members and members who are not personal: all of
            // these show the initials.
            if (!uncompleted)
                showThumbnail(BinderUtil.getInitials(binder), true);
        } else {
            String tag = String.format("", binder.getObjectId(),binder.getId(), binder.getInnerBinder().getThumbnailSequence());
            String oldTag = (String)thumbnail.getTag(R.id.glide_image_view_tag);
            if (!TextUtils.isEmpty(oldTag) && !TextUtils.isEmpty(tag) && TextUtils.equals(oldTag, tag)) {
                return;
            }

            thumbnail.setTag(R.id.glide_image_view_tag, tag);
            // The second value of the pair decides whether the placeholder is circle-cropped.
            showThumbnail(placeholder.first, placeholder.second);
            binder.downloadThumbnailPath(new ThumbnailDownloadListener(this, tag));
        }
    }

    /**
     * Handles the binder thumbnail download for one request tag; errors are only logged, so the
     * placeholder stays.
     */
    static final class ThumbnailDownloadListener implements EntityBase.OnDownloadListener {
        private BinderCoverContainer container;
        private String tag;

        ThumbnailDownloadListener(BinderCoverContainer container, String tag) {
            this.container = container;
            this.tag = tag;
        }

        @Override
        public final void onProgressUpdate(String objectId, long downloadBytes, long totalSize) {
        }

        @Override
        public final void onError(String objectId, int errorCode, String errorMessage) {
            Log.e(BinderCoverContainer.TAG, "downloadThumbnailPath: errorCode={}, errorMessage={}",
                  Integer.valueOf(errorCode), errorMessage);
        }

        @Override
        public final void onComplete(String objectId, String result) {
            Log.d(BinderCoverContainer.TAG, "downloadThumbnailPath: result={}", result);
            // The view's tag has changed since the request if the container was rebound to another
            // cover, and then the result must not be shown.
            if (this.container.thumbnail == null ||
                    !TextUtils.equals(this.tag, (String) this.container.thumbnail.getTag(R.id.glide_image_view_tag))) {
                return;
            }

            if (TextUtils.isEmpty(result)) {
                // An empty result falls back to the branding's default cover; if that is empty as
                // well, nothing is loaded and the placeholder stays.
                result = Branding.getInstance().getDefaultBrandingCoverPath();
            }

            if (!TextUtils.isEmpty(result)) {
                DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
                // The result is loaded with Glide's disk cache turned off and cross-faded over the
                // current placeholder.
                Glide.with(ApplicationDelegate.getContext()).asDrawable().load(result).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).centerInside()).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
                        .with(factory)).into(this.container.thumbnail);
            }
        }
    }

    /**
     * Handles a member picture download for one request tag; errors are ignored, so the initials
     * stay.
     */
    static final class MemberPictureDownloadListener implements EntityBase.OnDownloadListener {
        private BinderCoverContainer container;
        private String tag;

        MemberPictureDownloadListener(BinderCoverContainer container, String tag) {
            this.container = container;
            this.tag = tag;
        }

        @Override
        public final void onProgressUpdate(String objectId, long downloadBytes, long totalSize) {
        }

        @Override
        public final void onError(String objectId, int errorCode, String errorMessage) {
        }

        @Override
        public final void onComplete(String objectId, String result) {
            // An empty result, a missing thumbnail or a changed tag leaves the initials in place.
            if (this.container.thumbnail == null || TextUtils.isEmpty(result) ||
                    !TextUtils.equals(this.tag, (String) this.container.thumbnail.getTag(R.id.glide_image_view_tag))) {
                return;
            }

            DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
            // The picture is cropped with the same CircleCrop arguments as the initials
            // placeholder, so both look alike.
            Glide.with(ApplicationDelegate.getContext()).asDrawable().load(result).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).centerInside().transform(new CircleCrop(2, ApplicationDelegate.getColor(R.color.mxCommon5)))).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.with(factory)).into(this.container.thumbnail);
        }
    }
}
