/*
 * Routes the attach menu of a flow screen to local files, cloud storage, binder pages, camera,
 * gallery, contacts, location and web note or web clip editors, then reports whatever those
 * produce to an OnShareFileCallback. showFileSelector shows a FileImportFragment menu, and each
 * entry click is dispatched by id in fileImportEntryListener before the menu is hidden. Results
 * return three ways: the host fragment must forward onActivityResult and
 * onRequestPermissionsResult, and event-bus ActionEvents reach onSubscribeEvent. The constructor
 * registers on the bus and cleanup unregisters and drops the callback, so cleanup must be called
 * when the host goes away. Most entry points first check that the host fragment still has an
 * activity.
 */
package com.belrazo.binder.ui.flow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.local.LocalFileExplorerFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import ezvcard.Ezvcard;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

public class FlowShareFileHelper {
    private static final String TAG = FlowShareFileHelper.class.getSimpleName();
    /**
     * Host fragment that starts every activity and permission request, so its request codes come
     * back only if the host forwards them here.
     */
    private final Fragment fragment;
    /**
     * Menu fragment; stays null until showFileSelector first finds or creates one.
     */
    private FileImportFragment fileSelectorFragment;
    /**
     * Receives every produced item; cleanup sets it to null, which is why each use checks for
     * null.
     */
    private OnShareFileCallback callback;
    private OnFileSelectorListener fileSelectorListener;

    /**
     * Built in the constructor and handed to each FileImportFragment created in showFileSelector.
     */
    private FileImportFragment.OnFileImportEntryListener fileImportEntryListener = null;
    /**
     * Read only by openLocation3, where a non-empty id lets a customizer callback replace the
     * built-in location screen.
     */
    private String binderId;

    public FlowShareFileHelper(Fragment fragment,
                               OnShareFileCallback callback,
                               OnFileSelectorListener listener) {
        this.fragment = fragment;
        this.callback = callback;
        this.fileSelectorListener = listener;

        // From here until cleanup, onSubscribeEvent receives bus events; without cleanup the
        // helper stays registered.
        BusProvider.getInstance().register(this);
        fileImportEntryListener = new FileImportFragment.OnFileImportEntryListener() {
            @Override
            public void onFileEntryClick(int id, View view, Bundle args) {
                // Each id picks one source; id 11 does nothing, and any id not listed goes to the
                // cloud storage chooser in default.
                switch (id) {
                    case 11:
                        break;
                    case 21: {
                        // handleMoreBtnClick returns false in this class, so the repositories
                        // screen opens unless a subclass overrides it and returns true.
                        if (!handleMoreBtnClick(fragment.getContext(), null)) {
                            UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(8),
                                    RepositoriesFragment.class.getName(), args);
                        }
                        break;
                    }
                    case 12: {
                        importBinderPages();
                        break;
                    }
                    case 5: {
                        openLocalStorage();
                        break;
                    }
                    case 18: {
                        takePhoto();
                        break;
                    }
                    case 19: {
                        takeVideo();
                        break;
                    }
                    case 16: {
                        // Request code 7 is not handled in the switch of onActivityResult; its
                        // result reaches PageSourceHelper at the end of that method.
                        GalleryUtil.pickPhotos(fragment.getContext(), fragment, 7);
                        break;
                    }
                    case 17: {
                        pickVideos();
                        break;
                    }
                    case 9: {
                        openLocation3();
                        break;
                    }
                    case 4:
                        openLocalContact();
                        break;
                    case 6: {
                        // Null once cleanup has run.
                        if (FlowShareFileHelper.this.callback != null) {
                            FlowShareFileHelper.this.callback.createWhiteboardFile();
                        }
                        break;
                    }
                    case 7: {
                        // Request code 300 matches the web note case in onActivityResult.
                        WEditorFragment.createWebNoteForFlow(fragment.getContext(), fragment, 300, null, null);
                        break;
                    }
                    case 10: {
                        // Request code 301 matches the web clip case in onActivityResult.
                        WebClipFragment.showForResult(fragment, 301, "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW");
                        break;
                    }
                    default: {
                        // The raw entry id is passed to the provider as its chooser id; with no
                        // factory or no provider the click only hides the menu.
                        PartnerServiceFactory psf = ApplicationDelegate.getInstance().getPartnerServiceFactory();
                        if (psf != null) {
                            CloudStorageServiceProvider csp = psf.getCloudStorageProvider();
                            if (csp != null) {
                                Bundle tmpargs = new Bundle();
                                tmpargs.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                                tmpargs.putString("REQUEST_FROM", "FLOW");
                                tmpargs.putBoolean("flattened", true);
                                csp.startFileChooser(fragment.getContext(), id, tmpargs);
                            }
                        }
                    }
                }
                // Runs after every branch, including id 11 and default, so any entry click closes
                // the menu.
                hideFileSelector();
            }
        };
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    /**
     * fileSelectorListener is kept, so hiding the menu after cleanup still notifies it, while
     * results arriving later reach no callback.
     */
    public void cleanup() {
        callback = null;
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only ids 123, 183 and 184 are handled; other events are ignored.
        switch (event.getId()) {
            // Accepted only when the arguments say REQUEST_FROM is MEET; null arguments or any
            // other value drop the event. openLocalStorage launches its explorer with MEET, which
            // matches this check.
            case 123:
                boolean fromMeet = false;
                if (event.getArguments() != null) {
                    fromMeet = "MEET".equals(event.getArguments().getString("REQUEST_FROM"));
                }
                if (fromMeet) {
                    BinderFolder folder = (BinderFolder) event.getSource();
                    // Source and tag are cast without checks: the source must be a BinderFolder
                    // and the tag a list of file paths.
                    List<String> downloads = (List<String>) event.getTag();
                    if (callback != null) {
                        callback.uploadFile(folder, downloads);
                    }
                }
                break;
            case 183:
                XeAgent agent = (XeAgent) event.getSource();
                Entry tag = (Entry) event.getTag();
                if (callback != null) {
                    callback.createRemoteDesktopFile(agent, tag);
                }
                break;
            // importBinderPages sets action_id 184, so the binder chooser's selection arrives here
            // with the source binder id in the tag Bundle.
            case 184: {
                List<DecoratedFile> decoratedFiles = (List<DecoratedFile>) event.getSource();
                Bundle args = (Bundle) event.getTag();
                String binderId = args.getString("binder_id", null);
                // A null file list or binder id is logged and the import is skipped.
                if (decoratedFiles == null || binderId == null) {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                    break;
                }
                List<BinderFile> files = new ArrayList<>();
                for (DecoratedFile decoratedFile : decoratedFiles) {
                    // Each DecoratedFile is unwrapped to its BinderFile source before the copy
                    // request.
                    files.add((BinderFile) decoratedFile.getSource());
                }
                if (callback != null) {
                    callback.onCopyBinderFiles(binderId, files);
                }
            }
        }
    }

