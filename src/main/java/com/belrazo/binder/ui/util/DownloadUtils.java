/*
 * Turns a binder feed, file or page into a relative download path and hands it to an
 * OnDownloadCallback, and separately queues URLs or Uris with the platform DownloadManager. The
 * three download-by entry points choose a page list and a resource. downloadPagesOrResource then
 * picks a multi-page PDF path, a single page path or a resource path, asking the user first when
 * the pages carry annotations. Paths are only built here; fetching them is left to the callback.
 */
package com.belrazo.binder.ui.util;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Arrays;
import java.util.List;

public class DownloadUtils {

    private static final String TAG = DownloadUtils.class.getSimpleName();

    private DownloadUtils() {
    }

    /**
     * Resource fallback order is the feed's original resource, then its resource, then the
     * original resource of its file. All three may be null, which leaves only the page list to
     * download.
     */
    public static void downloadByFeed(Context context, PageElementsDataProvider provider,
            BinderFeed feed,
            OnDownloadCallback callback) {
        if (feed == null) {
            return;
        }

        List<BinderPage> pages = feed.getPages();
        BinderResource resource = feed.getOriginalResource();
        if (resource == null) {
            resource = feed.getResource();
        }
        if (resource == null) {
            BinderFile file = feed.getFile();
            if (file != null) {
                resource = file.getOriginalResource();
            }
        }
        downloadPagesOrResource(context, pages, resource, provider, callback, false);
    }

    /**
     * For a SignatureFile the converted PDF replaces the original resource, and the flag makes
     * downloadPagesOrResource skip the page logic, so a null converted PDF means no callback at
     * all.
     */
    public static void downloadByFile(Context context, PageElementsDataProvider provider,
            BinderFile file,
            OnDownloadCallback callback) {
        if (file == null) {
            return;
        }

        List<BinderPage> pages = file.getPages();
        BinderResource resource = file.getOriginalResource();
        boolean isSigFile = false;
        if (file instanceof SignatureFile) {
            SignatureFile sig = (SignatureFile) file;
            resource = sig.getConvertedPdf();
            isSigFile = true;
        }

        downloadPagesOrResource(context, pages, resource, provider, callback, isSigFile);
    }

    public static void downloadByPage(Context context, PageElementsDataProvider provider,
            BinderPage page,
            OnDownloadCallback callback) {
        if (page == null) {
            return;
        }
        // Downloads the page's whole file, not the single page; a null file ends at
        // downloadByFile's null check.
        downloadByFile(context, provider, page.getFile(), callback);
    }

