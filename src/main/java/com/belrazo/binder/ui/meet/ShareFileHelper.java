/*
 * Lets a meeting screen pick content to share (local files, photos, videos, camera captures,
 * places, web notes, web clips, binder pages, remote desktop files or a whiteboard) and reports
 * each chosen item through OnShareFileCallback. showFileSelector opens a FileImportFragment, and
 * each entry click launches a chooser. Results come back by three routes: onActivityResult for
 * choosers started for a result, with PageSourceHelper decoding media and location results;
 * onSubscribeEvent for choosers that post ActionEvents on the bus; and onRequestPermissionsResult,
 * which re-runs an action once a permission is granted. The host fragment must forward those two
 * framework calls here and call cleanup when done, because the constructor registers this object
 * on the event bus.
 */
package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.local.LocalFileExplorerFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.task.ImageProcessor.BitmapInfo;
import com.belrazo.binder.ui.task.ImageProcessor.VideoInfo;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.xeagent.XeAgentLoginFragment;
import com.belrazo.binder.ui.xeagent.XeAgentManager;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.parceler.Parcels;

/**
 * Keeps only the cached import dialog and the pending auto-share flag as state; every selection is
 * pushed out through the callback rather than returned to the caller.
 */
public class ShareFileHelper {
    private static final String TAG = ShareFileHelper.class.getSimpleName();

    /**
     * Host fragment. It serves as the context, the target of startActivityForResult and permission
     * requests, and, when it implements MvpView, the owner of the progress indicator.
     */
    private final Fragment fragment;
    /**
     * Created on the first showFileSelector call and reused afterwards, so its listener keeps the
     * meet ID read at that first call.
     */
    private FileImportFragment importFragment;
    /**
     * Set to null by cleanup. Every delivery checks it for null, so results that arrive after
     * cleanup are dropped.
     */
    private OnShareFileCallback callback;
    /**
     * Set to true when autoShareLoction requests permission 111 and to false when openLocation
     * requests it, so a grant resumes whichever flow asked last.
     */
    private boolean autoShareLocationPending;

