/*
 * Drives the editor's colour buttons through the real ColorPicker dialog. It checks that only OK
 * with a swatch picked changes editor.color, and that the new colour then tints the chosen effect
 * overlay and the current text bubble.
 */
package com.syrevio.photolabeditor.all;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.syrevio.photolabeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {
    private PhotoEditorActivity editor;

    @Test
    public void okTintsOverlayAndText() throws Exception {
        editor = Editors.open(Editors.photo(40, 40, Color.GRAY));
        pick(R.id.layout_color, 2, BUTTON_NEGATIVE);
        // OK with no swatch picked must leave the colour at black.
        pick(R.id.layout_color, -1, BUTTON_POSITIVE);
        assertEquals(Color.BLACK, editor.color);
        // Picks the effect at position 1, with flag 4, as the overlay to tint.
        editor.onItemClick(1, 4);
        pick(R.id.layout_color, 2, BUTTON_POSITIVE);
        Bitmap top = ((BitmapDrawable) editor.top_frame.getDrawable()).getBitmap();
        assertNotEquals(Color.BLACK, editor.color);
        // white in the picked effect_2, clear in effect_1
        assertEquals(editor.color, top.getPixel(80, 80));
        assertEquals(0, top.getPixel(360, 480));
        editor.fontstyle = editor.getAssets().list("fonts");
        editor.addBubble(0, "x", Color.BLACK);
        pick(R.id.text_color, 2, BUTTON_POSITIVE);
        assertEquals(editor.color, editor.mCurrentEditTextView.paint.getColor());
    }

    /**
     * Clicks button to open a picker, taps swatch unless it is negative, and presses dialog button
     * which. The condition is already true, so the looper idles only once.
     */
    private void pick(int button, int swatch, int which) {
        editor.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (swatch >= 0) {
            dialog.<GridView>findViewById(android.R.id.list).performItemClick(null, swatch, 0);
        }
        dialog.getButton(which).performClick();
        Editors.idleUntil(() -> true);
    }
}
