/*
 * Application entry point. It keeps a static reference to itself for code without a Context, such
 * as KommanderMgr's file and preference access. It also applies the saved locale, sets up logging
 * and crash capture, and installs a global RxJava error handler before reading the debug flag.
 */
package com.jalrotro.kommander;

import app.result.CrashLogger;
import app.result.DisplayUtils;

import android.app.Application;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;
import logging.Logger;

public class MyApp extends Application {

    private static MyApp instance;
    private boolean debugMode;

    public static MyApp getInstance() {
        return instance;
    }

    public static boolean isDebugMode() {
        return instance.debugMode;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is assigned first, before the later setup calls in this method run.
        instance = this;
        DisplayUtils.applySavedLocale(instance);
        Logger.init("kommander", 7);
        new CrashLogger();
        // Logs the error and its cause. Anything but UndeliverableException is rethrown.
        RxJavaPlugins.setErrorHandler(t -> {
            Logger.logError(t);
            Logger.logError(t.getCause());
            // Wrapping in RuntimeException makes every other error crash the app, while
            // undeliverable errors are only logged.
            if (!(t instanceof UndeliverableException)) throw new RuntimeException(t);
        });
        // This is read last, so isDebugMode returns false until onCreate finishes.
        debugMode = getResources().getBoolean(R.bool.is_debug_mode);
    }

}
