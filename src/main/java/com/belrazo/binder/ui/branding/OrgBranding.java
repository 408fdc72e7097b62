/*
 * Resolves an organization's branding for the UI: colors, tint filters, a selected-state check
 * badge and replacement words for product terms. Each color getter picks a source in a fixed
 * order: an SDK client appearance color where one applies, then a tag value read through the
 * branding interactor unless offline branding is on or initializeWithISDK has not run, then a
 * built-in default. It caches the result in a field, so filters and the badge are rebuilt only
 * when their color changes. Wording comes from JSON tag values that map a key to a word, held in
 * per-term maps that are seeded from local storage in initialize and written back on every load.
 * initialize should run before the getters, because until then the default colors are 0 and the
 * fallback words are null.
 */
package com.belrazo.binder.ui.branding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.utils.ColorUtils;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.model.ChatAppearance;
import com.belrazo.sdk.appearance.model.MeetAppearance;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance, since the constructor is private. The field initializers below
 * read colors through ApplicationDelegate's context, so that context must exist before the first
 * getInstance call.
 */
public class OrgBranding {
    private static final String TAG = OrgBranding.class.getSimpleName();

    /**
     * Preference key under which getBrandingColor stores the resolved color as a decimal string,
     * e.g. "-65536" for #FF0000.
     */
    public final static String PREF_KEY_BRANDING_COLOR = "PREF_KEY_BRANDING_COLOR";

    /**
     * Built-in colors read from resources in initialize, used whenever no appearance override or
     * tag value applies; each stays 0 until initialize runs.
     */
    private int defaultBrandingColor;
    private int defaultBrandingFgColor;
    private int defaultMeetColor;
    private int defaultMeetFgColor;
    private int defaultFavoriteColor;
    private int defaultNavBgColor;
    private int defaultNavFgColor;
    private int defaultMeetNavBgColor;
    private int defaultMeetNavFgColor;

    /**
     * Feature-flag value that isNavCustomizeEnabled uses both as the tag default and as the answer
     * when tags are not consulted.
     */
    private boolean navCustomizeDefault;

    private String appName;

    /**
     * Key that getBrandingString uses to pick an entry from each wording map; the four words below
     * are the fallbacks when that entry is missing or empty.
     */
    private String language;
    private String binderWord;
    private String bindersWord;
    private String meetWord;
    private String meetingWord;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile OrgBranding instance;

    /**
     * When true, every getter skips tag lookups and uses appearance overrides or defaults only,
     * and the wording maps keep whatever initialize read from local storage.
     */
    private boolean offlineBranding;

