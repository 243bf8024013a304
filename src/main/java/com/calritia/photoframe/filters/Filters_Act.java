/*
 * Reads the frame bitmap from the application-wide bitmap store and runs GPUImage effects on it.
 * On save it writes the chosen result back to the store. originalBitmap is set once in onCreate
 * and is the input for every effect, so effects never stack. shownBitmap always matches what the
 * ImageView shows, because showBitmap updates both together, and it is what save writes. Each
 * effect button goes to buttonClicked, which picks a FilterType and calls applyEffect to draw it
 * at full strength.
 */
package com.calritia.photoframe.filters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calritia.dual.photo.frame.R;
import com.calritia.photoframe.FilterTools;
import com.calritia.photoframe.PhotoFrameApplication;

import java.util.Objects;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Effects screen for the frame image stored under "FrameFinal". Each effect starts again from the
 * original, so picking a new one replaces the previous one. Save stores the shown image back under
 * "FrameFinal" and returns RESULT_OK; back leaves without a result.
 */
public class Filters_Act extends AppCompatActivity {

    ImageView filterImage;
    /**
     * Set only in onCreate. Every effect starts from this bitmap.
     */
    Bitmap originalBitmap;
    /**
     * Starts equal to the original. Only showBitmap changes it, so it is always the image on
     * screen.
     */
    Bitmap shownBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filters_act);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just called, so the bar exists and the calls below can use it
        // directly.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Effects");

        filterImage = findViewById(R.id.ivFilterImage);
        // If this gives null, buttonClicked refuses to apply effects and save leaves the store as
        // it is.
        originalBitmap = PhotoFrameApplication.getInstance().getBitmap("FrameFinal");
        shownBitmap = originalBitmap;
        filterImage.setImageBitmap(originalBitmap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu supplies the R.id.save item handled below.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like back. No result is set, so the caller gets
                // RESULT_CANCELED.
                onBackPressed();
                return true;
            case R.id.save:
                // If there is no image, nothing is stored, but the result below is still
                // RESULT_OK.
                if (shownBitmap != null) {
                    PhotoFrameApplication.getInstance().putBitmap("FrameFinal", shownBitmap);
                }
                // The result carries no data. The image goes back through the store under
                // "FrameFinal".
                setResult(RESULT_OK, new Intent());
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Entry point for the effect buttons; each button id maps to one FilterType, and "none" shows
     * the original again.
     */
    public void buttonClicked(View buttonView) {
        if (originalBitmap == null) {
            Toast.makeText(getApplicationContext(), "Set image first", Toast.LENGTH_SHORT).show();
            return;
        }
        // A view id not listed here falls through and changes nothing.
        switch (buttonView.getId()) {
            case R.id.effect_none:
                showBitmap(originalBitmap);
                break;
            case R.id.e_amatorka:
                applyEffect(FilterTools.FilterType.LOOKUP_AMATORKA);
                break;
            case R.id.e_colorbalance:
                applyEffect(FilterTools.FilterType.COLOR_BALANCE);
                break;
            case R.id.e_contrast:
                applyEffect(FilterTools.FilterType.CONTRAST);
                break;
            case R.id.e_emboss:
                applyEffect(FilterTools.FilterType.EMBOSS);
                break;
            case R.id.e_exposure:
                applyEffect(FilterTools.FilterType.EXPOSURE);
                break;
            case R.id.e_falsecolor:
                applyEffect(FilterTools.FilterType.FALSE_COLOR);
                break;
            case R.id.e_gamma:
                applyEffect(FilterTools.FilterType.GAMMA);
                break;
            case R.id.e_haze:
                applyEffect(FilterTools.FilterType.HAZE);
                break;
            // e_hightlightshadow uses the levels effect. At full strength its mid-tone gamma is 1
            // + 2·1 = 3.
            case R.id.e_hightlightshadow:
                applyEffect(FilterTools.FilterType.LEVELS_FILTER_MIN);
                break;
            case R.id.e_hue:
                applyEffect(FilterTools.FilterType.HUE);
                break;
            // At full strength the Kuwahara radius is round(3·1) = 3.
            case R.id.e_kuwahra:
                applyEffect(FilterTools.FilterType.KUWAHARA);
                break;
            case R.id.e_monochrome:
                applyEffect(FilterTools.FilterType.MONOCHROME);
                break;
            // At full strength posterize keeps round(255 − 245) = 10 levels.
            case R.id.e_posterize:
                applyEffect(FilterTools.FilterType.POSTERIZE);
                break;
            case R.id.e_saturation:
                applyEffect(FilterTools.FilterType.SATURATION);
                break;
            case R.id.e_sepia:
                applyEffect(FilterTools.FilterType.SEPIA);
                break;
            case R.id.e_sharpness:
                applyEffect(FilterTools.FilterType.SHARPEN);
                break;
            case R.id.e_tonecurve:
                applyEffect(FilterTools.FilterType.TONE_CURVE);
                break;
            // e_vintage uses the vignette. At full strength the darkening starts at 0.3 from the
            // centre and reaches black at 0.75.
            case R.id.e_vintage:
                applyEffect(FilterTools.FilterType.VIGNETTE);
                break;
        }
    }

    private void applyEffect(FilterTools.FilterType filter) {
        // A new GPUImage is set to the original each time, so a new effect replaces the last one
        // instead of stacking on it.
        GPUImage gpuImage = new GPUImage(this);
        gpuImage.setImage(originalBitmap);
        // createFilter uses slider value 100, which is each effect's full strength.
        gpuImage.setFilter(FilterTools.createFilter(this, filter));
        showBitmap(gpuImage.getBitmapWithFilterApplied());
    }

    private void showBitmap(Bitmap bitmap) {
        // Changing the field and the view together keeps save in step with what the user sees.
        shownBitmap = bitmap;
        filterImage.setImageBitmap(bitmap);
    }
}
