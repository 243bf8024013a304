/*
 * Runs a whole app session as a stack of activities. The screens deque holds the current activity
 * on top; follow pushes each activity started and pops finished ones, handing their result back;
 * tap clicks a view or menu item by id name. Whenever a screen is opened or tapped,
 * answerPermissionPrompt grants whatever was last asked, once per request. The host must be
 * installed before Splash is built, and screenshot renders the top screen after each step.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calritia.photoframe.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app from its launcher activity, as Android would run it: the Application, then Splash, whose permission
 * prompt is answered as a person who allows it. After Splash's 3 s the main menu shows; each name in -Dtaps is
 * the id of a view to tap in the current screen (or a menu item). A PNG of each screen goes to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class Session {

    /**
     * Used as a stack: push, peek and pop all act on the first element, which is the screen on
     * show.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Numbers the screenshots so files sort in the order taken, such as 00-start-MainActivity.png.
     */
    private int shot;
    /**
     * The last request already answered; the shadow keeps returning the same request, so without
     * this it would be answered again on every call.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        Host.install();
        Host.installSampleCatalogue();
        screens.push(Robolectric.buildActivity(Splash.class).setup().get());
        answerPermissionPrompt();
        // Advancing the clock 3 s lets Splash's delayed start of the main menu run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        follow();
        screenshot("start");
        // An unset property yields one empty name, which is skipped; -Dtaps="a b" taps a, then b.
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.isEmpty()) {
                continue;
            }
            tap(tap);
            follow();
            screenshot(tap);
        }
    }

    private void answerPermissionPrompt() {
        ShadowActivity shadow = shadowOf(screens.peek());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            // Granting on the application first makes the app's own permission checks agree with
            // the result delivered.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // A fresh int array is all zeros, which is PERMISSION_GRANTED, one entry per
            // permission asked.
            int[] granted = new int[request.requestedPermissions.length];
            screens.peek().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    private void tap(String idName) {
        Activity activity = screens.peek();
        // The id is looked up by name in the app's own package; when no view has it, the same id
        // is tried as a menu item.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view != null) {
            view.performClick();
        } else {
            shadowOf(activity).clickMenuItem(id);
        }
        // A tap may raise a new permission prompt, which is answered before the screen settles.
        answerPermissionPrompt();
        Host.idle();
    }

    /** Opens each activity the current one started, and returns to the previous one when it finishes. */
    private void follow() {
        Host.idle();
        while (true) {
            Activity current = screens.peek();
            ShadowActivity shadow = shadowOf(current);
            Intent next = shadow.getNextStartedActivity();
            // An intent without a component names no class to build, so it is left unopened.
            if (next != null && next.getComponent() != null) {
                screens.push(Robolectric.buildActivity(classOf(next), next).setup().get());
                answerPermissionPrompt();
            } else if (current.isFinishing() && screens.size() > 1) {
                screens.pop();
                Activity previous = screens.peek();
                // Delivers the finished screen's result code and data to the one below, as Android
                // would through onActivityResult.
                shadowOf(previous).receiveResult(current.getIntent(), shadowOf(current).getResultCode(),
                        shadowOf(current).getResultIntent());
            } else {
                return;
            }
            // Lets each new or resumed screen load and possibly start the next before the loop
            // checks again.
            Host.idle();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The component class must be on the test's class path; otherwise the session fails
            // with IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void screenshot(String name) throws Exception {
        View root = screens.peek().getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out still
        // gets a 1 by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s-%s.png", shot++, name, screens.peek().getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