    /**
     * Built once at construction from a resource color and never rebuilt, unlike the branding
     * filters.
     */
    private ColorFilter disabledColorFilter = new LightingColorFilter(Color.BLACK,
            ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mx_disable_grey_08));
    private Drawable selectedDrawable;

    /**
     * Color each cached filter or the badge was last built from; all start at 0 and are tracked
     * apart from the plain color caches, so a filter getter and its matching color getter detect
     * changes independently.
     */
    private int lightBrandingFilterColor;
    private int brandingFilterColor;
    private int brandingFgFilterColor;
    private int favoriteFilterColor;
    private int meetFilterColor;
    private int meetFgFilterColor;
    private int navFgFilterColor;
    private int selectedColor;

    /**
     * Cached results of the color getters; each getter overwrites its field only when the newly
     * resolved value differs, and an unparseable tag value falls back to the field's current
     * content.
     */
    private int navBgColor;
    private int navFgColor;


    private int brandingColor;
    private int brandingFgColor;

    private int meetColor;
    private int meetFgColor;

    private int favoriteColor;

    private int meetNavBgColor;
    private int meetNavFgColor;

    /**
     * Uses getDefaultColor during construction, so it keeps the resource value read at that time.
     */
    private ColorFilter defaultColorFilter = new LightingColorFilter(Color.BLACK, getDefaultColor());
    private ColorFilter lightDefaultColorFilter = new LightingColorFilter(Color.BLACK, getLightDefaultColor());
    /**
     * Stay null until the matching getter first resolves a color different from its cached filter
     * color.
     */
    private ColorFilter lightBrandingColorFilter;
    private ColorFilter brandingColorFilter;
    private ColorFilter brandingFgColorFilter;
    private ColorFilter favoriteColorFilter;
    private ColorFilter meetColorFilter;
    private ColorFilter meetFgColorFilter;
    private ColorFilter navFgColorFilter;

    /**
     * Set only by initializeWithISDK; while it is null every tag lookup is skipped.
     */
    private BrandingInteractor brandingInteractor;
    /**
     * Each maps a wording key (the current language in getBrandingString, the caller's argument in
     * getBinderWording and its siblings) to a replacement word.
     */
    private Map<String, String> binderWordings = new HashMap<>();
    private Map<String, String> bindersWordings = new HashMap<>();
    private Map<String, String> meetWordings = new HashMap<>();
    private Map<String, String> meetingWordings = new HashMap<>();

    /**
     * Last raw tag JSON parsed for each term; a load reparses only when the tag value differs from
     * this or wordingDirty is set.
     */
    private String meetingWordingJson;
    private String meetWordingJson;
    private String bindersWordingJson;
    private String binderWordingJson;

    /**
     * Set by cleanup; makes the loaders reparse unchanged JSON and makes the next
     * getBrandingString reload all wording, which clears it again.
     */
    private boolean wordingDirty;

    private OrgBranding() {
    }

    /**
     * Reads flags and default colors, then default wording, then merges wording stored locally by
     * an earlier run, so getBrandingString can substitute words before any tag value arrives.
     */
    public void initialize() {
        offlineBranding = Flaggr.getInstance().isEnabled(R.bool.enable_offline_branding);

        navCustomizeDefault = Flaggr.getInstance().isEnabled(R.bool.enable_navbar_customize);

        defaultBrandingColor = ApplicationDelegate.getColor(R.color.mxColorPrimary);
        defaultBrandingFgColor = ApplicationDelegate.getColor(R.color.mxCommon8);
        defaultMeetColor = ApplicationDelegate.getColor(R.color.mxColorMeet);
        defaultMeetFgColor = ApplicationDelegate.getColor(R.color.mxCommon8);
        defaultFavoriteColor = ApplicationDelegate.getColor(R.color.mxColorFavorite);
        defaultNavBgColor = ApplicationDelegate.getColor(R.color.mxColorNavBg);
        defaultNavFgColor = ApplicationDelegate.getColor(R.color.mxColorNavFg);
        defaultMeetNavBgColor = ApplicationDelegate.getColor(R.color.mxColorMeetNavBg);
        defaultMeetNavFgColor = ApplicationDelegate.getColor(R.color.mxColorMeetNavFg);
        loadDefaultWording();
        readWordingPref("PREF_KEY_WORDING_BINDER", binderWordings);
        readWordingPref("PREF_KEY_WORDING_BINDERS", bindersWordings);
        readWordingPref("PREF_KEY_WORDING_MEET", meetWordings);
        readWordingPref("PREF_KEY_WORDING_MEETING", meetingWordings);
    }

    /**
     * Meant to follow initialize; from here on tag values can override colors and wording, and
     * loadAllWording replaces each map whose tag holds JSON.
     */
    public void initializeWithISDK() {
        brandingInteractor = new BrandingInteractorImpl();
        loadAllWording();
    }

    /**
     * Merges the stored JSON into map without clearing it; a missing or empty stored string leaves
     * map unchanged, and on a JSON error the entries read before the failure remain.
     */
    private static void readWordingPref(String key, Map<String, String> map) {
        if (map == null) {
            return;
        }
        String json = ApplicationDelegate.getInstance().readOrgBrandingFromLocal(key);
        if (!TextUtils.isEmpty(json)) {
            // Load from local
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String jsonKey = iterator.next();
                    map.put(jsonKey, jsonObject.getString(jsonKey));
                }
            } catch (JSONException e) {
                Log.e(TAG, "readWording error for key {}", key, e);
            }
        }
    }

    /**
     * Fills the fallback words getBrandingString uses when a wording map has no non-empty entry
     * for the current language.
     */
    public void loadDefaultWording() {
        appName = ApplicationDelegate.getApplicationName();
        language = ApplicationDelegate.getLanguage();
        binderWord = ApplicationDelegate.getOrigString(R.string._Binder_);
        bindersWord = ApplicationDelegate.getOrigString(R.string._Binders_);
        meetWord = ApplicationDelegate.getOrigString(R.string._Meet_);
        meetingWord = ApplicationDelegate.getOrigString(R.string._Meeting_);
    }

    /**
     * Reloads the fallback words through the given context, so they follow that context's
     * resources; the wording maps are not touched.
     */
    public void setLanguage(String language, Context context) {
        this.language = language;
        binderWord = context.getString(R.string._Binder_);
        bindersWord = context.getString(R.string._Binders_);
        meetWord = context.getString(R.string._Meet_);
        meetingWord = context.getString(R.string._Meeting_);
    }

    /**
     * The unsynchronized first check keeps later calls lock-free; the second check inside the lock
     * stops two threads that both saw null from creating two instances.
     */
    public static OrgBranding getInstance() {
        if (instance == null) {
            synchronized (OrgBranding.class) {
                if (instance == null) {
                    instance = new OrgBranding();
                }
            }
        }
        return instance;
    }

    // Appearance colors that an SDK client can customize
    static final class CustomizeSlot {
        /**
         * Slot ids for getAppearanceColor: NAV_BG and NAV_FG read the chat appearance, MEET and
         * MEET_FG read the meet appearance's nav colors.
         */
        public static final int NAV_BG = 1;
        public static final int NAV_FG = 2;
        public static final int MEET = 3;
        public static final int MEET_FG = 4;
    }

    // Returns -1 when no client appearance is set
    private static int getAppearanceColor(int slot) {
        // Only the client delegate is checked; the manager and appearances it returns are used
        // directly. A slot outside the four constants also falls through to -1.
        if (ChatClient.getClientDelegate() != null) {
            AppearanceManager appearanceManager = ChatClient.getClientDelegate().getAppearanceManager();
            ChatAppearance chatAppearance = appearanceManager.getChatAppearance();
            MeetAppearance meetAppearance = appearanceManager.getMeetAppearance();

            switch (slot) {
                case CustomizeSlot.NAV_BG:
                    return chatAppearance.getNavBackgroundColor();
                case CustomizeSlot.NAV_FG:
                    return chatAppearance.getNavForegroundColor();
                case CustomizeSlot.MEET:
                    return meetAppearance.getNavBackgroundColor();
                case CustomizeSlot.MEET_FG:
                    return meetAppearance.getNavForegroundColor();
            }
        }
        return -1;
    }

    /**
     * A non-empty tag value wins over the default; a tag Color.parseColor rejects keeps the
     * previous cached color. Example: tag "#FF0000" parses to 0xFFFF0000, which differs from the
     * initial 0, so it is cached and written locally as "-65536"; later calls with the same tag
     * skip the write.
     */
    public int getBrandingColor() {
        String flaggrColor = null;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Branding_Color", "");
            Log.d(TAG, "getBrandingColor(), tag value: {}", flaggrColor);
        }

        int value;
        if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultBrandingColor;
        } else {
            // The fallback is the current cache, so a bad value such as "redish" leaves the color
            // unchanged, which is 0 on the very first call.
            value = parseColor(flaggrColor, brandingColor);
        }

        // The only color getter that writes to local storage, and only on change, so repeated
        // calls do not write each time.
        if (value != brandingColor) {
            brandingColor = value;
            // Write it to local
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal(PREF_KEY_BRANDING_COLOR, String.valueOf(value));
        }
        return brandingColor;
    }

    public ColorFilter getDefaultColorFilter() {
        return defaultColorFilter;
    }

    /**
     * Reads the resource on every call, unlike defaultColorFilter, which was built from it once.
     */
    public int getDefaultColor() {
        return ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mxCommon3);
    }

    public ColorFilter getLightDefaultColorFilter() {
        return lightDefaultColorFilter;
    }

    public int getLightDefaultColor() {
        return ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mxCommon4);
    }

    public int getDisabledColor() {
        return ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mx_disable_grey_08);
    }

    /**
     * Same order as getBrandingColor without the local write; no appearance override applies to
     * this color.
     */
    public int getBrandingForegroundColor() {
        String flaggrColor = null;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Branding_FgColor", "");
            Log.d(TAG, "getBrandingForegroundColor(), tag value: {}", flaggrColor);
        }

        int value;
        if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultBrandingFgColor;
        } else {
            value = parseColor(flaggrColor, brandingFgColor);
        }

        if (value != brandingFgColor) {
            brandingFgColor = value;
        }
        return brandingFgColor;
    }

    /**
     * A meet appearance color set by an SDK client beats both the tag and the default;
     * getAppearanceColor is called twice, once to test and once to read.
     */
    public int getMeetColor() {
        String flaggrColor = null;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Meet_Color", "");
            Log.d(TAG, "getMeetColor(), tag value: {}", flaggrColor);
        }

        int value;
        // Try to get the color from customize
        if (getAppearanceColor(CustomizeSlot.MEET) != -1) {
            value = getAppearanceColor(CustomizeSlot.MEET);
            Log.d(TAG, "getMeetColor(), customize value: {}", flaggrColor);
        } else if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultMeetColor;
        } else {
            value = parseColor(flaggrColor, meetColor);
        }

        if (value != meetColor) {
            meetColor = value;
        }
        return meetColor;
    }

    /**
     * Same order as getMeetColor, using the MEET_FG slot and the B_Meet_FgColor tag.
     */
    public int getMeetForegroundColor() {
        String flaggrColor = null;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Meet_FgColor", "");
            Log.d(TAG, "getMeetForegroundColor(), tag value: {}", flaggrColor);
        }

        int value;
        if (getAppearanceColor(CustomizeSlot.MEET_FG) != -1) {
            value = getAppearanceColor(CustomizeSlot.MEET_FG);
            Log.d(TAG, "getMeetForegroundColor(), customize value: {}", flaggrColor);
        } else if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultMeetFgColor;
        } else {
            value = parseColor(flaggrColor, meetFgColor);
        }

        if (value != meetFgColor) {
            meetFgColor = value;
        }
        return meetFgColor;
    }

    /**
     * Only the tag value or the default; there is no appearance slot for this color.
     */
    public int getFavoriteColor() {
        String flaggrColor;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Favorite_Color", "");
        } else {
            flaggrColor = null;
        }
        Log.d(TAG, "getFavoriteColor(), tag value: {}", flaggrColor);

        int value;
        if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultFavoriteColor;
        } else {
            value = parseColor(flaggrColor, favoriteColor);
        }

        if (value != favoriteColor) {
            favoriteColor = value;
        }
        return favoriteColor;
    }

    /**
     * Not brandable: always the danger resource color.
     */
    public int getErrorColor() {
        return ApplicationDelegate.getColor(R.color.mxColorDanger);
    }

    /**
     * Any of the four appearance slots being set turns customization on, even a meet slot alone.
     * Otherwise the tag decides, and only the exact string "1" means enabled; offline or before
     * initializeWithISDK the feature flag answers directly.
     */
    public boolean isNavCustomizeEnabled() {
        if (getAppearanceColor(CustomizeSlot.NAV_BG) != -1
                || getAppearanceColor(CustomizeSlot.NAV_FG) != -1
                || getAppearanceColor(CustomizeSlot.MEET) != -1
                || getAppearanceColor(CustomizeSlot.MEET_FG) != -1) {
            return true;
        }

        if (!offlineBranding && brandingInteractor != null) {
            // The default passed is the flag as "1" or "0", so an absent tag follows the flag.
            String flaggrEnabled = brandingInteractor.getTagValue("B_Mobile_Customize_NavBar", navCustomizeDefault ? "1" : "0");
            Log.d(TAG, "Customize tag value: {}", flaggrEnabled);
            return "1".equals(flaggrEnabled);
        }
        return navCustomizeDefault;
    }

    /**
     * Customization off gives the default nav color; otherwise the NAV_BG appearance, then the
     * tag, and with no tag the nav bar follows getBrandingColor, which may write to local storage.
     * The tag is fetched before the customization check even when unused.
     */
    public int getNavBgColor() {
        String flaggrColor;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Mobile_NavBar_BgColor", "");
        } else {
            flaggrColor = null;
        }
        Log.d(TAG, "getNavBgColor(), tag value: {}", flaggrColor);

        int value;
        if (!isNavCustomizeEnabled()) {
            value = defaultNavBgColor;
        } else if (getAppearanceColor(CustomizeSlot.NAV_BG) != -1) {
            value = getAppearanceColor(CustomizeSlot.NAV_BG);
            Log.d(TAG, "getBrandingColor(), customize value: {}", flaggrColor);
        } else if (TextUtils.isEmpty(flaggrColor)) {
            // Example: customization on, no appearance and no nav tag, branding tag "#00AA00": the
            // nav background becomes 0xFF00AA00, the same as the branding color.
            value = getBrandingColor();
        } else {
            value = parseColor(flaggrColor, navBgColor);
        }

        if (value != navBgColor) {
            navBgColor = value;
        }
        return navBgColor;
    }

    /**
     * Mirrors getNavBgColor with the NAV_FG slot, falling back to getBrandingForegroundColor when
     * the nav tag is empty.
     */
    public int getNavFgColor() {
        String flaggrColor;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Mobile_NavBar_FgColor", "");
        } else {
            flaggrColor = null;
        }
        Log.d(TAG, "getNavFgColor(), tag value: {}", flaggrColor);

        int value;
        if (!isNavCustomizeEnabled()) {
            value = defaultNavFgColor;
        } else if (getAppearanceColor(CustomizeSlot.NAV_FG) != -1) {
            value = getAppearanceColor(CustomizeSlot.NAV_FG);
            Log.d(TAG, "getBrandingColor(), customize value: {}", flaggrColor);
        } else if (TextUtils.isEmpty(flaggrColor)) {
            value = getBrandingForegroundColor();
        } else {
            value = parseColor(flaggrColor, navFgColor);
        }

        if (value != navFgColor) {
            navFgColor = value;
        }
        return navFgColor;
    }

    /**
     * Reads the same B_Meet_Color tag and MEET slot as getMeetColor but keeps its own default and
     * cache, so the two results differ only when neither the appearance nor the tag is set.
     */
    public int getMeetNavBgColor() {
        String flaggrColor = null;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Meet_Color", "");
            Log.d(TAG, "getMeetNavBgColor(), tag value: {}", flaggrColor);
        }

        int value;
        if (getAppearanceColor(CustomizeSlot.MEET) != -1) {
            value = getAppearanceColor(CustomizeSlot.MEET);
            Log.d(TAG, "getMeetNavBgColor(), customize value: {}", flaggrColor);
        } else if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultMeetNavBgColor;
        } else {
            value = parseColor(flaggrColor, meetNavBgColor);
        }

        if (value != meetNavBgColor) {
            meetNavBgColor = value;
        }
        return meetNavBgColor;
    }

    /**
     * Foreground counterpart of getMeetNavBgColor, sharing the tag and slot with
     * getMeetForegroundColor.
     */
    public int getMeetNavFgColor() {
        String flaggrColor = null;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Meet_FgColor", "");
            Log.d(TAG, "getMeetNavFgColor(), tag value: {}", flaggrColor);
        }

        int value;
        if (getAppearanceColor(CustomizeSlot.MEET_FG) != -1) {
            value = getAppearanceColor(CustomizeSlot.MEET_FG);
            Log.d(TAG, "getMeetNavFgColor(), customize value: {}", flaggrColor);
        } else if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultMeetNavFgColor;
        } else {
            value = parseColor(flaggrColor, meetNavFgColor);
        }

        if (value != meetNavFgColor) {
            meetNavFgColor = value;
        }
        return meetNavFgColor;
    }

    /**
     * Resolves like getBrandingColor but against its own cache, brandingFilterColor. A
     * LightingColorFilter that multiplies by BLACK zeroes each pixel's RGB and then adds the
     * color's RGB, so anything drawn becomes a flat tint of that color while keeping its alpha.
     */
    public ColorFilter getBrandingColorFilter() {
        String flaggrColor = null;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Branding_Color", "");
            Log.d(TAG, "getBrandingColorFilter(), tag value: {}", flaggrColor);
        }

        int value;
        if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultBrandingColor;
        } else {
            value = parseColor(flaggrColor, brandingFilterColor);
        }

        // A new filter object is created only when the color changes; otherwise callers get the
        // same object. If the first resolved color is 0, the filter stays null.
        if (value != brandingFilterColor) {
            brandingFilterColor = value;
            brandingColorFilter = new LightingColorFilter(Color.BLACK, brandingFilterColor);
        }
        return brandingColorFilter;
    }

    /**
     * Same as getBrandingColorFilter for the foreground tag and default.
     */
    public ColorFilter getBrandingForegroundColorFilter() {
        String flaggrColor = null;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Branding_FgColor", "");
        }
        Log.d(TAG, "getBrandingForegroundColor(), tag value: {}", flaggrColor);

        int value;
        if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultBrandingFgColor;
        } else {
            value = parseColor(flaggrColor, brandingFgFilterColor);
        }

        if (value != brandingFgFilterColor) {
            brandingFgFilterColor = value;
            brandingFgColorFilter = new LightingColorFilter(Color.BLACK, brandingFgFilterColor);
        }
        return brandingFgColorFilter;
    }

    /**
     * Not cached: resolves the branding color on each call, with an unparseable tag falling back
     * to the default branding color rather than a cache, then passes it through ColorUtils.lighter
     * with factor 0.7f.
     */
    public int getLightBrandingColor() {
        String flaggrColor = null;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Branding_Color", "");
        }
        Log.d(TAG, "getLightBrandingColorFilter(), tag value: {}", flaggrColor);
        int value;
        if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultBrandingColor;
        } else {
            value = parseColor(flaggrColor, defaultBrandingColor);
        }
        return ColorUtils.lighter(value, 0.7f);
    }

    /**
     * Cached by the unlightened color, so lighter runs only when the branding color changes.
     */
    public ColorFilter getLightBrandingColorFilter() {
        String flaggrColor = null;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Branding_Color", "");
        }
        Log.d(TAG, "getLightBrandingColorFilter(), tag value: {}", flaggrColor);

        int value;
        if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultBrandingColor;
        } else {
            value = parseColor(flaggrColor, lightBrandingFilterColor);
        }

        if (value != lightBrandingFilterColor) {
            lightBrandingFilterColor = value;
            lightBrandingColorFilter = new LightingColorFilter(Color.BLACK, ColorUtils.lighter(lightBrandingFilterColor, 0.7f));
        }
        return lightBrandingColorFilter;
    }

    public ColorFilter getDisabledColorFilter() {
        return disabledColorFilter;
    }

    /**
     * Tag value or default only, with no appearance override; rebuilt only on change like the
     * other filters.
     */
    public ColorFilter getFavoriteColorFilter() {
        String flaggrColor;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Favorite_Color", "");
        } else {
            flaggrColor = null;
        }
        Log.d(TAG, "getFavoriteColorFilter(), tag value: {}", flaggrColor);

        int value;
        if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultFavoriteColor;
        } else {
            value = parseColor(flaggrColor, favoriteFilterColor);
        }

        if (value != favoriteFilterColor) {
            favoriteFilterColor = value;
            favoriteColorFilter = new LightingColorFilter(Color.BLACK, favoriteFilterColor);
        }
        return favoriteColorFilter;
    }

    /**
     * Same order as getMeetColor, cached in meetFilterColor.
     */
    public ColorFilter getMeetColorFilter() {
        String flaggrColor = null;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Meet_Color", "");
            Log.d(TAG, "getMeetColorFilter(), tag value: {}", flaggrColor);
        }

        int value;
        if (getAppearanceColor(CustomizeSlot.MEET) != -1) {
            value = getAppearanceColor(CustomizeSlot.MEET);
            Log.d(TAG, "getMeetColorFilter(), customize value: {}", flaggrColor);
        } else if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultMeetColor;
        } else {
            value = parseColor(flaggrColor, meetFilterColor);
        }

        if (value != meetFilterColor) {
            meetFilterColor = value;
            meetColorFilter = new LightingColorFilter(Color.BLACK, meetFilterColor);
        }
        return meetColorFilter;
    }

    /**
     * Same order as getMeetForegroundColor, cached in meetFgFilterColor.
     */
    public ColorFilter getMeetForegroundColorFilter() {
        String flaggrColor = null;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Meet_FgColor", "");
            Log.d(TAG, "getMeetForegroundColorFilter(), tag value: {}", flaggrColor);
        }

        int value;
        if (getAppearanceColor(CustomizeSlot.MEET_FG) != -1) {
            value = getAppearanceColor(CustomizeSlot.MEET_FG);
            Log.d(TAG, "getMeetForegroundColorFilter(), customize value: {}", flaggrColor);
        } else if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultMeetFgColor;
        } else {
            value = parseColor(flaggrColor, meetFgFilterColor);
        }

        if (value != meetFgFilterColor) {
            meetFgFilterColor = value;
            meetFgColorFilter = new LightingColorFilter(Color.BLACK, meetFgFilterColor);
        }
        return meetFgColorFilter;
    }

    /**
     * Unlike getNavFgColor, returns null rather than a default-colored filter when customization
     * is off, so callers must treat null as no tint.
     */
    public ColorFilter getNavFgColorFilter() {
        String flaggrColor = null;

        if (!isNavCustomizeEnabled()) {
            return null;
        }

        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Mobile_NavBar_FgColor", "");
        }
        Log.d(TAG, "getNavFgColor(), tag value: {}", flaggrColor);

        int value;
        if (getAppearanceColor(CustomizeSlot.NAV_FG) != -1) {
            value = getAppearanceColor(CustomizeSlot.NAV_FG);
            Log.d(TAG, "getBrandingColor(), customize value: {}", flaggrColor);
        } else if (TextUtils.isEmpty(flaggrColor)) {
            // Goes through getBrandingForegroundColor, which also updates brandingFgColor.
            value = getBrandingForegroundColor();
        } else {
            value = parseColor(flaggrColor, navFgFilterColor);
        }

        if (value != navFgFilterColor) {
            navFgFilterColor = value;
            navFgColorFilter = new LightingColorFilter(Color.BLACK, navFgFilterColor);
        }
        return navFgColorFilter;
    }

    /**
     * Draws a check badge in the branding color and keeps it until that color changes. Sizes are
     * in units scaled by half the display density; e.g. density 3.0 gives factor 1.5: a 132 px
     * square, center at 66 px and circle radius 31.5 px.
     */
    public Drawable getSelectedDrawable() {
        String flaggrColor = null;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrColor = brandingInteractor.getTagValue("B_Branding_Color", "");
        }
        Log.d(TAG, "getBrandingColor(), tag value: {}", flaggrColor);

        int value;
        if (TextUtils.isEmpty(flaggrColor)) {
            value = defaultBrandingColor;
        } else {
            value = parseColor(flaggrColor, selectedColor);
        }

        if (value != selectedColor) {
            selectedColor = value;
            // Halving the density makes one unit half a dp: at density 2.0 the factor is 1.0 and
            // one unit is one pixel.
            float density = UIDevice.getDensity(ApplicationDelegate.getContext()) / 2;
            int size = (int) (88f * density);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // Keeps everything outside the circle transparent.
            bitmap.eraseColor(Color.TRANSPARENT);

            Canvas canvas = new Canvas(bitmap);

            float r = 44.0f * density;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3.0f * density);
            paint.setColor(Color.WHITE);
            // The white stroke straddles radius 21, covering 19.5 to 22.5 units; the fill drawn
            // next covers up to 21, leaving a white ring 1.5 units wide around the colored disc.
            canvas.drawCircle((int) r, (int) r, 21.0f * density, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(value);
            canvas.drawCircle((int) r, (int) r, 21.0f * density, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3.0f * density);
            paint.setColor(Color.WHITE);
            // Two white strokes form the check, from (34,42) down to (44,53) and up to (58,31) in
            // units; round caps and joins smooth the corner.
            canvas.drawLine(34.0f * density, 42.0f * density, 44.0f * density, 53.0f * density, paint);
            canvas.drawLine(44.0f * density, 53.0f * density, 58.0f * density, 31.0f * density, paint);

            selectedDrawable = new BitmapDrawable(ApplicationDelegate.getContext().getResources(), bitmap);
        }
        return selectedDrawable;
    }

    /**
     * The argument is used directly as the map key. The latest tag wording is loaded first; with
     * no entry, or an empty one, the localized Binder string is returned.
     */
    public String getBinderWording(String defaultValue) {
        loadBinderWording2();
        String value = binderWordings.get(defaultValue);
        return TextUtils.isEmpty(value) ? ApplicationDelegate.getString(R.string.Binder) : value;
    }

    /**
     * Same as getBinderWording for the plural term.
     */
    public String getBindersWording(String defaultValue) {
        loadBindersWording2();
        String value = bindersWordings.get(defaultValue);
        return TextUtils.isEmpty(value) ? ApplicationDelegate.getString(R.string.Binders) : value;
    }

    /**
     * Same as getBinderWording for the Meet term.
     */
    public String getMeetWording(String defaultValue) {
        loadMeetWording2();
        String value = meetWordings.get(defaultValue);
        return TextUtils.isEmpty(value) ? ApplicationDelegate.getString(R.string.Meet) : value;
    }

    /**
     * srcStr must be non-null. Strings without "{{" come back unchanged and trigger no reload.
     * Each placeholder takes the current language's entry if it is non-empty, else the fallback
     * word. Example: language "en" and bindersWordings {"en": "Spaces"} turn "Open {{Binders}}"
     * into "Open Spaces".
     */
    public String getBrandingString(String srcStr) {
        if (srcStr.indexOf("{{") >= 0) {
            // After cleanup the maps are empty; this refills them from tag values before
            // replacing, and clears the flag. Local storage is not reread here.
            if (wordingDirty) {
                loadAllWording();
                wordingDirty = false;
            }
            String binderWording = binderWordings.containsKey(language) ? binderWordings.get(language) : null;
            // "{{Binder}}" cannot match inside "{{Binders}}" because of the closing braces, so the
            // replacement order does not matter.
            srcStr = srcStr.replace("{{Binder}}", TextUtils.isEmpty(binderWording) ? binderWord : binderWording);

            String bindersWording = bindersWordings.containsKey(language) ? bindersWordings.get(language) : null;
            srcStr = srcStr.replace("{{Binders}}", TextUtils.isEmpty(bindersWording) ? bindersWord : bindersWording);

            String meetWording = meetWordings.containsKey(language) ? meetWordings.get(language) : null;
            srcStr = srcStr.replace("{{Meet}}", TextUtils.isEmpty(meetWording) ? meetWord : meetWording);

            String meetingWording = meetingWordings.containsKey(language) ? meetingWordings.get(language) : null;
            srcStr = srcStr.replace("{{Meeting}}", TextUtils.isEmpty(meetingWording) ? meetingWord : meetingWording);

            // appName comes from loadDefaultWording and no tag overrides it.
            srcStr = srcStr.replace("{{Belrazo}}", appName);
        }
        return srcStr;
    }

    /**
     * Clears the in-memory wording but not local storage or the color caches; wordingDirty makes
     * the next loads reparse even unchanged JSON.
     */
    public void cleanup() {
        if (brandingInteractor != null) {
            brandingInteractor.cleanup();
        }
        binderWordings.clear();
        bindersWordings.clear();
        meetWordings.clear();
        meetingWordings.clear();
        wordingDirty = true;
    }

    /**
     * Parses the W_Binder tag JSON into binderWordings when it is non-empty and new, or when
     * wordingDirty is set; otherwise the map keeps its contents, including entries read from local
     * storage. A non-empty map is written back locally on every call.
     */
    private void loadBinderWording2() {
        String flaggrWording;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrWording = brandingInteractor.getTagValue("W_Binder", "");
        } else {
            flaggrWording = null;
        }
        Log.d(TAG, "loadBinderWording(), tag value: {}", flaggrWording);

        if (!TextUtils.isEmpty(flaggrWording) && (!TextUtils.equals(flaggrWording, binderWordingJson) || wordingDirty)) {
            binderWordingJson = flaggrWording;

            // Clearing first drops keys absent from the new tag. On invalid JSON the map ends up
            // empty or partly filled, and because the raw JSON was already recorded, the same text
            // is not parsed again unless wordingDirty is set.
            binderWordings.clear();
            try {
                JSONObject jsonObject = new JSONObject(flaggrWording);
                Iterator<String> iterator = jsonObject.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // optString turns non-string JSON values into their string form.
                        binderWordings.put(key, jsonObject.optString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Runs on every call with a non-empty map, so each getBinderWording call also writes to
        // local storage.
        if (!binderWordings.isEmpty()) {
            // Write it to local
            JSONObject jsonObject = new JSONObject(binderWordings);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal("PREF_KEY_WORDING_BINDER", jsonObject.toString());
        }
    }

    /**
     * Same logic as loadBinderWording2 for the W_Binders tag, bindersWordings and
     * PREF_KEY_WORDING_BINDERS.
     */
    private void loadBindersWording2() {
        String flaggrWording;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrWording = brandingInteractor.getTagValue("W_Binders", "");
        } else {
            flaggrWording = null;
        }
        Log.d(TAG, "loadBindersWording(), tag value: {}", flaggrWording);

        if (!TextUtils.isEmpty(flaggrWording) && (!TextUtils.equals(flaggrWording, bindersWordingJson) || wordingDirty)) {
            bindersWordingJson = flaggrWording;

            bindersWordings.clear();
            try {
                JSONObject jsonObject = new JSONObject(flaggrWording);
                Iterator<String> iterator = jsonObject.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        bindersWordings.put(key, jsonObject.optString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!bindersWordings.isEmpty()) {
            // Write it to local
            JSONObject jsonObject = new JSONObject(bindersWordings);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal("PREF_KEY_WORDING_BINDERS", jsonObject.toString());
        }
    }

    /**
     * Same logic as loadBinderWording2 for the W_Meet tag, meetWordings and PREF_KEY_WORDING_MEET.
     */
    private void loadMeetWording2() {
        String flaggrWording;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrWording = brandingInteractor.getTagValue("W_Meet", "");
        } else {
            flaggrWording = null;
        }
        Log.d(TAG, "loadMeetWording(), tag value: {}", flaggrWording);

        if (!TextUtils.isEmpty(flaggrWording) && (!TextUtils.equals(flaggrWording, meetWordingJson) || wordingDirty)) {
            meetWordingJson = flaggrWording;

            meetWordings.clear();
            try {
                JSONObject jsonObject = new JSONObject(flaggrWording);
                Iterator<String> iterator = jsonObject.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        meetWordings.put(key, jsonObject.optString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!meetWordings.isEmpty()) {
            // Write it to local
            JSONObject jsonObject = new JSONObject(meetWordings);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal("PREF_KEY_WORDING_MEET", jsonObject.toString());
        }
    }

    /**
     * Same logic as loadBinderWording2 for the W_Meeting tag and meetingWordings; reached only
     * through loadAllWording.
     */
    private void loadMeetingWording2() {
        String flaggrWording;
        if (!offlineBranding && brandingInteractor != null) {
            flaggrWording = brandingInteractor.getTagValue("W_Meeting", "");
        } else {
            flaggrWording = null;
        }

        Log.d(TAG, "loadMeetingWording(), tag value: {}", flaggrWording);
        if (!TextUtils.isEmpty(flaggrWording) && (!TextUtils.equals(flaggrWording, meetingWordingJson) || wordingDirty)) {
            meetingWordingJson = flaggrWording;

            meetingWordings.clear();
            try {
                JSONObject jsonObject = new JSONObject(flaggrWording);
                Iterator<String> iterator = jsonObject.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        meetingWordings.put(key, jsonObject.optString(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!meetingWordings.isEmpty()) {
            // Write it to local
            JSONObject jsonObject = new JSONObject(meetingWordings);
            ApplicationDelegate.getInstance().writeOrgBrandingToLocal("PREF_KEY_WORDING_MEETING", jsonObject.toString());
        }
    }

    /**
     * Runs from initializeWithISDK and from getBrandingString after cleanup.
     */
    private void loadAllWording() {
        loadBinderWording2();
        loadBindersWording2();
        loadMeetWording2();
        loadMeetingWording2();
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of color names. Anything else,
     * including bad hex digits, whose NumberFormatException is an IllegalArgumentException, yields
     * defaultColor. Example: "#FF0000" gives 0xFFFF0000, while "#F00" gives defaultColor.
     */
    private static int parseColor(String colorString, int defaultColor) {
        try {
            // Try to convert the color string to a color
            return Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            // Color string is not recognized
            Log.e(TAG, "parseColor: unknownColor {}", colorString, e);
            // Return the fallback color on error.
            return defaultColor;
        }
    }
}
