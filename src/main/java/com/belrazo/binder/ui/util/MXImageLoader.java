/*
 * Loads images into views through Glide: user avatars, binder covers, drawable resources and
 * whiteboard page thumbnails. Most public methods are overloads that fill in default drawables,
 * size bounds, cache flags or a scale type, then pass the work to a few core load methods. Those
 * core methods build a RequestOptions (no disk cache, optional placeholder and error images,
 * optional size override, then a scale-type mapping) and start a request with the shared
 * cross-fade transition. The page-thumbnail and member-avatar loaders first ask the entity to
 * download a local file. They compare the view's tag with an object/id/sequence key so that a late
 * callback draws only if the view still carries that key. Every Glide request is built on
 * ApplicationDelegate.getContext().
 */
package com.belrazo.binder.ui.util;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.drawable.AvatarPlaceholder;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.AvatarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

/**
 * Holds only static methods and one shared transition factory, so no state is kept between calls
 * beyond the view tags used by the thumbnail and member-avatar loaders.
 */
public class MXImageLoader {
    private static final String TAG = MXImageLoader.class.getSimpleName();
    /**
     * One factory is shared by every request's transition; with cross-fade enabled, the previous
     * drawable, such as a placeholder, fades out while the loaded image fades in.
     */
    private static DrawableCrossFadeFactory crossFadeFactory =
            new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

    /**
     * Private, so the class cannot be instantiated.
     */
    private MXImageLoader() {}

