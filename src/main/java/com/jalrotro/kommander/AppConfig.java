package com.jalrotro.kommander;

import logging.Logger;

/**
 * Settings of the central-control ("kommander2") build that its tab fragments read: the device-mode
 * flag (the app talks to the devices of a tab itself instead of through the media server; nothing in
 * this version turns it on) and the operation log that each user action writes.
 */
public class AppConfig {
    public static boolean isDeviceMode;

    /** Logs one analytics entry: the module and what was done in it. */
    public static void logEvent(String module, String event) {
        Logger.info("event", module, event);
    }

    /** Logs one operation of the user in a module. */
    public static void log(String module, String message) {
        Logger.info("operation", module, message);
    }

    /** As {@link #log(String, String)}, with the message taken from a string resource. */
    public static void log(String module, int resId, Object... args) {
        log(module, MyApp.getInstance().getString(resId, args));
    }
}
