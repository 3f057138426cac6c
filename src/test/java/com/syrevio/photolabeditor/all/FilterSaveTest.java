/*
 * Native-graphics tests on a fresh 4x3 white photo: a filter round trip through FilterActivity,
 * back presses that close panels and then confirm exit, and saving to a Photo Editor folder on
 * external storage.
 */
package com.syrevio.photolabeditor.all;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.ImageView;
import com.syrevio.photolabeditor.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterSaveTest {
    PhotoEditorActivity e;

    @Before
    public void open() throws Exception {
        e = Editors.open(Editors.photo(4, 3, Color.WHITE));
    }

    Bitmap shown(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    @Test
    public void filter() {
        e.findViewById(R.id.layout_filter).performClick();
        Intent i = shadowOf(e).getNextStartedActivity();
        // A cancelled result must leave the shown photo white.
        shadowOf(e).receiveResult(i, PhotoEditorActivity.RESULT_CANCELED, null);
        assertEquals(Color.WHITE, shown(e.effected_image).getPixel(0, 0));
        FilterActivity f = Robolectric.buildActivity(FilterActivity.class, i).setup().get();
        ((ViewGroup) f.findViewById(R.id.filters)).getChildAt(3).performClick();
        // Child 3 is Invert, so Done writes a black copy of the white photo.
        f.findViewById(R.id.done).performClick();
        Intent r = shadowOf(f).getResultIntent();
        shadowOf(e).receiveResult(i, shadowOf(f).getResultCode(), r);
        // The editor reloads asynchronously, so the test waits for the black pixel.
        Editors.idleUntil(() -> shown(e.effected_image).getPixel(0, 0) == Color.BLACK);
        assertEquals(r.getStringExtra("result"), e.path);
    }

    @Test
    public void back() {
        e.findViewById(R.id.layout_text).performClick();
        e.findViewById(R.id.layout_sticker).performClick();
        // The first back must leave the text panel visible, and the second must hide it.
        e.onBackPressed();
        assertEquals(View.VISIBLE, e.layout_add_text.getVisibility());
        e.onBackPressed();
        assertEquals(View.GONE, e.layout_add_text.getVisibility());
        e.onBackPressed();
        // The third back opens a dialog. button2 is its negative button, which must finish the
        // editor.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        Editors.idleUntil(e::isFinishing);
    }

    @Test
    public void save() throws Exception {
        // A plain file where the folder belongs makes saveImage start nothing.
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Photo Editor");
        dir.getParentFile().mkdirs();
        dir.createNewFile();
        e.saveImage();
        assertNull(shadowOf(e).getNextStartedActivity());
        dir.delete();
        shadowOf(e).clickMenuItem(R.id.save);
        Intent i = shadowOf(e).getNextStartedActivity();
        assertTrue(i.getStringExtra("path").startsWith(android.os.Environment.getExternalStorageDirectory() + "/Photo Editor/"));
        Bitmap b = shown(Robolectric.buildActivity(SaveActivity.class, i).setup().get().findViewById(R.id.saved_image));
        // The saved picture must match the sticker layout's size and show the white photo at its
        // centre.
        assertEquals(e.sticker_layout.getWidth(), b.getWidth());
        assertEquals(e.sticker_layout.getHeight(), b.getHeight());
        assertEquals(Color.WHITE, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }
}
