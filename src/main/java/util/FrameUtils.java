package util;

import android.graphics.Bitmap;

/**
 * Names shared by the frame screens, and bitmap scaling for the edit canvas.
 */
public class FrameUtils {

    /** DCIM subfolders where dual and single creations are saved. */
    public static final String dualFolder = "DualPhotoFrame";
    public static final String defaultFolder = "SinglePhotoFrame";

    /** Database nodes of the layer images in the frame editor. */
    public static final String borderNode = "border";
    public static final String overlayNode = "overlay";
    public static final String scratchesNode = "scratches";

    /**
     * Scales the bitmap, keeping its aspect ratio, to the largest size that fits within
     * maxWidth x maxHeight (up or down). For example 1000 x 500 into 540 x 960 gives 540 x 270.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