    /**
     * Receiver of finished selections. Each method gets a file path or a ready entity, never a raw
     * Intent.
     */
    public interface OnShareFileCallback {
        void onShareFile(String filePath);
        void onShareBinderFiles(String binderId, List<BinderFile> binderFiles);
        void onShareVideoFile(ImageProcessor.VideoInfo videoInfo);
        void onShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String placeName);
        void onShareWebUrl(String url, String title);
        void onShareWebNote(String path, String title);
        void onShareWhiteboard();
        void onShareRemoteDesktopFile(XeAgent agent, Entry fileObj);
    }

    /**
     * Registers on the bus right away so chooser events posted while this helper lives reach
     * onSubscribeEvent; cleanup must pair with it.
     */
    public ShareFileHelper(Fragment fragment, OnShareFileCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
        BusProvider.getInstance().register(this);
    }

    /**
     * Drops the callback before unregistering, so an event already in flight still finds a null
     * callback and is ignored.
     */
    public void cleanup() {
        callback = null;
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Event IDs not listed here are ignored.
        switch (event.getId()) {

            // Acted on only when the event arguments carry REQUEST_FROM=MEET, the same marker this
            // helper puts on the bundles it hands to the local and repository file explorers.
            case 123:
                Bundle args = event.getArguments();
                if (args != null && "MEET".equals(event.getArguments().getString("REQUEST_FROM"))) {
                    event.getSource();
                    // The tag is cast without a check to a list of file names, and each name is
                    // forwarded as a separate onShareFile call.
                    List<String> fileNames = (List<String>) event.getTag();
                    for (int i = 0; i < fileNames.size(); i++) {
                        if (callback != null) {
                            callback.onShareFile(fileNames.get(i));
                        }
                    }
                }
                break;

            // 140 is the action_id that importBinderPages passes to SelectBinderFragment. The
            // source holds the picked files and the tag Bundle holds binder_id.
            case 140:
                List<DecoratedFile> binderFiles = (List<DecoratedFile>) event.getSource();
                Bundle bundle = (Bundle) event.getTag();
                String binderId = bundle.getString("binder_id", null);
                // If either the files or the binder ID is missing, the event is abandoned before
                // any callback runs.
                if (binderFiles == null || binderId == null) {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                    return;
                }

                // Unwraps each DecoratedFile to the BinderFile it decorates, so the callback sees
                // model objects in the same order as the selection.
                List<BinderFile> files = new ArrayList<>();
                for (DecoratedFile decoratedFile : binderFiles) {
                    files.add((BinderFile) decoratedFile.getSource());

                }
                if (callback != null) {
                    callback.onShareBinderFiles(binderId, files);
                }

                break;

            // 160 is the event ID registered through XeAgentManager.setEventId before the remote
            // agent login UI opens. The agent arrives as the source and the picked entry as the
            // tag.
            case 160:
                XeAgent xeAgent = (XeAgent) event.getSource();
                Entry xeFile = (Entry) event.getTag();
                if (callback != null) {
                    callback.onShareRemoteDesktopFile(xeAgent, xeFile);
                }
                break;

        }
    }

    /**
     * Shows the share-source dialog on the given FragmentManager. It does nothing if the host
     * fragment has lost its activity.
     */
    public void showFileSelector(final FragmentManager fragmentManager) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "showFileSelector: original fragment is destroyed!!");
            return;
        }

        // The dialog and its listener are built only once per helper, so later calls just re-show
        // it.
        if (importFragment == null) {
            final String meetId = LiveMeetManager.getInst().getBinderObject().getUserBinder().getBinderId();
            importFragment = FileImportFragment.newInstance(new FileImportFragment.OnFileImportEntryListener() {
                @Override
                public void onFileEntryClick(int entryId, View v, Bundle args) {
                    // Each entry ID launches one chooser. Their results come back through
                    // onActivityResult, onSubscribeEvent or onRequestPermissionsResult, matching
                    // the request code or event ID used here.
                    switch (entryId) {
                        case 5:
                            openLocalStorage();
                            break;
                        case 9:
                            openLocation();
                            break;
                        case 6:
                            if (callback != null) {
                                callback.onShareWhiteboard();
                            }
                            break;
                        case 7:
                            // Request code 300 is matched in onActivityResult, where only a result
                            // whose action is CREATE_WEB_NOTE_FOR_LIVE_MEET is shared.
                            WEditorFragment.createWebNoteForLiveMeet(fragment.getContext(), fragment, 300, null, null);
                            break;
                        case 10:
                            // Request code 301 comes back carrying either a web_url or a
                            // web_clip_path extra.
                            WebClipFragment.showForResult(fragment, 301, "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET");
                            break;
                        case 11:
                            // Sets the event ID before showing the login UI so the later pick is
                            // posted as event 160.
                            XeAgentManager.setEventId(160);
                            UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(2), XeAgentLoginFragment.class.getName(), null);
                            break;
                        case 12:
                            importBinderPages();
                            break;
                        case 16:
                            // With the container flag off, several photos can be picked (request
                            // 7); with it on, a single photo is picked (request 2).
                            if (!Flaggr.getInstance().isEnabled(R.bool.enable_app_in_container)) {
                                GalleryUtil.pickPhotos(fragment.getContext(), fragment, 7);
                            } else {
                                GalleryUtil.pickPhoto(fragment, 2);
                            }
                            break;
                        case 17:
                            pickVideos();
                            break;
                        case 18:
                            takePhoto();
                            break;
                        case 19:
                            takeVideo();
                            break;
                        case 21:
                            // A host-registered "add sharing files" listener takes over when
                            // present. Only without one does the built-in repositories browser
                            // open, with the dialog's arguments plus the MEET marker.
                            boolean handled = handleMoreBtnClick(fragment.getContext(), null);
                            if (!handled) {
                                Bundle bundle = new Bundle();
                                if (args != null) {
                                    bundle.putAll(args);
                                }
                                bundle.putString("REQUEST_FROM", "MEET");
                                UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(8), RepositoriesFragment.class.getName(), bundle);
                            }
                            break;
                        // Any other entry ID is passed unchanged to the partner cloud storage
                        // chooser. If there is no partner factory or provider, the click does
                        // nothing beyond closing the dialog.
                        default:
                            PartnerServiceFactory partnerServiceFactory = ApplicationDelegate.getInstance().getPartnerServiceFactory();

                            if (partnerServiceFactory != null) {
                                CloudStorageServiceProvider cloudStorageProvider = partnerServiceFactory.getCloudStorageProvider();

                                if (cloudStorageProvider != null) {
                                    // hand over to the partner's cloud storage file chooser.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                                    bundle.putString("REQUEST_FROM", "MEET");
                                    bundle.putBoolean("flattened", true);
                                    cloudStorageProvider.startFileChooser(fragment.getContext(), entryId, bundle);
                                }
                            }
                            break;
                    }
                    // Runs after every branch, so the dialog closes whichever source was chosen.
                    if (importFragment != null) importFragment.dismiss();
                }
            }, meetId, true);
        }
        // REQUEST_FROM is written into the dialog's existing arguments each time before it is
        // shown.
        Bundle args = importFragment.getArguments();
        args.putString("REQUEST_FROM", "MEET");
        importFragment.setArguments(args);

        importFragment.show(fragmentManager, null);
    }

    /**
     * First handles the request codes this helper starts itself (132, 300, 301, 302). It then
     * hands every result, including those, to PageSourceHelper, whose callback handles photos,
     * videos and places.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onActivityResult: original fragment is destroyed!!");
            return;
        }

        String fileName = null;
        BinderPage webNote = null;
        switch (requestCode) {
            case 132:
                // A cancelled pick or one with no Intent leaves extraUri null and skips the whole
                // branch.
                Uri extraUri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
                if (extraUri != null) {
                    if ("content".equals(extraUri.getScheme())) {
                        fileName = FileUriParser.getFileNameFromContentUri(extraUri, fragment.getActivity().getContentResolver());
                        // Keeps only the last path part. For example, a provider name
                        // "docs/report.pdf" becomes "report.pdf", so the copy lands directly in
                        // the temp folder.
                        if (fileName != null && fileName.contains(File.separator)) {
                            String[] names = fileName.split(File.separator);
                            fileName = names[names.length - 1];
                        }
                    } else if ("file".equals(extraUri.getScheme())) {
                        fileName = extraUri.getLastPathSegment();
                    }
                    // Reached when the URI scheme is neither content nor file, or when the
                    // provider gave no name.
                    if (fileName == null) {
                        // use UUID as file name
                        Log.d(TAG, "use UUID as file name");
                        fileName = UUID.randomUUID().toString();
                    }
                    // The picked content is copied into the SDK's resource temp folder, and the
                    // callback gets the absolute path of that copy rather than the original URI.
                    File file = new File(SdkFactory.getBinderSdk().getResourceTempFolder(), fileName);
                    CoreFileUtil.copyFile(fragment.getContext(), extraUri, file);
                    Log.d(TAG, "pick file, uri=" + extraUri + ", name=" + file.getName());
                    if (callback != null) {
                        callback.onShareFile(file.getAbsolutePath());
                    }
                }
                break;
            case 300:
                // The result is shared only when it is OK and its action matches, and the URI is
                // turned into a cached file path first.
                if (resultCode == Activity.RESULT_OK &&
                        "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET".equals(data.getAction())) {
                    Uri uri = data.getData();
                    String title = data.getExtras().getString("file_name");
                    if (callback != null) {
                        callback.onShareWebNote(FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), uri), title);
                    }
                }
                break;
            case 301:
                // A web_url result is shared as a link with the localized "Web Page" title.
                // Otherwise a web_clip_path is shared as an ordinary file.
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getExtras().containsKey("web_url")) {
                        String webUrlStr = data.getExtras().getString("web_url");
                        if (callback != null) {
                            callback.onShareWebUrl(webUrlStr, ApplicationDelegate.getString(R.string.Web_Page));
                        }
                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        String web_clip_path = data.getExtras().getString("web_clip_path");
                        if (callback != null) {
                            callback.onShareFile(web_clip_path);
                        }
                    }
                }
                break;
            // Rebuilds a BinderPage holding only the item and object IDs from the parceled
            // BinderPageVO. If there is no entity, or it is another type, webNote stays null.
            case 302: {
                if (data != null) {
                    Parcelable entity = data.getParcelableExtra("entity");
                    Object unwrapped = Parcels.unwrap(entity);
                    if (unwrapped instanceof BinderPageVO) {
                        BinderPageVO binderPageVO = (BinderPageVO) unwrapped;
                        webNote = new BinderPage();
                        webNote.setId(binderPageVO.getItemId());
                        webNote.setObjectId(binderPageVO.getObjectId());
                    }
                }

                // The editor lock is released before the result code is checked, so it is released
                // for cancelled edits too.
                LiveMeetManager.getInst().lockWebEditor(webNote, false);
                if (resultCode == Activity.RESULT_OK &&
                        "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // The updated note content is read from the returned URI through a cache
                        // file path.
                        LiveMeetManager.getInst().updateWebNote(webNote, FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), uri));
                    }
                }
                break;
            }
        }

        PageSourceHelper.onActivityResult(fragment.getContext(), new PageSourceHelper.PageSourceCallback() {
            @Override
            public void onPostExecute(Message msg) {
                // Only messages with what 1012 and a data bundle are handled. arg1 then selects
                // the kind of result and msg.obj holds its payload.
                if (msg.what == 1012 && msg.getData() != null) {

                    // Shares each picked photo's path in list order. A null list is logged and
                    // ignored.
                    if (msg.arg1 == 2) { // import phone photos
                        List<BitmapInfo> pics = (List<BitmapInfo>) msg.obj;
                        if (isFragmentDestroyed()) {
                            Log.w(TAG, "onPickPhotos: original fragment is destroyed!!");
                            return;
                        }
                        Log.d(TAG, "onPickPhotos()");
                        if (pics == null) {
                            Log.e(TAG, "Invalid parameters pics=" + pics);
                            return;
                        }
                        for (int i = 0; i < pics.size(); i++) {
                            BitmapInfo bi = pics.get(i);
                            if (callback != null) {
                                callback.onShareFile(bi.path);
                            }
                        }
                    } else if (msg.arg1 == 4) {
                        // Videos that arrive only as a URI are copied into the resource temp
                        // folder first. The uri is then cleared, so the callback gets a VideoInfo
                        // with just a file path.
                        VideoInfo videoInfo = (VideoInfo) msg.obj;
                        if (videoInfo != null) {
                            if (isFragmentDestroyed()) {
                                Log.w(TAG, "onPickVideos: original fragment is destroyed!!");
                                return;
                            }
                            if(TextUtils.isEmpty(videoInfo.path) && videoInfo.uri != null){
                                File file = CoreFileUtil.copyFileToDirectory(
                                        fragment.getContext(),
                                        videoInfo.uri,
                                        SdkFactory.getBinderSdk().getResourceTempFolder());
                                videoInfo.path = file.getAbsolutePath();
                                videoInfo.uri = null;
                            }
                            Log.d(TAG, "onPickVideos() - succeed");
                            if (callback != null) {
                                callback.onShareVideoFile(videoInfo);
                            }
                        }
                    } else if (msg.arg1 == 5) {
                        VideoInfo videoInfo = (VideoInfo) msg.obj;
                        if (isFragmentDestroyed()) {
                            Log.w(TAG, "onTakeVideo: original fragment is destroyed!!");
                            return;
                        }
                        // lockScreenRotation(true) is called only in takePhoto and takeVideo. This
                        // branch and the photo branch below release that lock before sharing.
                        AndroidUtils.lockScreenRotation(false, fragment.getActivity());
                        if (videoInfo != null) {
                            if(TextUtils.isEmpty(videoInfo.path) && videoInfo.uri != null){
                                File file = CoreFileUtil.copyFileToDirectory(
                                        fragment.getContext(),
                                        videoInfo.uri,
                                        SdkFactory.getBinderSdk().getResourceTempFolder());
                                videoInfo.path = file.getAbsolutePath();
                                videoInfo.uri = null;
                            }
                            if (callback != null) {
                                callback.onShareVideoFile(videoInfo);
                            }
                        }
                    } else if (msg.arg1 == 1 || msg.arg1 == 6) {
                        BitmapInfo photo = (BitmapInfo) msg.obj;
                        if (isFragmentDestroyed()) {
                            Log.w(TAG, "onTakePhoto: original fragment is destroyed!!");
                            return;
                        }
                        AndroidUtils.lockScreenRotation(false, fragment.getActivity());
                        if (photo != null) {
                            if (callback != null) {
                                callback.onShareFile(photo.path);
                            }
                        }
                    } else if (msg.arg1 == 8) {
                        BitmapInfo info = (BitmapInfo) msg.obj;
                        if (isFragmentDestroyed()) {
                            Log.w(TAG, "onGeoLocation: original fragment is destroyed!!");
                            return;
                        }
                        Log.d(TAG, "onGeoLocation()");
                        if (info == null) {
                            Log.e(TAG, "Invalid parameters info=" + info);
                            return;
                        }
                        final String name = BinderPageUtil.getGeoLocationFileDefaultName(info, fragment.getActivity());
                        if (callback != null) {
                            callback.onShareGeoLocation(info, name);
                        }
                    }
                }
            }
        }, requestCode, resultCode, data);
    }


    /**
     * Must receive the host's permission results so a granted request resumes the action that
     * asked for it. A denial or an unknown code does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 107:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocalStorage();
                } else {
                    //ignore, nothing to do.
                }
                break;
            case 111:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The pending flag decides whether the grant goes to the automatic share or to
                    // the interactive place picker.
                    if (autoShareLocationPending) {
                        autoShareLoction();
                    } else {
                        openLocation();
                    }
                } else {
                    //ignore, nothing to do.
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for storage read permission when checkSelfPermission returns true. The 107 grant
     * re-enters this method, which then opens a file picker.
     */
    private void openLocalStorage() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "openLocalStorage: original fragment is destroyed!!");
            return;
        }

        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
            fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 107);
        } else {
            // With the container flag on, the system content picker is used and its result returns
            // under request code 132. Otherwise the in-app explorer reports back through bus event
            // 123.
            if (Flaggr.getInstance().isEnabled(R.bool.enable_app_in_container)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                fragment.startActivityForResult(intent, 132);

            } else {
                Bundle importBundle = new Bundle();
                importBundle.putString("REQUEST_FROM", "MEET");
                UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(8), LocalFileExplorerFragment.class.getName(), importBundle);
            }
        }
    }

    /**
     * A host-registered location handler takes precedence, and no permission is asked for on that
     * path. The handler receives the meet binder ID.
     */
    private void openLocation() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "openLocation: original fragment is destroyed!!");
            return;
        }

        UserBinder userBinder = LiveMeetManager.getInst().getBinderObject().getUserBinder();
        if (MXUICustomizer.getOnLocationClickedCallback() != null && userBinder != null) {
            MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(userBinder.getBinderId(), null);
            return;
        }
        Log.d(TAG, "openLocation()");
        // Clears the pending flag before asking, so a later grant opens the picker instead of
        // sharing automatically.
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(TAG, "Request <ACCESS_FINE_LOCATION> permission");
            autoShareLocationPending = false;
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 111);
            return;
        }
        // The picker result returns under request code 10, and PageSourceHelper turns it into the
        // place result shared in onActivityResult.
        UIDevice.showAdaptiveUIForResult(fragment.getContext(), fragment, 10, Navigator.getActivity(8), LocationFragment.class.getName(), null, null);
    }

    /**
     * Locks rotation before opening the camera (request 3). The matching unlock happens in the
     * PageSourceHelper callback.
     */
    private void takePhoto() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "takePhoto: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "takePhoto()");
        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
        CameraUtil.takePhoto(fragment, 3);
    }

    /**
     * Same pattern as takePhoto, using request code 6 for video capture.
     */
    private void takeVideo() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "takeVideo: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "takeVideo()");
        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
        CameraUtil.takeVideo(fragment, 6);
    }

    /**
     * Gallery video pick under request code 5. Its result is decoded by PageSourceHelper and may
     * need copying from a URI.
     */
    private void pickVideos() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "pickVideos: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "pickVideos()");
        GalleryUtil.pickVideos(fragment, 5);
    }

    /**
     * Opens the binder chooser showing files only, with the current binder and binder creation
     * hidden. The selection returns as bus event 140.
     */
    private void importBinderPages() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "importBinderPages: original fragment is destroyed!!");
            return;
        }

        Bundle args = new Bundle();
        args.putBoolean("show_files", true);
        args.putBoolean("show_create_binder", false);
        args.putBoolean("show_current_binder", false);
        args.putInt("action_id", 140);
        UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(8), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    /**
     * True when there is no host fragment or it is no longer attached to an activity. The
     * launching methods check this before touching the activity.
     */
    private boolean isFragmentDestroyed() {
        return fragment == null || fragment.getActivity() == null;
    }

    /**
     * Sets the upload target to the meet binder and the given folder, possibly null, before asking
     * the session controller. Returns true only when a host "add sharing files" listener was found
     * and invoked.
     */
    public boolean handleMoreBtnClick(Context context, BinderFolder folder) {
        MXUICustomizer.setResourceUploader(LiveMeetManager.getInst().getBinderObject(), folder);
        // The controller is looked up by the current meet ID under the key
        // "MeetSessionController". A missing controller or listener returns false, so the caller
        // falls back to the built-in UI.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null && controller.getAddSharingFilesActionListener() != null) {
            controller.getAddSharingFilesActionListener().onAction(null, null);
            return true;
        }
        return false;
    }

    /**
     * Shares the device's current place without showing the picker. Without the permission it sets
     * the pending flag and waits for the 111 grant to re-run it.
     */
    public void autoShareLoction() {
        final Context context = fragment.getContext();
        if (AndroidUtils.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(TAG, "Request <ACCESS_FINE_LOCATION> permission");
            autoShareLocationPending = true;
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 111);
            return;
        }

        // Progress is shown before the lookup and hidden on completion, on error, or at once when
        // no location service exists.
        if (fragment instanceof MvpView) {
            ((MvpView) fragment).showProgress();
        }
        // The flag is cleared only once the permission is held. A denial leaves it set until
        // openLocation asks for 111 itself, so a later grant still resumes the automatic share.
        autoShareLocationPending = false;
        // Without a location service factory nothing is shared, and only the progress indicator is
        // hidden.
        LocationServiceFactory locationServiceFactory = ApplicationDelegate.getInstance().getLocationServiceFactory();
        if (locationServiceFactory != null) {
            locationServiceFactory.getLocationProvider().getCurrentLocation(context, new Interactor.Callback<MXPlace>() {
                @Override
                public void onCompleted(MXPlace place) {
                    if (fragment instanceof MvpView) {
                        ((MvpView) fragment).hideProgress();
                    }
                    // Wraps the place under the "place" extra and feeds it through
                    // onActivityResult with request code 10, the code openLocation uses. An
                    // automatic share therefore follows the same path as a place picked by hand.
                    Intent data = new Intent();
                    Bundle args = new Bundle();
                    args.putSerializable("place", place);
                    data.putExtras(args);
                    onActivityResult(10, Activity.RESULT_OK, data);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // A failed lookup is logged only; nothing is shared and the pending flag stays
                    // false.
                    Log.e(TAG, "errorCode:" + errorCode + ", message:" + errorMsg);
                    if (fragment instanceof MvpView) {
                        ((MvpView) fragment).hideProgress();
                    }
                }
            });
        } else if (fragment instanceof MvpView) {
            ((MvpView) fragment).hideProgress();
        }
    }

}