    public boolean isFileSelectorShown() {
        // False both before any menu exists and while one exists but is hidden.
        return fileSelectorFragment != null && fileSelectorFragment.isVisible();
    }

    public void hideFileSelector() {
        // The listener hears onFileSelectorHidden only when a visible menu was actually dismissed.
        if (fileSelectorFragment != null && fileSelectorFragment.isVisible()) {
            fileSelectorFragment.dismiss();
            if (fileSelectorListener != null) {
                fileSelectorListener.onFileSelectorHidden();
            }
        }
    }

    /**
     * Toggles the menu: a visible menu is dismissed; otherwise one already in the container is
     * shown again or a new one is added.
     */
    public void showFileSelector(FragmentManager fm, String currentBinderId) {
        // Nothing happens once the host fragment has lost its activity.
        if (isFragmentGone()) {
            Log.w(TAG, "showFileSelector: original fragment is destroyed!!");
            return;
        }

        if (fileSelectorFragment != null && fileSelectorFragment.isVisible()) {
            fileSelectorFragment.dismiss();

            if (fileSelectorListener != null) {
                fileSelectorListener.onFileSelectorHidden();
            }
        } else {
            // Looking in layout_chat_buttons first reuses a menu already attached instead of
            // adding a second one.
            fileSelectorFragment = (FileImportFragment) FragmentUtil.findFragmentById(fm, R.id.layout_chat_buttons);
            if (fileSelectorFragment == null) {
                // New menus get the entry listener, REQUEST_FROM FLOW, and current_binder_id only
                // when the id is non-empty.
                fileSelectorFragment = FileImportFragment.newInstance(fileImportEntryListener, currentBinderId, false);
                Bundle args = fileSelectorFragment.getArguments();
                args.putString("REQUEST_FROM", "FLOW");
                if (!TextUtils.isEmpty(currentBinderId)) {
                    args.putString("current_binder_id", currentBinderId);
                }
                FragmentUtil.addFragmentById(fm, fileSelectorFragment, args, R.id.layout_chat_buttons);
            } else {
                fileSelectorFragment.show(fm, null);
            }

            // Reported on both the reuse and the create path.
            if (fileSelectorListener != null) {
                fileSelectorListener.onFileSelectorShown();
            }
        }
    }

