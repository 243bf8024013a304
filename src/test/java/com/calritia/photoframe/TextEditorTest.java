/*
 * Drives the dual and single frame editors through their text-sticker flow and checks a keyboard
 * observer. The helpers act as a user: typeText opens the text editor fragment and fills its
 * field, tapItem picks a colour or font from a list, add commits and expects the fragment gone,
 * and touch sends a down-move-up sequence through the window. stickers reads the result back from
 * the canvas, and the static currentTextView fields tell which sticker is selected. The keyboard
 * test uses a bare Activity and shrinks the display to stand for a keyboard.
 */
package com.calritia.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calritia.dual.photo.frame.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
import java.util.List;

import gallery.TextEditorFragment;
import keyboard.KeyboardObserver;
import textview.TextStickerView;

public class TextEditorTest extends AppTest {

    /**
     * Text colour the tests expect after tapping item 4 of the colour list, and the background
     * colour after the background toggle.
     */
    private static final int GREEN = Color.parseColor("#00C04E");

    private AppCompatActivity editor;

    /**
     * The selected-sticker fields are static, so they would carry one test's sticker into the next
     * unless cleared first.
     */
    @Before
    public void reset() {
        EditDualFrameActivity.currentTextView = null;
        EditSingleFrameActivity.currentTextView = null;
    }

    private void open(Class<? extends AppCompatActivity> type) {
        editor = open(type, new Intent(RuntimeEnvironment.getApplication(), type));
        idle();
    }

    /**
     * Null when no fragment sits in the container, which the tests read as the text editor being
     * closed.
     */
    private Fragment textEditor() {
        return editor.getSupportFragmentManager().findFragmentById(R.id.fl_texteditorfragment);
    }

    private void typeText(String text) {
        editor.findViewById(R.id.lltext).performClick();
        idle();
        // The text field lives in the fragment, so the fragment must be shown before the field can
        // be found and filled.
        assertTrue(textEditor() instanceof TextEditorFragment);
        ((EditText) editor.findViewById(R.id.etForText)).setText(text);
    }

    private void tapItem(int list, int position, int view) {
        RecyclerView recycler = editor.findViewById(list);
        // findViewHolderForAdapterPosition gives null for a row not laid out, so the position must
        // be among the rows the list has bound.
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(view).performClick();
        idle();
    }

    private void add() {
        editor.findViewById(R.id.ivAddTextSticker).performClick();
        idle();
        // A null fragment confirms that adding also closed the editor.
        assertNull(textEditor());
    }

    /**
     * Only direct children of the canvas count, in child order; the tests read index 0 as the
     * first sticker added.
     */
    private List<TextStickerView> stickers() {
        List<TextStickerView> found = new ArrayList<>();
        ViewGroup canvas = editor.findViewById(R.id.rlMain);
        for (int i = 0; i < canvas.getChildCount(); i++) {
            if (canvas.getChildAt(i) instanceof TextStickerView) {
                found.add((TextStickerView) canvas.getChildAt(i));
            }
        }
        return found;
    }

    /** A finger on the sticker's lower right corner, away from its delete handle, moved by dy before it lifts. */
    private static void touch(View view, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Two pixels inside the lower right corner: a view at (10, 20) sized 100 by 50 is touched
        // at (108, 68).
        float x = at[0] + view.getWidth() - 2;
        float y = at[1] + view.getHeight() - 2;
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // Sent to the root so normal hit testing picks the target; all three events share one time
        // stamp, so no long-press delay passes between them.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    private static String font(TextStickerView sticker) {
        // For a font loaded from a file the family name holds its path, so the tests match on the
        // path's end.
        return shadowOf(sticker.getTypeface()).getFontDescription().getFamilyName();
    }

