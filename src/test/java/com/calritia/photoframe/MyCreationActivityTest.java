/*
 * Robolectric tests for the My Creation gallery, a pager whose page 0 lists images from the dual
 * folder and page 1 lists images from the default folder. Images are inserted into the media
 * provider with saved before the activity opens, so the pages' queries find them. Page views are
 * looked up by the "android:switcher:<pager id>:<position>" tag that a fragment pager adapter
 * gives its pages. The tests cover listing a tile and opening it, the permission request when
 * image access is not yet allowed, the empty-folder text, tab switching and highlighting, and the
 * options menu and back key.
 */
package com.calritia.photoframe;

import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calritia.dual.photo.frame.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.OutputStream;

import util.FrameUtils;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationActivityTest extends AppTest {

    /** Saves a one-colour PNG in DCIM/folder through the media provider, as the edit-frame screen does. */
    static Uri saved(String folder, String name, int color) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // RELATIVE_PATH puts the file under DCIM/<folder>. The folder alone decides which page
        // lists the image.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + folder);
        // insert returns the new row's content URI, which tests compare against the URI a tile
        // passes on or check after a delete.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The try block closes the provider stream, so the PNG bytes are complete before any
        // activity reads them.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** Opens My Creation from the main menu; the person has allowed reading images at the start. */
    private MyCreationActivity open() {
        // Granting before opening lets the pages query straight away instead of asking for the
        // permission.
        grant(READ_MEDIA_IMAGES);
        MyCreationActivity creation = open(MyCreationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCreationActivity.class));
        idle();
        return creation;
    }

    private static View page(MyCreationActivity creation, int position) {
        // This only works once the pager has created the fragment at that position, which is why
        // callers read pages after idle.
        return creation.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    @Test
    public void dualTabListsDualImageAndOpensItInSaveScreen() throws Exception {
        // One image goes into each folder, so each page should list exactly one.
        Uri dual = saved(FrameUtils.dualFolder, "dual.png", 0xFFC01060);
        Uri single = saved(FrameUtils.defaultFolder, "single.png", 0xFF2080C0);
        MyCreationActivity creation = open();
        RecyclerView grid = page(creation, 0).findViewById(R.id.rvCreation);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) page(creation, 1).findViewById(R.id.rvCreation)).getAdapter().getItemCount());
        assertEquals(View.GONE, page(creation, 0).findViewById(R.id.txtnotavailable).getVisibility());
        ImageView tile = grid.getChildAt(0).findViewById(R.id.ivImage);
        assertNotNull(tile.getDrawable());

        // A tile tap passes the image's content URI as "filepath123" with "isfrom_gallery" set to
        // "Yes". SaveActivity's delete tests show that "Yes" makes delete return to My Creation.
        tile.performClick();
        Intent save = nextStarted(creation);
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(dual, save.getParcelableExtra("filepath123"));
        assertEquals("Yes", save.getStringExtra("isfrom_gallery"));

        ((RecyclerView) page(creation, 1).findViewById(R.id.rvCreation)).getChildAt(0).findViewById(R.id.ivImage).performClick();
        assertEquals(single, nextStarted(creation).getParcelableExtra("filepath123"));
    }

    /** Images listed on both pages together. */
    private static int listed(MyCreationActivity creation) {
        // A grid with no adapter counts as zero, matching the empty-folder test, where a page with
        // nothing to show is left without an adapter.
        int listed = 0;
        for (int position = 0; position < 2; position++) {
            RecyclerView grid = page(creation, position).findViewById(R.id.rvCreation);
            listed += grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
        }
        return listed;
    }

    @Test
    public void withoutAccessAPageAsksForImagesAndListsThemOnceAllowed() throws Exception {
        saved(FrameUtils.dualFolder, "dual.png", 0xFFC01060);
        saved(FrameUtils.defaultFolder, "single.png", 0xFF2080C0);
        // The activity is opened directly, without a grant, so it has to ask for image access.
        MyCreationActivity creation = open(MyCreationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCreationActivity.class));
        idle();
        PermissionsRequest request = shadowOf(creation).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_MEDIA_IMAGES}, request.requestedPermissions);
        assertEquals(0, listed(creation));

        grant(READ_MEDIA_IMAGES);
        // Granting and then calling onRequestPermissionsResult with 0, the value of
        // PackageManager.PERMISSION_GRANTED, plays the person's answer to the dialog.
        creation.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        idle();
        // The expected total is one, not two: only one page lists its image after the answer.
        assertEquals(1, listed(creation));
    }

    @Test
    public void emptyFolderShowsEmptyText() throws Exception {
        saved(FrameUtils.dualFolder, "dual.png", 0xFFC01060);
        MyCreationActivity creation = open();
        // With nothing in the default folder, the single page shows its empty text and never gets
        // an adapter.
        assertEquals(View.VISIBLE, page(creation, 1).findViewById(R.id.txtnotavailable).getVisibility());
        assertNull(((RecyclerView) page(creation, 1).findViewById(R.id.rvCreation)).getAdapter());
    }

    @Test
    public void tabTitlesSwitchPageAndHighlight() {
        MyCreationActivity creation = open();
        int primary = creation.getResources().getColor(R.color.colorPrimary);
        // Both directions are checked, so a tab that could highlight but never un-highlight would
        // fail. The chosen tab takes colorPrimary and shows its indicator while the other tab's
        // indicator hides.
        creation.singleTab.performClick();
        assertEquals(1, creation.pager.getCurrentItem());
        assertEquals(primary, creation.singleTab.getCurrentTextColor());
        assertEquals(View.VISIBLE, creation.singleIndicator.getVisibility());
        assertEquals(View.GONE, creation.dualIndicator.getVisibility());
        creation.dualTab.performClick();
        assertEquals(0, creation.pager.getCurrentItem());
        assertEquals(primary, creation.dualTab.getCurrentTextColor());
        assertEquals(View.VISIBLE, creation.dualIndicator.getVisibility());
        assertEquals(View.GONE, creation.singleIndicator.getVisibility());
    }

    @Test
    public void menuRatesSharesAndBackReturnsToMainMenu() {
        MyCreationActivity creation = open();
        shadowOf(creation).clickMenuItem(R.id.action_rate);
        // Rate opens the market scheme for this app's own package.
        assertEquals("market://details?id=" + creation.getPackageName(), nextStarted(creation).getDataString());
        shadowOf(creation).clickMenuItem(R.id.action_share);
        Intent share = nextStarted(creation);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + creation.getPackageName()));
        // Back starts the main menu in a cleared new task. The flags must be exactly these two.
        creation.onBackPressed();
        Intent main = nextStarted(creation);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }
}
