/*
 * Provides several independent checks on an integer entry id that decide which add-file entries
 * are offered, and resolves how each one looks. AppVisibilityFilter gives per-group defaults.
 * EntryEnabler applies feature flags and the cloud provider's extension list. OrgConfig applies an
 * organization's bit mask and to-do setting, and UserConfig loads and saves the user's own on/off
 * choices in SharedPreferences. Each check treats an id it has no mapping for as enabled, except
 * cloud storage ids in EntryEnabler. UIConfig resolves icon and label resources, which
 * EntryViewHolder binds into a list row with its switch.
 */
package com.belrazo.binder.ui.importer;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.sdk.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager class for managing add file ui.
 */
public final class AddFileManager {

    /**
     * Entry ids are the keys of every SparseArray below; INVALID and EMPTY are negative so they
     * cannot clash with the real entries numbered from 0.
     */
    public static final int ENTRY_ID_INVALID = -1;
    public static final int ENTRY_ID_EMPTY = -2;
    public static final int ENTRY_ID_FOLDER = 0;
    public static final int ENTRY_ID_CLIP = 1;
    public static final int ENTRY_ID_GALLERY = 2;
    public static final int ENTRY_ID_CAMERA = 3;
    public static final int ENTRY_ID_CONTACT = 4;
    public static final int ENTRY_ID_LOCAL_SD = 5;
    public static final int ENTRY_ID_WHITEBOARD = 6;
    public static final int ENTRY_ID_NOTE = 7;
    public static final int ENTRY_ID_TODO = 8;
    public static final int ENTRY_ID_GEO_LOCATION = 9;
    public static final int ENTRY_ID_WEB = 10;
    public static final int ENTRY_ID_DESKTOP = 11;
    public static final int ENTRY_ID_BINDER_PAGE = 12;
    public static final int ENTRY_ID_GDRIVE = 13;
    public static final int ENTRY_ID_DROPBOX = 14;
    public static final int ENTRY_ID_BOX = 15;
    public static final int ENTRY_ID_CHOOSE_PHOTO = 16;
    public static final int ENTRY_ID_CHOOSE_VIDEO = 17;
    public static final int ENTRY_ID_TAKE_PHOTO = 18;
    public static final int ENTRY_ID_TAKE_VIDEO = 19;
    public static final int ENTRY_ID_ONEDRIVE = 20;

    public static final int ENTRY_ID_MORE = 21;
    public static final int ENTRY_ID_CUSTOMIZATION = 22; // used for customization

    private AddFileManager() {
    }

    /**
     * Only ids 13, 14, 15 and 20 count; EntryEnabler and UIConfig use this to send those ids to
     * the cloud provider instead of the local tables.
     */
    public static boolean isCloudStorageEntry(int entryId) {
        switch (entryId) {
            case ENTRY_ID_DROPBOX://14
            case ENTRY_ID_BOX://15
            case ENTRY_ID_GDRIVE://13
            case ENTRY_ID_ONEDRIVE://20
                return true;
            default:
                return false;
        }
    }

    /**
     * Default visibility of the entries for a given group; entries not listed are visible.
     */
    static final class AppVisibilityFilter {

        /**
         * Holds only ids that are always hidden or whose default depends on the group; any id
         * missing here is visible.
         */
        private final SparseBooleanArray states = new SparseBooleanArray(16);

        AppVisibilityFilter(String group) {

            // TextUtils.equals accepts null, so a null or unknown group sets all four flags false:
            // contacts, whiteboard, note and desktop stay visible, while folder, clip and to-do
            // are hidden.
            final boolean chatGroup = TextUtils.equals(group, "CHAT");
            final boolean fileGroup = TextUtils.equals(group, "FILES");
            final boolean flowGroup = TextUtils.equals(group, "FLOW");
            final boolean meetGroup = TextUtils.equals(group, "MEET");

            // initialize the state of default app.
            states.put(ENTRY_ID_EMPTY, false);
            states.put(ENTRY_ID_INVALID, false);
            states.put(ENTRY_ID_FOLDER, fileGroup);
            states.put(ENTRY_ID_CLIP, chatGroup || fileGroup);
            states.put(ENTRY_ID_CONTACT, !meetGroup);
            states.put(ENTRY_ID_WHITEBOARD, !flowGroup);
            states.put(ENTRY_ID_NOTE, !flowGroup);
            states.put(ENTRY_ID_DESKTOP, !flowGroup);

            states.put(ENTRY_ID_TODO, chatGroup);
        }

