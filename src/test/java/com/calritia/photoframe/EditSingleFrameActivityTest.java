/*
 * Robolectric tests for the single-frame editor, which opens with a frame image path under
 * "Drawable" and a photo file URI under "imageUri". The setup opens the editor with a green frame
 * and a two-colour photo, then drains pending work so both pictures have loaded before any test
 * runs. The tests check that both pictures are shown, that a frame which fails to load still
 * leaves the photo visible with no spinner, that flip mirrors the photo and the "none" effect
 * restores it, that back closes an open panel before leaving, and that Next hands the composed
 * canvas on to the frame editor.
 */
package com.calritia.photoframe;

import static com.calritia.photoframe.EditDualFrameActivityTest.pixel;
import static com.calritia.photoframe.EditDualFrameActivityTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calritia.dual.photo.frame.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import start.Host;

/**
 * Native graphics mode makes bitmaps hold real pixels, so the getPixel and compress calls below
 * see actual colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditSingleFrameActivityTest extends AppTest {

    private EditSingleFrameActivity single;
    private ImageView photo;

    @Before
    public void openSingleEditor() throws Exception {
        single = open(EditSingleFrameActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditSingleFrameActivity.class)
                .putExtra("Drawable", png("frame", 0, 0, Color.GREEN).getPath())
                .putExtra("imageUri", Uri.fromFile(png("photo", Color.RED, Color.BLUE, 0)).toString()));
        // Pending loading work is drained here so each test starts from an editor whose frame and
        // photo are already set.
        idle();
        photo = single.findViewById(R.id.ivSinglePhto);
    }

    @Test
    public void photoAndFrameAreShownAfterLoad() {
        Bitmap frame = ((BitmapDrawable) ((ImageView) single.findViewById(R.id.ivFrame)).getDrawable()).getBitmap();
        assertEquals(Color.GREEN, frame.getPixel(0, 0));
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The expected colours are red at 0.1 and blue at 0.9, which fixes the unflipped
        // orientation that the flip test later reverses.
        assertEquals(Color.RED, pixel(photo, 0.1f));
        assertEquals(Color.BLUE, pixel(photo, 0.9f));
    }

    @Test
    public void frameThatFailsToLoadLeavesNoSpinnerAndShowsThePhoto() throws Exception {
        // No file is written at any path built from this prefix, so the editor's own frame and
        // both catalogue frames fail to load.
        String missing = RuntimeEnvironment.getApplication().getFilesDir() + "/missing";
        // The catalogue lists two single frames, f1 and f2, whose full and thumbnail URLs point at
        // missing files, so choosing from the frame list fails as well.
        Host.writeCatalogue("{\"single_frames\":{\"f1\":{\"furl\":\"" + missing + "1.png\",\"fthumburl\":\"" + missing
                + "1.png\"},\"f2\":{\"furl\":\"" + missing + "2.png\",\"fthumburl\":\"" + missing + "2.png\"}}}");
        // This replaces the editor opened in setup with one whose frame path is missing.
        single = open(EditSingleFrameActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditSingleFrameActivity.class)
                .putExtra("Drawable", missing + ".png")
                .putExtra("imageUri", Uri.fromFile(png("photo", Color.RED, Color.BLUE, 0)).toString()));
        idle();
        View spinner = single.findViewById(R.id.progressbarmain);
        photo = single.findViewById(R.id.ivSinglePhto);
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, photo.getVisibility());

        // Opening the frame panel fills the list, and the idle lets its rows lay out before the
        // first row is tapped.
        single.findViewById(R.id.llframe).performClick();
        RecyclerView frames = single.findViewById(R.id.mRecycleview);
        idle();
        frames.getChildAt(0).performClick();
        idle();
        // A second failed load, this time from the list, must also leave the spinner hidden and
        // the photo shown.
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(View.VISIBLE, photo.getVisibility());
    }

    @Test
    public void flipMirrorsThePhotoAndNoneBringsTheUnflippedOneBack() {
        // Flip swaps the two sampled colours at once, with no idle needed.
        single.findViewById(R.id.llflip).performClick();
        assertEquals(Color.BLUE, pixel(photo, 0.1f));
        assertEquals(Color.RED, pixel(photo, 0.9f));

        single.findViewById(R.id.llfilter).performClick();
        single.findViewById(R.id.effect_none).performClick();
        // The main looper is advanced by a full second of clock time, so delayed work posted by
        // choosing an effect has run before sampling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Color.RED, pixel(photo, 0.1f));
        assertEquals(Color.BLUE, pixel(photo, 0.9f));
    }

    @Test
    public void backClosesTheOpenPanelBeforeLeaving() {
        View effects = single.findViewById(R.id.scrollEffects);
        single.findViewById(R.id.llfilter).performClick();
        assertEquals(View.VISIBLE, effects.getVisibility());
        // The first back only hides the effects panel and keeps the activity open. The second back
        // finishes it.
        single.onBackPressed();
        assertEquals(View.GONE, effects.getVisibility());
        assertFalse(single.isFinishing());
        single.onBackPressed();
        assertTrue(single.isFinishing());
    }

    @Test
    public void nextStoresTheCanvasAsFrameFinalAndOpensEditFrameForSingle() {
        // Next is an options-menu item, so it is clicked through the activity shadow rather than
        // through a view.
        shadowOf(single).clickMenuItem(R.id.next);
        idle();
        // The result is passed through the application under the key "FrameFinal", not through the
        // intent. Its height matching rlMain shows it is a capture of that view, and the green
        // pixel at (1, 1) shows the frame is part of it.
        Bitmap saved = PhotoFrameApplication.getInstance().getBitmap("FrameFinal");
        View canvas = single.findViewById(R.id.rlMain);
        assertEquals(canvas.getHeight(), saved.getHeight());
        assertEquals(Color.GREEN, saved.getPixel(1, 1));
        Intent next = nextStarted(single);
        assertEquals(EditFrameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Single", next.getStringExtra("Category"));
    }
}
