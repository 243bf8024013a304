package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's own base activity, extended by the frame editors.
 */
public class BaseActivity extends AppCompatActivity {
}
