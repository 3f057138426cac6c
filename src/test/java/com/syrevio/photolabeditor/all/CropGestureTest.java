/*
 * Two tests. One passes the editor's crop request through a real UCropActivity and hands the
 * result back by hand. The other feeds synthetic one- and two-finger touches to the photo view and
 * checks its translation, scale and rotation.
 */
package com.syrevio.photolabeditor.all;

import static android.view.MotionEvent.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.syrevio.photolabeditor.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 9 (crop with uCrop) and 3 (photo gestures). */
@RunWith(RobolectricTestRunner.class)
public class CropGestureTest {
    /**
     * Native graphics so that uCrop decodes and crops real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void crop() throws Exception {
        var editor = Editors.open(Editors.photo(300, 200, -1));
        editor.findViewById(R.id.layout_draw).performClick();
        var sent = shadowOf(editor).getNextStartedActivityForResult();
        var crop = Robolectric.buildActivity(UCropActivity.class, sent.intent).setup().get();
        Editors.idleUntil(() -> crop.<ImageView>findViewById(R.id.image_view_crop).getDrawable() != null);
        ((ViewGroup) crop.findViewById(R.id.layout_aspect_ratio)).getChildAt(0).performClick();
        ((Toolbar) crop.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_crop, 0);
        // The crop is written in the background, and the activity finishes once it is done.
        Editors.idleUntil(crop::isFinishing);
        shadowOf(editor).receiveResult(sent.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        var shown = ((BitmapDrawable) editor.effected_image.getDrawable()).getBitmap();
        // Expects a square whose side is the photo's shorter 200-pixel edge.
        assertEquals("200x200", shown.getWidth() + "x" + shown.getHeight());
        editor.findViewById(R.id.layout_filter).performClick();
        var path = shadowOf(editor).getNextStartedActivity().getStringExtra("path");
        // The filter screen must open on the cropped file in the cache dir.
        assertEquals(new java.io.File(editor.getCacheDir(), "SampleCropImage.png").getPath(), path);
    }

    @Test
    public void gestures() throws Exception {
        var photo = Editors.open(Editors.photo(9, 9, -1)).effected_image;
        touch(photo, ACTION_DOWN, 0, 0);
        touch(photo, ACTION_MOVE, 50, 30);
        // The down at (0,0) stores an offset of 0, so the move sets the translation to (50, 30).
        assertEquals("50.0 30.0", photo.getTranslationX() + " " + photo.getTranslationY());
        // The view's matrix now translates by (50,30), so the fingers map to (50,30) and (100,30):
        // distance 50, angle 0.
        touch(photo, ACTION_POINTER_2_DOWN, 0, 0, 50, 0);
        touch(photo, ACTION_MOVE, 0, 0, 0, 100);
        // After the move, the fingers map to (50,30) and (50,130). Distance 100 gives scale 2, and
        // atan2(100, 0) gives 90 degrees.
        assertEquals("2.0 90.0", photo.getScaleX() + " " + photo.getRotation());
    }

    private static void touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        var ids = new PointerProperties[n];
        var at = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new PointerProperties();
            ids[i].id = i;
            at[i] = new PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // Pointer ids run 0..n-1, precision is 1 and every other field is 0. dispatchTouchEvent
        // routes the event to the view's touch listener.
        view.dispatchTouchEvent(obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