        /**
         * indexOfKey is negative for an absent key, so the short-circuit makes absent ids visible;
         * for group "FLOW", id 6 is stored as false and returns false.
         */
        final boolean isEnabled(int id) {
            final int idx = states.indexOfKey(id);
            return idx < 0 || states.valueAt(idx);
        }
    }

    /**
     * Enables entries by feature flags; cloud storage entries only when the
     * cloud storage provider offers them.
     */
    static final class EntryEnabler {

        /**
         * Maps an entry id to a boolean resource id that is handed to Flaggr; ids not listed are
         * never gated by a flag.
         */
        private static final SparseIntArray defaultFlags = new SparseIntArray(8);
        /**
         * Starts empty, so cloud entries stay disabled when there is no provider or no extension
         * list; a supplied list replaces it rather than merging.
         */
        private static SparseBooleanArray extensionIds = new SparseBooleanArray(0);

        static {
            defaultFlags.put(ENTRY_ID_TODO, R.bool.enable_todo);
            defaultFlags.put(ENTRY_ID_GEO_LOCATION, R.bool.file_import_entry_location);
            defaultFlags.put(ENTRY_ID_DESKTOP, R.bool.file_import_entry_desktop);
            defaultFlags.put(ENTRY_ID_MORE, R.bool.enable_more);

            // Reading UIConfig.cloudProvider runs UIConfig's static initializer first; the
            // extension list is read once, when this class loads, so later changes on the provider
            // are not seen here.
            final CloudStorageServiceProvider provider = UIConfig.cloudProvider;
            if (provider != null) {
                final List<FileImportEntry> extensionEntries = provider.getExtEntries();
                if (extensionEntries != null) {
                    extensionIds = new SparseBooleanArray(extensionEntries.size());
                    for (FileImportEntry entry : extensionEntries) {
                        extensionIds.put(entry.getId(), true);
                    }
                }
            }
        }

        /**
         * Cloud ids need an explicit true in extensionIds; other ids pass unless they have a flag
         * and Flaggr reports it off.
         */
        static boolean isEnabled(int id) {
            if (isCloudStorageEntry(id)) {
                final int idx = extensionIds.indexOfKey(id);
                return idx >= 0 && extensionIds.valueAt(idx);

            } else {
                final int idx = defaultFlags.indexOfKey(id);
                return idx < 0 ||
                        Flaggr.getInstance().isEnabled(defaultFlags.valueAt(idx));
            }
        }
    }

    /**
     * Wrapper class for the customized configurations of an organization.
     */
    public static final class OrgConfig {

        /**
         * Gives each entry id its single bit in the organization's feature mask; maskNames maps
         * the bits to the JSON keys that can clear them, including 1024 and 4096, which no entry
         * id reads.
         */
        private static final SparseIntArray idToMask = new SparseIntArray(16);
        private static final SparseArray<String> maskNames = new SparseArray<>(20);

