/*
 * Robolectric tests for the frame list shown for the "dual" or "single" category. open writes a
 * catalogue whose dual_frames and single_frames hold the same three frames, then opens the
 * activity and keeps its grid. The grid shows keys in descending order, so positions 0, 1, 2 are
 * f3, f2, f1. The tests cover thumbnail order, a one-frame catalogue, offline mode, the dual tap
 * that goes straight to the editor, and the single tap that must first pick a photo, including the
 * permission requests.
 */
package com.calritia.photoframe;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calritia.dual.photo.frame.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

import l6.PickerActivity;
import start.Host;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectFrameActivityTest extends AppTest {

    private String dir;
    private SelectFrameActivity activity;
    private RecyclerView grid;

    /** Frames f2, f3, f1 in the file; f1 red, f2 green, f3 blue thumbnails. */
    private void open(String category) throws Exception {
        // The files-folder path is used both to build frame URLs and to check the paths passed to
        // the editors.
        dir = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // keys and colors are parallel arrays: thumbnail i is written in colour i for key i.
        String[] keys = {"f2", "f3", "f1"};
        int[] colors = {Color.GREEN, Color.BLUE, Color.RED};
        StringBuilder frames = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            File thumb = PhotoPickTest.png(keys[i] + "_t", colors[i]);
            // The first entry opens with "{" and later ones with ",", building one JSON object.
            // %1$s fills the id, the file name and the dir suffix, so f2 gets fid "f2", furl
            // "<dir>/f2.png" and fdir "df2".
            frames.append(i == 0 ? "{" : ",").append(String.format(
                    "\"%1$s\":{\"fid\":\"%1$s\",\"furl\":\"%2$s/%1$s.png\",\"fdir\":\"d%1$s\",\"fthumburl\":\"%3$s\"}",
                    keys[i], dir, thumb));
        }
        frames.append("}");
        // The same object goes under both categories, so "dual" and "single" see the same three
        // frames.
        Host.writeCatalogue("{\"dual_frames\":" + frames + ",\"single_frames\":" + frames + "}");
        activity = open(SelectFrameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectFrameActivity.class).putExtra("category", category));
        idle();
        grid = activity.findViewById(R.id.mRecycleview);
    }

    private void tapFrame(int position) {
        grid.getChildAt(position).performClick();
    }

    @Test
    public void gridShowsThumbnailsLastKeyFirst() throws Exception {
        open("dual");
        assertEquals(3, grid.getAdapter().getItemCount());
        // Blue, green, red is f3, f2, f1, which is descending key order, not the file order f2,
        // f3, f1.
        int[] expected = {Color.BLUE, Color.GREEN, Color.RED};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], PhotoPickTest.shown(grid.getChildAt(i).findViewById(R.id.ivImage)));
        }
        assertEquals(View.GONE, activity.notAvailableView.getVisibility());
    }

    @Test
    public void aSingleFrameIsListed() throws Exception {
        // This catalogue has one dual frame and no single_frames, and a lone entry must still give
        // a one-row grid.
        Host.writeCatalogue("{\"dual_frames\":{\"f1\":{\"fid\":\"f1\",\"furl\":\"f1.png\",\"fdir\":\"c\",\"fthumburl\":\""
                + PhotoPickTest.png("f1_t", Color.RED) + "\"}}}");
        activity = open(SelectFrameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectFrameActivity.class).putExtra("category", "dual"));
        idle();
        grid = activity.findViewById(R.id.mRecycleview);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(Color.RED, PhotoPickTest.shown(grid.getChildAt(0).findViewById(R.id.ivImage)));
    }

    @Test
    public void offlineShowsOnlyNotAvailable() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device read as offline. The grid then never gets an
        // adapter.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open("dual");
        assertEquals(View.VISIBLE, activity.notAvailableView.getVisibility());
        assertNull(grid.getAdapter());
    }

    @Test
    public void dualTapOpensDualEditorWithFrameAndLayout() throws Exception {
        open("dual");
        // Position 1 is f2, so the editor gets "<dir>/f2.png" as "Drawable" and the fdir value
        // "df2" as "dir".
        tapFrame(1);
        Intent started = nextStarted(activity);
        assertEquals(EditDualFrameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(dir + "/f2.png", started.getStringExtra("Drawable"));
        assertEquals("df2", started.getStringExtra("dir"));
    }

    @Test
    public void singleTapPicksPhotoThenOpensSingleEditor() throws Exception {
        grant(READ_MEDIA_IMAGES);
        // The flag is cleared first, so a true value afterwards shows the tap set it.
        PhotoFrameApplication.isAdReady = false;
        open("single");
        tapFrame(0);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(27, pick.requestCode);
        assertEquals(PickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertTrue(PhotoFrameApplication.isAdReady);

        // The picker is built from the exact intent the list started. It must ask the system for
        // content with ACTION_GET_CONTENT.
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick.intent).setup().get();
        IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The chooser is answered with a content URI. The picker must then finish, and its result
        // code and data are handed back to the list by hand.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Intent editor = nextStarted(activity);
        assertEquals(EditSingleFrameActivity.class.getName(), editor.getComponent().getClassName());
        // Position 0 is f3. The picked URI reaches the editor as a string under "imageUri".
        assertEquals(dir + "/f3.png", editor.getStringExtra("Drawable"));
        assertEquals(photo.toString(), editor.getStringExtra("imageUri"));
    }

    @Test
    public void withoutPermissionFirstTapAsksAndOpensNoPicker() throws Exception {
        open("single");
        tapFrame(0);
        // Without a grant, the first tap asks for READ_MEDIA_IMAGES, starts only the permission
        // activity and leaves the ad flag false.
        assertArrayEquals(new String[]{READ_MEDIA_IMAGES}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(activity).getAction());
        assertNull(nextStarted(activity));
        assertFalse(PhotoFrameApplication.isAdReady);

        grant(READ_MEDIA_IMAGES);
        // After the grant, the same tap goes through to the picker, with code 27, and sets the
        // flag.
        tapFrame(0);
        assertEquals(27, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(PhotoFrameApplication.isAdReady);
    }

    @Test
    public void belowAndroid10WithoutStorageAccessTapAsksBeforeAnyPicker() throws Exception {
        open("single");
        // Run as on Android 9, the tap asks for READ_EXTERNAL_STORAGE instead, and nothing else is
        // started.
        onApi(Build.VERSION_CODES.P, () -> tapFrame(0));
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(activity).getAction());
        assertNull(nextStarted(activity));
    }
}
