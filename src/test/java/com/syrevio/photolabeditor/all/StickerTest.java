/*
 * Tests the photo editor's sticker, frame, effect and text-bubble tools by driving the same views
 * a user taps under Robolectric. Each test gets a fresh editor over a plain gray photo. It then
 * uses pick or a direct click to choose an item, and checks the editor's fields, views or bitmaps.
 * Touch tests wait for layout first, because the views have zero size until a layout pass runs.
 */
package com.syrevio.photolabeditor.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.syrevio.photolabeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Stickers, frames, effects and bubbles, picked as a user does. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    /**
     * Replaced before every test, so no test sees another's stickers or bubbles.
     */
    private PhotoEditorActivity editor;

    @Before
    public void open() throws Exception {
        // The photo is 200 by 200 and gray throughout.
        editor = Editors.open(Editors.photo(200, 200, Color.GRAY));
    }

    private void pick(int button, int item) {
        editor.findViewById(button).performClick();
        // Sizes the list by hand so its item views exist before getChildAt picks one by position.
        editor.sticker_recyclerview.layout(0, 0, 900, 200);
        editor.sticker_recyclerview.getChildAt(item).performClick();
    }

    private static boolean touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the result is whether the view consumed
        // the event.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stickerTouches() {
        pick(R.id.layout_sticker, 0);
        View s = editor.mStickerViews.get(0);
        // Without this wait the view is zero-sized and the touches below would miss it.
        Editors.idleUntil(() -> s.getWidth() > 0);
        touch(s, MotionEvent.ACTION_DOWN, 100, 100);
        touch(s, MotionEvent.ACTION_MOVE, 130, 100);
        // After the 30-pixel drag, a touch at (35, 100) is not consumed.
        assertFalse(touch(s, MotionEvent.ACTION_DOWN, 35, 100));
        touch(s, MotionEvent.ACTION_DOWN, 210, 180);
        touch(s, MotionEvent.ACTION_MOVE, 290, 260);
        // The second drag, (80, 80) from (210, 180), makes that same point consumed.
        assertTrue(touch(s, MotionEvent.ACTION_DOWN, 35, 100));
        // A touch at (-30, -60) removes the sticker from both the layout and the editor's list.
        touch(s, MotionEvent.ACTION_DOWN, -30, -60);
        assertEquals(-1, editor.sticker_layout.indexOfChild(s));
        assertTrue(editor.mStickerViews.isEmpty());
    }

    @Test
    public void frame() {
        pick(R.id.layout_frame, 1);
        ImageView frame = editor.findViewById(R.id.frame_image);
        assertTrue(frame.isShown());
        // The shadow keeps the resource id the drawable came from, so item 1 maps to frame_2.
        assertEquals(R.drawable.frame_2, shadowOf(frame.getDrawable()).getCreatedFromResId());
    }

    /** (80, 80) is white in effect_2, (40, 400) clear; effect_1 the reverse. */
    @Test
    public void effect() {
        pick(R.id.layout_shape, 1);
        var top = ((BitmapDrawable) editor.top_frame.getDrawable()).getBitmap();
        assertEquals(Color.BLACK, top.getPixel(80, 80));
        // 0 means a fully transparent pixel.
        assertEquals(0, top.getPixel(40, 400));
    }

    @Test
    public void fontAndText() {
        editor.findViewById(R.id.text_style).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.grid_font);
        // Choosing a font adds a bubble showing the default text in that font.
        grid.performItemClick(null, 1, 1);
        var bubble = editor.mCurrentEditTextView;
        assertEquals("Photo Editor", bubble.text);
        assertEquals("fonts/DejaVuSansMono.ttf", shadowOf(bubble.paint.getTypeface()).getFontDescription().getFamilyName());
        editor.findViewById(R.id.add_text).performClick();
        var d = ShadowDialog.getLatestDialog();
        d.<EditText>findViewById(R.id.edit1).setText("Hi");
        // button1 is the dialog's positive button, which applies the typed text.
        d.findViewById(android.R.id.button1).performClick();
        Editors.idleUntil(() -> "Hi".equals(bubble.text));
        // Picking another font adds a second bubble rather than restyling the first.
        grid.performItemClick(null, 0, 0);
        var second = editor.mCurrentEditTextView;
        Editors.idleUntil(() -> bubble.getWidth() > 0);
        touch(bubble, MotionEvent.ACTION_DOWN, -99, 21);
        // Two touches at this point left of the first bubble remove it, leaving only the second.
        touch(bubble, MotionEvent.ACTION_DOWN, -99, 21);
        assertEquals(java.util.List.of(second), editor.mBubbleViews);
    }
}
