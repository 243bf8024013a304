// Stand-in for the image picker library's builder (written `l6.b_2` in the app). The settings (limit,
// colours, grid, texts) are taken and ignored: the callers pick one image. n() starts l6.PickerActivity
// for result with request code 27.
package l6;

import android.app.Activity;
import android.content.Intent;

public class b_2 {

    /** Request code of the picker's result. */
    public static final int REQUEST_CODE = 27;

    private final Activity activity;

    private b_2(Activity activity) {
        this.activity = activity;
    }

    public static b_2 e(Activity activity) {
        return new b_2(activity);
    }

    public b_2 d(n6.a_2 imageLoader) {
        return this;
    }

    public b_2 i(boolean value) {
        return this;
    }

    public b_2 j(int limit) {
        return this;
    }

    public b_2 k(int value) {
        return this;
    }

    public b_2 l(int value) {
        return this;
    }

    public b_2 b(int color1, int color2, boolean value) {
        return this;
    }

    public b_2 d(int color) {
        return this;
    }

    public b_2 e(int value1, int value2) {
        return this;
    }

    public b_2 g(boolean value) {
        return this;
    }

    public b_2 h(boolean value) {
        return this;
    }

    public b_2 m(boolean value) {
        return this;
    }

    public b_2 f(String text) {
        return this;
    }

    public b_2 c(String title) {
        return this;
    }

    public b_2 o(String text) {
        return this;
    }

    public b_2 p(String text) {
        return this;
    }

    public void n() {
        activity.startActivityForResult(new Intent(activity, PickerActivity.class), REQUEST_CODE);
    }
}
