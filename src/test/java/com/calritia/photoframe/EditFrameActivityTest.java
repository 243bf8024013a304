/*
 * Tests the frame editor that finishes the image stored under FrameFinal, along with the
 * scaleToFit helper. Each test writes an overlay catalogue, stores a 40 x 20 picture that is half
 * red and half blue as FrameFinal, and opens the editor with a Category extra. The checks then
 * read the shown bitmaps, the saved PNG and the Intents the editor starts. The effects test
 * follows the image into Filters_Act and back through the activity result.
 */
package com.calritia.photoframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.calritia.dual.photo.frame.R;
import com.calritia.photoframe.filters.Filters_Act;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import start.Host;
import util.FrameUtils;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditFrameActivityTest extends AppTest {

    private EditFrameActivity frame;

    /** A 40 x 20 picture, left half red, right half blue. */
    private static Bitmap picture() {
        // Columns 0 to 19 are red and 20 to 39 blue, so a flip shows up as swapped colours at the
        // two edges, and the 2:1 shape fixes the saved height.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        return bitmap;
    }

    private void open(String category) throws Exception {
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        File layer = new File(RuntimeEnvironment.getApplication().getFilesDir(), "overlay.png");
        try (FileOutputStream out = new FileOutputStream(layer)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // f01 has fid 0 and empty urls; f02 has fid 1 and points at the 8 x 8 green PNG for both
        // image and thumbnail.
        Host.writeCatalogue("{\"overlay\":{\"f01\":{\"fid\":\"0\",\"furl\":\"\",\"fthumburl\":\"\"},"
                + "\"f02\":{\"fid\":\"1\",\"furl\":\"" + layer + "\",\"fthumburl\":\"" + layer + "\"}}}");
        PhotoFrameApplication.getInstance().putBitmap("FrameFinal", picture());
        frame = open(EditFrameActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditFrameActivity.class)
                .putExtra("Category", category));
        idle();
    }

    private Bitmap shown(int id) {
        return ((BitmapDrawable) ((ImageView) frame.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void scaleToFitKeepsTheAspectRatioOfWideAndTallPictures() {
        // For 1000 x 500 into 540 x 960, the width ratio 0.54 is smaller than the height ratio
        // 1.92, which gives 540 x 270; for 300 x 600, the height ratio 1.6 is smaller than 1.8,
        // which gives 480 x 960.
        Bitmap wide = FrameUtils.scaleToFit(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), 540, 960);
        Bitmap tall = FrameUtils.scaleToFit(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888), 540, 960);
        assertArrayEquals(new int[]{540, 270, 480, 960},
                new int[]{wide.getWidth(), wide.getHeight(), tall.getWidth(), tall.getHeight()});
    }

    @Test
    public void overlayEntryShowsTheLayerAtAlpha76AndFidZeroHidesIt() throws Exception {
        open("Dual");
        View panel = frame.findViewById(R.id.llOverlayView);
        assertEquals(View.GONE, panel.getVisibility());
        frame.findViewById(R.id.lloverlay).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        idle();
        RecyclerView list = frame.findViewById(R.id.mRecycleviewOverlay);
        assertEquals(2, list.getAdapter().getItemCount());
        ImageView layer = frame.findViewById(R.id.ivFrameOverlay);

        // Choosing the fid 1 entry shows the green layer at alpha 76, which is 30 % of 255 rounded
        // down; slider progress 50 then gives 127, half of 255 rounded down.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_display).performClick();
        idle();
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(Color.GREEN, shown(R.id.ivFrameOverlay).getPixel(4, 4));
        assertEquals(76, layer.getImageAlpha());
        ((SeekBar) frame.findViewById(R.id.seekbarOverlay)).setProgress(50);
        assertEquals(127, layer.getImageAlpha());

        // Choosing the fid 0 entry hides the layer and sets its alpha to 0.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_display).performClick();
        idle();
        assertEquals(View.GONE, layer.getVisibility());
        assertEquals(0, layer.getImageAlpha());
    }

    @Test
    public void saveWritesThePngIntoTheCategoryFolderAndOpensTheSaveScreen() throws Exception {
        String[][] cases = {{"Dual", FrameUtils.dualFolder}, {"Single", FrameUtils.defaultFolder}};
        for (String[] c : cases) {
            // Each case opens a fresh editor, and after its save the category's DCIM folder must
            // hold exactly one PNG.
            open(c[0]);
            if (c[0].equals("Dual")) {
                // Only the dual case flips before saving, which swaps the colours checked below.
                frame.findViewById(R.id.llflip).performClick();
            }
            shadowOf(frame).clickMenuItem(R.id.save);
            Intent save = nextStarted(frame);
            assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
            assertEquals("No", save.getStringExtra("isfrom_gallery"));
            // The Uri in filepath123 must read back the same pixels as the file under DCIM.
            Uri uri = save.getParcelableExtra("filepath123");

            File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/" + c[1]).listFiles();
            assertEquals(1, files.length);
            BitmapFactory.Options png = new BitmapFactory.Options();
            Bitmap saved = BitmapFactory.decodeFile(files[0].getPath(), png);
            assertEquals("image/png", png.outMimeType);
            try (InputStream in = frame.getContentResolver().openInputStream(uri)) {
                assertTrue(saved.sameAs(BitmapFactory.decodeStream(in)));
            }
            View canvas = frame.findViewById(R.id.rlMain);
            assertEquals(canvas.getWidth(), saved.getWidth());
            // The picture is twice as wide as it is tall, so the saved image is as wide as the
            // canvas and half as high; columns 2 and width minus 3 keep clear of the edges.
            assertEquals(canvas.getWidth() / 2, saved.getHeight());
            boolean flipped = c[0].equals("Dual");
            assertEquals(flipped ? Color.BLUE : Color.RED, saved.getPixel(2, saved.getHeight() / 2));
            assertEquals(flipped ? Color.RED : Color.BLUE, saved.getPixel(saved.getWidth() - 3, saved.getHeight() / 2));
        }
    }

    @Test
    public void effectsHandTheCanvasImageToTheFiltersScreenWhoseSaveReplacesIt() throws Exception {
        open("Single");
        Bitmap original = shown(R.id.ivFrame);
        frame.findViewById(R.id.llfilter).performClick();
        idle();
        IntentForResult started = shadowOf(frame).getNextStartedActivityForResult();
        assertEquals(Filters_Act.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(50, started.requestCode);
        // The filter tool must store an image as wide as the canvas under FrameFinal and start
        // Filters_Act for a result with request code 50.
        Bitmap handed = PhotoFrameApplication.getInstance().getBitmap("FrameFinal");
        assertEquals(frame.findViewById(R.id.rlMain).getWidth(), handed.getWidth());

        Filters_Act filters = open(Filters_Act.class, started.intent);
        // Filters_Act shows that same bitmap object, and its save finishes with RESULT_OK and a
        // result Intent while FrameFinal stays the same object.
        assertSame(handed, ((BitmapDrawable) ((ImageView) filters.findViewById(R.id.ivFilterImage)).getDrawable()).getBitmap());
        shadowOf(filters).clickMenuItem(R.id.save);
        assertTrue(filters.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
        Intent result = shadowOf(filters).getResultIntent();
        assertNotNull(result);
        assertSame(handed, PhotoFrameApplication.getInstance().getBitmap("FrameFinal"));

        // The editor keeps its first image until the result arrives and only then shows the
        // FrameFinal bitmap.
        assertSame(original, shown(R.id.ivFrame));
        shadowOf(frame).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertSame(handed, shown(R.id.ivFrame));
    }
}