    @Test
    public void dualEditorAddsTextWithColourAndFontThenRestylesTheTouchedSticker() {
        open(EditDualFrameActivity.class);
        typeText("Hello");
        tapItem(R.id.rvnormaltbgText, 4, R.id.imageView);
        editor.findViewById(R.id.ivFont).performClick();
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlFont).getVisibility());
        tapItem(R.id.rvAssestText, 1, R.id.tvOffline);
        add();
        typeText("Second");
        add();

        List<TextStickerView> added = stickers();
        assertEquals(2, added.size());
        TextStickerView first = added.get(0);
        assertEquals("Hello", first.getText());
        assertEquals(GREEN, first.getTextColor());
        assertEquals(0, first.getBackTextColor());
        // Tapping item 1 of the font list gave the first sticker this font file.
        assertTrue(font(first), font(first).endsWith("fonts/DejaVuSerif.ttf"));
        assertSame(added.get(1), EditDualFrameActivity.currentTextView);

        // Dragging the second sticker by 200 px must not open the editor.
        touch(added.get(1), 200);
        assertNull(textEditor());
        // The first tap on an unselected sticker only selects it; a second tap on the selected one
        // opens the editor for editing, filled with its text and colour.
        touch(first, 0);
        assertSame(first, EditDualFrameActivity.currentTextView);
        assertNull(textEditor());
        touch(first, 0);
        assertTrue(textEditor().getArguments().getBoolean("isEditNot"));
        EditText field = editor.findViewById(R.id.etForText);
        assertEquals("Hello", field.getText().toString());
        assertEquals(GREEN, field.getCurrentTextColor());

        field.setText("Bye");
        // The background toggle moves the chosen colour to the background and sets the text to
        // white.
        editor.findViewById(R.id.txt_backgroundCheck).performClick();
        add();
        // Still two stickers: editing changes the touched one in place rather than adding another.
        assertEquals(2, stickers().size());
        assertEquals("Bye", first.getText());
        assertEquals(GREEN, first.getBackTextColor());
        assertEquals(Color.WHITE, first.getTextColor());
        assertTrue(font(first).endsWith("fonts/DejaVuSerif.ttf"));
        assertEquals("Second", added.get(1).getText());
    }

    @Test
    public void singleEditorAddsTextAndCloseOrBackAddsNothing() {
        open(EditSingleFrameActivity.class);
        // Opening the single editor sets a static frame type on the dual editor class.
        assertEquals("single", EditDualFrameActivity.frameType);
        typeText("Gone");
        editor.findViewById(R.id.llTextClose).performClick();
        idle();
        assertNull(textEditor());
        typeText("Gone too");
        // Back closes only the text editor, not the activity, and like Close it adds no sticker.
        editor.onBackPressed();
        idle();
        assertNull(textEditor());
        assertFalse(editor.isFinishing());
        assertTrue(stickers().isEmpty());

        typeText("Hi");
        tapItem(R.id.rvnormaltbgText, 4, R.id.imageView);
        add();
        List<TextStickerView> added = stickers();
        assertEquals(1, added.size());
        assertEquals("Hi", added.get(0).getText());
        assertEquals(GREEN, added.get(0).getTextColor());
        assertSame(added.get(0), EditSingleFrameActivity.currentTextView);
    }

    @Test
    public void keyboardObserverReportsOpenWhenTheVisibleFrameShrinksAndClosedWhenItGrowsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        idle();
        List<Boolean> heard = new ArrayList<>();
        KeyboardObserver.observe(activity, heard::add);
        View root = activity.getWindow().getDecorView();
        int height = root.getHeight();
        // Pinning the window to its current height keeps the root view from shrinking with the
        // display, so only the visible frame changes.
        activity.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        idle();

        ShadowDisplay display = Shadow.extract(activity.getWindowManager().getDefaultDisplay());
        ShadowViewRootImpl window = Shadow.extract(root.getParent());
        // With a height of 1000 the frames are 900, 500 and 1000: a drop to 90% reports nothing,
        // half the height reports open, and full height again reports closed.
        int[] visible = {height * 9 / 10, height / 2, height};
        String[] expected = {"[]", "[true]", "[true, false]"};
        for (int i = 0; i < visible.length; i++) {
            display.setHeight(visible[i]);
            // Makes the window take the new display size before the next layout, so the visible
            // frame is recomputed.
            window.callDispatchResized();
            root.requestLayout();
            idle();
            Rect frame = new Rect();
            root.getWindowVisibleDisplayFrame(frame);
            assertEquals(visible[i], frame.bottom);
            assertEquals(height, root.getHeight());
            assertEquals(expected[i], heard.toString());
        }
    }
}
