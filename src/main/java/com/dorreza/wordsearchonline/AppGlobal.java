/*
 * Holds app-wide state shared by the game's activities: bitmap caches with on-demand loading,
 * screen size, lazily loaded fonts, the chosen language, interstitial ad pacing, the consent form
 * and analytics. onCreate builds all caches and loaders before any getter uses them, so the
 * getters assume they are non-null. The static helpers reach this state by casting an activity's
 * application context to AppGlobal. Each bitmap getter is synchronized on the instance, builds a
 * string key from name and size, returns a cached bitmap on a hit and caches only non-null results
 * on a miss.
 */
package com.dorreza.wordsearchonline;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import cache.BitmapCache;
import cache.BitmapLoader;
import app.net.task.AdUtils;
import app.net.task.ChangelogDialog;
import app.net.task.ConsentManager;
import app.net.task.DeviceInfo;
import app.net.task.HelpDialog;
import app.net.task.Settings;
import app.net.protocol.GameState;

public class AppGlobal extends Application {
   public AdUtils.AdManager adManager = null;
   public long startTime = 0;
   /**
    * Time in milliseconds of the last interstitial shown; 0 means none yet, which lets the first
    * ad skip the 20-second gap in showInterstitial.
    */
   public long lastAdTime = 0;
   /**
    * Holds scaled resource tiles under keys of the form id_width_height, and is filled only
    * through getTile.
    */
   private BitmapCache tileCache = null;
   private BitmapLoader avatarLoader = null;
   private BitmapCache avatarSizedCache = null;
   private BitmapLoader flagLoader = null;
   private BitmapCache flagSizedCache = null;
   private BitmapLoader imageLoader = null;
   private BitmapCache imageSizedCache = null;
   private BitmapLoader diamondLoader = null;
   private BitmapCache diamondSizedCache = null;
   /**
    * Zero means not yet known; initScreenSize fills only zero values, while setScreenSize
    * overwrites them with any positive value.
    */
   public float screenWidth = 0.0f;
   public float screenHeight = 0.0f;
   /**
    * Each font field stays null until getFont first loads its asset; a failed load leaves it null,
    * so later calls try again.
    */
   private Typeface alegrayaFont = null;
   private Typeface ralewayFont = null;
   private Typeface lachataFont = null;
   private Typeface candalFont = null;
   private Typeface sourceCodeFont = null;
   private Typeface blipoFont = null;
   private Typeface telegramaFont = null;
   public GameState sessionTracker = null;
   /**
    * Empty means not resolved yet; getLanguage fills it from preferences or from the device
    * language.
    */
   private String language = "";
   public Settings settings = new Settings();
   /**
    * Static, so it is shared across instances; it is null until initAnalytics succeeds, and
    * logSelectContent does nothing while it is null.
    */
   private static FirebaseAnalytics analytics;
   ConsentManager consentForm = null;

   @Override
   public void onCreate() {
      super.onCreate();
      try {
         // Class.forName initializes AsyncTask on the thread running onCreate; any failure is
         // ignored so startup goes on.
         Class.forName("android.os.AsyncTask");
      } catch (Throwable ignore) {
      }
      // Every cache and loader must exist before any getter runs, since the getters use them
      // without null checks.
      tileCache = new BitmapCache(100, 100);
      avatarLoader = new BitmapLoader("avatars");
      avatarSizedCache = new BitmapCache(10, 64);
      flagLoader = new BitmapLoader("flags");
      flagSizedCache = new BitmapCache(10, 64);
      imageLoader = new BitmapLoader("images", 1, 1, 2, 2);
      imageSizedCache = new BitmapCache(10, 64);
      diamondLoader = new BitmapLoader("diamonds");
      diamondSizedCache = new BitmapCache(12, 64);
      sessionTracker = new GameState();
      startTime = System.currentTimeMillis();
   }

