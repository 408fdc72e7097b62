/*
 * Static helpers that decide, from a page's integer type code, which actions a page allows, what
 * name and sort label it gets, and how its preview is produced. renderPage builds a bitmap from
 * either a blank white canvas (type 0) or the decoded background file once isReady finds the
 * needed path, and then hands it to drawPageElements. drawPageElements undoes the page rotation on
 * a canvas and, for the types isDrawable accepts, parses each element's SVG markup and draws it.
 * showOriginalResource tags an ImageView with a key built from the page, shows a white placeholder
 * sized by createWhiteboardHolder, and loads the downloaded file with Glide only if the tag still
 * matches when the download completes. Type 90 pages carry a JSON "geo_location" tag whose
 * "address" field feeds the address helpers.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.ui.imagecache.ImageResizer;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.widget.ImageView;

import com.annotation.svg.SvgElement;
import com.am.svg.parser.SvgDocumentParser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PageThumbKey;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParserException;

public class BinderPageUtil {
    private static final String logTag = "BinderPageUtil";

    /**
     * Private so the class, which holds only static members, is never instantiated.
     */
    private BinderPageUtil() {

    }

    /**
     * Builds a white placeholder sized like the page but fitted into the thumbnail bound with the
     * aspect ratio kept; returns null only for a null page.
     */
    public static Drawable createWhiteboardHolder(BinderPage binderPageItem) {
        if (binderPageItem == null)
            return null;
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setPadding(new Rect());
        int width = (int) binderPageItem.getWidth();
        int height = (int) binderPageItem.getHeight();
        // A non-positive width or height from the page falls back to the matching side of the
        // thumbnail bound, so the placeholder still gets a size.
        if (width <= 0)
            width = AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0];
        if (height <= 0)
            height = AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1];
        if (height > 0 && width > 0) {
            if (height >= AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1]
                    || width >= AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]) {
                // Comparing height/width ratios picks the limiting side: a page taller than the
                // bound's shape is pinned to the bound height, otherwise to the bound width.
                // Example: a 1000 by 500 page gives ratio 0.5; if that is below the bound's ratio,
                // width becomes the bound width W and height W*500/1000 = W/2.
                float ratio_source = (float) height / width;
                float ratio_target = (float) AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1]
                        / AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0];
                if (ratio_source > ratio_target) {
                    shapeDrawable
                            .setIntrinsicWidth(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1] * width / height);
                    shapeDrawable.setIntrinsicHeight(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[1]);
                } else {
                    shapeDrawable.setIntrinsicWidth(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0]);
                    shapeDrawable
                            .setIntrinsicHeight(AppDefs.MAX_IMG_SIZE_PAGE_THUMBNAIL[0] * height / width);
                }
            } else {
                shapeDrawable.setIntrinsicWidth(width);
                shapeDrawable.setIntrinsicHeight(height);
            }
        }
        shapeDrawable.getPaint().setColor(Color.WHITE);
        return shapeDrawable;
    }

    /**
     * Unlike the page-based overload, no fitting is done; only a zero width or height is rejected
     * with null, and the values are otherwise used as given.
     */
    public static Drawable createWhiteboardHolder(int width, int height) {
        if(width == 0 || height == 0){
            return null;
        }
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicWidth(width);
        shapeDrawable.setIntrinsicHeight(height);
        shapeDrawable.getPaint().setColor(Color.WHITE);
        return shapeDrawable;
    }

    /**
     * Annotation is refused for type codes 70, 40, 60, 30, 80 and 90; every other code, including
     * unknown ones, allows it.
     */
    public static boolean isAnnotationAvailable(BinderPage binderPage) {
        if (binderPage == null) {
            return false;
        }
        int type = binderPage.getType();
        boolean notAvailable = type == 70
                || type == 40 || type == 60
                || type == 30 || type == 80
                || type == 90;

        String uri = binderPage.getOriginalDocumentName();
        // Type 20 is also refused when the original document name ends with ".eml" or ".html"
        // (case-sensitive); a null name leaves it allowed.
        if (type == 20 && uri != null) {
            if (uri.endsWith(".eml") || uri.endsWith(".html")) {
                notAvailable = true;
            }
        }

        return !notAvailable;
    }

    /**
     * Same refused set as isAnnotationAvailable plus type 20 unconditionally, with no check of the
     * document name.
     */
    public static boolean isLaserAvailable(BinderPage binderPage) {
        if (binderPage == null) {
            return false;
        }
        int type = binderPage.getType();
        boolean notAvailable = type == 70
                || type == 40 || type == 60
                || type == 30 || type == 20
                || type == 80 || type == 90;
        return !notAvailable;
    }

    /**
     * Only type 60 can be cropped.
     */
    public static boolean isCropAvailable(BinderPage binderPage) {
        if (binderPage == null) {
            return false;
        }
        return binderPage.getType() == 60;
    }

    /**
     * True only when the list is non-empty and every item passes the single-page canSaveToAlbum.
     * The do-while returns true once the iterator is exhausted and false at the first item that
     * fails; a null item fails. Example: types [10, 40] pass 10, fail on 40, so false.
     */
    public static boolean canSaveToAlbum(List<BinderPage> binderPageItems) {
        if (binderPageItems != null && binderPageItems.size() != 0) {
            Iterator<BinderPage> iterator = binderPageItems.iterator();

            BinderPage item;
            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                item = iterator.next();
            } while (canSaveToAlbum(item));

            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns the "address" field of the JSON in the "geo_location" page tag, for type 90 only;
     * other types, missing tags, an empty tag or an unparsable result give null, the last three
     * also being logged.
     */
    public static String getGeoLocationAddress(BinderPage binderPage) {
        if (binderPage == null) {
            return null;
        }

        int type = binderPage.getType();
        if (type != 90) {
            return null;
        }
        String address = null;
        Map<String, String> tags = binderPage.getPageTags();

        if (null == tags) {
            Log.e(logTag, "page.getPageTags() null ");
            return null;
        }
        String geoLocation = tags.get("geo_location");
        if (TextUtils.isEmpty(geoLocation)) {
            Log.e(logTag, "getLocation() geoLocation null ");
            return null;
        }

        Map<String, Object> resultMap = JSONUtil.parse(geoLocation);
        if (null == resultMap) {
            Log.e(logTag, "getLocation() map null ");
            return null;
        }
        // The value is cast to String, so a missing key yields null and a non-string value throws
        // ClassCastException.
        address = (String) resultMap.get("address");

        return address;
    }

    /**
     * The name that a page or file shows: its own name, else a page's default name by its type.
     */
    public static String getPageName(EntityBase entity) {
        String name = null;
        if (entity instanceof BinderFile) {
            name = ((BinderFile) entity).getName();
        } else if (entity instanceof BinderPage) {
            name = ((BinderPage) entity).getName();
            if (TextUtils.isEmpty(name)) {
                name = getDefaultFileName((BinderPage) entity);
            }
        }
        // Entities that are neither BinderFile nor BinderPage, and null names, yield an empty
        // string rather than null.
        return name == null ? "" : name;
    }

    /**
     * Maps the type code to a localized string through ApplicationDelegate; codes without a branch
     * here (such as 40 and 80) and a null page yield an empty string.
     */
    public static String getDefaultFileName(BinderPage binderPageItem) {
        if (binderPageItem == null) {
            return "";
        }
        String defaultFileName = "";
        int type = binderPageItem.getType();
        if (type == 60) {
            defaultFileName = ApplicationDelegate.getString(R.string.Web_Page);
        } else if (type == 0) {
            defaultFileName = ApplicationDelegate.getString(R.string.Whiteboard);
        } else if (type == 20) {
            defaultFileName = ApplicationDelegate.getString(R.string.Note);
        } else if (type == 10) {
            defaultFileName = ApplicationDelegate.getString(R.string.Image_File);
        } else if (type == 30) {
            defaultFileName = ApplicationDelegate.getString(R.string.Video_File);
        } else if (type == 50) {
            defaultFileName = ApplicationDelegate.getString(R.string.PDF_File);
        } else if (type == 70) {
            defaultFileName = ApplicationDelegate.getString(R.string.Clip_File);
        } else if (type == 90) {
            defaultFileName = ApplicationDelegate.getString(R.string.Location);
        }

        return defaultFileName;
    }

    /**
     * Copies the page's geo address to the clipboard and shows a long toast; nothing happens when
     * getGeoLocationAddress returns null, but an empty address would still be copied.
     */
    public static void onCopyAddress(BinderPage page) {
        if (page == null) {
            return;
        }
        String address = getGeoLocationAddress(page);

        if (address == null) {
            return;
        }
        ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(), address);
        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Copied_Successfully);
    }

    /*******************************************************************************
     * business logic check with differrent types
     ******************************************************************************/

    public static boolean canRotate(BinderPage binderPageItem) {
        // Rotation is refused for types 70, 0, 40, 60, 20, 30, 80 and 90, and for any page whose
        // isGif() is true regardless of type; so of the listed codes only 10 and 50 can rotate,
        // along with any unlisted code when not a GIF.
        if (binderPageItem == null) {
            return false;
        } else {
            int type = binderPageItem.getType();
            boolean notAvailable = type == 70
                    || type == 0
                    || type == 40 || type == 60
                    || type == 20 || type == 30
                    || type == 80
                    || type == 90;

            if (binderPageItem.isGif()) {
                notAvailable = true;
            }

            return !notAvailable;
        }
    }

    /**
     * Allowed type codes are 10, 30, 70, 20, 50 and 0; null and every other code give false. Used
     * per item by the list overload above.
     */
    public static boolean canSaveToAlbum(BinderPage binderPageItem) {
        return binderPageItem == null ? false : (binderPageItem.getType() == 10
                || binderPageItem.getType() == 30
                || binderPageItem.getType() == 70
                || binderPageItem.getType() == 20
                || binderPageItem.getType() == 50
                || binderPageItem.getType() == 0);
    }

    /**
     * Uses the element count stored on the page itself, not the data provider that hasAnnotations
     * queries.
     */
    public static boolean hasElements(BinderPage page) {
        if (page == null) {
            return false;
        }
        int count = page.getElementCount();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds the fallback label getSortFileType returns for null pages and unmapped codes.
     */
    public interface InnerFileType {
        String UNKNOWN = "UNKNOWN";
    }

    /**
     * Maps each type code to a fixed, non-localized label for sorting; codes not listed (for
     * example 80) stay "UNKNOWN".
     */
    public static String getSortFileType(BinderPage page) {
        String sortFileType = InnerFileType.UNKNOWN;
        if (page == null) {
            return sortFileType;
        }
        int type = page.getType();
        if (type == 60) {
            sortFileType = "URL";
        } else if (type == 0) {
            sortFileType = "WHITEBOARD";
        } else if (type == 20) {
            sortFileType = "WEB";
        } else if (type == 10) {
            sortFileType = "IMAGE";
        } else if (type == 30) {
            sortFileType = "VIDEO";
        } else if (type == 50) {
            sortFileType = "PDF";
        } else if (type == 70) {
            sortFileType = "NOTE";
        } else if (type == 90) {
            sortFileType = "GEO";
        } else if (type == 40) {
            sortFileType = "AUDIO";
        }
        return sortFileType;
    }

    /**
     * Returns the rendered bitmap or null. Type 0 gets a fresh ARGB_8888 bitmap of the page size
     * filled white; other types need a non-empty background path and isReady to pass, then the
     * file is decoded at the page size. The draw flag is passed on to decide whether elements are
     * painted.
     */
    public static Bitmap renderPage(PageElementsDataProvider dataProvider, BinderPage binderPage,
                                    boolean draw) {
        Bitmap bitmap = null;
        if (dataProvider == null || binderPage == null) {
            return null;
        }
        if (binderPage.getType() == 0) {
            try {
                // Bitmap.createBitmap throws for a zero or negative size; the catch below turns
                // that, like any other Throwable including running out of memory, into a logged
                // error and a null result.
                Bitmap whiteboard = Bitmap.createBitmap((int) binderPage.getWidth(),
                        (int) binderPage.getHeight(),
                        Bitmap.Config.ARGB_8888);
                whiteboard.eraseColor(Color.WHITE);
                drawPageElements(whiteboard, dataProvider, binderPage, draw);
                bitmap = whiteboard;
            } catch (Throwable t) {
                Log.e(logTag, "Error when draw image.{}", t);
            }
        } else {
            String imgPath = binderPage.getBackgroundPath();
            if (TextUtils.isEmpty(imgPath) || !isReady(binderPage)) {
                return null;
            } else {
                try {
                    Bitmap decoded = ImageResizer.decodeFile(imgPath, (int) binderPage.getWidth(),
                            (int) binderPage.getHeight(), true);
                    drawPageElements(decoded, dataProvider, binderPage, draw);
                    bitmap = decoded;
                } catch (Throwable t) {
                    Log.e(logTag, "Error when draw image.{}", t);
                }
            }
        }

        return bitmap;
    }

    /**
     * Draws into the given bitmap in place, so the caller's bitmap is the result; a null bitmap,
     * page or provider leaves it untouched.
     */
    private static void drawPageElements(Bitmap bitmap, PageElementsDataProvider dataProvider,
                                         BinderPage binderPage, boolean drawElements) {
        if (bitmap == null) {
            return; // no bitmap to draw
        }

        if (binderPage == null || dataProvider == null) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);

        // The rotation is reduced modulo 360, so 450 becomes 90 and 360 becomes 0, which is
        // skipped. Elements lie on the page as turned by the rotation (a quarter turn swaps its
        // width and height); they are turned back about the centre onto the unturned bitmap.
        long rotate = binderPage.getRotation() % 360;
        if (rotate != 0) {
            canvas.rotate(-rotate, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            if (rotate % 180 != 0) {
                // After the quarter turn the turned page's origin is off by half the size
                // difference. For a 400 by 300 bitmap the shift is (50, -50), which maps the 300
                // by 400 turned page's corners (0,0) and (300,400) to (0,300) and (400,0), filling
                // the bitmap exactly.
                canvas.translate((bitmap.getWidth() - bitmap.getHeight()) / 2f, (bitmap.getHeight() - bitmap.getWidth()) / 2f);
            }
        }

        // Draw all of the elements
        if (isDrawable(binderPage) && drawElements) {
            // Elements are fetched from the provider only for types 0, 10 and 50 and only when the
            // caller asked for drawing; otherwise the transformed canvas is never drawn on and the
            // bitmap keeps just its background.
            List<BinderPageElement> elements = dataProvider.getPageElements(binderPage);
            if (elements != null) {
                for (BinderPageElement element : elements) {
                    drawElement(canvas, element);
                }
            }
        }

    }

    /**
     * Parses the element's SVG markup and draws each resulting shape onto the already transformed
     * canvas. A parse or IO failure prints the stack trace and skips this element only, since the
     * caller keeps looping over the others.
     */
    private static void drawElement(Canvas canvas, BinderPageElement element) {
        if (element == null) {
            return;
        }

        try {
            for (SvgElement svgElement : SvgDocumentParser.parse(element.getSvgTag()).getElements()) {
                // The callback only resolves resource paths, forwarding the element's
                // fetchResourcePath result or error to the shape; create, delete and update are
                // left empty so rendering a preview never writes back to the model.
                svgElement.setModelCallback(new ModelCallback() {
                    @Override
                    public void getResourcePath(String elementId, String resourceKey,
                                                final Interactor.Callback<String> callback) {
                        element.fetchResourcePath(resourceKey, new Interactor.Callback<String>() {
                            @Override
                            public void onCompleted(final String svgPath) {
                                callback.onCompleted(svgPath);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(logTag, "fetchResourcePath: onError() called with: " +
                                        "errorCode = {}, message = {}", errorCode, errorMessage);
                                callback.onError(errorCode, errorMessage);
                            }
                        });
                    }

                    @Override
                    public void createElement(String elementId, String svgTag, int handleCount,
                                              List<String> attrs,
                                              List<String> values,
                                              Interactor.Callback<Void> callback) {

                    }

                    @Override
                    public void deleteElement(String elementId, int handleCount, Interactor.Callback<Void> callback) {

                    }

                    @Override
                    public void updateElement(String elementId, String svgTag, int handleCount, List<String> attrs,
                                              List<String> values,
                                              Interactor.Callback<Void> callback) {

                    }
                });
                // Every shape parsed from the same markup gets the id of the owning page element.
                svgElement.setUniqueId(element.getId());
                // Both outcomes of completeChildren are ignored, and drawShape is called straight
                // after it.
                svgElement.completeChildren(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                    }
                });
                svgElement.drawShape(canvas);
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The labelled block sends types 10, 20, 30, 40, 50 and 70 on to the path checks; every other
     * code returns true at once. Types 10 and 50 need a non-empty background path, the rest a
     * non-empty vector path. Example: type 30 with a null vector path is not ready, so renderPage
     * returns null for it.
     */
    public static boolean isReady(BinderPage binderPage) {
        if (binderPage == null) {
            return false;
        }

        int type = binderPage.getType();
        convert:
        {
            if (type == 10) {
                break convert;
            }
            if (type == 20 || type == 30
                    || type == 40) {
                break convert;
            }
            if (type == 50) {
                break convert;
            }
            if (type != 70) {
                return true;
            }
        }

        String file;
        if (type == 10 || type == 50) {
            return !StringUtils.isEmpty((CharSequence) binderPage.getBackgroundPath());
        } else {
            file = binderPage.getVectorPath();
            return file != null && !file.isEmpty();
        }

    }

    /**
     * Only types 0, 10 and 50 have their elements painted by drawPageElements; all other codes and
     * null give false.
     */
    public static boolean isDrawable(BinderPage binderPage) {
        if (binderPage == null) {
            return false;
        } else {
            int type = binderPage.getType();
            switch (type) {
                case 0:
                case 10:
                case 50:
                    break;
                default:
                    return false;
            }
        }

        return true;
    }

    /**
     * True when the list is non-empty and all pages share one type code; a single page is always
     * true. Example: types [10, 10, 50] stop at the third item and give false.
     */
    public static boolean canOpenIn(List<BinderPage> binderPageItems) {
        if (binderPageItems != null && binderPageItems.size() != 0) {
            // -1 marks that no type has been read yet, so the first page sets the reference type.
            int type = -1;
            boolean canOpenIn = true;

            BinderPage page;
            for (Iterator<BinderPage> iterator = binderPageItems.iterator(); iterator
                    .hasNext(); ) {
                page = iterator.next();
                if (type == -1) {
                    type = page.getType();
                } else if (type != page.getType()) {
                    canOpenIn = false;
                    break;
                }
            }

            return canOpenIn;
        } else {
            return false;
        }
    }

    /**
     * True as soon as any page in the list has at least one element from the provider; a null
     * provider, null list or empty list gives false.
     */
    public static boolean hasAnnotations(PageElementsDataProvider dataProvider,
                                         List<BinderPage> binderPageItems) {
        if (dataProvider != null && binderPageItems != null) {
            for (int i = 0; i < binderPageItems.size(); ++i) {
                if (hasAnnotations(dataProvider, binderPageItems.get(i))) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public static boolean hasAnnotations(PageElementsDataProvider dataProvider, BinderPage page) {
        if (dataProvider != null && page != null) {
            // Counts elements from the provider, unlike hasElements which reads the page's stored
            // count.
            return dataProvider.getPageElements(page).size() > 0;
        } else {
            return false;
        }
    }

    /**
     * Names a geo-location file from the "address" field of the JSON in the bitmap info's
     * "geo_location" tag; bi and its tags map are dereferenced without a null check. When no
     * address is found the name becomes the localized Location string in square brackets.
     */
    public static String getGeoLocationFileDefaultName(ImageProcessor.BitmapInfo bi, Context ctx) {
        String address;
        String geoLocation = bi.tags.get("geo_location");
        address = null;
        if (geoLocation != null) {
            Map<String, Object> resultMap = JSONUtil.parse(geoLocation);
            if (null != resultMap) {
                address = (String) resultMap.get("address");
            }
        }

        if (TextUtils.isEmpty(address)) {
            address = "[" + ctx.getString(R.string.Location) + "]";
        }
        return address;
    }

    /**
     * A page with no owning file counts as the first page; otherwise it is compared with the
     * file's first page through isSameBinderPage. The page itself must not be null.
     */
    public static boolean isFirstPage(BinderPage page) {
        BinderFile binderFile = page.getFile();
        if (binderFile == null) {
            return true;
        }
        BinderPage firstPage = binderFile.getFirstPage();
        return BinderPageUtil.isSameBinderPage(page, firstPage);
    }

    /**
     * The same object is always equal to itself; distinct objects match only by equal non-empty
     * ids, so two different pages with empty ids are never the same.
     */
    public static boolean isSameBinderPage(BinderPage src, BinderPage dest) {
        if (null == dest || null == src) {
            return false;
        }
        if (src == dest) {
            return true;
        }
        if (StringUtils.isEmpty((CharSequence) src.getId()) || StringUtils.isEmpty((CharSequence) dest.getId())) {
            return false;
        }
        return src.getId().equals(dest.getId());
    }

    public static void showOriginalResource(final BinderPage page,
                                            final ImageView imageView) {
        // Uses the page-sized white placeholder from createWhiteboardHolder for both the loading
        // and error image.
        Drawable loadHolder = BinderPageUtil.createWhiteboardHolder(page);
        showOriginalResource(page, imageView, loadHolder);
    }

    public static void showOriginalResource(final BinderPage page,
                                            final ImageView imageView, final Drawable loadHolder) {
        if (null == page || null == imageView) {
            return;
        }

        // The key combines object id, page id and thumbnail sequence, so a new thumbnail sequence
        // forces a reload; the format always contains two slashes, so viewKey is never empty and
        // only the stored tag can be.
        final String viewKey = String.format("%s/%s/%s", page.getObjectId(), page.getId(), page.getThumbnailSequence());
        String equalTag = (String) imageView.getTag(R.id.glide_image_view_tag);
        if (!TextUtils.isEmpty(equalTag) && !TextUtils.isEmpty(viewKey)) {
            // A view already tagged with this key is left as is, avoiding a second download and
            // load into the same view.
            if (TextUtils.equals(equalTag, viewKey)) {
                return;
            }
        }
        imageView.setTag(R.id.glide_image_view_tag, viewKey);
        imageView.setImageDrawable(loadHolder);

        // Progress and errors are ignored, so on a failed download the placeholder stays shown.
        page.downloadOriginalImage(new EntityBase.OnDownloadListener() {

            @Override
            public void onProgressUpdate(String st, long current, long total) {
            }

            @Override
            public void onError(String st, int errorCode, String errorMessage) {
            }

            @Override
            public void onComplete(String st, String path) {
                if (null != imageView) {
                    if (TextUtils.equals(viewKey, (String) imageView.getTag(R.id.glide_image_view_tag))) {
                        // The file is loaded as a GIF through the application context, with the
                        // disk cache turned off, a signature from PageThumbKey.obtain(page) to key
                        // cached results, the placeholder as error image, and a cross-fade into
                        // the view.
                        RequestBuilder<GifDrawable> builder = Glide.with(ApplicationDelegate.getContext())
                                .asGif()
                                .load(path);
                        builder = builder.apply(RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE));
                        builder.apply(RequestOptions.signatureOf(PageThumbKey.obtain(page)).centerInside()
                                .error(loadHolder).centerInside())
                                .transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
                    }
                }
            }
        });
    }

}
