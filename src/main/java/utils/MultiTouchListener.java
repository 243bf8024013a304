package utils;

import android.app.Activity;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.calritia.dual.photo.frame.R;
import com.calritia.photoframe.EditDualFrameActivity;
import com.calritia.photoframe.EditSingleFrameActivity;

/**
 * Touch listener of the editors' photo views. One finger drags the photo, two fingers scale it by
 * the change of their distance and rotate it by the change of their angle. A tap (no move past
 * the touch slop) selects the photo in the host editor.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private final Activity activity;
    private final int touchSlop;
    private PointF down;
    private PointF last;
    private boolean moved;
    // Two-finger gesture: distance, angle, scale and rotation when the second finger went down.
    // A start distance of 0 means no two-finger gesture is running.
    private float startDistance;
    private float startAngle;
    private float startScale;
    private float startRotation;

    public MultiTouchListener(Activity activity) {
        this.activity = activity;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down = toParent(view, event, 0);
                last = down;
                moved = false;
                startDistance = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    PointF a = toParent(view, event, 0);
                    PointF b = toParent(view, event, 1);
                    startDistance = distance(a, b);
                    startAngle = angle(a, b);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                    // A two-finger gesture is never a tap.
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    PointF a = toParent(view, event, 0);
                    PointF b = toParent(view, event, 1);
                    float scale = startScale * distance(a, b) / startDistance;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotation(startRotation + angle(a, b) - startAngle);
                } else {
                    PointF p = toParent(view, event, 0);
                    if (!moved && distance(p, down) <= touchSlop) {
                        break;
                    }
                    moved = true;
                    view.setTranslationX(view.getTranslationX() + p.x - last.x);
                    view.setTranslationY(view.getTranslationY() + p.y - last.y);
                    last = p;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the photo carries on dragging from where it is.
                if (event.getPointerCount() == 2) {
                    startDistance = 0;
                    last = toParent(view, event, event.getActionIndex() == 0 ? 1 : 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    select(view);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * In the dual editor the view id tells which photo was tapped. The single editor has one
     * photo and only restores its sliders.
     */
    private void select(View view) {
        if (activity instanceof EditDualFrameActivity) {
            if (view.getId() == R.id.ivPhto) {
                ((EditDualFrameActivity) activity).selectImageOne();
            } else if (view.getId() == R.id.ivPhto2) {
                ((EditDualFrameActivity) activity).selectImageTwo();
            }
        } else if (activity instanceof EditSingleFrameActivity) {
            ((EditSingleFrameActivity) activity).restoreSliders();
        }
    }

    /**
     * The event comes in the view's own coordinates, which move, scale and turn with the view.
     * Mapped into the parent's, they stay still while the gesture changes the view.
     */
    private static PointF toParent(View view, MotionEvent event, int index) {
        float[] point = {event.getX(index), event.getY(index)};
        view.getMatrix().mapPoints(point);
        return new PointF(point[0] + view.getLeft(), point[1] + view.getTop());
    }

    private static float distance(PointF a, PointF b) {
        return (float) Math.hypot(b.x - a.x, b.y - a.y);
    }

    private static float angle(PointF a, PointF b) {
        return (float) Math.toDegrees(Math.atan2(b.y - a.y, b.x - a.x));
    }
}