   public void showConsent(Activity parent) {
      // Replaces any earlier consent manager; getConsentForm returns null until this has run once.
      consentForm = new ConsentManager();
      consentForm.requestConsent(parent, ConsentManager.FormMode.IF_REQUIRED);
   }

   public void initScreenSize(Activity parent) {
      // Only unset values are measured, so a size already given through setScreenSize is kept.
      if (screenWidth == 0.0f) {
         screenWidth = DeviceInfo.getScreenWidth(parent);
      }
      if (screenHeight == 0.0f) {
         screenHeight = DeviceInfo.getScreenHeight(parent);
      }
   }

   public synchronized Bitmap getTile(Context ctx, int id, int width, int height) {
      // For example, id 7 at 48 by 48 gives the key "7_48_48", so each size of a resource is
      // cached separately.
      String key = id + "_" + width + "_" + height;
      Bitmap bmp = tileCache.get(key);
      // A cached bitmap is reused only while it is not recycled and is exactly the requested size;
      // otherwise it is decoded again and replaces the entry.
      if (bmp == null || bmp.isRecycled() || bmp.getWidth() != width || bmp.getHeight() != height) {
         bmp = decodeScaledBitmap(ctx, id, width, height);
         if (bmp != null) {
            tileCache.put(key, bmp);
         }
      }
      return bmp;
   }

   private Bitmap decodeScaledBitmap(Context ctx, int id, int width, int height) {
      // Returns null when the resource cannot be decoded, and getTile then caches nothing.
      Bitmap sourceBmp = BitmapFactory.decodeResource(ctx.getResources(), id);
      if (sourceBmp == null) {
         return null;
      }
      return safeScaleBitmap(sourceBmp, width, height);
   }

   private Bitmap safeScaleBitmap(Bitmap src, int width, int height) {
      // On out of memory, collect garbage and retry with a growing pause
      for (int attempt = 0; attempt < 10; attempt += 1) {
         try {
            return Bitmap.createScaledBitmap(src, width, height, true);
         } catch (OutOfMemoryError err) {
            System.gc();
            try {
               // Across the ten tries the pauses are 0, 25, ... 225 ms, about 1.1 s in all; after
               // the last failure the method returns null.
               Thread.sleep(attempt * 25);
            } catch (InterruptedException ie) {
            }
         }
      }
      return null;
   }

   public void setScreenSize(Activity parent, int width, int height) {
      // Non-positive values are ignored, so a bad measurement cannot clear a known size.
      if (width > 0) {
         screenWidth = width;
      }
      if (height > 0) {
         screenHeight = height;
      }
   }

   public static void loadInterstitial(Activity parent) {
      AppGlobal appCtx = (AppGlobal) parent.getApplicationContext();
      // The manager is created once; for an ad-free user it stays null and this check repeats on
      // each call.
      if (appCtx.adManager == null) {
         appCtx.adManager = AdUtils.isAdFree(parent) ? null : new AdUtils.AdManager(parent, 119);
      }
      // Loading is requested only when no ad is already loaded.
      if (appCtx.adManager != null && !appCtx.adManager.isLoaded()) {
         appCtx.adManager.load();
      }
   }

   public static boolean showInterstitial(Activity parent, boolean returnToActivity) {
      AppGlobal appCtx = (AppGlobal) parent.getApplicationContext();
      // Conditions are checked left to right, so show runs only after the 20000 ms gap (or when no
      // ad has been shown), for a user who is not ad-free, with a loaded ad. For example, 15000 ms
      // after the last ad it returns false without touching the manager.
      if ((appCtx.lastAdTime == 0 || (System.currentTimeMillis() - appCtx.lastAdTime) >= 20000) && !AdUtils.isAdFree(parent) && appCtx.adManager != null && appCtx.adManager.isLoaded() && appCtx.adManager.show(returnToActivity, parent)) {
         // The time is recorded only when show reports success, so a failed show does not restart
         // the gap.
         appCtx.lastAdTime = System.currentTimeMillis();
         return true;
      }
      return false;
   }

