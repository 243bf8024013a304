/*
 * Drives the dual-frame editor through its window as a user would. Each test writes a two-frame
 * catalogue, opens the editor with a frame file and a dir code, fills slots by tapping them and
 * answering the picker, and then checks pixels of the photos, the frame and the saved canvas.
 * Touches go to the root view, so the view the layout puts on top at that point is the one that
 * receives them. The helpers build small PNGs whose colour layout makes each pixel check
 * predictable.
 */
package com.calritia.photoframe;

import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.calritia.dual.photo.frame.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import l6.PickerActivity;
import start.Host;
import sticker.StickerView;

/**
 * Native graphics make compressing, decoding and drawing bitmaps produce real pixels for the
 * colour checks.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditDualFrameActivityTest extends AppTest {

    static final int[] MARKERS = {R.id.ivaad1, R.id.ivaadTop1, R.id.ivaadBottom1, R.id.ivaadLeft1, R.id.ivaadRight1,
            R.id.ivadd2, R.id.ivaddTop2, R.id.ivaddBottom2, R.id.ivaadLeft2, R.id.ivaadRight2};

    private EditDualFrameActivity dual;
    private ImageView photo1;
    private ImageView photo2;

    /** A 16 x 8 PNG, left half one colour, right half the other; edge, when not 0, draws a 1 px border. */
    static File png(String name, int left, int right, int edge) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 8; y++) {
                // With edge set, the outer ring (x 0 or 15, y 0 or 7) takes that colour; inside
                // it, columns 0 to 7 take left and 8 to 15 take right.
                boolean border = edge != 0 && (x == 0 || y == 0 || x == 15 || y == 7);
                bitmap.setPixel(x, y, border ? edge : x < 8 ? left : right);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Touches the window at (x, y) of the view, as a finger would: the window finds the view that takes it. */
    static void touch(View view, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // The event is sent in window coordinates to the root rather than to the view, so hit
        // testing picks the receiver; down time equals event time and the meta state is 0.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0));
    }

    static void tap(View view, float x, float y) {
        // A down and an up at one point, with no move between them, is the gesture the editor
        // handles as a tap.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static int pixel(ImageView view, float fx) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the middle row at fraction fx of the width: for a 16 px photo, 0.5 gives column
        // 8, the first of the right half, 0.1 gives column 1 and 0.9 gives column 14.
        return bitmap.getPixel((int) (fx * bitmap.getWidth()), bitmap.getHeight() / 2);
    }

    private void open(String dir) throws Exception {
        grant(READ_MEDIA_IMAGES);
        // The plain %s specifiers take the arguments in order while %1$s and %2$s reuse the first
        // and second, so each frame uses its own PNG as both image and thumbnail; f1 has dir code
        // lc and f2 tb.
        String frames = "{\"f1\":{\"furl\":\"%s\",\"fdir\":\"lc\",\"fthumburl\":\"%1$s\"},"
                + "\"f2\":{\"furl\":\"%s\",\"fdir\":\"tb\",\"fthumburl\":\"%2$s\"}}";
        Host.writeCatalogue("{\"dual_frames\":" + String.format(frames, png("f1", 0, 0, Color.GREEN),
                png("f2", 0, 0, Color.YELLOW)) + "}");
        dual = open(EditDualFrameActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditDualFrameActivity.class)
                .putExtra("Drawable", png("frame", 0, 0, Color.GREEN).getPath()).putExtra("dir", dir));
        idle();
        photo1 = dual.findViewById(R.id.ivPhto);
        photo2 = dual.findViewById(R.id.ivPhto2);
    }

    /** Taps the middle of the slot; the picker must open, and its answer is the photo. */
    private void fill(ImageView slot, File photo) {
        tap(slot, slot.getWidth() / 2f, slot.getHeight() / 2f);
        IntentForResult picker = shadowOf(dual).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // A tap on an empty slot must start the picker for a result with request code 27, and the
        // answer carries one file Uri in an intent_path list.
        assertEquals(27, picker.requestCode);
        ArrayList<Uri> paths = new ArrayList<>(Arrays.asList(Uri.fromFile(photo)));
        shadowOf(dual).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("intent_path", paths));
        idle();
    }

    private Set<Integer> visibleMarkers() {
        Set<Integer> visible = new HashSet<>();
        for (int id : MARKERS) {
            if (dual.findViewById(id).getVisibility() == View.VISIBLE) {
                visible.add(id);
            }
        }
        return visible;
    }

    @Test
    public void tapOnEachSlotSelectsItAndOpensThePickerWhileEmpty() throws Exception {
        // Photo 2 is filled first, so the test shows that each slot opens the picker on its own
        // and that filling photo 1 later leaves photo 2's red in place.
        open("c");
        fill(photo2, png("red", Color.RED, Color.RED, 0));
        assertEquals(Color.RED, pixel(photo2, 0.5f));
        assertNull(photo1.getDrawable());
        fill(photo1, png("blue", Color.BLUE, Color.BLUE, 0));
        assertEquals(Color.BLUE, pixel(photo1, 0.5f));
        assertEquals(Color.RED, pixel(photo2, 0.5f));
    }

    @Test
    public void markersOfTheDirCodeShowInTheirSlotsOnceTheFrameLoads() throws Exception {
        String[] dirs = {"lc", "tb", "rl", "ct"};
        int[][] shown = {{R.id.ivaadLeft1, R.id.ivadd2}, {R.id.ivaadTop1, R.id.ivaddBottom2},
                {R.id.ivaadRight1, R.id.ivaadRight2}, {R.id.ivaad1, R.id.ivaddTop2}};
        for (int i = 0; i < dirs.length; i++) {
            open(dirs[i]);
            // Each dir code must show exactly two markers: the first lies wholly in the left half
            // of the canvas, and the second starts at or to the right of its middle.
            assertEquals(new HashSet<>(Arrays.asList(shown[i][0], shown[i][1])), visibleMarkers());
            View canvas = dual.findViewById(R.id.rlMain);
            View m1 = dual.findViewById(shown[i][0]);
            View m2 = dual.findViewById(shown[i][1]);
            assertTrue(m1.getRight() <= canvas.getWidth() / 2 && m2.getLeft() >= canvas.getWidth() / 2);
        }
    }

    @Test
    public void framesToolSwapsTheFrameAndItsMarkers() throws Exception {
        open("c");
        dual.findViewById(R.id.llframe).performClick();
        RecyclerView list = dual.findViewById(R.id.mRecycleview);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        // The first row must be the yellow-bordered entry, whose dir code tb switches the markers
        // to ivaadTop1 and ivaddBottom2.
        list.getChildAt(0).performClick();
        idle();
        Bitmap frame = ((BitmapDrawable) ((ImageView) dual.findViewById(R.id.ivFrame)).getDrawable()).getBitmap();
        // Pixel (0, 0) lies on the 1 px border, so yellow proves that the frame bitmap was
        // swapped.
        assertEquals(Color.YELLOW, frame.getPixel(0, 0));
        assertEquals(new HashSet<>(Arrays.asList(R.id.ivaadTop1, R.id.ivaddBottom2)), visibleMarkers());
    }

    /** Both slots hold a photo red on the left and blue on the right; then photo 1 is tapped, which only selects it. */
    private void fillBothAndSelectPhotoOne() throws Exception {
        open("c");
        File photo = png("two", Color.RED, Color.BLUE, 0);
        fill(photo1, photo);
        fill(photo2, photo);
        // With both slots filled, a tap near the corner of photo 1 must only select it and start
        // no picker.
        tap(photo1, 5, 5);
        assertNull(shadowOf(dual).getNextStartedActivityForResult());
    }

    private static int greenShown(ImageView view) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // Column 2 of the middle row lies in the red half, whose green channel is 0 without a
        // filter, so any green read here comes from a brightness filter.
        return Color.green(drawn.getPixel(2, drawn.getHeight() / 2));
    }

    @Test
    public void brightnessFiltersTheSelectedPhotoOnlyAndKeepsEachPhotosValue() throws Exception {
        fillBothAndSelectPhotoOne();
        dual.findViewById(R.id.llbrightness).performClick();
        SeekBar slider = dual.findViewById(R.id.seekbarBrightness);
        slider.setProgress(60);
        assertTrue(greenShown(photo1) > 60);
        assertNull(photo2.getColorFilter());

        tap(photo2, 5, 5);
        // Selecting photo 2 resets the slider to that photo's value of 0, and selecting photo 1
        // again brings back 60, so the value is kept per photo.
        assertEquals(0, slider.getProgress());
        assertEquals(0, greenShown(photo2));
        tap(photo1, 5, 5);
        assertEquals(60, slider.getProgress());
    }

    @Test
    public void flipMirrorsTheSelectedPhotoOnly() throws Exception {
        fillBothAndSelectPhotoOne();
        dual.findViewById(R.id.llflip).performClick();
        // After the flip, column 1 of photo 1 shows the blue half and column 14 the red half,
        // while column 1 of photo 2 is still red.
        assertEquals(Color.BLUE, pixel(photo1, 0.1f));
        assertEquals(Color.RED, pixel(photo1, 0.9f));
        assertEquals(Color.RED, pixel(photo2, 0.1f));
    }

    @Test
    public void stickerFromTheListIsDeletedByItsHandle() throws Exception {
        open("c");
        dual.findViewById(R.id.llsticker).performClick();
        idle();
        RecyclerView stickers = dual.findViewById(R.id.rv_sticker);
        stickers.getChildAt(0).findViewById(R.id.img_display).performClick();
        ViewGroup canvas = dual.findViewById(R.id.rlMain);
        View sticker = canvas.getChildAt(canvas.getChildCount() - 1);
        assertTrue(sticker instanceof StickerView);
        idle();

        Bitmap image = BitmapFactory.decodeResource(dual.getResources(), R.drawable.sticker_1);
        // scale assumes the image is drawn at half the sticker's width; centred, it then starts a
        // quarter of the way across, and y is its top edge when centred vertically. The tap
        // therefore lands on its upper-left corner, which must be the delete handle that detaches
        // the sticker.
        float scale = sticker.getWidth() / 2f / image.getWidth();
        tap(sticker, sticker.getWidth() / 4f, (sticker.getHeight() - image.getHeight() * scale) / 2);
        assertFalse(sticker.isAttachedToWindow());
    }

    @Test
    public void nextStoresTheCanvasAsFrameFinalAndOpensEditFrameForDual() throws Exception {
        open("c");
        fill(photo1, png("red", Color.RED, Color.RED, 0));
        shadowOf(dual).clickMenuItem(R.id.next);
        idle();
        Bitmap saved = PhotoFrameApplication.getInstance().getBitmap("FrameFinal");
        View canvas = dual.findViewById(R.id.rlMain);
        assertEquals(canvas.getWidth(), saved.getWidth());
        // Pixel (1, 1) is on the green 1 px frame border, and the point a quarter across and
        // halfway down lies inside photo 1's red.
        assertEquals(Color.GREEN, saved.getPixel(1, 1));
        assertEquals(Color.RED, saved.getPixel(canvas.getWidth() / 4, canvas.getHeight() / 2));
        Intent next = nextStarted(dual);
        assertEquals(EditFrameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Dual", next.getStringExtra("Category"));
    }
}
