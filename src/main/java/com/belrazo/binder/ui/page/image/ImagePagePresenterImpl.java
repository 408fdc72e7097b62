/*
 * Presents one binder page: a PageProfileInteractor delivers the page's elements and position
 * comments, this presenter caches elements and their SVG tags by id, and it drives an
 * ImagePageView to draw the background image, elements and comments. Calls depend on order:
 * initialize creates the interactor, onViewCreate needs that interactor, isWifiConnected needs the
 * context from setContext, and cleanup releases the interactor, context and element cache. Create,
 * update and delete requests for elements are routed by element type and by the global sign stage
 * held in AnnotationDataMgr. Each outcome reaches the caller's callback, and failures are also
 * shown on the view through showError.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * One instance serves as the presenter the view calls and as the OnBinderPageCallback the
 * interactor notifies, so page events and user edits share the same caches and view field.
 */
public class ImagePagePresenterImpl implements PageProfileInteractor.OnBinderPageCallback, ImagePagePresenter {

    /**
     * The tag is built from the interface, so log lines read "ImagePagePresenter" rather than this
     * class's name.
     */
    static final String TAG = ImagePagePresenter.class.getSimpleName();
    private BinderPage page;
    /**
     * Set only when a background or original download completes; onPageUpdated redraws with it, so
     * it is null until one download has finished.
     */
    private String backgroundPath; // The local image file path of the page.

    PageProfileInteractor interactor;

    ImagePageView view;

    /**
     * Elements by id, filled from the element subscription and onPageElementsCreated. Update,
     * delete and getResourcePath look entities up here, so an id that never reached this map
     * returns null from those lookups.
     */
    private Map<String, BinderPageElement> elements = new HashMap<>();
    /**
     * Last known SVG tag per element id, used by onPageElementsUpdated to drop updates whose tag
     * did not change; onViewDestroy leaves it filled while it clears elements.
     */
    private Map<String, String> svgTags = new HashMap<>();
    /**
     * Used only by isWifiConnected; set by setContext and released in cleanup.
     */
    private Context context;

    @Override
    public void initialize(BinderPage _page) {
        page = _page;
        if (page == null) {
            page = new BinderPage(); //create an empty page to avoid NPE.
        }

        // A fresh interactor is bound to the page and to this presenter before subscribe is
        // called, and every later interactor call in this class relies on it existing.
        interactor = new PageProfileInteractorImpl();
        interactor.init(_page, this);
        interactor.subscribe();
    }