        static {
            idToMask.put(ENTRY_ID_GALLERY, 2);
            idToMask.put(ENTRY_ID_CAMERA, 4);
            idToMask.put(ENTRY_ID_WHITEBOARD, 1);
            idToMask.put(ENTRY_ID_NOTE, 8);
            idToMask.put(ENTRY_ID_GEO_LOCATION, 16384);
            idToMask.put(ENTRY_ID_WEB, 8192);
            idToMask.put(ENTRY_ID_DESKTOP, 16);
            idToMask.put(ENTRY_ID_BINDER_PAGE, 32);
            idToMask.put(ENTRY_ID_GDRIVE, 2048);
            idToMask.put(ENTRY_ID_DROPBOX, 512);
            idToMask.put(ENTRY_ID_BOX, 256);
            idToMask.put(ENTRY_ID_ONEDRIVE, 32768);
            idToMask.put(ENTRY_ID_MORE, 128);
            idToMask.put(ENTRY_ID_CONTACT, 131072);
            idToMask.put(ENTRY_ID_CLIP, 65536);
            idToMask.put(ENTRY_ID_LOCAL_SD, 262144);

            maskNames.put(1, "plusNewPage");
            maskNames.put(2, "plusGallery");
            maskNames.put(4, "plusCamera");
            maskNames.put(8, "plusWebDoc");
            maskNames.put(8192, "plusWebClip");
            maskNames.put(16, "plusDesktopRemote");
            maskNames.put(32, "plusBinderPage");
            maskNames.put(256, "plusBox");
            maskNames.put(512, "plusDropbox");
            maskNames.put(1024, "plusEvernote");
            maskNames.put(2048, "plusGoogleDrive");
            maskNames.put(4096, "plusWebDAV");
            maskNames.put(16384, "plusLocation");
            maskNames.put(32768, "plusOneDrive");
            maskNames.put(131072, "plusLocalContact");
            maskNames.put(65536, "plusClip");
            maskNames.put(262144, "plusLocalSD");
        }

        /**
         * 1048575 is 2^20 − 1, with every bit from 1 up to 524288 set, so all masked entries start
         * enabled until settings clear their bits.
         */
        private int featureMask = 1048575;
        private boolean showTodo = true;

