/*
 * Presents one binder in a paged viewer: it turns a PagerView's requests into interactor calls and
 * sends the results back as view calls. It also runs the signature-file workflow: creating a sign
 * file and its signees, assigning fields, signing, submitting and declining. initialize() must
 * come before onViewCreate(), which starts the binder load. The load callbacks then fetch
 * privileges, members, bots and owner tags, and once the binder counts as loaded they start
 * signing for a pending signatureFile. Most single actions build a short-lived interactor, and
 * events from the bus arrive in onSubscribeEvent. Shared fields hold the sign file, the signer's
 * elements, pending share targets and feature tags.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Document;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * The class implements the file-page, signature-file and binder callback interfaces itself, so
 * initialize() and onViewCreate() can hand this instance to the interactors as their listener. It
 * also serves page elements to the viewer as a PageElementsDataProvider.
 */
public class PagerPresenterImpl
        implements BinderFileFolderInteractor.OnBinderFilePageCallback, BinderFileFolderInteractor.OnSignatureFileCallback,
        BinderInteractor.OnBinderCallback, PageElementsDataProvider, PagerPresenter {
    /**
     * Tag passed to every Log call in this class.
     */
    static final String TAG = "PagerPresenterImpl";

    // page types that can be clipped
    private static final Integer[] clipPageTypes = new Integer[]{0, 10, 20, 50, 60};

    /**
     * Copied from the binder in initialize(); onViewCreate() loads the binder by this id.
     */
    private String binderObjectId;
    /**
     * Set in onViewCreate() and cleared in onViewDestroy(). Every asynchronous callback below
     * checks it for null, because results can arrive after the view has gone, and they then skip
     * all UI work.
     */
    PagerView view;

    /**
     * Binder handed to initialize(). It is used to init the interactors and to answer the
     * access-type, anonymity, write and public-conversation checks.
     */
    private BinderObject binderObject;
    /**
     * initialize() creates the page-view, binder and file-folder interactors and cleanup()
     * releases them; binderInteractor is only initialised later, in onViewCreate().
     * pageProfileInteractor follows the view lifecycle, and the bookmark and comment-count methods
     * create flowInteractor on demand.
     */
    private PageViewInteractor pageViewInteractor;
    private PageProfileInteractor pageProfileInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;
    private BinderFlowInteractor flowInteractor;

    /**
     * The sign file being worked on. The signee callback of createSignFile(), reloadPages() and
     * initSign() set it, and most signing methods read it. If it is set before the binder counts
     * as loaded, the load callbacks call startMySign() for it.
     */
    SignatureFile signatureFile;
    /**
     * Stored by startSignWithAnnotation() and passed to createSignatureFile() by both
     * createSignFile overloads, so the choice must be made before the sign file is created.
     */
    private boolean withAnnotation;
    /**
     * Records a sign file that deleteFile() is deleting here, so that onSignatureFilesDeleted()
     * can skip the deleted-file error for it. It is reset to null when that delete completes.
     */
    private SignatureFile deletedSignatureFile;
    /**
     * startMySign() rebuilds both of these: the current signee's sign elements, and for each
     * element the page it lies on. The prev/next navigation walks the list and getPageByElement()
     * looks up the map. Both stay null until startMySign() has run once.
     */
    private List<BinderSignatureElement> signatureElements;
    private Map<BinderSignatureElement, BinderPage> elementPageMap;
    /**
     * Completion callback given to initSign(). Each startMySign() pass that finds the binder
     * loaded completes it with null.
     */
    private Interactor.Callback<Void> signCallback;

    private BinderFile currentFile;
    /**
     * fetchBinderMemberPrivileges() fills these from the owner-cap map, or from fixed masks when
     * that fetch fails. getBinderMemberPrivileges() picks one of them by the binder's access type.
     */
    private BinderMemberPrivileges ownerPrivileges;
    private BinderMemberPrivileges editorPrivileges;
    private BinderMemberPrivileges viewerPrivileges;
    /**
     * Holds the latest element list delivered to getPageElements(). It is an AtomicReference
     * because the subscribe callback writes it while the caller reads it. cleanup() sets it back
     * to null.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<List<BinderPageElement>>();

    /**
     * Converted PDF of the last signature file passed to shareFile(). An email event with link
     * type 2 sends its public link and then clears it, on success or failure.
     */
    private BinderResource convertedPdf = null;
    /**
     * One-page list stored when sharePage() gets its public URL. Link type 1 emails it and clears
     * it either way, and returns early when it is null.
     */
    private List<BinderPage> sharedPages = null;
    /**
     * shareFile() replaces its content with the one file whose public URL it last obtained. Link
     * type 3 emails this list and, unlike the other two targets, never clears it.
     */
    private List<BinderFile> sharedFiles = new ArrayList<>();

    /**
     * Scratch flags for stage 4 of isAllElementSigned(). They are reset before its page loop, and
     * the element callbacks update them.
     */
    private boolean foundSignElement = false;
    private boolean allSignElementsSigned = false;
    /**
     * True from the moment onSignConfirm() sends the submit until its callback runs. While it is
     * set, onSignatureFilesUpdated() treats a status change as this client's own submit, not as a
     * signature made elsewhere.
     */
    private boolean signSubmitting = false;

    /**
     * Set when a load reports up to date, or on the first onBinderUpToDate(), and cleared by
     * cleanup(). startMySign() does nothing until it is true, unless the binder is anonymous.
     */
    private boolean binderLoaded = false;

    /**
     * Both come from the owner-cap map fetched in onBinderUpToDate(). tags stays null until then.
     * The share, add-file and copy/move checks treat null tags or a missing key as enabled;
     * hasTodo() also depends on the public-conversation flag.
     */
    private boolean boardOwnerDelegate;
    private Map<String, String> tags;

    /**
     * Must run before onViewCreate(), which uses binderInteractor. It creates the page-view and
     * file-folder interactors with this presenter as their listener and registers on the event
     * bus, so onSubscribeEvent() starts receiving events.
     */
    @Override
    public void initialize(BinderObject binder) {
        binderObject = binder;
        pageViewInteractor = new PageViewInteractorImpl();
        pageViewInteractor.init(binderObject, this);

        binderInteractor = new BinderInteractorImpl();

        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, null, this);

        binderObjectId = binder.getObjectId();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void cleanup() {
        if (pageViewInteractor != null) {
            pageViewInteractor.cleanup();
            pageViewInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
        currentFile = null;
        signatureFile = null;
        signCallback = null;
        binderLoaded = false;
        convertedPdf = null;
        sharedPages = null;
        pageElements.set(null);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(PagerView view) {
        this.view = view;
        binderInteractor.init(this);
        binderInteractor.load(binderObjectId, null);
    }

    @Override
    public void onViewDestroy() {
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
            pageProfileInteractor = null;
        }
        this.view = null;
    }

    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        Log.i(TAG, "onBinderLoadSuccess: upToDate={}", upToDate);
        fetchBinderMemberPrivileges();

        if (fileFolderInteractor != null) {
            fileFolderInteractor.subscribeSignatureFiles(null);
        }

        if (binderInteractor != null) {
            binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                                                  @Override
                                                  public void onCompleted(List<BinderMember> members) {
                                                      if (view != null) {
                                                          view.reloadBinderMembers(members);
                                                      }
                                                  }

                                                  @Override
                                                  public void onError(int errCode, String errMsg) {

                                                  }
                                              }
            );

            binderInteractor.fetchBots(new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    // The raw Callback gives an Object, which is cast to a raw List before the
                    // view gets it.
                    List bots = (List) result;
                    if (view != null) {
                        view.reloadBots(bots);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });
        }

        // Only an up-to-date load marks the binder loaded here, and such a load reruns
        // startMySign() for a pending sign file even if one pass already ran. A load that is not
        // up to date waits for onBinderUpToDate().
        if (upToDate) {
            binderLoaded = true;
            if (signatureFile != null) {
                startMySign();
            }
        }
    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {
        Log.d(TAG, "onBinderLoadFailed==" + errMsg);
    }

    @Override
    public void onBinderLoadError(int errCode, String errMsg) {
        Log.d(TAG, "onBinderLoadError==" + errMsg);
    }

    @Override
    public void onBinderUpToDate() {
        // Owner capabilities supply the delegate flag and the tag map. A key missing from the map
        // keeps the previous value, and both casts assume the value types the server sends.
        if (binderInteractor != null) {
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onCompleted(Map<String, Object> mapData) {

                    if (mapData.containsKey("has_board_owner_delegate")) {
                        boardOwnerDelegate = (Boolean) mapData.get("has_board_owner_delegate");
                    }
                    if (mapData.containsKey("tags")) {
                        tags = (Map<String, String>) mapData.get("tags");
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });
        }

        // The guard makes only the first up-to-date report after a load, or after cleanup(), mark
        // the binder loaded and start the pending signing pass. onBinderLoadSuccess(true) may
        // already have done both.
        if (!binderLoaded) {
            binderLoaded = true;
            if (signatureFile != null) {
                startMySign();
            }
        }
    }

    @Override
    public void onBinderUpToDateFailed(int errCode, String errMsg) {
        Log.d(TAG, "onBinderUpToDateFailed==" + errMsg);
    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {
        if (view != null) {
            view.closeView();
        }
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        if (view != null) {
            view.updateViewsAfterRoleChange();
        }
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long expires) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {

    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {

    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {

    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {

    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> files) {

    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            if (signatureFile != null && files.contains(signatureFile)
                    && view != null) {
                // A status other than 20 while this client is not submitting is taken as a
                // signature made on another client, so the view leaves to the sign-file screen.
                // While submitting, or with status 20, the view stays and only its sign UI is
                // refreshed.
                if (!signSubmitting && signatureFile.getSignStatus() != 20) {
                    Log.w(TAG, "onSignatureFilesUpdated: Signed on another client.");
                    view.navigateToViewSignFileAfterAssignField(signatureFile);
                } else {
                    // Counts my elements that AnnotationDataMgr marks as signed locally. For
                    // example, with 3 elements and 3 marked, totalElements <= localSignCount is
                    // true and the view is told signing is complete; with 2 marked it gets false.
                    int totalElements = signatureFile.mySignee().getElementCount();
                    int localSignCount = 0;
                    List<BinderSignatureElement> allElements = signatureFile.mySignee().getElements();
                    for (BinderSignatureElement element : allElements) {
                        if (AnnotationDataMgr.getInstance().isLocalSignStatus(element.getId())) {
                            localSignCount++;
                        }
                    }
                    view.updateUIForSign(totalElements <= localSignCount);
                }
            }
        }
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            if (signatureFile != null && files.contains(signatureFile)) {
                if (view != null) {
                    view.navigateToViewSignFileAfterAssignField(signatureFile);
                }
            }
        }
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        if (signatureFile != null && (AnnotationDataMgr.getInstance().getSignStage() == 2
                || AnnotationDataMgr.getInstance().getSignStage() == 3) && files != null
                && files.contains(signatureFile) && !signatureFile.equals(deletedSignatureFile)) {
            if (view != null) {
                view.showFileWasDeletedError(signatureFile);
            }
        }
    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void sharePage(final BinderPage page) {
        if (view != null) {
            view.showProgress();
        }
        List<BinderPage> pageList = null;
        List<BinderFile> fileList = null;
        if (page.isGif()) {
            fileList = Arrays.asList(page.getFile());
        } else {
            pageList = Arrays.asList(page);
        }
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, null, null);
        fileFolderInteractor.requestPublicViewUrl(fileList, pageList, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String picUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    view.onPagePublicViewUrlRequestSuccess(page, viewUrl, picUrl, downloadUrl);
                }
                // Stored outside the view check, so a later link-type-1 email event can still send
                // this page after the view has gone.
                sharedPages = Arrays.asList(page);
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errCode, String errMsg) {
                if (view != null) {
                    view.hideProgress();
                    view.onPagePublicViewUrlRequestFailed(errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void shareFile(final BinderFile file) {

        if(file instanceof SignatureFile){

            convertedPdf = ((SignatureFile) file).getConvertedPdf();
            binderInteractor.fetchPublicViewUrl(convertedPdf, new OnRequestPublicViewUrlCallback(){

                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    if (view != null) {
                        view.onResourcePublicViewUrlRequestSuccess(file, viewUrl, pictureUrl, downloadUrl);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int code, String message) {
                    Log.e(TAG, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", code, message);
                }

            });
        }else {


            if (view != null) {
                view.showProgress();
            }
            BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
            fileFolderInteractor.init(binderInteractor.getBinder(), null, null);

            fileFolderInteractor.requestPublicViewUrl(file, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String picUrl, String downloadUrl) {
                    if (view != null) {
                        view.hideProgress();
                        sharedFiles.clear();
                        sharedFiles.add(file);
                        view.onResourcePublicViewUrlRequestSuccess(file, viewUrl, picUrl, downloadUrl);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errCode, String errMsg) {
                    Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errCode, errMsg);

                    if (view != null) {
                        view.hideProgress();
                        view.onResourcePublicViewUrlRequestFailed(errCode, errMsg);
                    }

                }
            });
        }
    }

    @Override
    public void rotatePage(BinderPage page) {

        if (null == page) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }

        if (!BinderPageUtil.canRotate(page)) {
            Log.w(TAG, "The page cannot be rotated!");
            return;
        }

        int elementCount = page.getElementCount();
        int posCommentCount = page.getPositionCommentCount();
        if (0 >= elementCount && 0 >= posCommentCount) {
            rotatePageConfirmed(page);
        } else {
            if (view != null) {
                view.showRotatePageConfirm(page);
            }
        }
    }

    @Override
    public void rotatePageConfirmed(BinderPage page) {
        if (null == page) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.rotate(90L, new Interactor.Callback<Void>() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "rotate(), errorCode={}, message={}", code, message);
            }

            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "rotate() success!");
            }
        });
    }

    @Override
    public void renamePage(BinderPage page, String newName) {

        if (null == page) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.rename(newName, new Interactor.Callback<Void>() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "rename(), errorCode={}, message={}", code, message);
            }

            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "rename(), success!");

                if (view != null) {
                    view.refreshTitle();
                }
            }
        });
    }

    @Override
    public void renameFile(BinderFile file, String newName) {

        if (null == file) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        String fullName = newName;
        if (!StringUtils.isEmpty(file.getExtension())) {
            // find() with "\d+$" succeeds when the extension ends with one or more digits, and
            // only then is the extension left off.
            Pattern pattern = Pattern.compile("\\d+$");
            Matcher matcher = pattern.matcher(file.getExtension());
            boolean digit = matcher.find();
            if (!digit) {
                fullName += "." + file.getExtension();
            }
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderObject, null, null);
        interactor.renameFile(file, fullName, new Interactor.Callback<Void>() {

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "renameFile(), errorCode={}, message={}", code, message);
            }

            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "renameFile(), success!");
                if (view != null) {
                    view.refreshTitle();
                }
            }
        });
    }

    @Override
    public void deleteFile(BinderFile file) {

        if (null == file) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }
        if (file instanceof SignatureFile) {
            deletedSignatureFile = (SignatureFile) file;
            binderInteractor.deleteSignatureFile(file,
                    new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            deletedSignatureFile = null;
                            if (view != null) {
                                view.closeView();
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                        }
                    }
            );
        } else {
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderObject, null, null);
            interactor.deleteFiles(Arrays.asList(file), new Interactor.Callback<Void>() {
                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "deleteFile(), errorCode={}, message={}", code, message);
                }

                @Override
                public void onCompleted(Void result) {
                    Log.e(TAG, "deleteFile(), success!");
                }
            });
        }
    }

    @Override
    public void createTodo(final String title, final List<String> tags, final BinderFile file) {
        if (pageViewInteractor != null) {
            pageViewInteractor.createTodo(title, tags, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onError(int code, String message) {
                    Log.i(TAG, "createTodo(), errorCode={}, message={}", code, message);
                    if (view != null) {
                        view.onCreateTodoFileResult(title, tags, null);
                    }
                }

                @Override
                public void onCompleted(BinderTodo binderTodo) {
                    Log.i(TAG, "createTodo(), success!");
                    if (view != null) {
                        view.onCreateTodoFileResult(title, tags, binderTodo);
                    }
                }
            });
        }
    }

    @Override
    public void createTodo(String title, List<String> tags, BinderPage page) {
        Log.i(TAG, "createTodo: title={}, page={}", title, page);
        if (page != null) {
            BinderFile file = page.getFile();
            Log.i(TAG, "createTodo: file={}", file);
            if (file != null) {
                createTodo(title, tags, file);
            }
        }
    }

    @Override
    public void setLocalMode(boolean isLocalMode) {
        pageViewInteractor.setLocalMode(isLocalMode, new Interactor.Callback<Void>() {

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "setLocalMode(), errorCode={}, message={}", code, message);
            }

            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "setLocalMode(), completed!");
            }
        });
    }

    @Override
    public void editWebNote(final BinderPage pageNote) {

        if (null == pageNote) {
            return;
        }

        String originalName = pageNote.getOriginalDocumentName();
        if (null == originalName) {
            return;
        }

        // endsWith is case-sensitive, so a name such as "mail.EML" is not skipped here.
        if (originalName.endsWith(".eml") || originalName.endsWith(".html")) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }
        pageNote.downloadVectorPath(new EntityBase.OnDownloadListener() {

            @Override
            public void onComplete(String requestId, String downloadPath) {
                Log.i(TAG, "downloadVectorPath(), result={}", downloadPath);
                if (view != null) {
                    view.hideProgress();
                    // The content is read only while a view exists, and a failed read returns null
                    // and opens nothing. Progress is hidden in both cases.
                    String webContent = readWebContent(downloadPath);
                    if (webContent != null) {
                        view.openWebEditor(pageNote, webContent);
                    }
                }
            }

            @Override
            public void onError(String requestId, int code, String message) {
                Log.e(TAG, "downloadVectorPath(), errorCode={}, errorMessage={}", code, message);

                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onProgressUpdate(String requestId, long done, long total) {

            }
        });
    }

    @Override
    public void lockWebEditor(final BinderPage page, final String webPath, final boolean lock) {
        if (null == page) {
            Log.w(TAG, "lockWebEditor(), <page> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);

        if (lock) {
            interactor.requestPageEditor(new Interactor.Callback<Void>() {

                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", code, message);
                    if (view != null) {
                        view.onLockWebEditorFailed(code, message);
                    }
                }

                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "requestPageEditor(), completed!");
                    if (view != null) {
                        view.onLockWebEditorSuccess(page, webPath);
                    }
                }
            });
        } else {
            interactor.removePageEditor(new Interactor.Callback<Void>() {

                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "removePageEditor(), errorCode={}, message={}", code, message);
                }

                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "removePageEditor(), completed!");
                }
            });

        }
    }

    /**
     * Reads the file as UTF-8 and joins its lines with no separator, because readLine() strips
     * line endings; lines "a" and "b" give "ab". An empty path or any IOException returns null.
     * The finally block closes the reader after an exception as well.
     */
    private static String readWebContent(String vectorPath) {
        if (StringUtils.isEmpty(vectorPath)) {
            Log.w(TAG, "readWebContent(), <vectorPath> is empty!");

            return null;
        }

        StringBuilder result = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath), "UTF-8"));
            String line = reader.readLine();
            while (line != null) {
                result.append(line);
                line = reader.readLine();
            }

        } catch (IOException e) {
            Log.e(TAG, "readWebContent()", e);
            return null;
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result.toString();
    }

    @Override
    public void updateWebNote(BinderPage page, String content) {
        if (null == page || StringUtils.isEmpty(content)) {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.updateVector(content, true, new Interactor.Callback<Void>() {

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}", code, message);
            }

            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "updateVector(), completed!");
            }
        });
    }

    /**
     * Receives ActionEvents from the bus while registered, from initialize() to cleanup(), and
     * dispatches on the event id. Each case reads its own argument keys and casts the source or
     * tag to the type that case expects. A return inside a case leaves the whole method.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            // Email-share event. The source holds the chosen contacts, collected into a list of
            // emails (empty when the source is null). email_public_link_type picks what is sent: 2
            // the converted PDF from shareFile(), 1 the pages from sharePage(), 3 the files from
            // shareFile().
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK:
                Bundle bundle = event.getArguments();
                int linkType = bundle.getInt("email_public_link_type");
                List<ContactInfo> users = (List<ContactInfo>) event.getSource();
                // get the board url
                String url = bundle.getString("email_public_link_url");
                List<String> emails = new ArrayList<>();
                if (users != null) {
                    for (ContactInfo contactInfo : users) {
                        emails.add(contactInfo.getEmail());
                    }
                }
                // for convert pdf.
                if (linkType == 2) {
                    if(convertedPdf == null){
                        return;
                    }
                    // A new binder interactor, initialised with a null callback, sends the email.
                    // convertedPdf is cleared when the request finishes either way, so a second
                    // email needs a new share first.
                    BinderInteractor interactor = new BinderInteractorImpl();
                    interactor.init(null);
                    interactor.emailPublicViewUrl(convertedPdf, emails, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onError(int code, String message) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", code, message);
                            convertedPdf = null;
                        }

                        @Override
                        public void onCompleted(Void result) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");

                            convertedPdf = null;
                        }
                    });
                } else if (linkType == 1) {
                    if (sharedPages == null) {
                        return;
                    }
                    // The pages travel in the third list argument; the first two are null, so only
                    // pages are emailed.
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null, null);
                    interactor.emailPublicViewUrl(null, null, sharedPages, emails, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onError(int code, String message) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", code, message);
                            sharedPages = null;
                        }

                        @Override
                        public void onCompleted(Void result) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");

                            sharedPages = null;
                        }
                    });
                }
                // This is a separate if rather than an else-if. Type 3 sends whatever sharedFiles
                // holds, which is empty when no file share has succeeded yet.
                if (linkType == 3) {
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binderObject, null, null);
                    interactor.emailPublicViewUrl(null, sharedFiles, null, emails, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onError(int code, String message) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", code, message);
                        }

                        @Override
                        public void onCompleted(Void result) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");

                        }
                    });
                }
                break;
            // Copy event. Only action_module 0 with a BinderFileVO entity is handled. A bare
            // BinderFile carrying only the item and object ids is built, the optional destination
            // folder is unwrapped, and the event source is taken as the destination UserBinder.
            case ActionEvent.ACTION_COPY_FILE_TO: {
                Bundle arguments = event.getArguments();
                if (arguments != null) {
                    int actionModule = arguments.getInt("action_module");
                    if (actionModule == 0) { // copy files to board
                        Object entity = Parcels.unwrap(arguments.getParcelable("entity"));
                        if (entity instanceof BinderFileVO) {
                            BinderFile file = new BinderFile();
                            BinderFileVO fileVO = (BinderFileVO) entity;
                            file.setId(fileVO.getItemId());
                            file.setObjectId(fileVO.getObjectId());

                            BinderFolderVO folderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                            BinderFolder folder = folderVO != null ? folderVO.toBinderFolder() : null;
                            final UserBinder destUserBinder = (UserBinder) event.getSource();
                            Flaggr flaggr = Flaggr.getInstance();
                            // A feature flag decides whether the copy suppresses its feed entry.
                            // Of the copy outcomes, only insufficient space reaches the view.
                            boolean suppressFeed = flaggr.isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                            interactor.init(binderObject, null, null);
                            interactor.copyFiles(Arrays.asList(file), destUserBinder, folder, suppressFeed, false,
                                    new BinderFileFolderInteractor.OnCopyFileCallback() {
                                        @Override
                                        public void onCopyFilesSuccess() {
                                        }

                                        @Override
                                        public void onCopyFilesError(int errCode, String msg) {
                                        }

                                        @Override
                                        public void onInsufficientSpace() {
                                            if (view != null) {
                                                view.onInsufficientSpace();
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
            break;
            case ActionEvent.ACTION_SAVE_AND_SHARE_BELRAZO_CLIP: {
                // For this event the entity to share travels in the tag, not in the source.
                EntityBase entity = (EntityBase) event.getTag();
                if (view != null) {
                    view.sharePage(entity);
                }
            }
            break;
            case ActionEvent.ACTION_HIDE_PAGE_COMMENT_VIEW:
                if (view != null) {
                    view.hideCommentsView();
                }
                break;
            case ActionEvent.ACTION_JUMP_TO_PAGE:
                BinderPage page = (BinderPage) event.getSource();
                if (view != null) {
                    view.jumpToPage(page);
                }
                break;
            // Assign-field event with an existing user, who is first stored as assignee in
            // AnnotationDataMgr. Without a sign file, one is created from the view's current page
            // with this user as signee; needPageContent is false, so the view then starts field
            // assignment. Otherwise the user is added as a signee on the file's first page, and
            // the view refreshes its signer or shows the error text.
            case ActionEvent.ACTION_INVITEE_MEMBERS_TO_ASSIGN_FIELD: {
                UserObject userObject = (UserObject) event.getSource();
                AnnotationDataMgr.getInstance().setAssignee(userObject);
                if (view != null) {
                    if (signatureFile == null) {
                        createSignFile(view.getCurrentPage(), false, userObject);
                    } else {
                        if (view != null) {
                            view.showProgress();
                        }
                        PageProfileInteractor interactor = new PageProfileInteractorImpl();
                        interactor.init(signatureFile.getFirstPage(), null);
                        interactor.createSignee(userObject, new Interactor.Callback<BinderSignee>() {
                            @Override
                            public void onCompleted(BinderSignee response) {
                                Log.i(TAG, "createSignee - onCompleted() called with: response = {}", response);
                                if (view != null) {
                                    view.hideProgress();
                                    view.updateSigner();
                                }
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                                if (view != null) {
                                    view.hideProgress();
                                    view.showError(errMsg);
                                }
                            }
                        });
                    }
                }
            }
            break;
            // Same flow keyed by an email address. Without a sign file, the String overload of
            // createSignFile is chosen, and its success path reloads the new file's pages instead
            // of starting field assignment. With an existing file, a successful signee's actor
            // replaces the stored assignee.
            case ActionEvent.ACTION_INVITEE_EMAIL_TO_ASSIGN_FIELD: {
                String email = (String) event.getSource();
                AnnotationDataMgr.getInstance().setAssigneeEnail(email);
                if (view != null) {
                    if (signatureFile == null) {
                        createSignFile(view.getCurrentPage(), false, email);
                    } else {
                        if (view != null) {
                            view.showProgress();
                        }
                        PageProfileInteractor interactor = new PageProfileInteractorImpl();
                        interactor.init(signatureFile.getFirstPage(), null);
                        interactor.createSignee(email, new Interactor.Callback<BinderSignee>() {
                            @Override
                            public void onCompleted(BinderSignee response) {
                                AnnotationDataMgr.getInstance().setAssignee(response.getActor());
                                Log.i(TAG, "createSignee - onCompleted() called with: response = {}", response);
                                if (view != null) {
                                    view.hideProgress();
                                    view.updateSigner();
                                }
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                                if (view != null) {
                                    view.hideProgress();
                                    view.showError(errMsg);
                                }
                            }
                        });
                    }
                }
            }
            break;
            // Clip selection result. 1100 is the same number selectClipFile() puts in the selector
            // bundle as action_id. The source holds the chosen DecoratedFiles: an empty list logs
            // and returns, and otherwise their underlying BinderFiles go to the view, or a warning
            // is logged when no view exists.
            case 1100: {
                List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                int count = files.size();
                if (count == 0) {
                    Log.w(TAG, "Unexpected file number({}) selected for clip!", count);
                    return;
                }
                if (view != null) {
                    List<BinderFile> selectedFiles = new ArrayList<>();
                    for (DecoratedFile decorated : files) {
                        BinderFile binderFile = (BinderFile) decorated.getSource();
                        selectedFiles.add(binderFile);
                    }
                    view.showFile(selectedFiles);
                } else {
                    Log.w(TAG, "file selected for clip, but no view exists!");
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> binderPageElements) {
                pageElements.set(binderPageElements);

            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", code, message);
            }
        });
        interactor.cleanup();
        return pageElements.get();
    }

    @Override
    public boolean handleShareResource(String requestId, String url, String downloadUrl) {
        return false;
    }

    @Override
    public boolean handleShareResourceFailed(int fileType, String ids) {
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(fileType, ids);
            return true;
        }
        return false;
    }

    @Override
    public void requestDownloadUrl(String smartUrl, final BinderResource gif) {
        if (gif == null) {
            return;
        }
        final String fileName = gif.getName();
        if (binderInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            binderInteractor.fetchPublicViewUrl(gif, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {

                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    String DEFAULT_DOMAIN = ApplicationDelegate.getInstance().getDomainUrl();
                    String gifUrl = DEFAULT_DOMAIN + "/board/" + binderObject.getObjectId() + smartUrl;
                    // downloadUrl must contain "&t=", since lastIndexOf would otherwise give -1
                    // and substring would throw. For example, domain D, object id B1, smartUrl
                    // "/s" and a downloadUrl ending "x&t=9" give "D/board/B1/s&t=9".
                    String downUrl = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    gifUrl += downUrl;

                    if (view != null) {
                        view.onRequestDownloadUrlSuccess(gifUrl, fileName);
                        view.hideProgress();
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errCode, String errMsg) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errCode, errMsg);
                    if (view != null) {
                        String url = gif.getUrl();
                        if (TextUtils.isEmpty(url)) {
                            view.onRequestDownloadUrlFailed(errCode, errMsg);
                        } else {
                            view.onRequestDownloadUrlSuccess(url, fileName);
                        }
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void requestDownloadUrl(String smartUrl, List<BinderPage> pageList, boolean isNote) {
        if (pageList == null || pageList.isEmpty()) {
            return;
        }
        BinderPage binderPage = pageList.get(0);
        BinderFile binderFile = binderPage.getFile();
        String fileName = null;
        if (binderFile != null) {
            fileName = binderFile.getName();
        }
        // The name falls back to the page sequence number when the file is missing or unnamed.
        // Page type 70 gets ".mp4" appended. Unless isNote is set, everything from the first "."
        // on is replaced by ".pdf": "Q3.report.docx" becomes "Q3.pdf", and a type-70 page with
        // sequence 4 and no name becomes "4.mp4" and then "4.pdf".
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(binderPage.getSequence());
        }
        if (binderPage.getType() == 70) {
            fileName += ".mp4";
        }
        if (!isNote) {
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }
            fileName += ".pdf";
        }
        final String resolvedFileName = fileName;

        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderInteractor.getBinder(), null, null);
        fileFolderInteractor.requestPublicViewUrl(null, pageList, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String picUrl, String downloadUrl) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, picUrl, downloadUrl);
                String DEFAULT_DOMAIN = ApplicationDelegate.getInstance().getDomainUrl();
                String gifUrl = DEFAULT_DOMAIN + "/board/" + binderObject.getObjectId() + smartUrl;
                String downUrl = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                gifUrl += downUrl;
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlSuccess(gifUrl, resolvedFileName);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errCode, String errMsg) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errCode, errMsg);
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlFailed(errCode, errMsg);
                }
            }
        });
    }

    @Override
    public String getMySignature() {
        String path = null;
        if (binderObject.isAnonymousBinder()) {
            path = AnnotationDataMgr.getInstance().getMySignaturePath();
        } else if (MyProfileInteractorImpl.getInstance().hasSignature()) {
            path = MyProfileInteractorImpl.getInstance().getSignature();
            if (path.contains("base64")) {
                path = ApplicationDelegate.getTempFolder() + "/mysignature.png";
            }
            AnnotationDataMgr.getInstance().setMySignaturePath(path);
        }
        return path;
    }

    @Override
    public String getMyInitials() {
        String path = null;
        if (binderObject.isAnonymousBinder()) {
            path = AnnotationDataMgr.getInstance().getMyInitialPath();
        } else if (MyProfileInteractorImpl.getInstance().hasInitials()) {
            path = MyProfileInteractorImpl.getInstance().getInitials();
            AnnotationDataMgr.getInstance().setMyInitialPath(path);
        }
        return path;
    }

    @Override
    public boolean isSignSupported(EntityBase entity) {
        if (!binderObject.canWrite()) {
            return false;
        }
        if (entity instanceof BinderPage) {
            BinderPage page = (BinderPage) entity;
            if (page.getType() == 0) {
                return true;
            }
            if (page.hasThumbnail()) {
                int type = page.getType();
                if (type != 60 && type != 20 && type != 70 && type != 30 && type != 40 && type != 90 && type != 999
                        && type != 1 && type != 80 && !page.isGif()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether at least one page of this file has annotation/drawing.
     *
     * @param entity current page or file
     * @return true, has annotation on current file. Otherwise, false.
     */
    @Override
    public boolean hasAnnotationOnFile(EntityBase entity) {
        // Only pages are checked, so a BinderFile argument gives false. The page must have a file,
        // because getFile() is dereferenced without a check.
        if (entity instanceof BinderPage) {
            BinderPage page = (BinderPage) entity;
            BinderFile file = page.getFile();
            List<BinderPage> pages = file.getPages();
            for (BinderPage pageItem : pages) {
                if (pageItem.hasAnnotation()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void startSignWithAnnotation(EntityBase entity, boolean abandonPageAnnotation) {
        Log.i(TAG, "startSignWithAnnotation() called with: file = {}, withAnnotation = {}", entity, abandonPageAnnotation);
        this.withAnnotation = abandonPageAnnotation;
        if (view != null) {
            view.showSignOptionMenu();
        }
    }

    @Override
    public void createSignFile(EntityBase entity, final boolean needPageContent, final UserObject assignee) {
        Log.i(TAG, "createSignFile() called with: file = {}, signNow = {}", entity, needPageContent);
        BinderFile file = null;
        if (entity instanceof BinderFile) {
            file = (BinderFile) entity;
        } else if (entity instanceof BinderPage) {
            file = ((BinderPage) entity).getFile();
        }
        if (view != null) {
            view.showProgress();
            binderInteractor.createSignatureFile(file, withAnnotation, new Interactor.Callback<SignatureFile>() {
                @Override
                public void onCompleted(final SignatureFile signatureFile) {
                    Log.i(TAG, "createSignatureFile - onCompleted() called with: response = {}", signatureFile);
                    // The sign id is stored as soon as the file exists, while signatureFile itself
                    // is only set once the signee step succeeds.
                    AnnotationDataMgr.getInstance().setSignId(signatureFile.getId());
                    if (view != null) {
                        PageProfileInteractor interactor = new PageProfileInteractorImpl();
                        interactor.init(signatureFile.getFirstPage(), null);
                        interactor.createSignee(assignee, new Interactor.Callback<BinderSignee>() {
                            @Override
                            public void onCompleted(BinderSignee response) {
                                AnnotationDataMgr.getInstance().setAssignee(response.getActor());
                                Log.i(TAG, "createSignee - onCompleted() called with: response = {}", response);
                                if (view != null) {
                                    view.hideProgress();
                                    // as PagerPresenterImplUserSigneeCallback: sign now, or place the signers' fields
                                    PagerPresenterImpl.this.signatureFile = signatureFile;
                                    // needPageContent picks between signing at once and placing
                                    // the signers' fields.
                                    if (needPageContent) {
                                        view.startSignNow(signatureFile);
                                    } else {
                                        view.startAssignFields(signatureFile);
                                    }
                                }
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                                if (view != null) {
                                    view.hideProgress();
                                    view.showError(errMsg);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "createSignatureFile - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                    if (view != null) {
                        view.hideProgress();
                        view.showCreateFileError();
                    }
                }
            });
        }
    }

    /**
     * Email variant of the overload above, with the same two steps. On success with
     * needPageContent, the view shows the new file's pages and signatureFile is left unchanged.
     * Otherwise reloadPages() makes the file current and subscribes to its pages.
     */
    public void createSignFile(EntityBase entity, final boolean needPageContent, final String assignee) {
        Log.i(TAG, "createSignFile() called with: file = {}, signNow = {}", entity, needPageContent);
        BinderFile file = null;
        if (entity instanceof BinderFile) {
            file = (BinderFile) entity;
        } else if (entity instanceof BinderPage) {
            file = ((BinderPage) entity).getFile();
        }
        if (view != null) {
            view.showProgress();
            binderInteractor.createSignatureFile(file, withAnnotation, new Interactor.Callback<SignatureFile>() {
                @Override
                public void onCompleted(final SignatureFile signatureFile) {
                    Log.i(TAG, "createSignatureFile - onCompleted() called with: response = {}", signatureFile);
                    AnnotationDataMgr.getInstance().setSignId(signatureFile.getId());
                    if (view != null) {
                        PageProfileInteractor interactor = new PageProfileInteractorImpl();
                        interactor.init(signatureFile.getFirstPage(), null);
                        interactor.createSignee(assignee, new Interactor.Callback<BinderSignee>() {
                            @Override
                            public void onCompleted(BinderSignee response) {
                                AnnotationDataMgr.getInstance().setAssignee(response.getActor());
                                Log.i(TAG, "createSignee - onCompleted() called with: response = {}", response);
                                if (view != null) {
                                    view.hideProgress();
                                    if (needPageContent) {
                                        view.showPagesForSign(signatureFile.getPages());
                                    } else {
                                        reloadPages(signatureFile);
                                    }
                                }
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                                if (view != null) {
                                    view.hideProgress();
                                    view.showError(errMsg);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "createSignatureFile - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                    if (view != null) {
                        view.hideProgress();
                        view.showCreateFileError();
                    }
                }
            });
        }
    }

    @Override
    public void deleteSignFile() {
        if (signatureFile != null) {
            binderInteractor.deleteSignatureFile(signatureFile, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "deleteSignatureFile() - onCompleted() called with: response = {}", response);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "deleteSignatureFile() - onError() called with: errorCode = {}, message = {}", errCode, errMsg);

                }
            });
        }
    }

    @Override
    public List<BinderSignee> getAssigneeList() {
        if (signatureFile != null) {
            return signatureFile.getOrderedSigneesToSign();
        }
        return null;
    }

    @Override
    public void doneAssignField() {
        Log.i(TAG, "doneAssignField() called");
        if (view != null) {
            view.showProgress();
        }
        if (signatureFile != null) {
            binderInteractor.finalizeSignatureFile(signatureFile, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "finalizeSignatureFile - onCompleted() called with: response = {}", response);
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToViewSignFileAfterAssignField(signatureFile);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "finalizeSignatureFile - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                    if (view != null) {
                        view.hideProgress();
                        view.showError(errMsg);
                    }
                }
            });
        }
    }

    @Override
    public void onSignConfirm(BinderFile file) {
        Log.i(TAG, "onSignConfirm() called with: file = {}", file);
        boolean isAllElementsSigned = isAllElementSigned(null);
        if (!isAllElementsSigned) {
            Log.e(TAG, "onSignConfirm: not all elements signed");
            if (view != null) {
                view.showGenericError();
            }
            return;
        }
        signSubmitting = true;
        binderInteractor.submitSignatureFile(file, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "submitSignatureFile - onCompleted() called with: response = {}", aVoid);
                signSubmitting = false;
                if (view != null) {
                    view.doneSign();
                    view.navigateToViewSignFileAfterAssignField(signatureFile);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.i(TAG, "submitSignatureFile - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                signSubmitting = false;
                if (view != null) {
                    view.showGenericError();
                }
            }
        });
    }

    @Override
    public void reloadPages(final SignatureFile signatureFile) {
        Log.i(TAG, "reloadPages() called with: signatureFile = {}", signatureFile);
        this.signatureFile = signatureFile;
        if (view != null) {
            view.showProgress();
        }
        pageViewInteractor.subscribePages(signatureFile, new Interactor.Callback<List<BinderPage>>() {
            @Override
            public void onCompleted(List<BinderPage> response) {
                Log.i(TAG, "subscribePages - onCompleted() called with: response = {}", response);
                if (view != null) {
                    view.hideProgress();
                    // These checks read the field, not the parameter, so a later reloadPages()
                    // with another file changes what they see.
                    if (PagerPresenterImpl.this.signatureFile != null && PagerPresenterImpl.this.signatureFile.isDeleted()) {
                        view.showFileWasDeletedError(PagerPresenterImpl.this.signatureFile);
                        return;
                    }
                    List<BinderPage> pages = new ArrayList<>();
                    pages.addAll(response);
                    view.showPagesForSign(pages);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "subscribePages - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                if (view != null) {
                    view.hideProgress();
                    view.showError(errMsg);
                    if (PagerPresenterImpl.this.signatureFile != null
                            && PagerPresenterImpl.this.signatureFile.isDeleted()) {
                        view.showFileWasDeletedError(PagerPresenterImpl.this.signatureFile);
                    }
                }
            }
        });
    }

    @Override
    public void reorderSignees(List<BinderSignee> signees) {
        Log.i(TAG, "reorderSignees() called with: signees = {}", signees);
        binderInteractor.reorderSignees(signees, signatureFile, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "reorderSignees - onCompleted() called with: response = {}", response);
                if (view != null) {
                    view.doneAssignFieldsConfirmed();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "reorderSignees - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                if (view != null) {
                    view.showError(errMsg);
                }
            }
        });
    }

    @Override
    public void downloadMySignature() {
        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String downloadPath) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, downloadPath);
            }

            @Override
            public void onError(String requestId, int errCode, String errMsg) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errCode, errMsg);
            }

            @Override
            public void onProgressUpdate(String requestId, long done, long total) {

            }
        });
    }

    @Override
    public void downloadMyInitials() {
        MyProfileInteractorImpl.getInstance().downloadUserInitials(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String requestId, String downloadPath) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, downloadPath);
            }

            @Override
            public void onError(String requestId, int errCode, String errMsg) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errCode, errMsg);
            }

            @Override
            public void onProgressUpdate(String requestId, long done, long total) {

            }
        });
    }

    @Override
    public void initSign(SignatureFile signatureFile, Interactor.Callback<Void> callback) {
        Log.i(TAG, "initSign: signatureFile={}", signatureFile);
        this.signatureFile = signatureFile;
        signCallback = callback;

        startMySign();
    }

    /**
     * Runs only once the binder counts as loaded, or at any time for an anonymous binder. First it
     * makes sure the signature and initials are available locally. Then it rebuilds the signer's
     * element list and the element-to-page map from every page of signatureFile, and finally
     * completes signCallback. signatureFile must be set before it is called.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startMySign() {
        Log.i(TAG, "startMySign: mIsBinderLoaded={}", binderLoaded);
        if (binderLoaded || binderObject.isAnonymousBinder()) {
            if (MyProfileInteractorImpl.getInstance().hasSignature()) {
                // An empty profile value triggers a download. A value containing "base64" is
                // decoded and saved as mysignature.png in the temp folder, the path
                // getMySignature() returns for such data.
                if (TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getSignature())) {
                    downloadMySignature();
                } else {
                    if (MyProfileInteractorImpl.getInstance().getSignature().contains("base64")) {
                        AndroidUtils.saveBitmapToPng(AndroidUtils.base64Decode(MyProfileInteractorImpl.getInstance().getSignature()),
                                ApplicationDelegate.getTempFolder() + "/mysignature.png");
                    }
                }
            }
            if (MyProfileInteractorImpl.getInstance().hasInitials()) {
                if (TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getInitials())) {
                    downloadMyInitials();
                }
            }
            // The list and map are reused between passes, and each pass empties them before
            // refilling.
            if (signatureElements == null) {
                signatureElements = new ArrayList<>();
            } else {
                signatureElements.clear();
            }
            if (elementPageMap == null) {
                elementPageMap = new HashMap<>();
            } else {
                elementPageMap.clear();
            }
            List<BinderPage> pages = signatureFile.getPages();
            for (final BinderPage page : pages) {
                PageProfileInteractor interactor = new PageProfileInteractorImpl();
                interactor.init(page, null);
                interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
                    @Override
                    public void onCompleted(List<BinderPageElement> binderPageElements) {
                        // For each sign-type element that converts and has a signee, that signee's
                        // actor is recorded in AnnotationDataMgr. Only elements whose signee id
                        // equals the file's current signee join the list and map. Elements that
                        // fail either step are logged and skipped. The list keeps the order in
                        // which pages and elements are delivered.
                        BinderSignee currentSignee = signatureFile.getCurrentSignee();
                        for (BinderPageElement pageElement : binderPageElements
                                ) {
                            if (SignUtils.isSignElement(pageElement.getType())) {
                                BinderSignatureElement element = pageElement.toSignatureElement();
                                if (element == null) {
                                    Log.w(TAG, "startMySign: cannot convert to signature element!");

                                    continue;
                                }
                                BinderSignee signee = element.getSignee();
                                if (signee == null) {
                                    Log.w(TAG, "startMySign: cannot get signee from element!");

                                    continue;
                                }
                                AnnotationDataMgr.getInstance().setSignee(element.getId(), signee.getActor());
                                if (currentSignee != null && StringUtils.equals(signee.getId(), currentSignee.getId())) {
                                    signatureElements.add(element);
                                    elementPageMap.put(element, page);
                                }
                            }
                        }


                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "subscribeElements - onError() called with: errorCode = {}, message = {}", errCode, errMsg);

                    }
                });
            }

            // Completed once the subscribe calls have been made; nothing here checks that any
            // element callback has run yet.
            if (signCallback != null) {
                signCallback.onCompleted(null);
            }
        } else {
            Log.w(TAG, "startMySign: the binder is not loaded!");
        }
    }

    @Override
    public BinderSignatureElement getPrevSignElement(String viewId) {
        if (signatureFile != null && signatureElements.size() != 0) {
            if (viewId == null) {
                return signatureElements.get(signatureElements.size() - 1);
            }
            BinderSignatureElement result = null;
            ListIterator<BinderSignatureElement> elements = signatureElements.listIterator();
            while (elements.hasNext()) {
                BinderSignatureElement next = elements.next();
                if (next.getId().equals(viewId)) {
                    break;
                }
                result = next;
            }
            // After a full walk with no match, result already holds the last element. A null
            // result means viewId matched the first element, so the method wraps.
            if (result != null) {
                return result;
            }
            return signatureElements.get(signatureElements.size() - 1);
        }
        return null;
    }

    @Override
    public BinderSignatureElement getNextSignElement(String viewId) {
        if (signatureFile != null && signatureElements.size() != 0) {
            if (viewId == null) {
                return signatureElements.get(0);
            }
            BinderSignatureElement result = null;
            ListIterator<BinderSignatureElement> elements = signatureElements.listIterator(signatureElements.size());
            while (elements.hasPrevious()) {
                BinderSignatureElement prev = elements.previous();
                if (prev.getId().equals(viewId)) {
                    break;
                }
                result = prev;
            }
            if (result != null) {
                return result;
            }
            return signatureElements.get(0);
        }
        return null;
    }

    @Override
    public BinderPage getPageByElement(BinderSignatureElement element) {
        if (elementPageMap.containsKey(element)) {
            return elementPageMap.get(element);
        }
        return null;
    }

    @Override
    public SignatureFile getCurrentSignFile() {
        return signatureFile;
    }

    @Override
    public void resetSignedElements() {
        Log.i(TAG, "resetSignedElements() called");
        if (signatureFile != null) {
            BinderSignee mySignee = signatureFile.getCurrentSignee();
            if (mySignee != null && mySignee.getActor().isMyself()) {
                PageProfileInteractor interactor = new PageProfileInteractorImpl();
                interactor.init(signatureFile.getFirstPage(), null);
                for (BinderSignatureElement element : mySignee.getElements()) {
                    interactor.signElementOffline(element, null, null, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {

                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errCode, errMsg);

                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean isAllElementSigned(final String viewId) {
        if (signatureFile != null) {
            if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                List<BinderSignee> signers = signatureFile.getOrderedSigneesToSign();
                for (BinderSignee signee : signers) {
                    if (signee.getElements().size() > 0) {
                        return true;
                    }
                }
                return false;
            } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                List<BinderPage> pages = signatureFile.getPages();
                // Both flags are reset before the loop, and the result is read after the subscribe
                // calls return. It therefore reflects only the element callbacks that have run by
                // then, and with no sign element seen the answer is false.
                foundSignElement = false;
                allSignElementsSigned = true;
                for (BinderPage page : pages) {
                    PageProfileInteractor interactor = new PageProfileInteractorImpl();
                    interactor.init(page, null);
                    interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
                        @Override
                        public void onCompleted(List<BinderPageElement> binderPageElements) {
                            for (BinderPageElement pageElement : binderPageElements) {
                                if (SignUtils.isSignElement(pageElement.getType())) {
                                    foundSignElement = true;
                                    BinderSignatureElement sElement = pageElement.toSignatureElement();
                                    if (!sElement.getId().equals(viewId) && !sElement.isSigned()) {
                                        allSignElementsSigned = false;
                                        // break leaves only this page's element loop; the
                                        // remaining pages are still subscribed.
                                        break;
                                    }
                                }
                            }

                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errCode, errMsg);

                        }
                    });
                }
                if (!foundSignElement) {
                    return false;
                }
                return allSignElementsSigned;
            } else {
                // An element counts as done if it is signed or signed locally. For example, with
                // elements A signed, B signed locally and C neither, viewId C gives true, while
                // viewId null gives false because of C.
                List<BinderSignatureElement> elements = signatureFile.mySignee().getElements();
                for (BinderSignatureElement element : elements) {
                    if (!element.getId().equals(viewId)) {
                        if (!element.isSigned() && !element.isLocalSigned()) {
                            return false;
                        }
                    }
                }
                return true;
            }

        }
        return false;
    }

    @Override
    public void declineSign(SignatureFile signatureFile, String note) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, note);
        if (view != null) {
            view.showProgress();
        }
        binderInteractor.declineSignatureFile(signatureFile, note, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", response);
                if (view != null) {
                    view.hideProgress();
                    view.closeView();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                if (view != null) {
                    view.hideProgress();
                }
                if (view != null) {
                    if (400 == errCode && "item object not found".equals(errMsg)) {
                        view.showFileWasDeletedError(null);
                    } else {
                        view.showGenericError();
                    }
                }

            }
        });

    }

    @Override
    public void preNavigateToFlow(final EntityBase entity, final Bundle bundle, final boolean isCommentVisible) {
        if (binderInteractor != null) {
            if (entity instanceof BinderPositionComment && TextUtils.isEmpty(entity.getId())) {
                if (view != null) {
                    view.navigateToFlow(new BinderFlow(), bundle, isCommentVisible);
                }
                return;
            }
            binderInteractor.fetchFlow(entity, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    if (view != null && flow != null) {
                        view.navigateToFlow(flow, bundle, isCommentVisible);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                }
            });
        }
    }

    @Override
    public void createPositionComments(BinderPage page, int xPosition, int yPostiton, String color, String text, long offsetInMs, List<String> mentions) {
        initPageInteractor(page);
        pageProfileInteractor.createPositionComment(xPosition, yPostiton, color, text, offsetInMs, mentions, new Interactor.Callback<BinderPositionComment>() {
            @Override
            public void onCompleted(BinderPositionComment response) {
                Log.i(TAG, "onCompleted() called with: response = {}", response);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errCode, errMsg);

            }
        });
    }

    /**
     * Stores a new interactor for the page in the field that onViewDestroy() cleans up. The page
     * callback it registers ignores every event, so changes reach the view by other paths, if at
     * all.
     */
    private void initPageInteractor(BinderPage page) {
        pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, new PageProfileInteractor.OnBinderPageCallback() {
            @Override
            public void onPageUpdated() {

            }

            @Override
            public void onPageDeleted() {

            }

            @Override
            public void onPageCommentsCreated(List<BinderComment> comments) {

            }

            @Override
            public void onPageCommentsUpdated(List<BinderComment> comments) {

            }

            @Override
            public void onPageCommentsDeleted(List<BinderComment> comments) {

            }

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
            public void onPositionCommentsCreated(List<BinderPositionComment> comments) {

            }

            @Override
            public void onPositionCommentsUpdated(List<BinderPositionComment> comments) {

            }

            @Override
            public void onPositionCommentsDeleted(List<BinderPositionComment> comments) {

            }

            @Override
            public void onPageElementsCreated(List<BinderPageElement> elements) {

            }

            @Override
            public void onPageElementsUpdated(List<BinderPageElement> elements) {

            }

            @Override
            public void onPageElementsDeleted(List<BinderPageElement> elements) {

            }

            @Override
            public void onPageVectorUpdated() {

            }
        });
    }

    @Override
    public void reloadMentionList() {
        if (binderInteractor != null) {
            binderInteractor.retrieveMembers(false, new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> members) {
                    if (view != null) {
                        view.reloadBinderMembers(members);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });
        }
    }

    @Override
    public boolean canWrite() {
        if (binderInteractor != null) {
            return binderInteractor.canWrite();
        }
        return false;
    }

    @Override
    public void selectClipFile() {
        if (view != null) {
            Bundle data = new Bundle();
            int launcherId = 1100;
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(binderObject.getUserBinder());

            data.putInt("action_id", launcherId);
            data.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
            data.putString("binder_id", binderObject.getUserBinder().getBinderId());
            data.putBoolean("uploading_select", true);
            data.putIntegerArrayList("page_type_white_list", new ArrayList<>(Arrays.asList(clipPageTypes)));
            view.navigateToFileSelector(data);
        }
    }

    @Override
    public boolean isClipSupported(BinderPage page) {
        if (page == null) {
            return false;
        }
        int type = page.getType();
        for (Integer id : clipPageTypes) {
            if (type == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the owner, editor and viewer privilege sets from the owner-cap map, each only when its
     * key is present. On failure, fixed masks are used instead, so getBinderMemberPrivileges()
     * still returns values. In both cases the view is then told to show the privileges.
     */
    public void fetchBinderMemberPrivileges() {
        if (binderInteractor != null) {
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> mapData) {
                    if (mapData.containsKey("board_owner_privileges"))
                        ownerPrivileges = (BinderMemberPrivileges) mapData.get("board_owner_privileges");
                    if (mapData.containsKey("board_editor_privileges"))
                        editorPrivileges = (BinderMemberPrivileges) mapData.get("board_editor_privileges");
                    if (mapData.containsKey("board_viewer_privileges"))
                        viewerPrivileges = (BinderMemberPrivileges) mapData.get("board_viewer_privileges");
                    if (view != null) {
                        view.showBinderMemberPrivileges();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "fetchBinderMemberPrivileges errorCode = {}, message = {}", errCode, errMsg);

                    ownerPrivileges = new BinderMemberPrivileges(16380L);
                    editorPrivileges = new BinderMemberPrivileges(16364L);
                    viewerPrivileges = new BinderMemberPrivileges(12288L);
                    if (view != null) {
                        view.showBinderMemberPrivileges();
                    }
                }
            });
        }
    }

    @Override
    public BinderMemberPrivileges getBinderMemberPrivileges() {
        if (binderObject != null)
            if (binderObject.getAccessType() == 300) {
                return ownerPrivileges;
            } else if (binderObject.getAccessType() == 200) {
                return editorPrivileges;
            } else
                return viewerPrivileges;
        return null;
    }

    @Override
    public void validatePassword(final BinderFile file, final String password) {
        Log.i(TAG, "validatePassword");
        if (file != null) {
            final BinderResource rsc = file.getOriginalResource();
            Log.i(TAG, "validatePassword: rsc={}", rsc);
            if (rsc != null) {
                if (view != null) {
                    view.showValidatingPassword(file);
                }

                rsc.download(new EntityBase.OnDownloadListener() {

                    @Override
                    public void onComplete(String requestId, String filePath) {
                        Log.i(TAG, "validatePassword: file path={}", filePath);
                        if (view != null) {
                            view.hideProgress();
                        }

                        if (!StringUtils.isEmpty(filePath)) {
                            Document pdfDoc = new Document();
                            int result = pdfDoc.Open(filePath, password);
                            Log.i(TAG, "validatePassword: result={}", result);
                            pdfDoc.Close();
                            if (view != null) {
                                if (result == 0) {
                                    view.openPdf(file, filePath, password);
                                } else {
                                    view.showInvalidPassword(file);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String requestId, int err, String errMsg) {
                        Log.e(TAG, "validatePassword: errorCode={}, errorMessage={}", err, errMsg);

                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onProgressUpdate(String requestId, long done, long total) {

                    }
                });
            }
        } else {
            Log.w(TAG, "validatePassword: no file object!");
        }
    }

    /**
     * Check whether current is bookmarked or not.
     *
     * @param entity current page or file.
     */
    @Override
    public void checkBookmarkFlag(final EntityBase entity) {
        Log.i(TAG, "checkBookmarkFlag: page={}", entity);
        // A missing flow counts as not bookmarked. Fetch errors are only logged, and the view
        // keeps its state.
        if (binderInteractor != null && entity != null) {
            binderInteractor.fetchFlow(entity, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    Log.i(TAG, "checkBookmarkFlag: completed");
                    if (view != null) {
                        view.setBookmarkActivated(flow != null ? flow.isBookmarked() : false);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "checkBookmarkFlag: errorCode={}, message={}", errCode, errMsg);

                }
            });
        }
    }

    /**
     * Set current page bookmarked or not.
     *
     * @param entity    current page or file.
     * @param activated true, to bookmark it. Otherwise, to un-bookmark.
     */
    @Override
    public void setBookmark(final EntityBase entity, final boolean activated) {
        Log.i(TAG, "setBookmark: page={}, activated={}", entity, activated);
        // Two steps: fetch the entity's flow, then set the bookmark on it through flowInteractor,
        // which is created on first use and re-initialised with each flow. The view changes only
        // after the second step succeeds, and any failure is only logged.
        if (binderInteractor != null && entity != null) {
            binderInteractor.fetchFlow(entity, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    Log.i(TAG, "setBookmark: fetch flow={}", flow);
                    if (flowInteractor == null) {
                        flowInteractor = new BinderFlowInteractorImpl();
                    }
                    flowInteractor.init(flow, null, null, null, null);
                    flowInteractor.setBookmarked(activated, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void flow) {
                            Log.i(TAG, "setBookmark: update flow completed");

                            if (view != null) {
                                view.setBookmarkActivated(activated);
                            }
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            Log.e(TAG, "setBookmark: update flow->errorCode={}, message={}", errCode, errMsg);

                        }
                    });
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "setBookmark: failed to fetch flow->errorCode={}, message={}", errCode, errMsg);

                }
            });
        }
    }

    @Override
    public boolean isDelegateOrOwner() {
        if (null != binderObject) {
            BinderMember myselfInBinder = binderObject.getMyselfInBinder();
            if (null != myselfInBinder) {
                if (myselfInBinder.isDelegate() || myselfInBinder.isOwner()) {
                    return true;
                }
            }
            BinderMember myselfInTeam = binderObject.getMyselfInTeam();
            if (null != myselfInTeam) {
                if (myselfInTeam.isDelegate() || myselfInTeam.isOwner()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean ownerHasDelegate() {
        return boardOwnerDelegate;
    }

    @Override
    public void updatePositionComment(BinderPage page, BinderPositionComment comment, float xPosition, float yPositon) {
        initPageInteractor(page);
        pageProfileInteractor.updateComment(comment, (int) xPosition, (int) yPositon, null, null,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {

                    }
                });
    }

    @Override
    public void preShowCommentCount(EntityBase entity) {
        if (binderInteractor != null) {
            binderInteractor.fetchFlow(entity, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow binderFlow) {
                    if (view != null && binderFlow != null) {
                        view.setCommentCount(binderFlow.getCommentCount());
                    }

                    if (flowInteractor != null) {
                        flowInteractor.cleanup();
                        flowInteractor = null;
                    }
                    flowInteractor = new BinderFlowInteractorImpl();
                    flowInteractor.init(binderFlow, null, new BinderFlowInteractor.OnFlowActivityCallback() {
                        public void onFlowUpdated() {

                        }

                        public void onFlowDeleted() {

                        }

                        @Override
                        public void onActivitiesCreated(List<BinderFeed> feeds) {

                        }

                        @Override
                        public void onActivitiesUpdated(List<BinderFeed> feeds) {

                        }

                        @Override
                        public void onActivitiesDeleted(List<BinderFeed> feeds) {

                        }
                    }, null, null);
                    flowInteractor.subscribeActivities(null);
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            });
        }
    }

    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        return tags == null || !tags.containsKey("Allow_CopyMove_AnotherBinder") || tags.get("Allow_CopyMove_AnotherBinder").equals("1");
    }

    @Override
    public boolean hasTodo() {
        if (tags != null && tags.containsKey("Show_Todo") && !tags.get("Show_Todo").equals("1"))
            return false;

        return !isPublicConversation();
    }

    @Override
    public boolean isPublicConversation() {
        return binderObject.getUserBinder().isOrgPublicBinder();
    }

    @Override
    public boolean hasShareOption() {
        return tags == null || !tags.containsKey("Show_Share") || tags.get("Show_Share").equals("1");
    }

    @Override
    public boolean hasAddFile() {
        return tags == null || !tags.containsKey("Show_Add_File") || tags.get("Show_Add_File").equals("1");
    }

    @Override
    public void checkLockedFile(BinderFile file) {
    }
}
