package app.result;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrotro.kommander.MyApp;

import java.util.Locale;

/**
 * The app's own settings (language, auto login, auto refresh interval, list mode), kept in the
 * "settings" SharedPreferences of the application.
 */
public class Settings {
    private static final Settings instance = new Settings();

    public static Settings getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApp.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * The saved language tag, or the device locale's tag while none is saved.
     */
    public String getLanguage() {
        return prefs().getString("language", Locale.getDefault().toLanguageTag());
    }

    public void setLanguage(String language) {
        prefs().edit().putString("language", language).apply();
    }

    public boolean isAutoLogin() {
        return prefs().getBoolean("auto_login", false);
    }

    public void setAutoLogin(boolean autoLogin) {
        prefs().edit().putBoolean("auto_login", autoLogin).apply();
    }

    /**
     * The auto refresh interval in ms; 0 (the default) keeps auto refresh off.
     */
    public int getAutoRefresh() {
        return prefs().getInt("auto_refresh", 0);
    }

    public void setAutoRefresh(int autoRefresh) {
        prefs().edit().putInt("auto_refresh", autoRefresh).apply();
    }

    public int getMode() {
        return prefs().getInt("mode", 0);
    }

    public void setMode(int mode) {
        prefs().edit().putInt("mode", mode).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
