/*
 * Runs the start screen: six image views open single or dual frame selection, the creations
 * screen, two store pages and a store search, and a native ad is loaded into a placeholder.
 * Tapping single or dual sets one of two flags and asks InterstitialAdManager for an ad. Frame
 * selection then starts from the ad's dismiss or failure callback, or at once when no ad is
 * available. launchFrameSelection reads and clears the flag, so each tap opens SelectFrameActivity
 * at most once, with category "single" or "dual". The loaded native ad is kept in a field and
 * destroyed in onDestroy.
 */
package com.calritia.photoframe;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calritia.dual.photo.frame.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {
    ImageView adBannerView;
    FrameLayout adPlaceholder;
    ImageView dualFrameView, singleFrameView, myCreationView, rateAppView, moreAppView;
    NativeAd nativeAd;
    /**
     * Only singleSelected has an initializer, but dualSelected also starts false as a field
     * default; after a click at most one of them is true until launchFrameSelection clears it.
     */
    private boolean dualSelected, singleSelected = false;
    private FirebaseAnalytics analytics;

    /**
     * The dual flag is cleared so that an earlier unconsumed dual tap cannot win over this one
     * when the ad callback later calls launchFrameSelection.
     */
    private void onSingleFrameClick(View v) {
        singleSelected = true;
        dualSelected = false;
        showInterstitialThenProceed();
    }

    private void onDualFrameClick(View v) {
        dualSelected = true;
        singleSelected = false;
        showInterstitialThenProceed();
    }

    private void rateApp(View v) {

        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // market app not installed, use browser
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }

    }

    private void moreApps(View v) {
        try {
            // Unlike rateApp, there is no web fallback here; a missing handler only shows a toast.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Example+Studio&c=apps"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_LONG).show();
        }
    }

    private void onMyCreationClick(View v) {
        openMyCreation();
    }

    private void openBannerApp(View v) {
        // Opens the store page of a fixed package rather than this app's, using the same
        // market-then-web fallback as rateApp.
        Uri uri = Uri.parse("market://details?id=com.example.goodmorning");
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // market app not installed, use browser
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=com.example.goodmorning")));
        }
    }

    /**
     * Callback passed to AdLoader.forNativeAd; the field keeps the ad so onDestroy can release it.
     */
    private void onNativeAdLoaded(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        populateAdView(nativeAd);
    }

    /**
     * single is checked first, so it wins if both flags were set. The flag is cleared before
     * launching, so a second callback for the same tap returns without opening another screen.
     * With neither flag set, nothing happens.
     */
    private void launchFrameSelection() {
        String dir;
        if (singleSelected) {
            dir = "single";
            singleSelected = false;
        } else if (dualSelected) {
            dir = "dual";
            dualSelected = false;
        } else {
            return;
        }
        openSelectFrame(dir);
    }

    private void populateAdView(NativeAd nativeAd) {
        // The layout is inflated without a parent and is attached only at the end, by addView on
        // adPlaceholder.
        View adView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.unifiednativeads,
                        null, false);
        NativeAdView adview = adView.findViewById(R.id.ad_view);
        TextView textview = adview.findViewById(R.id.txtplaceholderview);
        // The placeholder text in the layout is hidden once real ad content is bound.
        textview.setVisibility(View.GONE);
        MediaView mediaView =
                adview.findViewById(R.id.ad_media);
        // Each asset view is registered with the NativeAdView before setNativeAd is called below,
        // which is the order the ads SDK expects.
        adview.setMediaView(mediaView);
        adview.setHeadlineView(adview.findViewById(R.id.ad_headline));
        adview.setCallToActionView(adview.findViewById(R.id.ad_call_to_action));
        adview.setIconView(adview.findViewById(R.id.ad_icon));
        adview.setStarRatingView(adview.findViewById(R.id.ad_stars));
        adview.setAdvertiserView(adview.findViewById(R.id.ad_advertiser));
        ((TextView) adview.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adview.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((Button) adview.getCallToActionView()).setVisibility(View.VISIBLE);
        NativeAd.Image icon = nativeAd.getIcon();
        // A missing icon uses GONE, so it takes no space. A missing rating or advertiser below
        // uses INVISIBLE, which keeps its space in the layout.
        if (icon == null) {
            adview.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView)adview.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adview.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adview.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adview.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adview.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adview.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adview.getAdvertiserView())
                    .setText(nativeAd.getAdvertiser());
            adview.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adview.setNativeAd(nativeAd);
        adPlaceholder.addView(adView);
    }

    private void loadNativeAd() {
        // The ad unit id comes from a string resource. A failed load is ignored, which leaves
        // adPlaceholder without an ad view.
        AdLoader adLoader = new AdLoader.Builder(this,
                getResources().getString(R.string.native_ad_unit_id)).forNativeAd(this::onNativeAdLoaded)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void openMyCreation() {
        Intent startIntent = new Intent(
                MainActivity.this, MyCreationActivity.class);
        startActivity(startIntent);
    }

    public void openSelectFrame(String dir) {
        Intent startIntent = new Intent(
                MainActivity.this, SelectFrameActivity.class);
        // Passes "single" or "dual" under the extra key "category", as chosen by
        // launchFrameSelection.
        startIntent.putExtra("category", dir);
        startActivity(startIntent);
    }

    /**
     * Frame selection runs in every path: directly when no ad is available, otherwise from the
     * ad's onAdDismissedFullScreenContent() or onAdFailedToShowFullScreenContent().
     * onAdShowedFullScreenContent() does nothing.
     */
    public void showInterstitialThenProceed() {
        // onAdUnavailable moves on at once. onAdLoaded attaches the full-screen callback before
        // show, so the dismiss or failure events that resume navigation reach it.
        InterstitialAdManager.getInstance().showAd(this, new InterstitialAdManager.AdCallback() {
            @Override
            public void onAdUnavailable() {
                launchFrameSelection();
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        launchFrameSelection();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        launchFrameSelection();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
                // Navigation does not happen here; it waits for the callback set above.
                interstitialAd.show(MainActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back launches the home screen instead of finishing, so MainActivity stays in its task.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start_activity);
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        // Set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull throws if no action bar is present after setSupportActionBar; the two
        // later calls rely on this check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle("  Wedding Dual Photo Frame");

        dualFrameView = findViewById(R.id.ivDualFrame);
        singleFrameView = findViewById(R.id.ivSingleFrame);
        myCreationView = findViewById(R.id.ivMyCreation);
        rateAppView = findViewById(R.id.ivRateApp);
        moreAppView = findViewById(R.id.ivMoreApp);
        adBannerView = findViewById(R.id.ivAdBanner);
        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        // Analytics
        Bundle bundle = new Bundle();
        // Logs one SELECT_CONTENT event with item id "a" every time onCreate runs, including when
        // the activity is recreated.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "a");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Each image view is routed to a private handler in this class through a method reference.
        singleFrameView.setOnClickListener(this::onSingleFrameClick);
        dualFrameView.setOnClickListener(this::onDualFrameClick);
        rateAppView.setOnClickListener(this::rateApp);
        moreAppView.setOnClickListener(this::moreApps);
        myCreationView.setOnClickListener(this::onMyCreationClick);
        adBannerView.setOnClickListener(this::openBannerApp);
        // The native ad load starts last, after adPlaceholder has been found, because the load
        // callback adds the ad view into it.
        loadNativeAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // nativeAd is null when no ad loaded, and this check skips destroy in that case.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

}
