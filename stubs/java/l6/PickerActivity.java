// Stand-in for the image picker library's picker screen: hands the choice on to the system's image
// chooser (ACTION_GET_CONTENT, image/*) and finishes with RESULT_OK and the extra "intent_path"
// (ArrayList<Uri> holding the chosen image), or RESULT_CANCELED when nothing was chosen.
package l6;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class PickerActivity extends Activity {

    /** Extra of the result: the chosen images as ArrayList<Uri>. */
    public static final String EXTRA_PATHS = "intent_path";

    private static final int REQUEST_GET_CONTENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_GET_CONTENT);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_GET_CONTENT) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(data.getData());
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_PATHS, uris));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