    /**
     * The switch handles requests started by this helper: 135 contact, 300 web note, 302 web note
     * update and 301 web clip. Afterwards every result, whatever its code, also goes to
     * PageSourceHelper, which reports photos, videos and locations back through the callback
     * below.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isFragmentGone()) {
            Log.w(TAG, "onActivityResult: original fragment is destroyed!!");
            return;
        }

        BinderPage page = null;
        switch (requestCode) {
            case 135: {
                if (data != null) {
                    Uri contactUri = data.getData();
                    if (contactUri != null) {
                        // Queries the picked contact; the cursor is used without a null check.
                        Cursor c = fragment.getActivity().getContentResolver().query(contactUri, null, null, null, null);
                        if (c.moveToFirst()) {
                            String lookupKey = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                            // The contact's lookup key builds the URI of its vCard export.
                            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                            AssetFileDescriptor fd = null;
                            FileInputStream fis = null;
                            FileOutputStream mFileOutputStream = null;
                            try {
                                // Export the picked contact as a .vcf file named after the contact
                                fd = fragment.getActivity().getContentResolver().openAssetFileDescriptor(uri, "r");
                                fis = fd.createInputStream();
                                // The buffer is sized from the declared length and filled by one
                                // read call.
                                byte[] buf = new byte[(int) fd.getDeclaredLength()];
                                fis.read(buf);
                                String VCard = new String(buf);
                                // The file is named after the formatted name of the first vCard in
                                // the text.
                                String contactName = Ezvcard.parse(VCard).first().getFormattedName().getValue();

                                // getName keeps only the part after the last separator, so a name
                                // such as Ann/Lee becomes Lee and the file stays in the temp
                                // folder.
                                String contactFileName = new File(String.valueOf(contactName)).getName();
                                String pathToStore = ApplicationDelegate.getTempFolder() + File.separator
                                        + contactFileName + ".vcf";

                                // false means an existing file with the same contact name is
                                // overwritten.
                                mFileOutputStream = new FileOutputStream(pathToStore, false);
                                mFileOutputStream.write(VCard.toString().getBytes());
                                if (callback != null) {
                                    callback.uploadFile(null, Arrays.asList(pathToStore));
                                }
                                Log.d(TAG, VCard);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "Upload contact error:", e);
                            } finally {
                                // closeQuietly skips nulls, so streams that were never opened
                                // cause no error.
                                IOUtils.closeQuietly(mFileOutputStream);
                                IOUtils.closeQuietly(fis);
                                IOUtils.closeQuietly(fd);
                            }
                        }
                        // The cursor is closed whether or not a row was found.
                        c.close();
                    }
                }
                break;
            }
            // Only a successful result with the web note action is used; the returned URI is
            // copied to a cache file before createWebNote.
            case 300:
                if (resultCode == Activity.RESULT_OK) {
                    if ("com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW".equals(data.getAction())) {
                        Uri uri = data.getData();
                        String fileName = data.getExtras().getString("file_name");
                        if (callback != null) {
                            String filepath = FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), uri);
                            callback.createWebNote(filepath, fileName);
                        }
                    }
                }
                break;
            // Rebuilds a BinderPage from the returned BinderPageVO; page stays null if no entity
            // came back.
            case 302:
                if (data != null) {
                    Object entity = Parcels.unwrap(data.getParcelableExtra("entity"));
                    if (entity instanceof BinderPageVO) {
                        page = new BinderPage();
                        BinderPageVO bpvo = (BinderPageVO) entity;
                        page.setId(bpvo.getItemId());
                        page.setObjectId(bpvo.getObjectId());
                    }
                }

                // Runs with false for every 302 result, cancelled ones included, before the result
                // code is checked.
                LiveMeetManager.getInst().lockWebEditor(page, false);
                if (resultCode == Activity.RESULT_OK) {
                    // The web note is updated only for the UPDATE_WEB_NOTE action and a non-null
                    // URI, using the URI path as the file path.
                    if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String filepath = uri.getPath();
                            LiveMeetManager.getInst().updateWebNote(page, filepath);
                        }
                    }
                }
                break;
            case 301: {
                if (Activity.RESULT_OK == resultCode) {
                    // web_url is checked first, so a result holding both keys becomes a URL file
                    // with a null name and the clip path is ignored.
                    if (data.getExtras().containsKey("web_url")) {
                        String url = data.getExtras().getString("web_url");
                        if (callback != null) {
                            callback.createUrlFile(url, null);
                        }
                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        final String clipPath = data.getExtras().getString("web_clip_path");
                        if (callback != null) {
                            callback.uploadFile(null, Arrays.asList(clipPath));
                        }
                    }
                }
                break;
            }
        }

        // PageSourceHelper reports through what 1012 with data present; arg1 selects the result: 2
        // picked photos, 4 picked video, 5 taken video, 1 taken photo, 8 geo location.
        PageSourceHelper.onActivityResult(fragment.getContext(), new PageSourceHelper.PageSourceCallback() {
            @Override
            public void onPostExecute(Message msg) {
                if (msg.what == 1012 && msg.getData() != null) {
                    if (msg.arg1 == 2) {
                        onPickPhotos((List<ImageProcessor.BitmapInfo>) msg.obj);
                    } else if (msg.arg1 == 4) {
                        onPickVideos((ImageProcessor.VideoInfo) msg.obj);
                    } else if (msg.arg1 == 5) {
                        onTakeVideo((ImageProcessor.VideoInfo) msg.obj);
                    } else if (msg.arg1 == 1) {
                        onTakePhoto((ImageProcessor.BitmapInfo) msg.obj);
                    } else if (msg.arg1 == 8) {
                        onGeoLocation((ImageProcessor.BitmapInfo) msg.obj);
                    }
                }
            }
        }, requestCode, resultCode, data);
    }

    /**
     * Each granted code reruns the action that asked: 111 location, 107 storage, 108 contacts. A
     * denial or empty grant array does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openLocation3();
                }
                break;
            case 107:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openLocalStorage();
                }
                break;
            case 108:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openLocalContact();
                }
                break;
        }
    }

    private void openLocalStorage() {
        if (isFragmentGone()) {
            Log.w(TAG, "openLocalStorage: original fragment is destroyed!!");
            return;
        }

        // A true return leads to a permission request, so true means READ_EXTERNAL_STORAGE is
        // still missing; the grant brings control back through code 107.
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
            fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 107);
            return;
        }

        Bundle args = new Bundle();
        // MEET lets the explorer's 123 event pass the check in onSubscribeEvent.
        args.putString("REQUEST_FROM", "MEET");
        UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(8), LocalFileExplorerFragment.class.getName(), args);
    }

    /**
     * Called only from the menu entry with id 21.
     */
    public boolean handleMoreBtnClick(Context context, BinderFolder folder) {
        // Hook for subclasses; returning true skips the default repositories screen
        return false;
    }

