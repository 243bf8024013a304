package com.calritia.photoframe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.Date;

import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Loads app open ads and shows them when the app comes to the foreground.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Tag used for every log line from this class.
     */
    private static final String LOG_TAG = "AppOpenManager";

    /**
     * Holds at most one loaded ad. It is set in the load callback and cleared in the full-screen
     * callback's onAdDismissedFullScreenContent(), which turns isAdAvailable() false so a new load
     * can start.
     */
    private AppOpenAd appOpenAd = null;
    private static String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private Activity currentActivity;
    /**
     * Epoch milliseconds of the last successful load. It stays 0 until then, but isAdAvailable()
     * checks appOpenAd for null first, so this age alone is never tested.
     */
    private long loadTime = 0;
    /**
     * Static, so the flag is shared by all instances. It is set true in the callback's
     * onAdShowedFullScreenContent() and false in onAdDismissedFullScreenContent(), and while true
     * no second show is attempted.
     */
    private static boolean isShowingAd = false;
    private final PhotoFrameApplication application;


    /**
     * Registers the lifecycle callbacks and loads the first ad.
     *
     * @param application the Application context for registering lifecycle callbacks
     */
    public AppOpenManager(PhotoFrameApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        loadAd();
    }
    /** Builds an ad request. */
    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Utility method to check if ad was loaded less than n hours ago. */
    private boolean wasLoadedWithin(long numHours) {
        // Example: an ad loaded 3 h 59 min ago gives 14,340,000 ms, which is under 4 × 3,600,000 =
        // 14,400,000, so it is still usable. At exactly 4 h it is not.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return dateDifference < (numMilliSecondsPerHour * numHours);
    }

    /**
     * Loads an ad. If an ad is ready to show, nothing is loaded; after an ad was shown,
     * a new one is loaded for the next show.
     */
    public void loadAd() {
        // Do not load ad if there is an unused ad.
        if (isAdAvailable()) {
            Log.d(LOG_TAG, "isAdAvailable.");
            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        // The age window counts from when the load succeeded, not from when it was
                        // requested.
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = buildAdRequest();
        AppOpenAd.load(
                this.application, adUnitId, request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);

    }

    /** Check if ad exists and is within 4 hours. */
    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadedWithin(4);
    }

    /**
     * Shows the ad if it is available; otherwise loads one for the next time.
     */
    public void showAdIfReady() {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd || !isAdAvailable()) {
            Log.d(LOG_TAG, "Can not show ad.");
            // for next time
            loadAd();
            return;
        }

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Set the reference to null so isAdAvailable() returns false.
                appOpenAd = null;
                // Reset before loadAd() so a later onStart can show the next ad.
                isShowingAd = false;

                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
            }

            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
            }
        };

        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // The call below runs only when both application flags are true. Otherwise this pass only
        // sets isAdReady, so the next qualifying start goes through.
        if (PhotoFrameApplication.isFirstAdEligible && PhotoFrameApplication.isAdReady) {
            // currentActivity is null after any activity is destroyed, until another activity
            // starts or resumes.
            appOpenAd.show(currentActivity);
        } else {
            PhotoFrameApplication.isAdReady = true;
        }
    }

    /** LifecycleObserver methods */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Log.d(LOG_TAG, "call onStart");
        showAdIfReady();
    }

    /** ActivityLifecycleCallback methods */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {
        // Tracks the activity most recently started or resumed. That activity is the one handed to
        // the show call.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference whenever any activity is destroyed, even one that is not current,
        // so a destroyed activity is not held.
        currentActivity = null;
    }
}
