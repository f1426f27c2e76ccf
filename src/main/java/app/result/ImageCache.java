/*
 * Creates one shared instance at class load, which opens a disk LRU cache in the app cache
 * directory beside an in-memory LRU. A static helper turns Base64 text into a Bitmap.
 */
package app.result;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.LruCache;

import com.jalrotro.kommander.MyApp;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

public class ImageCache {
   private static final ImageCache instance = new ImageCache();
   DiskLruCache diskCache;
   /**
    * No sizeOf override is given, so each entry counts as 1 and the cache holds at most 40
    * entries.
    */
   LruCache bitmapCache = new LruCache(40);
   static final int[] stateSelected = new int[]{16842913};
   /**
    * A negative attribute id in a state set means that state must be absent.
    */
   static final int[] stateNotSelected = new int[]{-16842913};

   public ImageCache() {
      try {
         // Opens with app version 1, two values per entry and a limit of 10485760 bytes (10 MiB).
         // If opening fails, the exception is printed and diskCache stays null.
         this.diskCache = DiskLruCache.open(new File(MyApp.getInstance().getCacheDir(), "images"), 1, 2, 10485760L);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   public static Bitmap decodeBitmap(String base64) {
      // Flag 0 is Base64.DEFAULT. Malformed Base64 throws IllegalArgumentException, and bytes that
      // are not an image make decodeByteArray return null.
      byte[] bitmapData = Base64.decode(base64, 0);
      return BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
   }
}
