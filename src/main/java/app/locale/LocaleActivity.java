package app.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.config.AppPreferences;

/**
 * Base of every screen: shows the screen in the language stored in current_language_preference
 * ("fa", "zh-TW", ...) by wrapping the base context with that locale.
 */
public abstract class LocaleActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = AppPreferences.getLanguage();
        if (TextUtils.isEmpty(language)) {
            super.attachBaseContext(newBase);
            return;
        }
        Locale locale = toLocale(language);
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }

    /**
     * Stores the language of the locale ("zh-TW" form) and recreates the screen in it.
     */
    public void setLocale(Locale locale) {
        String language = TextUtils.isEmpty(locale.getCountry())
                ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
        AppPreferences.edit().putString("current_language_preference", language).commit();
        recreate();
    }

    public static Locale toLocale(String language) {
        if (language.contains("-")) {
            String[] parts = language.split("-");
            return new Locale(parts[0], parts[1]);
        }
        return new Locale(language);
    }
}
