package com.calritia.photoframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The effects of the editors' effect bar as GPUImage filters. Each effect has one strength:
 * createFilter gives the full effect, createAdjustedFilter scales it by a slider's progress.
 */
public class FilterTools {

    public enum FilterType {
        LOOKUP_AMATORKA, COLOR_BALANCE, CONTRAST, EMBOSS, EXPOSURE, FALSE_COLOR, GAMMA, HAZE,
        LEVELS_FILTER_MIN, HUE, KUWAHARA, MONOCHROME, POSTERIZE, SATURATION, SEPIA, SHARPEN,
        TONE_CURVE, VIGNETTE
    }

    /** The effect at full strength, the same as a slider at 100. */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        return createAdjustedFilter(context, type, 100f);
    }

    /**
     * value is a slider's progress, 0..100, as f = value / 100. Each effect's strength goes from
     * its neutral setting at f = 0, which leaves the photo as it is (contrast 1, exposure 0,
     * saturation 1, intensity 0, ...), to the full effect at f = 1.
     */
    public static GPUImageFilter createAdjustedFilter(Context context, FilterType type, float value) {
        float f = Math.max(0f, Math.min(value, 100f)) / 100f;
        switch (type) {
            case LOOKUP_AMATORKA:
                GPUImageLookupFilter lookup = new GPUImageLookupFilter(f);
                lookup.setBitmap(loadAsset(context, "lookup_amatorka.png"));
                return lookup;
            case COLOR_BALANCE:
                // Without preserving luminosity, a zero shift returns each colour unchanged.
                GPUImageColorBalanceFilter balance = new GPUImageColorBalanceFilter();
                balance.setPreserveLuminosity(false);
                balance.setMidtones(new float[]{0.3f * f, 0f, -0.3f * f});
                return balance;
            case CONTRAST:
                return new GPUImageContrastFilter(1f + f);
            case EMBOSS:
                return new GPUImageEmbossFilter(f);
            case EXPOSURE:
                return new GPUImageExposureFilter(f);
            case FALSE_COLOR:
                // False colour has no neutral setting, so 0 draws the photo with a plain filter.
                // Above 0 shadows go from black to dark blue and lights from white to red.
                if (f == 0f) {
                    return new GPUImageFilter();
                }
                return new GPUImageFalseColorFilter(0f, 0f, 0.5f * f, 1f, 1f - f, 1f - f);
            case GAMMA:
                return new GPUImageGammaFilter(1f + f);
            case HAZE:
                return new GPUImageHazeFilter(0.2f * f, 0f);
            case LEVELS_FILTER_MIN:
                // Input black 0, mid-tone gamma 1 + 2f, input white 1.
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                levels.setMin(0f, 1f + 2f * f, 1f);
                return levels;
            case HUE:
                return new GPUImageHueFilter(90f * f);
            case KUWAHARA:
                return new GPUImageKuwaharaFilter(Math.round(3 * f));
            case MONOCHROME:
                return new GPUImageMonochromeFilter(f, new float[]{0.6f, 0.45f, 0.3f, 1f});
            case POSTERIZE:
                // 255 levels keep every 8-bit value, 10 levels is the full effect.
                return new GPUImagePosterizeFilter(Math.round(255 - 245 * f));
            case SATURATION:
                return new GPUImageSaturationFilter(1f + f);
            case SEPIA:
                return new GPUImageSepiaToneFilter(f);
            case SHARPEN:
                return new GPUImageSharpenFilter(2f * f);
            case TONE_CURVE:
                // An S curve: darker shadows, brighter lights.
                GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
                curve.setRgbCompositeControlPoints(new PointF[]{new PointF(0f, 0f),
                        new PointF(0.25f, 0.25f - 0.1f * f), new PointF(0.75f, 0.75f + 0.1f * f),
                        new PointF(1f, 1f)});
                return curve;
            case VIGNETTE:
                // Darkening starts at distance 1 - 0.7f from the centre, beyond the corners (0.71)
                // for small f, and is full black 0.45 further out.
                float start = 1f - 0.7f * f;
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, start, start + 0.45f);
            default:
                return new GPUImageFilter();
        }
    }

    private static Bitmap loadAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
