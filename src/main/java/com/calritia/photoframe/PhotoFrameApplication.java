/*
 * An Application subclass that keeps a static reference to itself and sets up process-wide
 * services in onCreate. These are a bitmap LruCache sized to one eighth of the heap in kilobytes,
 * InterstitialAdManager, and an AppOpenManager. AppOpenManager.showAdIfReady reads the static
 * flags isFirstAdEligible and isAdReady: when both are true it shows the app open ad, and
 * otherwise it sets isAdReady to true. The cache methods use the static bitmapCache, so they work
 * only after onCreate has run.
 */
package com.calritia.photoframe;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;
import android.util.LruCache;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class PhotoFrameApplication extends Application {

    public static boolean permissionGranted = false;
    public static boolean isFirstAdEligible = true;
    public static boolean isAdReady = true;
    /**
     * Keyed by string and measured in kilobytes through sizeOf; because it is static, it is shared
     * across the process.
     */
    private static LruCache<String, Bitmap> bitmapCache;
    private static PhotoFrameApplication instance;
    public AppOpenManager appOpenManager;
    int width = 0;
    int height = 0;
    int margin = 0;

    /**
     * Returns null until onCreate has assigned instance.
     */
    public static PhotoFrameApplication getInstance() {
        return instance;
    }

    public void putBitmap(String key, Bitmap bmp) {

        bitmapCache.put(key, bmp);

    }

    public void clearBitmapCache() {
        bitmapCache.evictAll();
    }

    public Bitmap getBitmap(String key) {

        // check memcache
        return bitmapCache.get(key);


    }

    /**
     * Stores only width and height; margin is not set here.
     */
    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;

    }

    /**
     * Builds a new list of 23 colors on each call, so a caller can change its copy without
     * affecting other callers.
     */
    public ArrayList<Integer> getColorPalette() {
        ArrayList<Integer> palette = new ArrayList<>();
        palette.add(Color.parseColor("#FFFFFF"));
        palette.add(Color.parseColor("#5D5D5D"));
        palette.add(Color.parseColor("#000000"));
        palette.add(Color.parseColor("#007CF9"));
        palette.add(Color.parseColor("#00C04E"));
        palette.add(Color.parseColor("#ffC939"));
        palette.add(Color.parseColor("#ff7527"));
        palette.add(Color.parseColor("#EC1A25"));
        palette.add(Color.parseColor("#FF127A"));
        palette.add(Color.parseColor("#C800F6"));
        palette.add(Color.parseColor("#DDACFA"));
        palette.add(Color.parseColor("#FF8BC1"));
        palette.add(Color.parseColor("#FF9499"));
        palette.add(Color.parseColor("#FFC08F"));
        palette.add(Color.parseColor("#FFDE6F"));
        palette.add(Color.parseColor("#5AFFC1"));
        palette.add(Color.parseColor("#8EC9FC"));
        palette.add(Color.parseColor("#00458A"));
        palette.add(Color.parseColor("#006333"));
        palette.add(Color.parseColor("#614D12"));
        palette.add(Color.parseColor("#823A0F"));
        palette.add(Color.parseColor("#690509"));
        palette.add(Color.parseColor("#6D0230"));

        return palette;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // For example, a maxMemory of 256 MB is 262144 KB, which gives a cacheSize of 32768 KB. A
        // 1000 by 1000 ARGB_8888 bitmap has 4000000 bytes and counts as 3906 KB.
        int memClass = (int) ((Runtime.getRuntime().maxMemory()) / 1024);
        // Use 1/8th of the available memory for this memory cache.
        int cacheSize = memClass / 8;
        try {
            bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counted in kilobytes, the unit of cacheSize.
                    return bitmap.getByteCount() / 1024;
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Init runs before AppOpenManager is created; the AppOpenManager constructor registers
        // lifecycle callbacks and starts loading the first ad.
        InterstitialAdManager.getInstance()
                .init(this);
        //The default AppOpenManager constructor loads the first ad
        appOpenManager = new AppOpenManager(this);
    }
}
