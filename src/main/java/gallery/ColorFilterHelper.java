package gallery;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the photo views' sliders.
 */
public class ColorFilterHelper {

    /**
     * The brightness slider (0..100) adds the same amount to red, green and blue: nothing at 0,
     * half the colour range (127.5) at 100. Alpha is left alone.
     */
    public static ColorFilter brightness(int progress) {
        float offset = progress * 2.55f / 2f;
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(matrix);
    }
}