        /**
         * Starts with all bits set and clears the bit of each known key whose value reads as 0;
         * absent keys, empty strings and non-zero values leave bits set. For
         * {"plusCamera":0,"plusBox":"1"} the result is 1048575 & ~4 = 1048571.
         */
        public static int getAddFileFeatureMask(String json) {
            int mask = 1048575;
            if (!TextUtils.isEmpty(json)) {
                try {
                    final JSONObject root = new JSONObject(json);
                    int sz = maskNames.size();
                    int key;
                    String name;
                    for (int i = 0; i < sz; ++i) {
                        name = maskNames.valueAt(i);
                        // getString accepts numbers as well as strings, and the empty check keeps
                        // "" away from getInt; a non-numeric value such as "no" makes getInt
                        // throw. Because the catch sits outside the loop, the remaining keys are
                        // then skipped, while bits already cleared stay cleared.
                        if (root.has(name) && !TextUtils.isEmpty(root.getString(name)) && root.getInt(name) == 0) {
                            key = maskNames.keyAt(i);
                            // ~key has every bit set except that one, so the AND clears only that
                            // entry's bit.
                            mask &= ~key;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            return mask;
        }

        /**
         * A null map or missing keys keep the defaults: every masked entry enabled and to-do
         * shown.
         */
        OrgConfig(@Nullable Map<String, String> settings) {
            if (settings != null) {
                if (settings.containsKey("JSON_Android_Add_File_Options")) {
                    featureMask = getAddFileFeatureMask(settings.get("JSON_Android_Add_File_Options"));
                }

                try {
                    if (settings.containsKey("Show_Todo") &&
                            !TextUtils.isEmpty(settings.get("Show_Todo"))) {

                        // Integer.valueOf throws NumberFormatException on text such as "yes", and
                        // the broad catch then leaves showTodo true; any non-zero number,
                        // negatives included, shows to-do.
                        final int showTodo = Integer.valueOf(settings.get("Show_Todo"));
                        this.showTodo = showTodo != 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * To-do depends only on Show_Todo, never on the mask, and ids with no bit, such as folder,
         * always pass; with mask 1048571, camera (bit 4) returns false.
         */
        final boolean isEntryEnabled(int id) {
            if (id == ENTRY_ID_TODO) {
                return showTodo;
            } else {
                final int idx = idToMask.indexOfKey(id);
                return idx < 0 || (idToMask.valueAt(idx) & featureMask) != 0;
            }
        }
    }

    /**
     * Stored values use the saved ids in SAVE_ID_MAP rather than entry ids, so changing an entry
     * constant without keeping its saved id would misread existing preferences.
     */
    public static final class UserConfig {

        public static final String PREF_NAME = "apps";
        public static final String KEY_V2 = "ids-v2";

        /**
         * Values must stay unique, because fromSavedId takes the first index whose value matches.
         */
        public static final SparseIntArray SAVE_ID_MAP = new SparseIntArray(24);

        static {
            SAVE_ID_MAP.put(ENTRY_ID_EMPTY, -2);
            SAVE_ID_MAP.put(ENTRY_ID_INVALID, -1);

            // maps each entry id to the id stored in the preferences.
            SAVE_ID_MAP.put(ENTRY_ID_CLIP, 14);
            SAVE_ID_MAP.put(ENTRY_ID_GALLERY, 3);
            SAVE_ID_MAP.put(ENTRY_ID_CAMERA, 4);
            SAVE_ID_MAP.put(ENTRY_ID_CONTACT, 16);
            SAVE_ID_MAP.put(ENTRY_ID_LOCAL_SD, 2);
            SAVE_ID_MAP.put(ENTRY_ID_WHITEBOARD, 1);
            SAVE_ID_MAP.put(ENTRY_ID_NOTE, 0);
            SAVE_ID_MAP.put(ENTRY_ID_TODO, 12);
            SAVE_ID_MAP.put(ENTRY_ID_GEO_LOCATION, 7);
            SAVE_ID_MAP.put(ENTRY_ID_WEB, 5);
            SAVE_ID_MAP.put(ENTRY_ID_DESKTOP, 6);
            SAVE_ID_MAP.put(ENTRY_ID_BINDER_PAGE, 8);
            SAVE_ID_MAP.put(ENTRY_ID_GDRIVE, 11);
            SAVE_ID_MAP.put(ENTRY_ID_DROPBOX, 9);
            SAVE_ID_MAP.put(ENTRY_ID_BOX, 13);
            SAVE_ID_MAP.put(ENTRY_ID_ONEDRIVE, 15);
        }

        private UserConfig() {
        }

        /**
         * Returns entry id mapped to enabled state, where an entry missing from the result counts
         * as enabled through isUserEnabled; the v2 text "3=1;4=0" gives gallery true and camera
         * false.
         */
        public static SparseBooleanArray read(SharedPreferences prefs) {
            if (prefs.contains(KEY_V2)) {
                final String value = prefs.getString(KEY_V2, "");
                // An empty stored string splits into one empty element, which fails the length
                // check, so the result is empty.
                final String[] pathArr = value.split(";");
                final SparseBooleanArray enabledPaths = new SparseBooleanArray(pathArr.length);
                String[] pair;
                for (String path : pathArr) {
                    pair = path.split("=");
                    if (pair.length == 2) {
                        // Saved ids not in SAVE_ID_MAP all collapse onto ENTRY_ID_INVALID, and a
                        // non-numeric part throws NumberFormatException to the caller; any
                        // non-zero state counts as enabled.
                        enabledPaths.put(fromSavedId(Integer.valueOf(pair[0])), Integer.valueOf(pair[1]) == 0 ? false : true);
                    }
                }

                return enabledPaths;
            } else if (prefs.contains("ids")) {
                // migrate the old format to the v2 key
                final SparseBooleanArray enabledPaths = fromSavedString(prefs.getString("ids", ""));
                prefs.edit().putString(KEY_V2, toSavedString(enabledPaths)).remove("ids").apply();

                return enabledPaths;
            } else {
                return new SparseBooleanArray(0);
            }
        }

        /**
         * Overwrites the whole v2 value, so entries absent from entryStates read back as enabled
         * later; apply writes to disk asynchronously.
         */
        public static void write(SharedPreferences prefs, SparseBooleanArray entryStates) {
            final String value = toSavedString(entryStates);
            prefs.edit().putString(KEY_V2, value).apply();
        }

        /**
         * Absent ids default to enabled, so with nothing saved every entry passes.
         */
        public static boolean isUserEnabled(int id, SparseBooleanArray enabledPaths) {
            int idx = enabledPaths.indexOfKey(id);
            return idx < 0 || enabledPaths.valueAt(idx);

        }

        /**
         * Reverse lookup by a linear scan of values; saved -1 and -2 map back to themselves
         * through their own entries.
         */
        private static int fromSavedId(int savedId) {
            final int idx = SAVE_ID_MAP.indexOfValue(savedId);
            return idx >= 0 ? SAVE_ID_MAP.keyAt(idx) : ENTRY_ID_INVALID;
        }

        /**
         * Writes entries in ascending entry-id order, since SparseBooleanArray keeps its keys
         * sorted; ids without a saved id are written as -1, which reads back as ENTRY_ID_INVALID.
         */
        private static String toSavedString(SparseBooleanArray enabledPaths) {
            final int sz = enabledPaths.size();
            // sz << 2 reserves four characters per entry, only as a starting capacity.
            final StringBuilder sb = new StringBuilder(sz << 2);
            for (int i = 0; i < sz; ++i) {

                final int entryId = enabledPaths.keyAt(i);
                int saveId = ENTRY_ID_INVALID;
                final int idx = SAVE_ID_MAP.indexOfKey(entryId);
                if (idx >= 0) {
                    saveId = SAVE_ID_MAP.valueAt(idx);
                }

                sb.append(saveId);
                sb.append("=");
                sb.append(String.valueOf(enabledPaths.valueAt(i) ? 1 : 0));

                // The separator goes only between items, so there is no trailing ";" and an empty
                // array gives an empty string.
                if (i != sz - 1) {
                    sb.append(";");
                }
            }

            return sb.toString();
        }

        /**
         * Legacy format: an id being present means enabled, so disabled entries were simply
         * omitted; empty segments, as in "3;;4", are skipped.
         */
        private static SparseBooleanArray fromSavedString(String savedString) {
            final String[] idArray = savedString.split(";");
            final SparseBooleanArray enabledIds = new SparseBooleanArray(idArray.length);
            for (String id : idArray) {
                if (!TextUtils.isEmpty(id)) {
                    enabledIds.put(fromSavedId(Integer.valueOf(id)), true);
                }
            }

            return enabledIds;
        }
    }

    public static final class UIConfig {

        /**
         * Shared with EntryEnabler; it is null when there is no partner service factory, and then
         * only the local table supplies icons and labels.
         */
        private static CloudStorageServiceProvider cloudProvider;

        static {
            // Runs once, the first time UIConfig or EntryEnabler needs the provider.
            final PartnerServiceFactory serviceFactory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
            if (serviceFactory != null) {
                cloudProvider = serviceFactory.getCloudStorageProvider();

            } else cloudProvider = null;
        }

        /**
         * Each value is {drawable, string} in that order; getIconResId reads index 0 and
         * getLabelResId reads index 1.
         */
        private static final SparseArray<int[]> iconAndLabelRes = new SparseArray<>(20);

        static {
            iconAndLabelRes.put(ENTRY_ID_FOLDER, new int[]{R.drawable.menu_add_folder, R.string.Label_Folder});
            iconAndLabelRes.put(ENTRY_ID_CLIP, new int[]{R.drawable.menu_add_clip, R.string.Clip2});
            iconAndLabelRes.put(ENTRY_ID_GALLERY, new int[]{R.drawable.menu_add_gallery, R.string.Gallery});
            iconAndLabelRes.put(ENTRY_ID_CAMERA, new int[]{R.drawable.menu_add_photo, R.string.Camera});
            iconAndLabelRes.put(ENTRY_ID_CONTACT, new int[]{R.drawable.menu_add_contact, R.string.Contacts});
            iconAndLabelRes.put(ENTRY_ID_LOCAL_SD, new int[]{R.drawable.menu_add_local_sd, R.string.Local});
            iconAndLabelRes.put(ENTRY_ID_WHITEBOARD, new int[]{R.drawable.menu_add_newpage, R.string.Whiteboard});
            iconAndLabelRes.put(ENTRY_ID_NOTE, new int[]{R.drawable.menu_add_note, R.string.Note});
            iconAndLabelRes.put(ENTRY_ID_TODO, new int[]{R.drawable.menu_add_todo, R.string.To_Do_});
            iconAndLabelRes.put(ENTRY_ID_GEO_LOCATION, new int[]{R.drawable.menu_add_location, R.string.Location});
            iconAndLabelRes.put(ENTRY_ID_WEB, new int[]{R.drawable.menu_add_browser, R.string.web});
            iconAndLabelRes.put(ENTRY_ID_DESKTOP, new int[]{R.drawable.menu_add_desktop, R.string.Remote});
            iconAndLabelRes.put(ENTRY_ID_BINDER_PAGE, new int[]{R.drawable.menu_add_binderpage, R.string.Binders});
            iconAndLabelRes.put(ENTRY_ID_DROPBOX, new int[]{R.drawable.cloud_dropbox, R.string.Dropbox});
            iconAndLabelRes.put(ENTRY_ID_ONEDRIVE, new int[]{R.drawable.cloud_onedrive, R.string.OneDrive});
            iconAndLabelRes.put(ENTRY_ID_MORE, new int[]{R.drawable.menu_add_more, R.string.More});
        }

        /**
         * For cloud ids the provider's icon wins; a provider result of 0 falls back to the local
         * table, and an id found in neither returns 0.
         */
        public static int getIconResId(int id) {
            int res = 0;
            if (AddFileManager.isCloudStorageEntry(id)
                    && cloudProvider != null) {
                res = cloudProvider.getIconRes(id);
            }

            if (res == 0) {
                final int idx = iconAndLabelRes.indexOfKey(id);
                if (idx >= 0) {
                    res = iconAndLabelRes.valueAt(idx)[0];
                }
            }

            return res;
        }

        /**
         * Uses the same lookup order as getIconResId, reading the label half of the table.
         */
        public static int getLabelResId(int id) {
            int res = 0;
            if (AddFileManager.isCloudStorageEntry(id)
                    && cloudProvider != null) {
                res = cloudProvider.getLabelRes(id);
            }

            if (res == 0) {
                final int idx = iconAndLabelRes.indexOfKey(id);
                if (idx >= 0) {
                    res = iconAndLabelRes.valueAt(idx)[1];
                }
            }

            return res;
        }
    }

    /**
     * Caches the three child views of one row so that bind can run again without repeating
     * findViewById.
     */
    static class EntryViewHolder {

        private ImageView icon;
        private TextView text;
        private SwitchCompat switchAppState;

        EntryViewHolder(View convertView) {
            this.icon = (ImageView) convertView.findViewById(R.id.icon);
            this.text = (TextView) convertView.findViewById(R.id.text);
            this.switchAppState = (SwitchCompat) convertView.findViewById(R.id.switch_app_state);
        }

        /**
         * Icon and label come from UIConfig by id rather than from the entry itself; the switch
         * mirrors entry.isActive().
         */
        void bind(FileImportEntry entry) {
            final int id = entry.getId();
            this.icon.setImageResource(AddFileManager.UIConfig.getIconResId(id));
            this.text.setText(AddFileManager.UIConfig.getLabelResId(id));
            this.switchAppState.setChecked(entry.isActive());
        }
    }
}