    /**
     * Set the thumbnail's image.
     *
     * @param imageView    The AvatarView.
     * @param placeholder  The placeholder.
     * @param thumbnailUrl The thumbnail's path
     */
    public static void loadAvatar(@NonNull AvatarView imageView,
                                  @NonNull AvatarPlaceholder placeholder, @NonNull String thumbnailUrl) {
        // Loads the URL with no disk caching and no transformation. The placeholder drawable is
        // passed to error(), not placeholder(), so it appears only when the load fails and not
        // while the load is pending.
        Glide.with(ApplicationDelegate.getContext()).load(thumbnailUrl)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                        .error(placeholder)
                        .dontTransform())
                .transition(DrawableTransitionOptions.with(crossFadeFactory))
                .into(imageView);
    }

    /**
     * Same request as the overload above, except that the error image is given as a drawable
     * resource id.
     */
    public static void loadAvatar(@NonNull AvatarView imageView, @DrawableRes int placeholderId,
                                  @NonNull String thumbnailUrl) {
        Glide.with(ApplicationDelegate.getContext()).load(thumbnailUrl)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                        .error(placeholderId)
                        .dontTransform())
                .transition(DrawableTransitionOptions.with(crossFadeFactory))
                .into(imageView);
    }

    /**
     * Delegates with a null transformation, which takes the dontTransform branch of the overload
     * below.
     */
    public static void loadAvatar(@NonNull AvatarView imageView, @NonNull AvatarPlaceholder placeholder, @DrawableRes int resourceId) {
        loadAvatar(imageView, placeholder, resourceId, null);
    }

    public static void loadAvatar(@NonNull AvatarView imageView, @NonNull AvatarPlaceholder placeholder,
                                  @DrawableRes int resourceId, Transformation transformation) {

        // A non-null transformation is applied to the resource image; otherwise dontTransform()
        // keeps the image's own shape. In both branches the placeholder serves only as the error
        // image.
        if (null != transformation) {
            Glide.with(ApplicationDelegate.getContext()).load(resourceId)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                            .transform(transformation)
                            .error(placeholder))
                    .transition(DrawableTransitionOptions.with(crossFadeFactory))
                    .into(imageView);
        } else {
            Glide.with(ApplicationDelegate.getContext()).load(resourceId)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                            .error(placeholder)
                            .dontTransform())
                    .transition(DrawableTransitionOptions.with(crossFadeFactory))
                    .into(imageView);
        }
    }


    /**
     * Uses the default skipMemoryCache = false.
     */
    public static void loadAvatar2x(ImageView imageView, String thumbnailUrl) {
        loadAvatar2x(imageView, thumbnailUrl, false);
    }

    public static void loadAvatar(ImageView imageView, String thumbnailUrl) {
        loadAvatar(imageView, thumbnailUrl, false);
    }

    /**
     * Roster avatars use a different default drawable from loadAvatar. That drawable is both
     * placeholder and error image, and the image is bounded by the user-avatar size pair (index 0
     * as width, index 1 as height).
     */
    public static void loadRosterAvatar(ImageView imageView, String thumbnailUrl) {
        load(thumbnailUrl, R.drawable.livemeet_default_avatar, R.drawable.livemeet_default_avatar, AppDefs.MAX_IMG_SIZE_USER_AVATAR[0],
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], imageView, false, true);
    }

    public static void loadRosterAvatar(ImageView imageView, @DrawableRes int placeholderId, String thumbnailUrl) {
        load(thumbnailUrl, placeholderId, placeholderId, AppDefs.MAX_IMG_SIZE_USER_AVATAR[0],
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], imageView, false, true);
    }

    /**
     * Passes override = true, so the decoded image is resized to the user-avatar bounds. The user
     * default avatar serves as both placeholder and error image.
     */
    public static void loadAvatar(ImageView imageView, String thumbnailUrl, boolean skipMemoryCache) {
        load(thumbnailUrl, R.drawable.user_default_avatar, R.drawable.user_default_avatar, AppDefs.MAX_IMG_SIZE_USER_AVATAR[0],
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], imageView, skipMemoryCache, true);
    }

    /**
     * Builds the same request as loadAvatar with the same flag, default drawable and size bounds.
     */
    public static void loadAvatar2x(ImageView imageView, String thumbnailUrl, boolean skipMemoryCache) {
        load(thumbnailUrl, R.drawable.user_default_avatar, R.drawable.user_default_avatar, AppDefs.MAX_IMG_SIZE_USER_AVATAR[0],
                AppDefs.MAX_IMG_SIZE_USER_AVATAR[1], imageView, skipMemoryCache, true);
    }

    public static void loadResource(ImageView icon, @DrawableRes int resourceId) {
        loadResource(icon, resourceId, false);
    }

    public static void loadResource(ImageView icon, @DrawableRes int resourceId, boolean skipMemoryCache) {
        // Passes 0 as placeholderId, which the next overload uses only as the error image.
        loadResource(icon, resourceId, 0, skipMemoryCache);
    }

    /**
     * No placeholder is set here; placeholderId only sets the error image. Memory caching follows
     * the flag, and disk caching is off.
     */
    public static void loadResource(ImageView icon, @DrawableRes int resourceId, @DrawableRes int placeholderId, boolean skipMemoryCache) {
        Glide.with(ApplicationDelegate.getContext()).load(resourceId)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                        .dontTransform()
                        .error(placeholderId)
                        .skipMemoryCache(skipMemoryCache))
                .transition(DrawableTransitionOptions.with(crossFadeFactory))
                .into(icon);
    }

    public static void loadBigBinderCover(ImageView imageView, String thumbnailUrl, boolean isTeam) {
        loadBigBinderCover(imageView, thumbnailUrl, isTeam, false);
    }

    /**
     * isTeam chooses the team cover drawable, otherwise the generic thumb drawable, for both
     * placeholder and error image. The image is resized to the binder-cover bounds.
     */
    public static void loadBigBinderCover(ImageView imageView, String thumbnailUrl, boolean isTeam, boolean skipMemoryCache) {
        load(thumbnailUrl, isTeam ? R.drawable.default_team_cover : R.drawable.home_default_thumb_image,
                isTeam ? R.drawable.default_team_cover : R.drawable.home_default_thumb_image, AppDefs.MAX_IMG_SIZE_BINDER_COVER[0], AppDefs.MAX_IMG_SIZE_BINDER_COVER[1], imageView, skipMemoryCache, true);
    }

    public static void loadSmallBinderCover(ImageView imageView, String thumbnailUrl, boolean isTeam) {
        loadSmallBinderCover(imageView, thumbnailUrl, isTeam, false);
    }

    /**
     * Differs from loadBigBinderCover only in the drawable used for teams; the non-team drawable
     * and the size bounds are the same.
     */
    public static void loadSmallBinderCover(ImageView imageView, String thumbnailUrl, boolean isTeam, boolean skipMemoryCache) {
        load(thumbnailUrl, isTeam ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image, isTeam ? R.drawable.home_team_thumb_image : R.drawable.home_default_thumb_image,
                AppDefs.MAX_IMG_SIZE_BINDER_COVER[0], AppDefs.MAX_IMG_SIZE_BINDER_COVER[1], imageView, skipMemoryCache, true);
    }

    /**
     * Defaults: the memory cache is used, override is on, and the next overload adds
     * CENTER_INSIDE.
     */
    public static void load(String thumbnailUrl, int placeHolderId, int errorHolderId, int width, int height, ImageView target) {
        load(thumbnailUrl, placeHolderId, errorHolderId, width, height, target, false, true);
    }

    public static void load(String thumbnailUrl, int placeHolderId, int errorHolderId, int width, int height,
                            ImageView target, boolean skipMemoryCache, boolean override) {

        // The CENTER_INSIDE default becomes centerInside() in applyScaleTypeAndTransformation.
        load(thumbnailUrl, placeHolderId, errorHolderId, width, height, target, skipMemoryCache, override, ImageView.ScaleType.CENTER_INSIDE);
    }

    public static void load(String thumbnailUrl, int placeHolderId, int errorHolderId, int width, int height,
                            ImageView target, boolean skipMemoryCache, boolean override, ImageView.ScaleType scaleType) {
        // Passes a null transformation, so the scale type alone decides how the image is fitted.
        load(thumbnailUrl, placeHolderId, errorHolderId, width, height, target, skipMemoryCache, override, null, scaleType);
    }

    public static void load(String thumbnailUrl, int placeHolderId, int errorHolderId, int width, int height,
                            ImageView target, boolean skipMemoryCache, boolean override,
                            Transformation transformation,
                            ImageView.ScaleType scaleType) {
        // A null target is logged and dropped before any options are built or any request is
        // started.
        if (target == null) {
            Log.e(TAG, "target is null");
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        // Disk caching is off for every request built here. A reload therefore decodes from the
        // source unless the memory cache holds the image, and skipMemoryCache = true bypasses that
        // cache as well.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(skipMemoryCache);
        // Ids of 0 or below mean "none". For example, load(url, 0, R.drawable.x, ...) shows
        // nothing while loading and R.drawable.x on failure.
        if (placeHolderId > 0) {
            requestOptions.placeholder(placeHolderId);
        }

        if (errorHolderId > 0) {
            requestOptions.error(errorHolderId);
        }

        // With override false, width and height are ignored and Glide sizes the image to the
        // target view.
        if (override) {
            requestOptions.override(width, height);
        }

        // The scale type and transformation are applied after the size override; see the helper
        // for how the two combine.
        applyScaleTypeAndTransformation(requestOptions, scaleType, transformation);

        // The shared cross-fade factory fades the placeholder into the loaded image.
        Glide.with(ApplicationDelegate.getContext()).load(thumbnailUrl)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.with(crossFadeFactory))
                .into(target);
    }

    /**
     * Uri counterpart of the string overload; it passes a null transformation.
     */
    public static void load(Uri uri, int placeHolderId, int errorHolderId, int width, int height,
                            ImageView target, boolean skipMemoryCache, boolean override,
                            ImageView.ScaleType scaleType) {

        load(uri, placeHolderId, errorHolderId, width, height, target, skipMemoryCache, override, null, scaleType);
    }

    /**
     * Follows the same steps as the string-URL core load, but takes its source from a Uri.
     */
    public static void load(Uri uri, int placeHolderId, int errorHolderId, int width, int height,
                            ImageView target, boolean skipMemoryCache, boolean override,
                            Transformation transformation,
                            ImageView.ScaleType scaleType) {
        if (target == null) {
            Log.e(TAG, "target is null");
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(skipMemoryCache);
        if (placeHolderId > 0) {
            requestOptions.placeholder(placeHolderId);
        }

        if (errorHolderId > 0) {
            requestOptions.error(errorHolderId);
        }

        if (override) {
            requestOptions.override(width, height);
        }

        applyScaleTypeAndTransformation(requestOptions, scaleType, transformation);

        Glide.with(ApplicationDelegate.getContext()).load(uri)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.with(crossFadeFactory))
                .into(target);
    }


    /**
     * Drawable variant: a null placeholder or error drawable leaves that slot unset, taking the
     * place of the id > 0 checks.
     */
    public static void load(Uri uri, Drawable placeholder, Drawable errorHolder,
                            int width, int height, ImageView target,
                            boolean skipMemoryCache, boolean override,
                            Transformation transformation, ImageView.ScaleType scaleType) {
        if (target == null) {
            Log.e(TAG, "target is null");
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(skipMemoryCache);
        if (placeholder != null) {
            requestOptions.placeholder(placeholder);
        }

        if (errorHolder != null) {
            requestOptions.error(errorHolder);
        }

        if (override) {
            requestOptions.override(width, height);
        }

        applyScaleTypeAndTransformation(requestOptions, scaleType, transformation);

        Glide.with(ApplicationDelegate.getContext()).load(uri)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.with(crossFadeFactory))
                .into(target);
    }

    /**
     * Has no override flag, so this path never resizes the image to fixed bounds.
     */
    public static void load(String thumbnailUrl, Drawable placeholder, Drawable errorHolder, ImageView target,
                            boolean skipMemoryCache, Transformation transformation, ImageView.ScaleType scaleType) {
        if (target == null) {
            Log.e(TAG, "target is null");
            return;
        }

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(skipMemoryCache);
        if (placeholder != null) {
            requestOptions.placeholder(placeholder);
        }

        if (errorHolder != null) {
            requestOptions.error(errorHolder);
        }

        applyScaleTypeAndTransformation(requestOptions, scaleType, transformation);

        Glide.with(ApplicationDelegate.getContext()).load(thumbnailUrl)
                .apply(requestOptions)
                .transition(DrawableTransitionOptions.with(crossFadeFactory))
                .into(target);
    }

    /**
     * Only CENTER_INSIDE, CENTER_CROP and FIT_XY map to an option. Any other scale type, or null,
     * adds none of these calls. The given transformation is then applied, or dontTransform() when
     * neither it nor a mapped scale type is given.
     */
    private static void applyScaleTypeAndTransformation(RequestOptions requestOptions,
                                                        ImageView.ScaleType scaleType,
                                                        Transformation transformation) {
        // For example, MATRIX with a null transformation reaches dontTransform(). With a non-null
        // transformation it skips every branch, and only transform() is added below.
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            requestOptions.centerInside();
        } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            requestOptions.centerCrop();
        } else if (scaleType == ImageView.ScaleType.FIT_XY) {
            requestOptions.fitCenter();
        } else if (null == transformation) {
            requestOptions.dontTransform();
        }

        // Runs independently of the scale branch, so CENTER_CROP plus a transformation calls both
        // centerCrop() and transform().
        if (null != transformation) {
            requestOptions.transform(transformation);
        }
    }

    /**
     * 加载成员头像
     *
     * @param decoratedFeed 用于生成图片标识的动态
     * @param binderMember  Binder 成员
     * @param avatarview    用于展示头像
     */
    public static void loadBinderMemberAvatar(final DecoratedFeed decoratedFeed, final BinderMember binderMember, final MXAvatarImageView avatarview) {
        // A null feed or member ends the call without touching the view.
        if (decoratedFeed == null || binderMember == null) {
            return;
        }

        // The key joins the original feed's object id, the feed id and the member's picture
        // sequence, for example "o1/f7/3". A new picture sequence therefore yields a new key.
        final String imageKey = String.format("%s/%s/%s", decoratedFeed.getOriginalFeed().getObjectId(),
                decoratedFeed.getOriginalFeed().getId(), binderMember.getPictureSequence());
        // The tag is cast to String, and the download starts only when the tag is non-empty and
        // equals the key just built. This method never sets the tag itself.
        String imageTag = (String) avatarview.getTag(R.id.glide_image_view_tag);
        if (!TextUtils.isEmpty(imageTag) && !TextUtils.isEmpty(imageKey)
                && TextUtils.equals(imageTag, imageKey)) {
            // The progress and error callbacks are empty, so a failed download leaves the view
            // unchanged.
            binderMember.downloadPicture2x(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String entityId, long current, long total) {

                }

                @Override
                public void onComplete(String entityId, String path) {
                    // The tag is checked again on completion, because the view may have been
                    // rebound to another key while the download ran. A mismatch drops the result.
                    if (null == avatarview
                            || !TextUtils.equals(imageKey, (String) avatarview.getTag(R.id.glide_image_view_tag))) {
                        return;
                    }

                    // The downloaded path is passed to the avatar view together with initials from
                    // UserNameUtil.
                    avatarview.setAvatarPicture(path, UserNameUtil.getInitials(binderMember));
                }

                @Override
                public void onError(String entityId, int errCode, String errMsg) {

                }
            });
        }
    }

    /**
     * Load the thumbnail of the whiteboard's page.
     *
     * @param page     The page to load the thumbnail.
     * @param view     The ImageView to display the thumbnail
     * @param width    The width of the placeholder
     * @param height   The height of the placeholder
     */
    public static void loadPageThumbnail(final BinderPage page, final ImageView view, int width, int height) {
        // A null page or view returns before any tag or drawable is changed.
        if (page == null || view == null) {
            return;
        }

        // The key is the object id, page id and thumbnail sequence, so a changed thumbnail
        // sequence changes the key and forces a reload.
        final String imageKey = String.format("%s/%s/%s", page.getObjectId(), page.getId(), page.getThumbnailSequence());
        String imageTag = (String) view.getTag(R.id.glide_image_view_tag);
        // If the view already carries this key, its current image is kept and no download starts,
        // so binding the same page again does nothing.
        if (!TextUtils.isEmpty(imageTag) && !TextUtils.isEmpty(imageKey) && TextUtils.equals(imageTag, imageKey)) {
            return;
        }

        // The tag is set before the download so the completion callback can tell whether the view
        // still belongs to this page.
        view.setTag(R.id.glide_image_view_tag, imageKey);

        final Drawable holder;
        // A width and height of zero or more build a holder of that size. The two-argument
        // overload passes -1, -1, so the holder is derived from the page instead.
        if (width >= 0 && height >= 0) {
            holder = BinderPageUtil.createWhiteboardHolder(width, height);
        } else {
            holder = BinderPageUtil.createWhiteboardHolder(page);
        }

        // The holder is shown at once, before the download finishes, and is reused below as the
        // Glide error image.
        view.setImageDrawable(holder);

        page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String entityId, long current, long total) {

            }

            @Override
            public void onComplete(String entityId, String path) {
                if (null == view
                        || !TextUtils.equals(imageKey, (String) view.getTag(R.id.glide_image_view_tag))) {
                    return;
                }

                // The PageThumbKey signature becomes part of Glide's cache key, so cached
                // thumbnails are told apart by page key and not by path alone.
                Glide.with(ApplicationDelegate.getContext())
                        .asDrawable().load(path)
                        .apply(RequestOptions.signatureOf(PageThumbKey.obtain(page))
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .error(holder)
                                .centerInside())
                        .transition(DrawableTransitionOptions.with(crossFadeFactory))
                        .into(view);
            }

            @Override
            public void onError(String entityId, int errCode, String errMsg) {
                // A failed download is only logged; the holder shown earlier stays visible.
                Log.e(TAG, "loadPageThumbnail failed with errorCode = {}, errorMessage = {}", errCode, errMsg);
            }
        });
    }

    /**
     * Load the thumbnail of the whiteboard's page.
     *
     * @param page     The page to load the thumbnail.
     * @param view     The ImageView to display the thumbnail
     */
    public static void loadPageThumbnail(final BinderPage page, final ImageView view) {
        // Passing -1, -1 selects the holder built from the page.
        loadPageThumbnail(page, view, -1, -1);
    }

    /**
     * Load the thumbnail of the whiteboard's page.
     *
     * @param page              The page to load the thumbnail.
     * @param view              The ImageView to display the thumbnail
     * @param defaultResourceId The image shown before loading and on error
     */
    public static void loadPageThumbnailForSmallIcon(final BinderPage page, final ImageView view, int defaultResourceId) {
        // Passing -1, -1 skips the size override below.
        loadPageThumbnailForSmallIcon(page, view, -1, -1, defaultResourceId);
    }

    /**
     * Load the thumbnail of the whiteboard's page.
     *
     * @param page              The page to load the thumbnail.
     * @param view              The ImageView to display the thumbnail
     * @param width             The width the thumbnail is resized to
     * @param height            The height the thumbnail is resized to
     * @param defaultResourceId The image shown before loading and on error
     */
    public static void loadPageThumbnailForSmallIcon(final BinderPage page, final ImageView view, int width, int height, int defaultResourceId) {
        // A null page or view returns and leaves the view untouched.
        if (page == null || view == null) {
            return;
        }

        // Unlike loadPageThumbnail, this method sets the default image and the tag on every call
        // and never returns early for an unchanged key, so each call starts a new download.
        view.setImageResource(defaultResourceId);
        final String imageKey = String.format("%s/%s/%s", page.getObjectId(), page.getId(), page.getThumbnailSequence());
        view.setTag(R.id.glide_image_view_tag, imageKey);

        final RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);
        // Both sizes must be positive to resize; -1 or 0 leaves sizing to the view. This threshold
        // differs from the >= 0 check in loadPageThumbnail.
        if (width > 0 && height > 0) {
            options.override(width, height);
        }

        // An id of 0 or below sets no error image, although setImageResource above has already
        // been called with it.
        if (defaultResourceId > 0) {
            options.error(defaultResourceId);
        }

        // The options are built once, before the download, and captured by the callback; they
        // carry the page signature and the centerInside fit.
        options.signature(PageThumbKey.obtain(page)).centerInside();

        page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String entityId, long current, long total) {

            }

            @Override
            public void onComplete(String entityId, String path) {
                // Uses the same tag check as loadPageThumbnail, so a view rebound to another page
                // ignores this result.
                if (null == view
                        || !TextUtils.equals(imageKey, (String) view.getTag(R.id.glide_image_view_tag))) {
                    return;
                }
                Glide.with(ApplicationDelegate.getContext())
                        .asDrawable().load(path)
                        .apply(options)
                        .transition(DrawableTransitionOptions.with(crossFadeFactory))
                        .into(view);
            }

            @Override
            public void onError(String entityId, int errCode, String errMsg) {
                // Logs only; the default resource set earlier stays visible.
                Log.e(TAG, "loadPageThumbnail failed with errorCode = {}, errorMessage = {}", errCode, errMsg);
            }
        });
    }

}
