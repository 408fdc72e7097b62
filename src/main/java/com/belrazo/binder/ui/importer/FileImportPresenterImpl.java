/*
 * Builds the list of add-file entries that a FileImportView shows. Each id from AddFileManager's
 * saved-id map is checked against the request source, the org config, EntryEnabler and the SDK
 * level, and the user's saved choices in the "apps" preferences decide which of those are shown.
 * With a binder id, the binder is loaded first, its owner capability tags become the OrgConfig,
 * and only then is the list built; without one it is built as soon as the view attaches. Between
 * initialize and cleanup, changes to the "ids-v2" preference rebuild the list.
 */
package com.belrazo.binder.ui.importer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Presenter for FileImportFragment (Add File view)
 */
public class FileImportPresenterImpl
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        BinderInteractor.OnBinderCallback,
        FileImportPresenter {

    private static final String TAG = "FileImportPresenterImpl";

    /**
     * Entries shown in the view; each reload rebuilds this list and passes it by reference to
     * setListItems, which sorts it in place.
     */
    private final List<FileImportEntry> selectedEntries = new ArrayList<>();
    /**
     * Every available id from the saved-id map with its enabled flag, whether or not it is shown;
     * getAvailableEntries exposes it.
     */
    private final List<FileImportEntry> allEntries = new ArrayList<>(20);

    private final String binderId;
    /**
     * Filters ids by the request source given at construction.
     */
    private final AddFileManager.AppVisibilityFilter requestFilter;
    private final SharedPreferences preferences;

    private FileImportView view;
    private BinderInteractor binderInteractor;
    /**
     * Starts with no tags and is replaced once owner capabilities arrive.
     */
    AddFileManager.OrgConfig orgConfig = new AddFileManager.OrgConfig(null);

    public FileImportPresenterImpl(Context ctx, String binderId, String requestFrom) {
        this.binderId = binderId;
        this.requestFilter = new AddFileManager.AppVisibilityFilter(requestFrom);
        this.preferences = ctx.getSharedPreferences("apps", Context.MODE_PRIVATE);
    }

    /**
     * {@link FileImportPresenter#initialize(String)}
     */
    @Override
    public void initialize(String requestFrom) {
        // From here until cleanup, changes to the "apps" preferences can trigger reloads.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * {@link FileImportPresenter#cleanup()}
     */
    @Override
    public void cleanup() {
        if (null != binderInteractor) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * {@link FileImportPresenter#onViewCreate(FileImportView)}
     */
    @Override
    public void onViewCreate(FileImportView view) {
        this.view = view;
        selectedEntries.clear();
        // Without a binder id the list is built at once; with one, the build waits for binder load
        // success so that the org and binder checks apply.
        if (TextUtils.isEmpty(binderId)) {
            reloadEntries();
        } else {
            binderInteractor = new BinderInteractorImpl();
            binderInteractor.init(this);
            binderInteractor.load(binderId, null);
        }
    }

    /**
     * {@link FileImportPresenter#onViewDestroy()}
     */
    @Override
    public void onViewDestroy() {
        // Later reloads still rebuild the lists but no longer push them to a view.
        view = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);

        // Only the "ids-v2" key triggers a reload; other keys are just logged.
        if ("ids-v2".equals(key)) {
            reloadEntries();
        }
    }

    /**
     * {@link FileImportPresenter#getAvailableEntries()}
     */
    @Override
    public List<FileImportEntry> getAvailableEntries() {
        // Returns the live list, which the next reload clears and refills.
        return allEntries;
    }

    final void reloadEntries() {
        // The user choices read from preferences decide which available ids are shown.
        SparseBooleanArray array = AddFileManager.UserConfig.read(preferences);
        selectedEntries.clear();
        allEntries.clear();
        // Entry 0 is added first with enabled set to false, whatever the user configuration says.
        if (isEntryAvailable(0)) {
            selectedEntries.add(new FileImportEntry(0, false));
        }
        int size = AddFileManager.UserConfig.SAVE_ID_MAP.size();
        for (int i = 0; i < size; i++) {
            int id = AddFileManager.UserConfig.SAVE_ID_MAP.keyAt(i);
            if (isEntryAvailable(id)) {
                boolean enabled = AddFileManager.UserConfig.isUserEnabled(id, array);
                FileImportEntry entry = new FileImportEntry(id, enabled);
                allEntries.add(entry);
                if (enabled) {
                    if (AddFileManager.isCloudStorageEntry(id)) {
                        // cloud storage icons are shown without a color filter
                        entry.setColorFilter(false);
                    }
                    selectedEntries.add(entry);
                }
            }
        }
        // The MORE entry is appended last when id 21 passes the filters.
        if (isEntryAvailable(21)) {
            selectedEntries.add(FileImportEntry.MORE);
        }
        if (null != view) {
            view.setListItems(selectedEntries);
        }
    }

    private boolean isEntryAvailable(int id) {
        // An id passes only when the request filter, the org config and EntryEnabler all allow it;
        // id 1 also needs Android 5.0 (API 21) or newer.
        boolean entryAvailable = requestFilter.isEnabled(id) && orgConfig.isEntryEnabled(id) && AddFileManager.EntryEnabler.isEnabled(id)
                && (id != 1 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // While a binder interactor exists, a passing id returns true unless canAttach is cleared.
        // For id 8 in an org public binder, entryAvailable is true but canAttach is false, so the
        // result falls through to false. Before the binder loads, getBinder can be null and
        // canAttach stays true.
        if (null != binderInteractor) {
            if (entryAvailable) {
                // entry 8 cannot be attached to an org public binder
                final BinderObject binder = binderInteractor.getBinder();
                boolean canAttach = true;
                if (binder != null && id == 8) {
                    UserBinder userBinder = binder.getUserBinder();
                    if (userBinder != null) {
                        canAttach = !userBinder.isOrgPublicBinder();
                    }
                }

                if(canAttach) {
                    return true;
                }
            }
            entryAvailable = false;
        }
        return entryAvailable;
    }

    /**
     * Binder information is loaded
     *
     * @param isCompleted true if it's completed
     */
    @Override
    public void onBinderLoadSuccess(boolean isCompleted) {
        // If cleanup has already run, binderInteractor is null and the success is ignored.
        if (null != binderInteractor) {
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String,Object>>() {
                @Override
                public void onCompleted(Map<String,Object> response) {
                    // When the response has "tags", that map rebuilds OrgConfig before the reload;
                    // without it, or on error, the reload keeps the existing OrgConfig.
                    if (response.containsKey("tags")) {
                        Map tags = (Map) response.get("tags");
                        orgConfig = new AddFileManager.OrgConfig(tags);
                    }
                    reloadEntries();
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    reloadEntries();
                }
            });
        }
    }

    /**
     * No reload runs here, so after a failed load the view gets entries only if an "ids-v2"
     * preference change triggers a reload.
     */
    @Override
    public void onBinderLoadError(int errCode, String errMsg) {
    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember bm, long time) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errCode, String errMsg) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> bms) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> bms) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> bms) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

}