   public static void showHelpDialog(Activity parent) {
      HelpDialog helpDialog = new HelpDialog(parent, R.raw.help, R.string.about_title, R.string.changelog_ok_button);
      // The extra button opens the full changelog in a second dialog on top of the help dialog.
      helpDialog.addButton(R.string.button_showlog, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            new ChangelogDialog(parent, R.raw.changelog, R.string.changelog_full_title, R.string.changelog_title, R.string.changelog_ok_button, R.string.changelog_show_full).create().show();
         }
      });
      helpDialog.create().show();
   }

   public synchronized void trackScreen(Activity actv, String screen) {
      // Analytics is set up before logging, so the null check in logSelectContent passes once
      // setup succeeds.
      initAnalytics();
      logSelectContent(actv);
   }

   public synchronized void logSelectContent(Activity actv) {
      if (analytics == null) {
         return;
      }
      try {
         Bundle params = new Bundle();
         // The event names the activity by its simple class name, with content type "activity".
         params.putString(FirebaseAnalytics.Param.ITEM_ID, actv.getClass().getSimpleName());
         params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
         analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
      } catch (Exception e) {
         // Swallow analytics issues
      }
   }

   private void initAnalytics() {
      try {
         analytics = FirebaseAnalytics.getInstance(this);
         if (analytics != null) {
            analytics.setAnalyticsCollectionEnabled(true);
            // 1800000 ms sets a 30-minute session timeout.
            analytics.setSessionTimeoutDuration(1800000L);
         }
      } catch (Exception e) {
         // Ignore analytics setup issues
      }
   }

   public synchronized Bitmap getSmallIcon(Context ctx, String name) {
      // Uses a fixed size of 64, so it shares cache entries with getIcon calls of size 64.
      return getIcon(ctx, name, 64);
   }

   public synchronized Bitmap getIcon(Context ctx, String name, int size) {
      // Keyed as name_size, e.g. "gold_64"; misses are loaded through avatarLoader.
      Bitmap bmp = avatarSizedCache.get(name + "_" + size);
      // A null load is not cached, so a missing icon is loaded again on every call.
      if (bmp == null) {
         bmp = avatarLoader.load(ctx, name, size, size);
         if (bmp != null) {
            avatarSizedCache.put(name + "_" + size, bmp);
         }
      }
      return bmp;
   }

   public synchronized Bitmap getImage(Context ctx, String name, int width, int height) {
      // Keyed as name_width_height; misses are loaded through flagLoader.
      Bitmap bmp = flagSizedCache.get(name + "_" + width + "_" + height);
      if (bmp == null) {
         bmp = flagLoader.load(ctx, name, width, height);
         if (bmp != null) {
            flagSizedCache.put(name + "_" + width + "_" + height, bmp);
         }
      }
      return bmp;
   }

   public Typeface getFont(Context ctx, int font) {
      // Codes 1 to 7 each map to one font field; a font already loaded is returned without reading
      // the assets.
      if (font == 1 && alegrayaFont != null) {
         return alegrayaFont;
      }
      if (font == 2 && ralewayFont != null) {
         return ralewayFont;
      }
      if (font == 3 && lachataFont != null) {
         return lachataFont;
      }
      if (font == 4 && candalFont != null) {
         return candalFont;
      }
      if (font == 5 && sourceCodeFont != null) {
         return sourceCodeFont;
      }
      if (font == 6 && blipoFont != null) {
         return blipoFont;
      }
      if (font == 7 && telegramaFont != null) {
         return telegramaFont;
      }
      try {
         if (font == 1) {
            alegrayaFont = Typeface.createFromAsset(ctx.getAssets(), "alegrayareg.ttf");
            return alegrayaFont;
         }
         if (font == 2) {
            ralewayFont = Typeface.createFromAsset(ctx.getAssets(), "ralewayreg.ttf");
            return ralewayFont;
         }
         if (font == 3) {
            lachataFont = Typeface.createFromAsset(ctx.getAssets(), "lachatanormal.ttf");
            return lachataFont;
         }
         if (font == 4) {
            candalFont = Typeface.createFromAsset(ctx.getAssets(), "candal.ttf");
            return candalFont;
         }
         if (font == 5) {
            sourceCodeFont = Typeface.createFromAsset(ctx.getAssets(), "sourcecod4.ttf");
            return sourceCodeFont;
         }
         if (font == 6) {
            blipoFont = Typeface.createFromAsset(ctx.getAssets(), "blipo.ttf");
            return blipoFont;
         }
         if (font == 7) {
            telegramaFont = Typeface.createFromAsset(ctx.getAssets(), "telegrama.otf");
            return telegramaFont;
         }
         // Any other code returns null and caches nothing.
         return null;
      } catch (Exception e) {
         // On a failed asset load the default typeface is returned and the field stays null, so
         // the next call tries again.
         return Typeface.DEFAULT;
      }
   }

   public synchronized Bitmap getDiamond(Context ctx, String name, int size) {
      // Keyed as name_size; misses come from diamondLoader.
      Bitmap bmp = diamondSizedCache.get(name + "_" + size);
      if (bmp == null) {
         bmp = diamondLoader.load(ctx, name, size, size);
         if (bmp != null) {
            diamondSizedCache.put(name + "_" + size, bmp);
         }
      }
      return bmp;
   }

   public synchronized Bitmap getImageIcon(Context ctx, String name, int size) {
      // Keyed as name_size; misses come from imageLoader.loadScaled.
      Bitmap bmp = imageSizedCache.get(name + "_" + size);
      if (bmp == null) {
         bmp = imageLoader.loadScaled(ctx, name, size);
         if (bmp != null) {
            imageSizedCache.put(name + "_" + size, bmp);
         }
      }
      return bmp;
   }

   public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
      // A zero dimension returns null at once, without trying to create a bitmap.
      if (width == 0 || height == 0) {
         return null;
      }
      // On out of memory, collect garbage and retry with a growing pause
      for (int i = 0; i < 10; i += 1) {
         try {
            return Bitmap.createBitmap(width, height, config);
         } catch (OutOfMemoryError err) {
            System.gc();
            try {
               Thread.sleep(i * 25);
            } catch (InterruptedException ie) {
            }
         }
      }
      // After ten failures it falls back to a 100 by 100 bitmap of the same config, so callers may
      // get a smaller bitmap than they asked for.
      return Bitmap.createBitmap(100, 100, config);
   }

   public String getLanguage(Context ctx) {
      // A resolved language is returned from memory without reading preferences.
      if (language != null && language.length() > 0) {
         return language;
      }
      SharedPreferences prefs = ctx.getSharedPreferences("gamesets", MODE_PRIVATE);
      language = prefs.getString("lang", "");
      // With nothing stored, the device language is used only if it appears in R.array.lang_langs,
      // and otherwise "en" is used. For example, an unlisted device language yields "en", which
      // setLanguage saves so that later runs read it back.
      if (language == null || language.length() <= 0) {
         String langDef = DeviceInfo.getDeviceLanguage();
         boolean found = false;
         CharSequence[] availLangs = ctx.getResources().getTextArray(R.array.lang_langs);
         if (langDef != null) {
            for (int i = 0; i < availLangs.length; i += 1) {
               if (langDef.equals(availLangs[i].toString())) {
                  found = true;
                  break;
               }
            }
         }
         if (found == false) {
            langDef = "en";
         }
         setLanguage(ctx, langDef);
      }
      return language;
   }

   public void setLanguage(Context ctx, String language) {
      this.language = language;
      SharedPreferences prefs = ctx.getSharedPreferences("gamesets", MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("lang", this.language);
      // commit writes synchronously, so the value is stored before this method returns.
      editor.commit();
   }

   public ConsentManager getConsentForm() {
      return consentForm;
   }
}
