/*
 * Robolectric tests for how both editors pick a photo. The setup grants image access and opens the
 * dual editor with a transparent frame and layout "c", with both photo slots still empty. A slot
 * tap is sent as real down and up touch events rather than performClick. pick answers the request
 * the activity started, either with a cancel or with an "intent_path" list holding one file URI,
 * and then drains the looper. shown reads back what each slot displays.
 */
package com.calritia.photoframe;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.calritia.dual.photo.frame.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** The editors' photo pick: a slot tap or the Gallery tool opens the picker, and its answer fills the photo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickTest extends AppTest {

    private EditDualFrameActivity dual;
    private ImageView photo1;
    private ImageView photo2;

    /**
     * Writes an 8 by 8 one-colour PNG into the app's files folder. A second call with the same
     * name overwrites the file.
     */
    static File png(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Centre pixel of the view's picture, 0 when it shows none. */
    static int shown(ImageView view) {
        if (view.getDrawable() == null) {
            return 0;
        }
        // Expects a BitmapDrawable. Any other drawable type would throw ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // For the 8 by 8 pictures from png, the sampled centre is (4, 4).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void tap(View view) {
        // Both events share the down time t, with the up 50 ms later at (2, 2) in the view. They
        // therefore read as one short tap, not a long press.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
    }

    /** Answers the picker the activity opened: the photo chosen, or a cancel when photo is null. */
    private static void pick(Activity activity, File photo) {
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Both editors are expected to use request code 27 for the picker.
        assertEquals(27, picker.requestCode);
        ArrayList<Uri> paths = new ArrayList<>();
        if (photo == null) {
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        } else {
            paths.add(Uri.fromFile(photo));
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putParcelableArrayListExtra("intent_path", paths));
        }
        // Draining runs whatever work the result posted before the caller's assertions.
        idle();
    }

    @Before
    public void openDualEditor() throws Exception {
        // With image access granted, a slot tap goes straight to the picker instead of asking.
        grant(READ_MEDIA_IMAGES);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDualFrameActivity.class)
                .putExtra("Drawable", png("frame", Color.TRANSPARENT).getPath())
                .putExtra("dir", "c");
        dual = open(EditDualFrameActivity.class, intent);
        idle();
        photo1 = dual.findViewById(R.id.ivPhto);
        photo2 = dual.findViewById(R.id.ivPhto2);
    }

    @Test
    public void cancelledPickLeavesSlotEmptyAndNextTapPicksAgain() throws Exception {
        // The empty second slot starts with its add marker visible.
        assertEquals(View.VISIBLE, dual.findViewById(R.id.ivadd2).getVisibility());
        tap(photo2);
        pick(dual, null);
        // A cancelled pick leaves the slot without any drawable.
        assertNull(photo2.getDrawable());
        tap(photo2);
        pick(dual, png("blue", Color.BLUE));
        assertEquals(Color.BLUE, shown(photo2));
        assertNull(photo1.getDrawable());
        // After a successful pick, only the filled slot's add marker hides. Slot 1's marker stays
        // visible.
        assertEquals(View.GONE, dual.findViewById(R.id.ivadd2).getVisibility());
        assertEquals(View.VISIBLE, dual.findViewById(R.id.ivaad1).getVisibility());

        tap(photo2);
        // A tap on a slot that already holds a photo starts no picker.
        assertNull(shadowOf(dual).getNextStartedActivityForResult());
    }

    @Test
    public void dualGalleryToolReplacesSelectedPhoto() throws Exception {
        tap(photo2);
        pick(dual, png("green", Color.GREEN));
        // The Gallery tool replaces the photo in slot 2, the one just filled, and leaves slot 1
        // empty.
        dual.findViewById(R.id.llgallery).performClick();
        pick(dual, png("blue", Color.BLUE));
        assertEquals(Color.BLUE, shown(photo2));
        assertNull(photo1.getDrawable());
    }

    @Test
    public void singleGalleryToolReplacesPhoto() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditSingleFrameActivity.class)
                .putExtra("Drawable", png("frame", Color.TRANSPARENT).getPath())
                .putExtra("imageUri", Uri.fromFile(png("green", Color.GREEN)).toString());
        EditSingleFrameActivity single = open(EditSingleFrameActivity.class, intent);
        idle();
        ImageView photo = single.findViewById(R.id.ivSinglePhto);
        assertEquals(Color.GREEN, shown(photo));
        single.findViewById(R.id.llgallery).performClick();
        pick(single, png("blue", Color.BLUE));
        assertEquals(Color.BLUE, shown(photo));
    }

    @Test
    public void belowAndroid10WithoutStorageAccessSlotAndGalleryToolAskBeforeAnyPicker() throws Exception {
        EditSingleFrameActivity single = open(EditSingleFrameActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditSingleFrameActivity.class)
                .putExtra("Drawable", png("frame", Color.TRANSPARENT).getPath())
                .putExtra("imageUri", Uri.fromFile(png("green", Color.GREEN)).toString()));
        idle();
        // onApi runs these taps as on Android 9. There, the setup's READ_MEDIA_IMAGES grant does
        // not cover the older READ_EXTERNAL_STORAGE permission, so each editor must ask.
        onApi(Build.VERSION_CODES.P, () -> {
            tap(photo2);
            single.findViewById(R.id.llgallery).performClick();
        });
        for (Activity editor : new Activity[]{dual, single}) {
            // Each editor's last request must name only READ_EXTERNAL_STORAGE and must have
            // started the system permission activity.
            assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, shadowOf(editor).getLastRequestedPermission().requestedPermissions);
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(editor).getAction());
        }
        // The dual editor started nothing after the permission activity, so no picker opened.
        assertNull(nextStarted(dual));
    }
}
