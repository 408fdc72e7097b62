/*
 * Presents the details of a file or page inside a binder and handles its download, share, delete
 * and e-mail actions. Once the binder loads, onBinderLoadSuccess creates the file/folder
 * interactor. The download, share and delete methods rely on that interactor, so they must not run
 * before the load or after cleanup. Each request reports its result to the view only while mView
 * is non-null. sharePage and the bus handler share the sharedPages field: a successful share
 * stores the page, and a later share-by-e-mail event sends it and clears it. getPageElements
 * serves PageElementsDataProvider through a page profile interactor that is rebuilt on each call.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flow.file.FileFlowDetailsView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public abstract class AbsFilePageDetailsPresenter<T extends EntityBase> extends AbsFlowDetailsPresenter<FileFlowDetailsView, T>
        implements BinderFileFolderInteractor.OnBinderFileFolderCallback, PageElementsDataProvider {
    private static final String TAG = "AbsFilePageDetailsPresenter";
    protected BinderFileFolderInteractor mFileInteractor;

    /**
     * Written by the element subscription callback and read by getPageElements; cleanup resets it
     * to null.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<>();
    /**
     * The interactor created by the latest getPageElements call. It is cleaned up by the next call
     * or by cleanup.
     */
    private PageProfileInteractor mPageProfileInteractor;
    /**
     * The pages from the last successful sharePage. Event 112 with type 1 sends them by e-mail,
     * and the field is cleared when that request completes or fails.
     */
    private List<BinderPage> sharedPages;

    public AbsFilePageDetailsPresenter() {
        this.sharedPages = null;
    }

    @Override
    public void onBinderLoadSuccess(boolean isMember) {
        super.onBinderLoadSuccess(isMember);
        // Creates mFileInteractor here, after the binder has loaded, because it is initialised
        // with mBinderObject.
        subscribeFileCallback();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        // Both interactors are cleaned and nulled, so any later download, share or delete call
        // needs a new subscribeFileCallback first.
        if (mFileInteractor != null) {
            mFileInteractor.cleanup();
            mFileInteractor = null;
        }
        if (mPageProfileInteractor != null) {
            mPageProfileInteractor.cleanup();
            mPageProfileInteractor = null;
        }
        pageElements.set(null);
    }

    /**
     * Only the first page supplies the suggested file name; the whole list is sent to the
     * interactor. The name comes from the page's file, or from its sequence number when the file
     * name is empty.
     */
    public void requestDownloadUrl(final String postFix, List<BinderPage> pages, final boolean onlyPdf) {
        if (pages == null || pages.isEmpty()) {
            return;
        }

        final BinderPage page = pages.get(0);
        BinderFile file = page.getFile();
        String downloadFileName = (file != null) ? file.getName() : null;
        if (TextUtils.isEmpty(downloadFileName)) {
            downloadFileName = String.valueOf(page.getSequence());
        }

        // type 70 is a video page
        if (page.getType() == 70) {
            // Example: a type 70 page named "clip" becomes "clip.mp4". If onlyPdf is false, the
            // next block turns this into "clip.pdf".
            downloadFileName = downloadFileName + ".mp4";
        }
        if (!onlyPdf) {
            // When onlyPdf is false, everything from the first dot on is replaced by ".pdf". For
            // example, "report.v2.docx" becomes "report.pdf", and a sequence name "3" becomes
            // "3.pdf".
            if (downloadFileName.contains(".")) {
                downloadFileName = downloadFileName.substring(0, downloadFileName.indexOf("."));
            }
            downloadFileName = downloadFileName + ".pdf";
        }
        if (mView != null) {
            mView.showProgress();
        }
        final String name = downloadFileName;
        // Passes null for files so that the public view URL is built from the pages only.
        mFileInteractor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                String prefix = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + mBinderObject.getObjectId();
                // The link is the domain, then "/board/" and the binder id, then postFix, then the
                // tail of downloadUrl from its last "&t=" onward. For example, a downloadUrl
                // ending "...&t=abc" adds "&t=abc".
                String url = prefix + postFix + downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                if (mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlSuccess(url, name);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlFailed(code, message);
                }
            }
        });
    }

    /**
     * Resource variant of the download request. It goes through mBinderInteractor instead of the
     * file interactor, uses the resource's own name as the download name, and does nothing if
     * mBinderInteractor is null.
     */
    public void requestDownloadUrl(final String postFix, BinderResource binderResource) {
        if (binderResource == null) {
            return;
        }
        final String name = binderResource.getName();

        if (mBinderInteractor != null) {
            if (mView != null) {
                mView.showProgress();
            }
            mBinderInteractor.fetchPublicViewUrl(binderResource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    String prefix = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + mBinderObject.getObjectId();
                    // Builds the URL the same way as the page variant: domain, "/board/", binder
                    // id, postFix, then the "&t=" tail of downloadUrl.
                    String url = prefix + postFix + downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    if (mView != null) {
                        mView.onRequestDownloadUrlSuccess(url, name);
                        mView.hideProgress();
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int code, String message) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", code, message);
                    if (mView != null) {
                        mView.onRequestDownloadUrlFailed(code, message);
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case 112:
                // Event 112 carries the link type and URL in its arguments and the chosen contacts
                // as its source. Their e-mail addresses are collected as receivers, and a null
                // source gives an empty list.
                int type = event.getArguments().getInt("email_public_link_type");
                List<ContactInfo> contacts = (List<ContactInfo>) event.getSource();
                String url = event.getArguments().getString("email_public_link_url");
                List<String> receivers = new ArrayList<>();
                if (contacts != null) {
                    for (ContactInfo contactInfo : contacts) {
                        receivers.add(contactInfo.getEmail());
                    }
                }
                // type 1 shares by e-mail
                if (type == 1) {
                    // No pending share means there is nothing to e-mail, so the event is dropped.
                    if (sharedPages == null) {
                        return;
                    }
                    // The URL read from the event is not passed here; the interactor gets only the
                    // stored pages and the receivers.
                    mFileInteractor.emailPublicViewUrl(null, null, sharedPages, receivers, null, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object result) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            sharedPages = null;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                            sharedPages = null;
                        }
                    });
                }
                break;
        }
    }

    public void subscribeFileCallback() {
        mFileInteractor = new BinderFileFolderInteractorImpl();
        // The interactor is bound to the current binder and reports back through this presenter's
        // OnBinderFileFolderCallback methods.
        mFileInteractor.init(mBinderObject, this, null);
    }

    public void deleteFile(BinderFile file) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        // Wraps the single file in a list because the interactor deletes files in batches.
        List<BinderFile> files = Arrays.asList(file);
        mFileInteractor.deleteFiles(files, new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                Log.e(TAG, "deleteFile(), success!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFile(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    public void sharePage(BinderPage page) {
        if (mView != null) {
            mView.showProgress();
        }
        List<BinderPage> pages = null;
        List<BinderFile> files = null;
        final BinderPage sharedPage = page;
        // A GIF page is shared through its underlying file, and any other page through the page
        // itself. The unused argument stays null.
        if (sharedPage.isGif()) {
            files = Arrays.asList(sharedPage.getFile());
        } else {
            pages = Arrays.asList(sharedPage);
        }

        mFileInteractor.requestPublicViewUrl(files, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPagePublicViewUrlRequestSuccess(sharedPage, viewUrl, pictureUrl, downloadUrl);
                }
                // Stored only on success, so that a later event 112 with type 1 can e-mail this
                // page.
                sharedPages = Arrays.asList(sharedPage);
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPagePublicViewUrlRequestFailed(code, message);
                }
            }
        });
    }

    /**
     * Always returns false, so share requests are never reported as handled here.
     */
    public boolean handleShareResource(String subject, String htmlContent, String ownerEmail) {
        return false;
    }

    /**
     * Forwards the failure to the customizer's share callback if one is registered, and returns
     * whether a callback received it.
     */
    public boolean handleShareResourceFailed(final int code, final String message) {
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(code, message);
            return true;
        }

        return false;
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        // Any interactor left from the previous call is cleaned up first, so only the latest
        // page's subscription stays active.
        if (mPageProfileInteractor != null) {
            mPageProfileInteractor.cleanup();
        }
        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        mPageProfileInteractor = pageProfileInteractor;
        pageProfileInteractor.init(page, null);
        pageProfileInteractor.subscribeElements(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                List<BinderPageElement> elements = (List<BinderPageElement>) result;
                // Stores the elements for later reads. This does not change what an earlier
                // getPageElements call already returned.
                pageElements.set(elements);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
            }
        });

        // Returns whatever the field holds at this moment. If the new subscription has not
        // completed yet, that is the list stored by an earlier callback, or null.
        return pageElements.get();
    }

    public abstract void share(T entity);
}
