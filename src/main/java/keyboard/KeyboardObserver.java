package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells whether the soft keyboard is open, from how much of the window it hides.
 */
public class KeyboardObserver {

    public interface Listener {
        void onKeyboardChanged(boolean isOpen);
    }

    /**
     * Checks on every layout of the activity's content view. The keyboard counts as open when the
     * part of the window hidden below the visible frame is more than 15% of the root view's
     * height. The listener hears only changes, starting from closed.
     */
    public static void observe(Activity activity, Listener listener) {
        View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            private boolean open;

            @Override
            public void onGlobalLayout() {
                content.getWindowVisibleDisplayFrame(visible);
                int rootHeight = content.getRootView().getHeight();
                boolean isOpen = rootHeight - visible.bottom > rootHeight * 0.15f;
                if (isOpen != open) {
                    open = isOpen;
                    listener.onKeyboardChanged(isOpen);
                }
            }
        });
    }
}
