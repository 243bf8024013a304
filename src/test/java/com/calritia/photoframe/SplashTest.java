/*
 * Checks the launch screen's permission flow under Robolectric. Each test starts Splash and
 * answers its single permission prompt with granted (0) or denied (-1). It then advances the main
 * looper clock with wait to see whether and when MainActivity is started. Granting leads to
 * MainActivity at 3000 ms and not before, while denying finishes Splash at once and nothing is
 * started afterwards.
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

import android.os.Build;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;

public class SplashTest extends AppTest {

    /** Starts Splash as the launcher would and answers its prompt, which must ask for permission alone. */
    private Splash startAndAnswer(int answer, String permission) {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        // The result is dropped here, so the later checks only see starts that follow the answer.
        nextStarted(splash);
        // The permission is granted to the app only for answer 0, so the app's recorded permission
        // state matches the result passed in.
        if (answer == 0) {
            grant(permission);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        return splash;
    }

    /**
     * Advances the paused main looper's clock by millis and runs every task that falls due, so
     * delayed posts can be timed to the millisecond.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void allowedGoesToMainMenuAfterThreeSeconds() {
        Splash splash = startAndAnswer(0, READ_MEDIA_IMAGES);
        // At 2900 ms nothing has started yet; the next 100 ms, reaching 3000, must bring the
        // start.
        wait(2900);
        assertNull(nextStarted(splash));
        wait(100);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void android11AsksToReadOnlyAndGoesOnOnceAllowed() {
        // Android 11 and 12 never grant the write permission to this app.
        Splash splash = onApi(Build.VERSION_CODES.R, () -> startAndAnswer(0, READ_EXTERNAL_STORAGE));
        assertFalse(splash.isFinishing());
        wait(3000);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void deniedFinishesWithoutMainMenu() {
        Splash splash = startAndAnswer(-1, READ_MEDIA_IMAGES);
        assertTrue(splash.isFinishing());
        // Ten seconds is well past the 3 s delay, so no timed start may follow a denial.
        wait(10000);
        assertNull(nextStarted(splash));
    }
}
