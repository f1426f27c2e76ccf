/*
 * Every method but logError goes through write, so the level check and formatting sit in one
 * place. The tag and level are static and app-wide; log, d and debug all write at DEBUG, and
 * logTagged uses the caller's tag for one line.
 */
package logging;

import android.util.Log;

/**
 * The app's one logger. Each call joins its arguments (byte arrays as hex) into one logcat line under the
 * tag given to {@link #init}; lines below the level given there are dropped.
 */
public final class Logger {
   private static String tag = "kommander";
   /**
    * VERBOSE is the lowest priority, so nothing is dropped until init raises the level.
    */
   private static int level = Log.VERBOSE;

   private Logger() {
   }

   public static void init(String tag, int level) {
      Logger.tag = tag;
      Logger.level = level;
   }

   public static void log(Object... args) {
      write(Log.DEBUG, tag, args);
   }

   public static void d(Object... args) {
      write(Log.DEBUG, tag, args);
   }

   public static void debug(Object... args) {
      write(Log.DEBUG, tag, args);
   }

   public static void info(Object... args) {
      write(Log.INFO, tag, args);
   }

   public static void error(Object... args) {
      write(Log.ERROR, tag, args);
   }

   public static void logError(Throwable t) {
      // Bypasses write so that logcat prints the stack itself; a null message becomes the text
      // "null".
      if (t != null && level <= Log.ERROR) Log.e(tag, String.valueOf(t.getMessage()), t);
   }

   public static void logTagged(String tag, String msg) {
      write(Log.DEBUG, tag, new Object[]{msg});
   }

   public static void logFrame(int length, byte[] data) {
      write(Log.DEBUG, tag, new Object[]{length, data});
   }

   private static void write(int priority, String tag, Object[] args) {
      if (priority < level) return;
      StringBuilder sb = new StringBuilder();
      for (Object a : args) {
         if (sb.length() > 0) sb.append(' ');
         if (a instanceof byte[]) {
            // b & 0xFF keeps each byte to two digits, so logFrame(3, {0x0A, (byte) 0xFF}) gives "3
            // 0a ff ".
            for (byte b : (byte[]) a) sb.append(String.format("%02x ", b & 0xFF));
         } else if (a instanceof Throwable) {
            sb.append(Log.getStackTraceString((Throwable) a));
         } else {
            sb.append(a);
         }
      }
      Log.println(priority, tag, sb.toString());
   }
}