    @Override
    public void cleanup() {
        // The null guard makes repeated cleanup harmless; after cleanup the element cache and
        // context are null, so no method that reads them may run again.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }

        elements = null;
        context = null;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onViewCreate(ImagePageView view) {
        // The view is stored before subscribing because the subscription callbacks and
        // loadPositionComments check this field before drawing.
        ImagePagePresenterImpl.this.view = view;

        // Each delivered element is cached with its SVG tag so later updates can be compared and
        // edits can find the entity. The list is drawn only when the view exists and the list is
        // non-empty.
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                for (BinderPageElement element : response) {
                    elements.put(element.getId(), element);
                    svgTags.put(element.getId(), element.getSvgTag());
                }
                if (ImagePagePresenterImpl.this.view != null && response != null && !response.isEmpty()) {
                    ImagePagePresenterImpl.this.view.showElements(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements - onError called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
        // Position comments are subscribed right after elements, so both start once a view is
        // attached.
        loadPositionComments();
    }

    @Override
    public void downloadBackgroundPath() {
        // page type 0 is the whiteboard
        if (page.getType() == 0) {
            // A whiteboard page has no image to fetch: only the plain background is shown and no
            // download starts.
            if (view != null)
                view.showWhiteBoardBackground();
            return;
        }
        // A GIF is fetched as the original at once if any condition holds: Wi-Fi is connected, the
        // original is already on the device, there is no original resource info, or its content
        // length is at most 2097152. The null test comes before getContentLength so that call is
        // never made on a missing resource. Example: a GIF of length 3000000 on mobile data with
        // no local copy shows the play button and downloads nothing.
        if (page.isGif()) {
            if (isWifiConnected()
                    || page.existOriginalImage()
                    || page.getOriginalResource() == null
                    || page.getOriginalResource().getContentLength() <= 2097152L) {
                if (view != null)
                    view.showPlayButton(false);
                downloadOriginalPath();
            }  else if (view != null) {
                view.showPlayButton(true);
            }
        } else {
            // Non-GIF pages load the background image with a progress indicator that is hidden on
            // both completion and error.
            view.showProgress();
            page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String id, long completed, long total) {

                }

                @Override
                public void onComplete(String id, String filePath) {
                    // The path is kept so onPageUpdated can redraw without downloading again.
                    // Rotation is reduced modulo 360 before the int cast, so 450 becomes 90 and
                    // -90 stays -90; false is passed here where downloadOriginalPath passes true.
                    ImagePagePresenterImpl.this.backgroundPath = filePath;
                    if (view != null) {
                        view.showBackground(filePath, (int) (page.getRotation() % 360), page.isGif(), false);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(String id, int errorCode, String errorMessage) {
                    // A failed background download is only logged and the progress hidden; unlike
                    // downloadOriginalPath, no error is shown.
                    Log.e(TAG, "onError() called with: errorCode = ["
                            + errorCode + "], errorMessage = [" + errorMessage + "]");
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void downloadOriginalPath() {
        // Returns early only when initialize has not run, since initialize replaces a null page
        // with an empty one.
        if (page == null) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        page.downloadOriginalImage(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String id, long completed, long total) {

            }

            @Override
            public void onComplete(String id, String filePath) {
                // backgroundPath now points at the original file, so a later onPageUpdated redraws
                // this file, passing false as its last argument.
                ImagePagePresenterImpl.this.backgroundPath = filePath;
                if (view != null) {
                    view.showBackground(filePath, (int) (page.getRotation() % 360), page.isGif(), true);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(String id, int errorCode, String errorMessage) {
                Log.e(TAG, "downloadOriginalImage onError() called with: errorCode = ["
                        + errorCode + "], errorMessage = [" + errorMessage + "]");
                if (view != null) {
                    view.hideProgress();
                }
                // The error is also shown on the view; with no callback passed, no caller is
                // notified.
                showError(errorCode, errorMessage, null);
            }
        });
    }

    @Override
    public void onViewDestroy() {
        // Interactor subscriptions stay active; with view null, later element callbacks still
        // update the caches but skip drawing.
        elements.clear();
        view = null;
    }

    @Override
    public void onPageDeleted() {
    }

    @Override
    public void onPageUpdated() {
        // Redraws from the cached path unless there is no view, the page is a whiteboard, or a
        // sign stage other than 0 is active. If no download has completed, backgroundPath is still
        // null and is passed as it is.
        if (view == null || page.getType() == 0
                || AnnotationDataMgr.getInstance().getSignStage() != 0)
            return;

        view.showBackground(backgroundPath, (int) (page.getRotation() % 360), page.isGif(), false);
    }

    @Override
    public void onPageVectorUpdated() {
    }

    @Override
    public void onPageElementsCreated(List<BinderPageElement> elements) {
        Log.i(TAG, "onPageElementsCreated called with: elements = {}", elements);
        // Created elements go into both caches, replacing any entry with the same id, and the
        // whole list is passed to the view whenever one exists, even if empty.
        for (BinderPageElement element : elements) {
            this.elements.put(element.getId(), element);
            svgTags.put(element.getId(), element.getSvgTag());
        }
        if (view != null) {
            view.addElements(elements);
        }
    }

    @Override
    public void onPageElementsUpdated(List<BinderPageElement> elements) {
        Log.i(TAG, "onPageElementsUpdated called with: elements = {}", elements);
        // elements2 collects only elements whose tag is new or changed. Example: with svgTags
        // {a:"<x/>"}, an update of a with "<x/>" is skipped, while a with "<y/>" or an unseen id b
        // passes and its tag is stored. The elements map is left unchanged, so edits keep using
        // the entity cached earlier.
        List<BinderPageElement> elements2 = new ArrayList<>();
        for (BinderPageElement element : elements) {
            //double check the svg tag is really updated
            if (svgTags.containsKey(element.getId())
                    && svgTags.get(element.getId()).equals(element.getSvgTag())) {
                Log.w(TAG, "onPageElementsUpdated: the element svg tag was not updated {}", element.getId());
                continue;
            }
            elements2.add(element);
            svgTags.put(element.getId(), element.getSvgTag());
        }
        // The view hears of updates only when at least one element passed the tag check.
        if (view != null && !elements2.isEmpty()) {
            view.updateElements(elements2);
        }
    }

    @Override
    public void onPageElementsDeleted(List<BinderPageElement> elements) {
        Log.i(TAG, "onPageElementsDeleted called with: elements = {}", elements);
        // Deleted ids leave both caches; removing an id that was never cached has no effect.
        for (BinderPageElement element : elements) {
            this.elements.remove(element.getId());
            svgTags.remove(element.getId());
        }
        if (view != null) {
            view.deleteElements(elements);
        }
    }

    /**
     * Activity and page comment events are received but ignored by this presenter.
     */
    @Override
    public void onPageActivitiesCreated(List<BinderFeed> feeds) {

    }

    @Override
    public void onPageActivitiesUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onPageActivitiesDeleted(List<BinderFeed> feeds) {

    }

    @Override
    public void onPageCommentsCreated(List<BinderComment> binderCommentList) {

    }

    @Override
    public void onPageCommentsUpdated(List<BinderComment> binderCommentList) {

    }

    @Override
    public void onPageCommentsDeleted(List<BinderComment> binderCommentList) {

    }


    /**
     * Any position comment change calls subscribePositionComments again instead of applying the
     * received list.
     */
    @Override
    public void onPositionCommentsCreated(List<BinderPositionComment> binderPositionCommentList) {
        loadPositionComments();
    }

    @Override
    public void onPositionCommentsUpdated(List<BinderPositionComment> binderPositionCommentList) {
        loadPositionComments();
    }

    @Override
    public void onPositionCommentsDeleted(List<BinderPositionComment> binderPositionFeedList) {
        loadPositionComments();
    }

    @Override
    public void createElement(final String id, final String svgTag, final int elementType,
                              final List<String> names, final List<String> paths, final Interactor.Callback<Void> callback) {
        // The caller's id is linked to the server-assigned id through view.idMap once creation
        // succeeds. Signature elements take a separate path that may also assign or sign the new
        // element, depending on the sign stage.
        Log.d(TAG, "createElement() called with: id = [" + id + "], svgTag = [" + svgTag +
                "], " + "elementType = [" + elementType + "], names = [" + names + "], paths = [" + paths
                + "]");
        // With no network the request fails at once with code 3000, which showError shows as a
        // network error before passing onError(3000, null) to the callback.
        if (!view.isNetworkAvailable()) {
            showError(3000, null, callback);
            return;
        }

        if (SignUtils.isSignElement(elementType)) {
            // The assignee copies id and objectId from AnnotationDataMgr; when no assignee is set
            // it stays an empty UserObject, and in stage 1 the flow then stops after logging.
            UserObject assignee = new UserObject();
            if (AnnotationDataMgr.getInstance().getAssignee() != null) {
                assignee.setId(AnnotationDataMgr.getInstance().getAssignee().getId());
                assignee.setObjectId(AnnotationDataMgr.getInstance().getAssignee().getObjectId());
            }
            interactor.createSignatureElement(svgTag, elementType, new Interactor.Callback<BinderPageElement>() {
                @Override
                public void onCompleted(BinderPageElement response) {
                    Log.i(TAG, "createSignatureElement() - onCompleted called with: response = {}",
                            response);
                    if (view != null) {
                        view.idMap(id, response.getId());
                    }

                    // The server id and signature view of the response are captured for the nested
                    // callbacks below.
                    final String elementId = response.getId();
                    final BinderSignatureElement signatureElement = response.toSignatureElement();

                    // sign stage 1: assign, 4: sign
                    if (AnnotationDataMgr.getInstance().getSignStage() == 1 &&
                            AnnotationDataMgr.getInstance().getSignee(elementId) == null) {
                        if (assignee == null || TextUtils.isEmpty(assignee.getId())) {
                            Log.e(TAG, "Assignee should not be null");
                            return;
                        }

                        interactor.assignSignatureElementTo(response,
                                assignee, new Interactor.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void response) {
                                        AnnotationDataMgr.getInstance().setSignee(elementId,
                                                assignee);
                                        Log.i(TAG, "assignSignatureElementTo() - onCompleted() called with: response = {}", response);
                                        //upload the element resource
                                        if (names != null && !names.isEmpty()) {
                                            // Only the first name and path are uploaded, so paths
                                            // must have an entry wherever names does.
                                            interactor.uploadSignatureElementResource(signatureElement, svgTag, names.get(0), paths.get(0), false, callback);
                                        } else if (callback != null) {
                                            callback.onCompleted(null);
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.e(TAG, "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}", errorCode, message);
                                        showError(errorCode, message, callback);
                                    }
                                });
                    } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                        // With empty lists, name and path are null; signElement still runs, but
                        // the view reloads the element resource only when both are present.
                        final String name = (names != null && names.size() > 0) ? names.get(0) : null;
                        final String path = (paths != null && paths.size() > 0) ? paths.get(0) : null;
                        final BinderSignatureElement signedElement = response.toSignatureElement();
                        // The local signed flag is looked up by the caller's id, not by the server
                        // id.
                        signedElement.setLocalSigned(AnnotationDataMgr.getInstance().isLocalSignStatus(id));
                        interactor.assignSignatureElementTo(signedElement,
                                assignee, new Interactor.Callback<Void>() {
                                    @Override
                                    public void onCompleted(Void response) {
                                        Log.i(TAG, "assignSignatureElementTo() - onCompleted() called with: response = {}", response);
                                        interactor.signElement(signedElement, svgTag, name, path, new Interactor.Callback<Void>() {
                                            @Override
                                            public void onCompleted(Void response) {
                                                Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                                                if (view != null && name != null && path != null) {
                                                    view.loadResourceForElement(elementId);
                                                }
                                                if (callback != null) {
                                                    callback.onCompleted(null);
                                                }
                                            }

                                            @Override
                                            public void onError(int errorCode, String message) {
                                                Log.e(TAG, "signElementOffline - onError() called with: " +
                                                        "errorCode = {}, message = {}", errorCode, message);
                                                showError(errorCode, message, callback);
                                            }

                                        });
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.e(TAG, "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}", errorCode, message);
                                        showError(errorCode, message, callback);
                                    }
                                });
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createSignatureElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                    showError(errorCode, message, callback);
                }
            });
        } else {
            // Non-signature elements are created in one call carrying every name and path.
            interactor.createElement(svgTag, elementType, names, paths, new Interactor.Callback<BinderPageElement>() {
                @Override
                public void onCompleted(BinderPageElement response) {
                    Log.i(TAG, "createElement() - onCompleted called with: response = {}", response);
                    if (view != null) {
                        view.idMap(id, response.getId());
                    }
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                    showError(errorCode, message, callback);
                }
            });
        }
    }

    @Override
    public void updateElement(final String id, final String svgTag, final int elementType,
                              final List<String> names, final List<String> paths, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateElement() called with: id = {}, svgTag = {}, elementType = {}, names = {}, paths = {}", id, svgTag, elementType, names, paths);
        // Same offline check as createElement: code 3000 reaches the callback without any server
        // call.
        if (!view.isNetworkAvailable()) {
            showError(3000, null, callback);
            return;
        }

        //skip resources under binder.data that are not in the resource temp folder.
        final List<String> stayResNameList = new ArrayList<>();
        final List<String> stayResPathList = new ArrayList<>();
        // A path is kept when it lacks "binder.data" or lies in the SDK resource temp folder. The
        // name at the same index is kept with it, so both lists stay aligned, and names must be at
        // least as long as paths. Example: paths ["/a/binder.data/x.png", "/sd/y.png"], where the
        // temp folder is not in the first, keep only "/sd/y.png" and names[1].
        if (paths != null && !paths.isEmpty() && names != null && !names.isEmpty()) {
            ListIterator<String> iterator = paths.listIterator();
            while (iterator.hasNext()) {
                int index = iterator.nextIndex();
                String path = iterator.next();
                if (!path.contains("binder.data") || path.contains(SdkFactory.getBinderSdk().getResourceTempFolder())) {
                    stayResPathList.add(path);
                    stayResNameList.add(names.get(index));
                }
            }
        }
        Log.i(TAG, "After remove unnecessary resources: updateElement called with: "
                        + "id = {}, svgTag = {}, names = {}, paths = {}",
                id, svgTag, stayResNameList, stayResPathList);

        // Stage 1 updates the signature element with the filtered lists. Stages 2 and 4 sign,
        // offline or online, using the first unfiltered name and path. Any other sign stage makes
        // no call, and the callback is not invoked.
        if (SignUtils.isSignElement(elementType)) {
            // sign stage 1: assign, 2: offline sign, 4: sign
            if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                interactor.updateSignatureElement(elements.get(id), svgTag,
                        stayResNameList, stayResPathList, new Interactor.Callback<Void>() {
                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "updateSignatureElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                                showError(errorCode, message, callback);
                            }

                            @Override
                            public void onCompleted(Void response) {
                                Log.i(TAG, "updateSignatureElement() - onCompleted called with: response = {}", response);
                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            }
                        });

            } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                // The signature entity is built from the cached element and given the local signed
                // flag. Without names the sign call gets null name and path and the view is not
                // asked to reload; otherwise the first pair is used and the element's resource is
                // reloaded on success.
                final BinderSignatureElement sinElement = elements.get(id).toSignatureElement();
                sinElement.setLocalSigned(AnnotationDataMgr.getInstance().isLocalSignStatus(id));
                if (names == null || names.size() <= 0) {
                    interactor.signElementOffline(sinElement, svgTag, null, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", errorCode, message);
                            showError(errorCode, message, callback);
                        }

                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }
                    });
                } else {
                    interactor.signElementOffline(sinElement, svgTag,
                            names.get(0), paths.get(0), new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                                    if (view != null) {
                                        view.loadResourceForElement(sinElement.getId());
                                    }
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "signElementOffline - onError() called with: " +
                                            "errorCode = {}, message = {}", errorCode, message);
                                    showError(errorCode, message, callback);
                                }

                            });
                }
            } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                // Mirrors stage 2 but calls signElement instead of signElementOffline.
                final BinderSignatureElement sinElement = elements.get(id).toSignatureElement();
                sinElement.setLocalSigned(AnnotationDataMgr.getInstance().isLocalSignStatus(id));
                if (names == null || names.size() <= 0) {
                    interactor.signElement(sinElement, svgTag, null, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                            showError(errorCode, message, callback);
                        }

                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }
                    });
                } else {
                    interactor.signElement(sinElement, svgTag,
                            names.get(0), paths.get(0), new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                                    if (view != null) {
                                        view.loadResourceForElement(sinElement.getId());
                                    }
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "signElement - onError() called with: " +
                                            "errorCode = {}, message = {}", errorCode, message);
                                    showError(errorCode, message, callback);
                                }

                            });
                }
            }

        } else {
            // The updated element returned by the interactor is not stored; the caller only learns
            // of completion, and the cache changes only through interactor events.
            interactor.updateElement(elements.get(id), svgTag, stayResNameList, stayResPathList, new Interactor.Callback<BinderPageElement>() {
                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                    showError(errorCode, message, callback);
                }

                @Override
                public void onCompleted(BinderPageElement response) {
                    Log.i(TAG, "updateElement() - onCompleted called with: response = {}", response);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }
            });
        }
    }

    /**
     * The interactor deletes signature elements in batches, so the single element is wrapped in a
     * one-item list; the raw Callback gives an Object response, which is ignored.
     */
    private void deleteSignatureElement(BinderPageElement element, final Interactor.Callback<Void> callback) {
        ArrayList<BinderPageElement> list = new ArrayList<>(1);
        list.add(element);
        interactor.deleteSignatureElements(list, new Interactor.Callback() {
            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteSignatureElements() - onError called with: errorCode = {}, message = {}", errorCode, message);
                showError(errorCode, message, callback);
            }

            @Override
            public void onCompleted(Object response) {
                Log.i(TAG, "deleteSignatureElements() - onCompleted called with: response = {}", response);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
        });
    }

    @Override
    public void deleteElement(final String id, int elementType, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteElement() called with: id = {}, elementType = {}", id, elementType);
        if (!view.isNetworkAvailable()) {
            showError(3000, null, callback);
            return;
        }

        if (elements.containsKey(id)) {
            if (SignUtils.isSignElement(elementType)) {
                // sign stage 1: assign
                if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                    interactor.unassignSignatureElement(elements.get(id), new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "unassignSignatureElement - onCompleted() called with: response = {}", response);
                            // The element is looked up again when the unassign call completes
                            // rather than captured beforehand.
                            deleteSignatureElement(elements.get(id), callback);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "unassignSignatureElement - onError() called with: errorCode = {}, message = {}", errorCode, message);
                            showError(errorCode, message, callback);
                        }
                    });
                } else {
                    deleteSignatureElement(elements.get(id), callback);
                }
            } else {
                // Non-signature elements are deleted in one interactor call; success and failure
                // both reach the callback as in the other paths.
                interactor.deleteElement(elements.get(id), new Interactor.Callback<Void>() {
                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
                        showError(errorCode, message, callback);
                    }

                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "deleteElement() - onCompleted called with: response = {}", response);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }
                });
            }
        }
    }

    public boolean isWifiConnected() {
        // Requires setContext to have run. A missing Wi-Fi NetworkInfo counts as not connected.
        ConnectivityManager manger = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manger.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    // error code 3000 is the network error
    final void showError(int code, String message, Interactor.Callback<Void> callback) {
        // Does nothing when no view is attached, so after onViewDestroy neither the view nor the
        // callback hears of the error.
        if (view != null) {
            if (code == 3000) {
                view.showNetworkError();
            } else {
                view.showGenericError();
            }
            if (callback != null) {
                callback.onError(code, message);
            }
        }
    }

    @Override
    public void getResourcePath(final String elementId, final String resourceId, final Interactor.Callback<String> callback) {
        Log.d(TAG, "fetchResourcePath() called with: id = [" + elementId
                + "], name = [" + resourceId + "]");
        // The element must be cached and the callback non-null; the result and any error pass
        // straight through, and only errors are logged.
        BinderPageElement element = elements.get(elementId);

        element.fetchResourcePath(resourceId, new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String response) {
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchResourcePath: onError() called with: errorCode = {}, message = {}", errorCode, message);
                callback.onError(errorCode, message);
            }
        });

    }

    private void loadPositionComments() {
        // Each call subscribes again; received comments are shown only while a view is attached,
        // and errors are only logged.
        interactor.subscribePositionComments(new Interactor.Callback<List<BinderPositionComment>>() {
            @Override
            public void onCompleted(List<BinderPositionComment> response) {
                Log.d(TAG, "onCompleted() called with: response = {}", response);
                if (view != null) {
                    view.showPositionComments(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeComments - onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
            }
        });
    }

}
