package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.utility.SharedPreference;

import java.util.Locale;

/**
 * Applies the language chosen in the app ("auto" follows the device) to a context. Language keys
 * are codes such as "fr" or "pt-BR".
 */
public class LocaleContextWrapper extends ContextWrapper {
    private static final String KEY_LANGUAGE = "KEY_LANGUAGE";

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static String getLanguage(Context context) {
        return SharedPreference.getString(context, KEY_LANGUAGE, "auto");
    }

    public static void setLanguage(Context context, String language) {
        SharedPreference.setString(context, KEY_LANGUAGE, language);
    }

    public static Locale getLocale(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * Returns the context unchanged while the language is "auto"; otherwise a context whose
     * resources use the chosen language.
     */
    public static Context wrap(Context context) {
        String language = getLanguage(context);
        if (language == null || language.isEmpty() || language.equalsIgnoreCase("auto")) {
            return context;
        }
        String[] parts = language.split("-");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new LocaleContextWrapper(context.createConfigurationContext(configuration));
    }
}
