/*
 * Static helpers that use the application instance as their context. They convert dp to pixels,
 * read the active network type, measure the screen height in dp and switch the app's locale. The
 * boolean checks sit on the raw getters: isWifiConnected on getNetworkType and isTallScreen on
 * getScreenHeightDp.
 */
package app.result;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jalrotro.kommander.MyApp;

import java.util.Locale;

public abstract class DisplayUtils {
    private static Context getAppContext() {
        return MyApp.getInstance();
    }

    public static int dpToPx(int dp) {
        // Multiplying before dividing by DENSITY_DEFAULT (160) means integer division truncates
        // only once: 10 dp at 480 dpi gives 10*480/160 = 30 px.
        return dp * getAppContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static int getNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            // 没有active的网络
            return -1;
        }
        // This is a ConnectivityManager TYPE_ constant. The -1 returned when nothing is active
        // matches no type, so isWifiConnected then gives false.
        return networkInfo.getType();
    }

    /**
     * 单位: DP
     */
    public static int getScreenHeightDp() {
        WindowManager wm = (WindowManager) getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The cast truncates: 1920 px at density 3.0 gives 640 dp, which isTallScreen counts as
        // tall since it is above 480.
        return (int) (dm.heightPixels / dm.density);
    }

    public static boolean isWifiConnected() {
        return getNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isTallScreen() {
        return getScreenHeightDp() > 480;
    }

    public static void applySavedLocale(Context context) {
        // The saved language is parsed as a BCP 47 tag, e.g. "fr" or "pt-BR".
        applyLocale(context, Locale.forLanguageTag(Settings.getInstance().getLanguage()));
    }

    public static void applyLocale(Context context, Locale locale) {
        // This sets both the JVM default locale, used by formatting such as String.format, and the
        // locale in this context's Resources configuration, which decides the translated resources
        // loaded after the call.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
