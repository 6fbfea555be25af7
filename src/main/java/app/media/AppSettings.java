/*
 * Singleton that caches one string table per locale and resolves a key against the current locale,
 * then against its language. Tables load from assets the first time a locale is asked for, and
 * setResourceBundle can place or replace a table at any time. Every public method synchronizes on
 * the instance, and that lock also guards the cache used by the private bundle method.
 */
package app.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.solvavo.android.KonyMain;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

/**
 * The app's i18n strings: one table (i18n key → localized string) per locale code ("en_US",
 * "en"), read from the app's assets (i18n/LOCALE.properties, UTF-8) or given by the i18n
 * library, and the current locale, which starts as the device's. Widgets look their i18n keys
 * (textI18nKey, platform.* keys) up here.
 */
public final class AppSettings {
    private static AppSettings instance;
    /** The current locale is written right to left (the device's locale). */
    public static boolean rtlLayout = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

    /**
     * A locale maps to null once its asset could not be read, so the file is not opened again.
     */
    private final HashMap<String, Hashtable> bundles = new HashMap<>();
    private String currentLocale;

    private AppSettings(Context context) {
        // Locale.toString gives the "en_US" form that the asset names and the language split rely
        // on.
        this.currentLocale = context.getResources().getConfiguration().locale.toString();
    }

    /**
     * The context is used only by the first call; later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    public synchronized String getCurrentLocale() {
        return this.currentLocale;
    }

    public synchronized void setCurrentLocale(String locale) {
        this.currentLocale = locale;
    }

    /** The strings of a locale: those set for it, else the app's file for it; null when it has none. */
    private Hashtable bundle(String locale) {
        // Called only from synchronized getLocalizedValue, so it runs under that lock.
        if (!this.bundles.containsKey(locale)) {
            Hashtable strings = null;
            // Opens the asset through KonyMain's app context, not the context given to the
            // constructor.
            try (Reader in = new InputStreamReader(KonyMain.getAppContext().getAssets().open("i18n/" + locale + ".properties"),
                    StandardCharsets.UTF_8)) {
                Properties file = new Properties();
                file.load(in);
                strings = file;
            } catch (IOException e) {
                // The app has no strings for this locale.
            }
            // Stores the table, or null when the asset could not be read.
            this.bundles.put(locale, strings);
        }
        return this.bundles.get(locale);
    }

    /** Sets the strings of a locale (the i18n library's resource bundle for it). */
    public synchronized void setResourceBundle(String locale, Hashtable strings) {
        // A null table also counts as present, so bundle then finds no strings and never reads the
        // asset for that locale.
        this.bundles.put(locale, strings);
    }

    /**
     * args[0] is the i18n key. Returns its string in the current locale, else in the current
     * locale's language, else null (callers such as CalendarDayView then show their own default).
     */
    public synchronized String getLocalizedValue(Object[] args) {
        String key = String.valueOf(args[0]);
        // Example: "en_US" tries en_US, then en; for "en" both tries hit the same cached table.
        String language = this.currentLocale.split("_")[0];
        for (String locale : new String[]{this.currentLocale, language}) {
            Hashtable strings = bundle(locale);
            // A locale without a table is passed over like a missing key.
            Object value = strings != null ? strings.get(key) : null;
            if (value != null) {
                return value.toString();
            }
        }
        return null;
    }
}
