package app.locale;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

import app.preferences.PreferenceStore;

/**
 * Base of the Application: the application context (and so AppUtils.getString, notifications and
 * toasts) uses the language stored in current_language_preference ("fa", "zh-TW", ...), as
 * LocaleActivity does for the screens. Nothing is wrapped while no language is stored.
 */
public abstract class LocaleApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        // AppPreferences.prefs is set only in onCreate, so the store is opened on the base context
        String language = new PreferenceStore(base).getString("current_language_preference", null);
        super.attachBaseContext(TextUtils.isEmpty(language) ? base : wrap(base, language));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // a system locale change resets the resources; the stored language is applied again
        String language = new PreferenceStore(this).getString("current_language_preference", null);
        if (!TextUtils.isEmpty(language)) {
            Locale locale = LocaleActivity.toLocale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration(newConfig);
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    private static Context wrap(Context base, String language) {
        Locale locale = LocaleActivity.toLocale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