    /**
     * A customizer location callback, when set and binderId is non-empty, replaces the permission
     * check and the built-in location screen.
     */
    private void openLocation3() {
        if (isFragmentGone()) {
            Log.w(TAG, "openLocation: original fragment is destroyed!!");
            return;
        }

        if (MXUICustomizer.getOnLocationClickedCallback() != null && !TextUtils.isEmpty(binderId)) {
            MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(binderId, null);
            return;
        }
        Log.d(TAG, "openLocation()");
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(TAG, "Request <ACCESS_FINE_LOCATION> permission");
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 111);
            return;
        }

        // Opens the location screen for result with request code 10.
        UIDevice.showAdaptiveUIForResult(fragment.getContext(), fragment, 10, Navigator.getActivity(8), LocationFragment.class.getName(), null, null);
    }

    /**
     * True once the host fragment is null or detached from its activity.
     */
    private boolean isFragmentGone() {
        return fragment == null || fragment.getActivity() == null;
    }

    /**
     * Asks for READ_CONTACTS first, returning via code 108, then opens the system contact picker
     * whose result is handled under code 135.
     */
    protected void openLocalContact() {
        // Open local contact UI
        Log.d(TAG, "openLocalContact()");
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_CONTACTS)) {
            Log.i(TAG, "Request <READ_CONTACTS> permission");
            fragment.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 108);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        fragment.startActivityForResult(intent, 135);
    }

    private void pickVideos() {
        if (isFragmentGone()) {
            Log.w(TAG, "pickVideos: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "pickVideos()");
        // Request code 5 leaves the switch of onActivityResult and is reported through
        // PageSourceHelper.
        GalleryUtil.pickVideos(fragment, 5);
    }

    private void takePhoto() {
        if (isFragmentGone()) {
            Log.w(TAG, "takePhoto: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "takePhoto()");
        // Rotation is locked before the camera opens and released in onTakePhoto.
        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
        CameraUtil.takePhoto(fragment, 3);
    }

    private void takeVideo() {
        if (isFragmentGone()) {
            Log.w(TAG, "takeVideo: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "takeVideo()");
        // Rotation is locked before recording and released in onTakeVideo.
        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
        CameraUtil.takeVideo(fragment, 6);
    }

    private void importBinderPages() {
        if (isFragmentGone()) {
            Log.w(TAG, "importBinderPages: original fragment is destroyed!!");
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("show_files", true);
        args.putBoolean("show_create_binder", false);
        args.putBoolean("show_current_binder", false);
        // action_id 184 makes the binder chooser's selection arrive at case 184 of
        // onSubscribeEvent.
        args.putInt("action_id", 184);
        UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(8), SelectBinderFragment.class.getName(),
                args, "select_binder_fragment");
    }

    private void onPickPhotos(List<ImageProcessor.BitmapInfo> pics) {
        if (isFragmentGone()) {
            Log.w(TAG, "onPickPhotos: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onPickPhotos()");
        // A null list is logged and dropped.
        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }
        if (callback != null) {
            callback.createImageFiles(pics);
        }
    }

    private void onPickVideos(ImageProcessor.VideoInfo info) {
        if (info != null) {
            if (isFragmentGone()) {
                Log.w(TAG, "onPickVideos: original fragment is destroyed!!");
                return;
            }
            Log.d(TAG, "onPickVideos() - succeed");
            // When only a URI is known, the video is copied into the SDK resource temp folder and
            // the URI cleared, so the callback receives a file path.
            if (TextUtils.isEmpty(info.path) && info.uri != null) {
                info.path = CoreFileUtil.copyFileToDirectory(ApplicationDelegate.getContext(), info.uri,
                        SdkFactory.getBinderSdk().getResourceTempFolder()).getAbsolutePath();
                info.uri = null;
            }
            if (callback != null) {
                callback.createVideoFile(info);
            }
        }
    }

    private void onTakeVideo(ImageProcessor.VideoInfo info) {
        if (isFragmentGone()) {
            Log.w(TAG, "onTakeVideo: original fragment is destroyed!!");
            return;
        }
        // Rotation is released before the null check, so it is unlocked even when no video came
        // back.
        AndroidUtils.lockScreenRotation(false, fragment.getActivity());
        if (info != null) {
            // Same URI-to-file copy as in onPickVideos.
            if (TextUtils.isEmpty(info.path) && info.uri != null) {
                info.path = CoreFileUtil.copyFileToDirectory(ApplicationDelegate.getContext(), info.uri,
                        SdkFactory.getBinderSdk().getResourceTempFolder()).getAbsolutePath();
                info.uri = null;
            }
            if (callback != null) {
                callback.createVideoFile(info);
            }
        }
    }

    private void onTakePhoto(ImageProcessor.BitmapInfo info) {
        if (isFragmentGone()) {
            Log.w(TAG, "onTakePhoto: original fragment is destroyed!!");
            return;
        }
        // Released before the null check, so a cancelled photo still unlocks rotation.
        AndroidUtils.lockScreenRotation(false, fragment.getActivity());
        if (info != null) {
            if (callback != null) {
                // A single taken photo goes through the same list method as gallery picks.
                callback.createImageFiles(Arrays.asList(info));
            }
        }
    }

    private void onGeoLocation(ImageProcessor.BitmapInfo info) {
        if (isFragmentGone()) {
            Log.w(TAG, "onGeoLocation: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onGeoLocation()");
        if (info == null) {
            Log.e(TAG, "Invalid parameters info=" + info);
            return;
        }
        // The file name is built from the location info by BinderPageUtil.
        String fileName = BinderPageUtil.getGeoLocationFileDefaultName(info, fragment.getActivity());
        if (callback != null) {
            callback.createGeoLocation(info, fileName);
        }
    }

    /**
     * Told when the menu is shown or hidden by showFileSelector or hideFileSelector.
     */
    public interface OnFileSelectorListener {
        void onFileSelectorShown();

        void onFileSelectorHidden();
    }

    /**
     * Receives every item produced by the sources above; this helper never uploads or creates
     * files itself.
     */
    public interface OnShareFileCallback {
        void uploadFile(BinderFolder folder, List<String> files);

        void createUrlFile(String filePath, String filename);

        void createImageFiles(List<ImageProcessor.BitmapInfo> bitmapInfoList);

        void createVideoFile(ImageProcessor.VideoInfo info);

        void createWebNote(String filePath, String fileName);

        void createGeoLocation(ImageProcessor.BitmapInfo info, String fileName);

        void createWhiteboardFile();

        void onCopyBinderFiles(String binderId, List<BinderFile> files);

        void createRemoteDesktopFile(XeAgent agent, Entry entry);
    }
}
