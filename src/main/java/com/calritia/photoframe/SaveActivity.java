/*
 * Shows an image passed in by URI and lets the user send it to another app, delete it, or leave
 * for the main screen, while a native ad fills a placeholder. onCreate reads the URI and a gallery
 * flag from the launching intent, loads the image with Glide and starts the native ad request. The
 * loaded ad stays in nativeAd until onDestroy releases it. Taps on the four share icons set
 * shareTarget, then call shareImage, which turns that string into an intent. The home-main menu
 * item clears finishOnly before the interstitial flow, so finishWithNavigation opens MainActivity
 * after closing this screen.
 */
package com.calritia.photoframe;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.calritia.dual.photo.frame.R;

import java.lang.reflect.Method;
import java.util.Objects;

/**
 * onCreate registers this activity as the click listener of all four share icons, so onClick tells
 * them apart by view id.
 */
public class SaveActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView imageView;
    FrameLayout adPlaceholder;
    ImageView whatsAppButton;
    ImageView shareButton;
    ImageView instaButton;
    ImageView facebookButton;
    /**
     * Holds one of the four keys that onClick writes and shareImage matches. String switch cases
     * compare with equals, so case matters. The initial empty string matches no case.
     */
    private String shareTarget = "";
    private Uri imageUri;
    AlertDialog confirmDialog;
    /**
     * Copied from the "isfrom_gallery" extra. "Yes" sends deleteImage to MyCreationActivity and
     * any other value sends it to MainActivity. "No" also triggers the save toast in onCreate.
     */
    private String isFromGallery = "";
    /**
     * Stays true unless the home-main item is chosen. finishWithNavigation reads it to decide
     * whether MainActivity follows the close.
     */
    private boolean finishOnly = true;
    /**
     * The ad delivered by onNativeAdLoaded, or null if none arrived. onDestroy releases it.
     */
    NativeAd nativeAd;

    /**
     * Positive button of the delete dialog. The deletion runs at once with no further check.
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        deleteImage();
    }

    private void onDeleteCancelled(DialogInterface dialogInterface, int i) {
        confirmDialog.dismiss();
    }

    /**
     * Runs on the ad loader's callback for each delivered ad. Storing it before populating lets
     * onDestroy release it.
     */
    private void onNativeAdLoaded(NativeAd nativead) {
        nativeAd = nativead;
        populateNativeAd(nativeAd);
    }

    private void finishWithNavigation() {
        // finish() only marks the activity to close and does not end this method. The MainActivity
        // start below still runs, so MainActivity replaces this screen.
        boolean isfinishonly = finishOnly;
        finish();
        if(!isfinishonly){
            Intent intent = new Intent(SaveActivity.this, MainActivity.class);
            startActivity(intent);
        }
    }

    private void populateNativeAd(NativeAd nativeAd) {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflated with a null parent and attachToRoot false. It joins the hierarchy only when
        // adPlaceholder.addView attaches it at the end.
        View adView1 = inflater.inflate(R.layout.unifiednativeads, null, false);
        NativeAdView v = (NativeAdView) adView1.findViewById(R.id.ad_view);
        // The placeholder text in the ad layout is hidden once a real ad fills it.
        TextView txtplaceholderview = v.findViewById(R.id.txtplaceholderview);
        txtplaceholderview.setVisibility(View.GONE);
        // Each asset view is registered on the NativeAdView before setNativeAd, so the ads SDK can
        // track clicks and impressions on them.
        v.setMediaView((MediaView) v.findViewById(R.id.ad_media));
        v.setHeadlineView(v.findViewById(R.id.ad_headline));
        v.setCallToActionView(v.findViewById(R.id.ad_call_to_action));
        v.setIconView(v.findViewById(R.id.ad_icon));
        v.setStarRatingView(v.findViewById(R.id.ad_stars));
        v.setAdvertiserView(v.findViewById(R.id.ad_advertiser));
        ((TextView) v.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) v.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((Button) v.getCallToActionView()).setVisibility(View.VISIBLE);
        // For optional assets, a missing icon is set GONE and its space collapses. A missing star
        // rating or advertiser is set INVISIBLE and keeps its space.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            v.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) v.getIconView()).setImageDrawable(icon.getDrawable());
            v.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            v.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) v.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            v.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            v.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) v.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            v.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // setNativeAd comes after every view is filled and registered. addView then adds the whole
        // inflated layout, not only v, to the placeholder. Each call adds one more child.
        v.setNativeAd(nativeAd);
        adPlaceholder.addView(adView1);
    }

    private void shareImage(Uri uri) {
        if (shareTarget != null) {
            Intent intent;
            switch (shareTarget) {
                // The three app-specific cases share one pattern: ACTION_SEND with the URI as
                // EXTRA_STREAM, read permission granted on it, and setPackage pinning a single
                // receiver. If that package is absent, startActivity throws
                // ActivityNotFoundException, which the catch turns into a toast.
                case "WhatsApp":
                    try {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/png");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setPackage("com.whatsapp");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(this, "No App Found", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Goes through a chooser, so no particular app has to be installed. The extra text
                // carries a store listing address built from getPackageName().
                case "share":
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/gif");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "GIF");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.putExtra(
                            Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(intent, "Email:"));
                    break;
                case "instagram":
                    try {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/png");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setPackage("com.instagram.android");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(this, "No App Found", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "Facebook":
                    try {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/png");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setPackage("com.facebook.katana");
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(this, "No App Found", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    private void loadNativeAd() {
        // The ad unit id comes from a string resource. Only the success path is handled, through
        // onNativeAdLoaded.
        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.native_ad_unit_id))
                .forNativeAd(this::onNativeAdLoaded)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                    }
                }).build();
        // Loading is asynchronous. onCreate returns before any ad arrives, and the placeholder
        // keeps its layout contents until then.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void deleteImage() {
        try {
            // Navigation happens only when exactly one row was removed. With zero rows, or with an
            // exception, which the catch reports in a toast, the user stays on this screen.
            int checkDelete = getApplicationContext().getContentResolver().delete(imageUri, null, null);
            if (checkDelete == 1) {
                Intent intent;
                // This flag picks the screen that receives the user after deletion. CLEAR_TASK
                // combined with NEW_TASK empties the task, so Back cannot return to this screen
                // showing a deleted URI.
                if (isFromGallery.equals("Yes")) {
                    intent = new Intent(SaveActivity.this, MyCreationActivity.class);
                } else {
                    intent = new Intent(SaveActivity.this, MainActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(this, "Image Not Deleted", Toast.LENGTH_LONG).show();
        }
    }

    public void showInterstitialAd() {
        // The screen closes through finishWithNavigation whether the interstitial fails to load,
        // fails to show, or its onAdDismissedFullScreenContent() callback fires. Leaving therefore
        // never waits on an ad that cannot appear.
        InterstitialAdManager.getInstance().showAd(this, new InterstitialAdManager.AdCallback() {
            @Override
            public void onAdUnavailable() {
                finishWithNavigation();
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        finishWithNavigation();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        finishWithNavigation();
                    }
                });
                ad.show(SaveActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes only this screen, whatever finishOnly holds, and shows no interstitial.
        finish();
    }

    @Override
    public void onClick(View view) {
        // An unmatched id leaves shareTarget at its previous value and shareImage still runs. Only
        // the four icons registered in onCreate reach here, and each sets its own key.
        switch (view.getId()) {
            case R.id.ivfacebook:
                shareTarget = "Facebook";
                break;
            case R.id.ivInsta:
                shareTarget = "instagram";
                break;
            case R.id.ivShare:
                shareTarget = "share";
                break;
            case R.id.ivWhats:
                shareTarget = "WhatsApp";
                break;
        }
        shareImage(imageUri);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.saveactivity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Allow file:// URIs to be passed to other apps
            try {
                // getMethod looks the method up by name at run time. If it is absent or the call
                // throws, the stack trace is printed and onCreate goes on.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // requireNonNull makes onCreate throw early if no action bar is set. The two calls below
        // rely on this check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("Share Photo");

        imageView = findViewById(R.id.ivImage);
        whatsAppButton = findViewById(R.id.ivWhats);
        shareButton = findViewById(R.id.ivShare);
        instaButton = findViewById(R.id.ivInsta);
        facebookButton = findViewById(R.id.ivfacebook);
        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        shareButton.setOnClickListener(this);
        whatsAppButton.setOnClickListener(this);
        instaButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        // The launching intent must carry extras, and "isfrom_gallery" must be present, or
        // onCreate throws NullPointerException. A missing "filepath123" just leaves imageUri null.
        Bundle extras = Objects.requireNonNull(getIntent().getExtras());
        imageUri = extras.getParcelable("filepath123");
        isFromGallery = Objects.requireNonNull(extras.getString("isfrom_gallery"));
        if (isFromGallery.equals("No")) {
            Toast.makeText(getApplicationContext(), "Save Image", Toast.LENGTH_LONG).show();
        }

        // Both listener methods return false, so Glide keeps its default handling: the drawable
        // goes into imageView on success. The listener adds only the failure toast.
        Glide.with(this).load(imageUri).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Toast.makeText(getApplicationContext(), "File Not Found", Toast.LENGTH_LONG).show();
                return false;
            }
        }).into(imageView);
        loadNativeAd();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // menu_delete supplies the delete and home-main items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_delete, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Returns true for every item, unknown ones included, so no selection goes on to the
        // superclass handler.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.delete:
                // The dialog is kept in confirmDialog so the negative button's handler can dismiss
                // it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure, You wanted to Delete this Image?").setPositiveButton("Yes", (dialogInterface, i) -> onDeleteConfirmed(dialogInterface, i))
                        .setNegativeButton("No", (dialogInterface, i) -> onDeleteCancelled(dialogInterface, i));
                confirmDialog = builder.create();
                confirmDialog.show();
                break;
            case R.id.homemain:
                // Must be set before showInterstitialAd, because each path of that flow that
                // closes the screen ends in finishWithNavigation, which reads this flag.
                finishOnly = false;
                showInterstitialAd();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no ad was delivered. destroy releases the ad's resources once the screen is
        // gone.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }
}
