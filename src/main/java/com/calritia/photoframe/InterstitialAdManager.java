package com.calritia.photoframe;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Keeps at most one loaded interstitial for the whole app. init() starts the first load; each
 * showAd() hands the loaded ad over (or reports that there is none) and starts the next load.
 */
public class InterstitialAdManager {

    /** Google's public test interstitial unit. */
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private static InterstitialAdManager instance;

    private Context context;
    private InterstitialAd interstitialAd;

    public interface AdCallback {
        void onAdUnavailable();

        void onAdLoaded(InterstitialAd ad);
    }

    private InterstitialAdManager() {
    }

    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    /** Keeps the application context and loads the first ad. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        loadAd();
    }

    private void loadAd() {
        InterstitialAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;
            }
        });
    }

    /**
     * A loaded ad is handed to callback.onAdLoaded (the caller shows it) and forgotten; with none
     * loaded, callback.onAdUnavailable runs. Either way the next ad starts loading.
     */
    public void showAd(Activity activity, AdCallback callback) {
        InterstitialAd ad = interstitialAd;
        interstitialAd = null;
        if (ad != null) {
            callback.onAdLoaded(ad);
        } else {
            callback.onAdUnavailable();
        }
        loadAd();
    }
}
