/*
 * Applies a language and optional country to a context and remembers the choice through
 * GlobalSettings, so that setLocale can apply the stored choice again later. setNewLocale compares
 * the requested pair with the stored pair; only a change is written back and passed on to
 * OrgBranding.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.util.Log;

import java.util.Locale;

public class LocaleManager {

    public static Context setLocale(Context context) {
        return setNewLocale(context, GlobalSettings.read(context, "key_mx_language", null), GlobalSettings.read(context, "key_mx_country", null));
    }

    public static Context setNewLocale(Context context, String language, String country) {
        String oldLang = GlobalSettings.read(context, "key_mx_language", null);
        String oldCountry = GlobalSettings.read(context, "key_mx_country", null);
        if (!TextUtils.isEmpty(language)) {
            // Counts as unchanged only when the languages match and the countries are both null or
            // equal; stored ("en", null) against new ("en", "US") takes the else branch, as does
            // stored ("en", "GB") against new ("en", null).
            if (language.equals(oldLang) && (country != null || oldCountry == null) && (country == null || country.equals(oldCountry))) {
                return applyLocale(context, language, country);
            } else {
                Log.i("LocaleManager", "old language = {}, country = {}, new language = {}, country = {}", oldLang, oldCountry, language, country);

                GlobalSettings.write(context, "key_mx_language", language);
                GlobalSettings.write(context, "key_mx_country", country);

                Context ctx = applyLocale(context, language, country);
                OrgBranding.getInstance().setLanguage(language, ctx);
                return ctx;
            }
        } else {
            // An empty or null language leaves both the stored choice and the context as they are.
            return context;
        }
    }

    private static Context applyLocale(Context context, String language, String country) {
        Locale locale;

        if (TextUtils.isEmpty(country)) {
            locale = new Locale(language);
        } else {
            locale = new Locale(language, country);
        }

        // Changes the process-wide default Locale, not just this context.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Copies the configuration so the locale change does not touch the object held by the
        // current resources.
        Configuration config = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            // On API 17 and above the original context is left unchanged, so callers must use the
            // returned context to see the new locale.
            context = context.createConfigurationContext(config);
        } else {
            config.locale = locale;
            // Below API 17 the existing resources are updated in place and the same context is
            // returned.
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return context;
    }

}
