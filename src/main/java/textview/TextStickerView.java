package textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.calritia.photoframe.EditDualFrameActivity;
import com.calritia.photoframe.EditSingleFrameActivity;

/**
 * A text sticker added to the editor's canvas (WRAP_CONTENT). It is its own touch listener: a
 * finger on it makes it the host editor's current text, drags it, and on a tap opens the text
 * editor on it (when it was already current) or deletes it (on the delete handle). The host is
 * the activity that created it, the dual or the single editor.
 */
public class TextStickerView extends View implements View.OnTouchListener {

    private static final int NONE = 0;
    private static final int EDIT = 1;
    private static final int DELETE = 2;

    private String text = "";
    private int textColor = Color.WHITE;
    // 0 means no background.
    private int backTextColor;
    private Typeface typeface;
    // A new sticker is shown selected: the hosts make it current when they add it.
    private boolean showSelection = true;
    // The text box sits this far inside the view's edges, which leaves room for the delete handle
    // on its top-left corner.
    private final float margin;
    private final float padding;
    private final float handleHitRadius;
    private final int touchSlop;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // False until the first layout has put the sticker in the middle of its parent.
    private boolean placed;

    // The action a tap performs, chosen on ACTION_DOWN and done on ACTION_UP if the finger did
    // not move past the touch slop.
    private int pending = NONE;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    public TextStickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        margin = 12 * density;
        padding = 8 * density;
        handleHitRadius = 24 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, getResources().getDisplayMetrics()));
        textPaint.setColor(textColor);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.DKGRAY);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setStrokeCap(Paint.Cap.ROUND);
        markPaint.setColor(Color.WHITE);
    }

    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textColor = color;
        textPaint.setColor(color);
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setBackTextColor(int color) {
        backTextColor = color;
        invalidate();
    }

    public int getBackTextColor() {
        return backTextColor;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        textPaint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /** Hides the selection frame and the delete handle. Callers pass the sticker itself. */
    public void hideSelection(View view) {
        showSelection = false;
        invalidate();
    }

    private String[] lines() {
        return text.split("\n", -1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (String line : lines()) {
            textWidth = Math.max(textWidth, textPaint.measureText(line));
        }
        float textHeight = lines().length * textPaint.getFontSpacing();
        int width = (int) Math.ceil(textWidth + 2 * (padding + margin));
        int height = (int) Math.ceil(textHeight + 2 * (padding + margin));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!placed && getParent() instanceof View) {
            View parent = (View) getParent();
            setTranslationX((parent.getWidth() - getWidth()) / 2f);
            setTranslationY((parent.getHeight() - getHeight()) / 2f);
            placed = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float right = getWidth() - margin;
        float bottom = getHeight() - margin;
        if (backTextColor != 0) {
            backPaint.setColor(backTextColor);
            canvas.drawRect(margin, margin, right, bottom, backPaint);
        }
        float baseline = margin + padding - textPaint.ascent();
        for (String line : lines()) {
            canvas.drawText(line, margin + padding, baseline, textPaint);
            baseline += textPaint.getFontSpacing();
        }
        if (showSelection) {
            canvas.drawRect(margin, margin, right, bottom, framePaint);
            float r = margin / 2f;
            canvas.drawCircle(margin, margin, margin, handlePaint);
            canvas.drawLine(margin - r, margin - r, margin + r, margin + r, markPaint);
            canvas.drawLine(margin - r, margin + r, margin + r, margin - r, markPaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                lastX = downX;
                lastY = downY;
                boolean current = getHostCurrent() == this && showSelection;
                if (current && Math.hypot(event.getX() - margin, event.getY() - margin) <= handleHitRadius) {
                    pending = DELETE;
                } else if (current) {
                    pending = EDIT;
                } else {
                    pending = NONE;
                    TextStickerView previous = getHostCurrent();
                    if (previous != null && previous != this) {
                        previous.hideSelection(previous);
                    }
                    setHostCurrent();
                    showSelection = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates: the view's own ones move with it.
                setTranslationX(getTranslationX() + event.getRawX() - lastX);
                setTranslationY(getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (Math.hypot(lastX - downX, lastY - downY) > touchSlop) {
                    pending = NONE;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pending == DELETE) {
                    setHostCurrent();
                    removeFromHost();
                } else if (pending == EDIT) {
                    openEditor();
                }
                pending = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                pending = NONE;
                break;
            default:
                break;
        }
        return true;
    }

    private TextStickerView getHostCurrent() {
        if (getContext() instanceof EditDualFrameActivity) {
            return EditDualFrameActivity.currentTextView;
        } else if (getContext() instanceof EditSingleFrameActivity) {
            return EditSingleFrameActivity.currentTextView;
        }
        return null;
    }

    private void setHostCurrent() {
        if (getContext() instanceof EditDualFrameActivity) {
            EditDualFrameActivity.currentTextView = this;
        } else if (getContext() instanceof EditSingleFrameActivity) {
            EditSingleFrameActivity.currentTextView = this;
        }
    }

    /** The host removes its current text, which is this sticker. */
    private void removeFromHost() {
        if (getContext() instanceof EditDualFrameActivity) {
            ((EditDualFrameActivity) getContext()).removeCurrentText();
        } else if (getContext() instanceof EditSingleFrameActivity) {
            ((EditSingleFrameActivity) getContext()).removeTextView();
        }
    }

    private void openEditor() {
        if (getContext() instanceof EditDualFrameActivity) {
            ((EditDualFrameActivity) getContext()).openTextEditor();
        } else if (getContext() instanceof EditSingleFrameActivity) {
            ((EditSingleFrameActivity) getContext()).openTextEditor();
        }
    }
}
