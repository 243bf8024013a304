/*
 * Robolectric tests for the screen that shows a saved image. Each open first saves a fresh PNG
 * into the dual folder through the media provider. It then passes the image's content URI as
 * "filepath123", with "isfrom_gallery" set to "Yes" or "No". The tests cover the fixed share
 * buttons and the share chooser, deletion through a confirmation dialog and where the person lands
 * afterwards, and the home and back keys. stored reports whether the provider still holds the row,
 * which is how a delete is observed.
 */
package com.calritia.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.calritia.dual.photo.frame.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import util.FrameUtils;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest extends AppTest {

    private Uri image;

    private SaveActivity open(String fromGallery) throws Exception {
        // Each call inserts a new row and overwrites image. A test that opens twice therefore
        // checks the second image.
        image = MyCreationActivityTest.saved(FrameUtils.dualFolder, "made.png", 0xFFC01060);
        SaveActivity save = open(SaveActivity.class, new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("filepath123", image).putExtra("isfrom_gallery", fromGallery));
        idle();
        return save;
    }

    private AlertDialog askDelete(SaveActivity save) {
        // The dialog comes from the delete menu item, and ShadowDialog returns the one shown last.
        shadowOf(save).clickMenuItem(R.id.delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static boolean stored(Uri uri) {
        // A deleted row gives a cursor with no first row, so this returns false after the delete.
        // The try block closes the cursor.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    @Test
    public void imageShowsAndShareTargetsSendItOrSayNoApp() throws Exception {
        SaveActivity save = open("Yes");
        assertNotNull(((ImageView) save.findViewById(R.id.ivImage)).getDrawable());
        int[] buttons = {R.id.ivWhats, R.id.ivInsta, R.id.ivfacebook};
        String[] apps = {"com.whatsapp", "com.instagram.android", "com.facebook.katana"};
        // buttons and apps are parallel arrays: button i must send to package i. Each send carries
        // the image URI as EXTRA_STREAM with type "image/png".
        for (int i = 0; i < buttons.length; i++) {
            save.findViewById(buttons[i]).performClick();
            Intent send = nextStarted(save);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[i], send.getPackage());
            assertEquals("image/png", send.getType());
            assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // With strict checks on and nothing registered, each button must start nothing and show
        // "No App Found". The toast record is reset before each click, so an earlier toast cannot
        // satisfy the check.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int button : buttons) {
            ShadowToast.reset();
            save.findViewById(button).performClick();
            assertNull(nextStarted(save));
            assertEquals("No App Found", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void shareOpensChooser() throws Exception {
        SaveActivity save = open("No");
        save.findViewById(R.id.ivShare).performClick();
        Intent chooser = nextStarted(save);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteAskedNoKeepsYesRemovesAndOpensMyCreation() throws Exception {
        SaveActivity save = open("Yes");
        AlertDialog dialog = askDelete(save);
        // Answering No only closes the dialog, and the image stays in the provider.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(stored(image));

        // A fresh dialog is opened for the Yes answer, because the first one was dismissed.
        askDelete(save).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(stored(image));
        Intent next = nextStarted(save);
        assertEquals(MyCreationActivity.class.getName(), next.getComponent().getClassName());
        // Deleting an image opened from My Creation returns there in a cleared new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void deleteOfJustSavedImageOpensMainMenu() throws Exception {
        SaveActivity save = open("No");
        askDelete(save).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting a just-saved image, marked "No", leads to the main menu instead.
        assertEquals(MainActivity.class.getName(), nextStarted(save).getComponent().getClassName());
    }

    @Test
    public void homeGoesToMainMenuBackOnlyCloses() throws Exception {
        SaveActivity save = open("No");
        // Home finishes the screen and starts the main menu. Back from a gallery image only
        // finishes.
        shadowOf(save).clickMenuItem(R.id.homemain);
        assertTrue(save.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(save).getComponent().getClassName());

        SaveActivity other = open("Yes");
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertNull(nextStarted(other));
    }
}
