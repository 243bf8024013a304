package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.MediaStoreProvider;

/**
 * What the device would provide before the app runs: the providers Android creates from the manifest
 * (Robolectric creates none), the system's media provider (a stand-in from stubs/), and the frame catalogue.
 */
public final class Host {

    private Host() {
    }

    public static void install() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Writes the database the Firebase stand-in reads. */
    public static void writeCatalogue(String json) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.write(new File(app.getFilesDir(), "firebase-database.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The sample catalogue of stubs/sample, with the absolute place of its images filled in. */
    public static void installSampleCatalogue() throws Exception {
        File sample = new File("stubs/sample").getAbsoluteFile();
        String json = new String(Files.readAllBytes(new File(sample, "catalogue.json").toPath()), StandardCharsets.UTF_8);
        writeCatalogue(json.replace("{{SAMPLE}}", sample.getPath()));
    }

    /** Runs the main loop until Glide's background loads and the callbacks they post are done. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
