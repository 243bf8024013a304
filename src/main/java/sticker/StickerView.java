package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * An image sticker over the editor's canvas. The view fills its parent and draws the image with a
 * matrix. Dragging the image moves it; in edit mode the bottom-right handle scales and turns it
 * around its centre and the top-left handle deletes it. Touches that miss the image and the
 * handles are not taken, so they reach the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDelete();

        void onTop(StickerView sticker);

        void onEdit(StickerView sticker);
    }

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int SCALE_ROTATE = 2;
    private static final int DELETE = 3;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    // False until the image has been placed in the middle of a measured view.
    private boolean placed;
    private boolean inEdit;
    private OperationListener listener;

    private final float handleRadius;
    private final float handleHitRadius;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mode = NONE;
    private float lastX;
    private float lastY;
    // Scale and rotate gesture: the matrix, centre, distance and angle when it started.
    private final Matrix startMatrix = new Matrix();
    private final float[] startCentre = new float[2];
    private float startDistance;
    private float startAngle;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        handleHitRadius = 24 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.DKGRAY);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setColor(Color.WHITE);
    }

    /** Decodes the drawable resource into the sticker's bitmap. */
    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        place();
        invalidate();
    }

    /** In edit mode the frame and the handles are drawn and the handles take touches. */
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /** Puts the image in the middle of the view, half the view's width wide. */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || bitmap.getWidth() == 0) {
            return;
        }
        float scale = getWidth() / 2f / bitmap.getWidth();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    /** The image's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
        }
        float r = handleRadius / 2f;
        // Delete handle: a cross on the top-left corner.
        canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
        canvas.drawLine(c[0] - r, c[1] - r, c[0] + r, c[1] + r, markPaint);
        canvas.drawLine(c[0] - r, c[1] + r, c[0] + r, c[1] - r, markPaint);
        // Scale and rotate handle: a diagonal arrow on the bottom-right corner.
        canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        canvas.drawLine(c[4] - r, c[5] - r, c[4] + r, c[5] + r, markPaint);
        canvas.drawLine(c[4] + r, c[5] + r, c[4], c[5] + r, markPaint);
        canvas.drawLine(c[4] + r, c[5] + r, c[4] + r, c[5], markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inEdit && onHandle(x, y, 0)) {
                    mode = DELETE;
                } else if (inEdit && onHandle(x, y, 4)) {
                    mode = SCALE_ROTATE;
                    startMatrix.set(matrix);
                    startCentre[0] = bitmap.getWidth() / 2f;
                    startCentre[1] = bitmap.getHeight() / 2f;
                    matrix.mapPoints(startCentre);
                    startDistance = (float) Math.hypot(x - startCentre[0], y - startCentre[1]);
                    startAngle = angle(x, y);
                } else if (insideImage(x, y)) {
                    mode = DRAG;
                    lastX = x;
                    lastY = y;
                    if (listener != null) {
                        listener.onEdit(this);
                        listener.onTop(this);
                    }
                } else {
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == SCALE_ROTATE && startDistance > 0) {
                    // The finger counts as no nearer the centre than the handle's radius, so the image
                    // can't shrink to a point.
                    float distance = Math.max((float) Math.hypot(x - startCentre[0], y - startCentre[1]), handleRadius);
                    float scale = distance / startDistance;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, startCentre[0], startCentre[1]);
                    matrix.postRotate(angle(x, y) - startAngle, startCentre[0], startCentre[1]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The delete handle acts when the finger is lifted on it.
                boolean delete = mode == DELETE && onHandle(x, y, 0);
                mode = NONE;
                if (delete && listener != null) {
                    listener.onDelete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return mode != NONE;
        }
    }

    /** Whether the point is within the hit radius of the corner at index i of corners(). */
    private boolean onHandle(float x, float y, int i) {
        float[] c = corners();
        return Math.hypot(x - c[i], y - c[i + 1]) <= handleHitRadius;
    }

    private float angle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - startCentre[1], x - startCentre[0]));
    }

    /** Maps the point back into the bitmap and checks it falls on it. */
    private boolean insideImage(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }
}
