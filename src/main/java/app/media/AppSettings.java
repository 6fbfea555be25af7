package app.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The app's i18n strings: one table (i18n key → localized string) per locale code ("en_US",
 * "en"), which the i18n library gives it, and the current locale, which starts as the device's.
 * Widgets look their i18n keys (textI18nKey, platform.* keys) up here.
 */
public final class AppSettings {
    private static AppSettings instance;
    /** The current locale is written right to left (the device's locale). */
    public static boolean rtlLayout = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

    private final HashMap<String, Hashtable> bundles = new HashMap<>();
    private String currentLocale;

    private AppSettings(Context context) {
        this.currentLocale = context.getResources().getConfiguration().locale.toString();
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    /** Sets the strings of a locale (the i18n library's resource bundle for it). */
    public synchronized void setResourceBundle(String locale, Hashtable strings) {
        this.bundles.put(locale, strings);
    }

    /**
     * args[0] is the i18n key. Returns its string in the current locale, else in the current
     * locale's language, else null (callers such as CalendarDayView then show their own default).
     */
    public synchronized String getLocalizedValue(Object[] args) {
        String key = String.valueOf(args[0]);
        String language = this.currentLocale.split("_")[0];
        for (String locale : new String[]{this.currentLocale, language}) {
            Hashtable strings = this.bundles.get(locale);
            Object value = strings != null ? strings.get(key) : null;
            if (value != null) {
                return value.toString();
            }
        }
        return null;
    }
}