    private static void downloadPagesOrResource(Context context, List<BinderPage> pages,
            BinderResource resource, PageElementsDataProvider provider,
            OnDownloadCallback callback, boolean isSigFile) {

        // Decision order matters: signature files and empty page lists go straight to the
        // resource, then a first page of type 0 takes the multi-page path without checking
        // annotations or the resource, and only after that are annotations checked. Only page 0's
        // type is inspected.
        if (isSigFile) {
            downloadResource(resource, callback);
            return;
        }

        if (pages == null || pages.size() <= 0) {
            downloadResource(resource, callback);
            return;
        }

        if (pages.get(0).getType() == 0) {
            downloadPages(pages, callback);
            return;
        }

        boolean hasAnnotation = BinderPageUtil.hasAnnotations(provider, pages);
        if (hasAnnotation) { // If there is no
            // annotation, we should
            // download origin image.

            AlertDialog.Builder builder = new AlertDialog.Builder(context,
                    R.style.MXAlertDialog);
            // The onClick switch below reads these keys back through adapter.getItemId, so 101 and
            // 102 must match its cases.
            SparseIntArray arr = new SparseIntArray();
            arr.put(101, R.string.Image_with_Annotation);
            arr.put(102, R.string.Image_without_Annotation);
            final ArrayAdapter<String> adapter =
                    AndroidUtils.createArrayAdapter(context, arr);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int actionCode = (int) adapter.getItemId(which);
                    switch (actionCode) {
                        case 101: // download modified image
                            downloadPages(pages, callback);
                            break;
                        case 102: // download origin image
                            // Falls back from the resource to a single page's own path, then to
                            // the multi-page PDF path for all pages.
                            if (resource != null) {
                                downloadResource(resource, callback);
                            } else if (pages.size() == 1) {
                                downloadPage(pages.get(0), callback);
                            } else {
                                downloadPages(pages, callback);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            // Cancel only dismisses the dialog; neither callback method is called.
            builder.setNegativeButton(R.string.Cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();

        } else {
            if (resource == null) {
                if (pages.size() == 1) {
                    downloadPage(pages.get(0), callback);
                } else {
                    downloadPages(pages, callback);
                }
            } else {
                downloadResource(resource, callback);
            }
        }

    }

    /**
     * Builds one PDF path listing every page's sequence, e.g. sequences 3, 5, 8 give
     * "/download?d=&type=pdf&pages=3,5,8" with isSingle false. The list must be non-empty for the
     * trailing-comma cut, which downloadPagesOrResource ensures with its size check.
     */
    private static void downloadPages(List<BinderPage> pages, OnDownloadCallback callback) {
        if (pages == null) {
            return;
        }

        // collect page numbers
        String pageNumberString = "";
        for (int i = 0; i < pages.size(); i++) {
            pageNumberString += pages.get(i).getSequence() + ",";
        }
        pageNumberString = pageNumberString.substring(0, pageNumberString.length() - 1);

        String downloadPath = "/download?d=&type=pdf&pages=" + pageNumberString;
        if (callback != null) {
            callback.onDownloadPages(downloadPath, pages, false);
        }
    }

    private static void downloadResource(BinderResource resource, OnDownloadCallback callback) {
        if (resource == null) {
            return;
        }
        // A resource path is its sequence with an empty d parameter, e.g. sequence 12 gives
        // "/12?d=".
        String downloadPath = "/" + resource.getSequence() + "?d=";
        if (callback != null) {
            callback.onDownloadResource(downloadPath, resource);
        }
    }

    private static void downloadPage(BinderPage page, OnDownloadCallback callback) {
        if (page == null) {
            return;
        }
        String downloadPath = "";
        // Types 30, 70 and 20 use the vector sequence as the second segment, other types the
        // background sequence; page 4 with background 9 gives "/4/9?d=". The callback gets a
        // one-element list and isSingle true.
        if (page.getType() == 30
                || page.getType() == 70
                || page.getType() == 20) {
            downloadPath = "/" + page.getSequence() + "/" + page.getVectorSequence() + "?d=";
        } else {
            downloadPath =
                    "/" + page.getSequence() + "/" + page.getBackgroundSequence()
                            + "?d=";
        }
        if (callback != null) {
            List<BinderPage> pages = Arrays.asList(page);
            callback.onDownloadPages(downloadPath, pages, true);
        }
    }

    @SuppressLint("NewApi")
    public static boolean download(Context context, String url, String fileName) {
        // Throws below API 9; on API 9 and 10 the request is queued without media scanning or
        // notification settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            throw new RuntimeException("Method requires API level 9 or above");
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                fileName);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        try {
            try {
                // On a SecurityException the request is retried once with a plain visible
                // notification; a second SecurityException is not caught here and reaches the
                // caller.
                dm.enqueue(request);
            } catch (SecurityException e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.setNotificationVisibility(
                            DownloadManager.Request.VISIBILITY_VISIBLE);
                }
                dm.enqueue(request);
            }
            return true;
        } catch (IllegalArgumentException e) {
            openAppDetailsSettings(context, ApplicationDelegate.getPackageName());
            return false;
        }
    }

    @SuppressLint("NewApi")
    private static boolean openAppDetailsSettings(Context context, String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            throw new RuntimeException("Method requires API level 9 or above");
        }

        // Any exception from building or starting the intent gives false instead of propagating.
        try {
            Intent intent =
                    new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static interface OnDownloadCallback {

        /**
         * isSingle is true only for a path from downloadPage, which names one page rather than the
         * multi-page PDF.
         */
        public abstract void onDownloadPages(String path, List<BinderPage> pages, boolean isSingle);

        public abstract void onDownloadResource(String path, BinderResource resource);
    }

    public static void download(Context context, Uri uri, String fileName) {
        // A null uri shows a failure toast; a disabled download manager returns with only a log
        // entry. Exceptions from enqueue are not caught.
        if (uri == null) {
            Log.e(TAG, "download(), invalid path");
            UIDevice.showToastMessage(context,
                    context.getString(R.string.Download_failed_please_try_again, fileName));
            return;
        }

        if (!UIDevice.isDownloadManagerEnabled(context)) {
            Log.e(TAG, "download(), sd card is not exist");
            return;
        }

        // Strips backslash, slash, colon, asterisk, question mark, double quote, angle brackets
        // and pipe, so "a/b:c.pdf" becomes "abc.pdf"; the cleaned name sets destination, title and
        // MIME type.
        String fixedName = fileName.replaceAll("[\\\\\\\\/:*?\\\"<>|]", "");
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(
                Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fixedName);
        request.setTitle(fixedName);
        request.setDescription(ApplicationDelegate.getString(R.string.belrazo_app_name));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager
                .Request.NETWORK_WIFI);
        String mimeType = MimeUtil.getMimeType(fixedName.toLowerCase());
        request.setMimeType(mimeType);
        downloadManager.enqueue(request);
        UIDevice.showLongToast(context, R.string.Downloading);
    }
}
