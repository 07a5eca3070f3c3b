/*
 * Keeps the app's interface language as an int code and applies it to the application context's
 * resources. The code is stored under "app_language" in the private "Fisheye_sp" preferences.
 * toLocale maps the codes: 0 follows the device default, 1 is Simplified Chinese, 2 Traditional
 * Chinese and 3 English. switchLanguage reads the saved code, moves to the next one, then applies
 * and saves it. The check methods compare the current configuration locale with the locale for a
 * code.
 */
package cn.renrimex.fisheye.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import cn.renrimex.fisheye.base.FisheyeApplication;

import java.util.Locale;

public class LocaleUtils {
    public static void applySavedLanguage() {
        applyLanguage(getSavedLanguage());
    }

    public static void applyLanguage(int savedLanguage) {
        Resources resources = FisheyeApplication.getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // The shared configuration is changed in place and pushed back with updateConfiguration
        // before the code is saved; apply() writes the preference asynchronously.
        config.locale = toLocale(savedLanguage);
        resources.updateConfiguration(config, dm);
        SharedPreferences sharedPreferences = FisheyeApplication.getContext().getSharedPreferences("Fisheye_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("app_language", savedLanguage);
        editor.apply();
    }

    public static int getSavedLanguage() {
        SharedPreferences sharedPreferences = FisheyeApplication.getContext().getSharedPreferences("Fisheye_sp", Context.MODE_PRIVATE);
        // Returns 0, the device-default code, when nothing has been saved yet.
        return sharedPreferences.getInt("app_language", 0);
    }

    public static boolean isLanguageApplied(int savedLanguage) {
        Resources resources = FisheyeApplication.getContext().getResources();
        // For code 0 this compares against Locale.getDefault() as it is at call time.
        return resources.getConfiguration().locale.equals(toLocale(savedLanguage));
    }

    // Next language in the cycle: 1 -> 2 -> 3, anything else -> 1
    private static int nextLanguageIndex(int language) {
        int languageIndex = 1;
        switch (language) {
            case 1:
                languageIndex = 2;
                break;
            case 2:
                languageIndex = 3;
                break;
        }
        return languageIndex;
    }

    public static boolean isSavedLanguageActive () {
        Resources resources = FisheyeApplication.getContext().getResources();
        Configuration configuration = resources.getConfiguration();
        return configuration.locale.equals(toLocale(getSavedLanguage()));
    }

    public static int switchLanguage() {
        int savedLanguage = getSavedLanguage();
        // Example: a saved 0 gives 1, and a saved 3 wraps to 1, so switching alone never comes
        // back to 0.
        int nextLanguage = nextLanguageIndex(savedLanguage);
        applyLanguage(nextLanguage);
        return nextLanguage;
    }

    private static Locale toLocale(int savedLanguage) {
        // Codes outside 0 to 3 fall through the switch and keep the device default.
        Locale locale = Locale.getDefault();
        switch (savedLanguage) {
            case 0:
                locale = Locale.getDefault();
                break;
            case 1:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 3:
                locale = Locale.ENGLISH;
                break;
        }
        return locale;
    }
}
