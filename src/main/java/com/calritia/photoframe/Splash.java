package com.calritia.photoframe;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.calritia.dual.photo.frame.R;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Splash screen that asks for media permissions, then after a delay shows a full-screen ad or goes
 * straight to MainActivity.
 */
public class Splash extends Activity {

    /**
     * 3000 ms, meaning navigation happens 3 s after each onResume.
     */
    long delayMillis = 3000;
    private Runnable navigateRunnable;
    private Handler handler =new Handler();

    /**
     * permissionGranted holds whether media permission was granted. Without it, the runnable is re-posted
     * every 3 s and this check runs again until permission is granted or the activity finishes.
     */
    private void showAdThenNavigate() {
        if(PhotoFrameApplication.permissionGranted) {
            InterstitialAdManager.getInstance().showAd(Splash.this,new InterstitialAdManager.AdCallback(){
                @Override
                public void onAdUnavailable() {
                   //navigate directly
                    goToMain();
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // Show the ad, then continue to the main screen
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            goToMain();
                        }
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError error) {
                            // ad could not be shown, still navigate
                            goToMain();
                        }
                        @Override
                        public void onAdShowedFullScreenContent() {

                        }
                    });
                    // Every outcome of the ad, whether dismissed or failing to show, leads to
                    // goToMain.
                    interstitialAd.show(Splash.this);
                }
            });
        }
        else
        {
            handler.postDelayed(navigateRunnable, delayMillis);

        }
    }

    /**
     * Returns true when access is already granted. Otherwise it starts a request and returns
     * false, and the answer arrives in onRequestPermissionsResult. API 33+ needs
     * READ_MEDIA_IMAGES, API 30-32 READ_EXTERNAL_STORAGE (write access is never granted there),
     * API 23-29 both external storage permissions, and below 23 permissions are granted at install.
     */
    public boolean checkPermissions(){


        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                        == PackageManager.PERMISSION_GRANTED
                ) {



                    return true;

                } else {

                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                    return false;

                }

            }
            else
            {

                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)  &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                ) {



                    return true;

                } else {

                    ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                            : new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    return false;

                }
            }

        }
        else{

            return true;
        }
    }

    public void goToMain()
    {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finished so that back from MainActivity does not return to the splash.
        finish();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MobileAds.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        PhotoFrameApplication.permissionGranted = checkPermissions();

        // Created here but first posted in onResume, which always follows onCreate.
        navigateRunnable = () -> {
            showAdThenNavigate();
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (navigateRunnable != null) {
            // A pending navigation is dropped while paused, and onResume restarts the full delay.
            // This includes the pause caused by the permission dialog.
            handler.removeCallbacks(navigateRunnable);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults);
        // Only the first result is checked, and the request code is ignored. On API 23-29 that
        // first result is the write permission. 0 equals PERMISSION_GRANTED.
        if ( grantResults.length > 0 ) {


            if(grantResults[0] == PackageManager.PERMISSION_GRANTED ){

                PhotoFrameApplication.permissionGranted = true;
            }else {

                PhotoFrameApplication.permissionGranted = false;
                // A denial closes the splash without ever reaching MainActivity.
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (navigateRunnable != null) {
            handler.postDelayed(navigateRunnable,delayMillis);
        }
    }
}
