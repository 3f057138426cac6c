/*
 * One Matrix maps bitmap coordinates to view coordinates, and drawing, hit tests and gestures all
 * go through it. ACTION_DOWN picks a mode with hit. MOVE scales and rotates about the centre, or
 * translates, depending on that mode. UP counts as a tap when the finger has travelled under 10
 * px. The points in p are refreshed before each hit test and each edit-mode draw.
 */
package com.syrevio.photolabeditor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.syrevio.photolabeditor.R;

/**
 * An image over the picture, moved by dragging. In edit mode a border and corner handles delete
 * it, bring it to the top, or scale and rotate it. Touches that miss it pass to the views beneath.
 */
public class StickerView extends View {
    /**
     * Must be set with setImageResource before the view is sized, drawn or touched, since every
     * path reads it unchecked.
     */
    protected Bitmap bitmap;
    protected final Matrix matrix = new Matrix();
    private final Bitmap[] handles = new Bitmap[3];
    private final Paint border = new Paint();
    /**
     * The corners top-left, top-right, bottom-right and bottom-left, then the centre, as x,y pairs
     * in view coordinates.
     */
    private final float[] p = new float[10];
    /**
     * Half the delete handle's width, used as the hit radius for all three handles.
     */
    private final float radius;
    private boolean inEdit;
    private int mode;
    private float lastX, lastY, travel;
    private OperationListener listener;

    public StickerView(Context context) {
        super(context);
        int[] ids = {R.drawable.sticker_delete, R.drawable.sticker_top, R.drawable.sticker_scale};
        for (int i = 0; i < 3; i++) {
            handles[i] = BitmapFactory.decodeResource(getResources(), ids[i]);
        }
        radius = handles[0].getWidth() / 2f;
    }

    public void setImageResource(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Replaces any earlier moves: a 100x80 bitmap in a 500x400 view is placed at (200, 160).
        matrix.setTranslate((w - bitmap.getWidth()) / 2f, (h - bitmap.getHeight()) / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            mapPoints();
            for (int i = 0; i < 8; i += 2) {
                // The % 8 wraps the last edge from corner 3 back to corner 0.
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], border);
            }
            for (int i = 0; i < 3; i++) {
                // Delete, top and scale handles are centred on corners 0, 1 and 2.
                canvas.drawBitmap(handles[i], p[2 * i] - radius, p[2 * i + 1] - radius, null);
            }
        }
    }

    /** Reports 0 delete, 1 top, 3 a touch out of edit or 4 a tap in edit to the listener. */
    protected void act(int what) {
        if (what == 0) {
            listener.onDeleteClick();
        } else if (what == 1) {
            listener.onTop(this);
        } else {
            // Both 3 and 4 arrive here.
            listener.onEdit(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mode = hit(x, y);
            if (mode < 0) {
                // Not consuming the down lets the touch reach the views beneath.
                return false;
            }
            if (mode == 1) {
                bringToFront();
            }
            // Only a touch on the image in edit mode starts at 0, so a short drag can still end as
            // a tap. Handle presses and touches out of edit start at 10, so their UP never fires
            // act(4).
            travel = inEdit && mode == 3 ? 0 : 10;
            // Out of edit, hit returns only 3 or -1, so 3 is reported at once. In edit, only the
            // delete and top handles act on down.
            if (mode < 2 || !inEdit) {
                act(mode);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (mode == 2) {
                Matrix m = new Matrix();
                // The two-point map fixes the centre and moves the last touch to this one, which
                // scales and rotates about the centre. With centre (100,100), last (150,100) and
                // now (200,100), the size doubles.
                m.setPolyToPoly(new float[]{p[8], p[9], lastX, lastY}, 0, new float[]{p[8], p[9], x, y}, 0, 2);
                matrix.postConcat(m);
            } else if (mode == 3) {
                matrix.postTranslate(x - lastX, y - lastY);
            }
            travel += Math.hypot(x - lastX, y - lastY);
            invalidate();
        } else if (action == MotionEvent.ACTION_UP && travel < 10) {
            act(4);
        }
        // Saved on every event, down included, so the first MOVE measures from the down point.
        lastX = x;
        lastY = y;
        return true;
    }

    /** 0, 1, 2 for the delete, top and scale handles, 3 for the image, or -1. */
    private int hit(float x, float y) {
        mapPoints();
        // Handles are tested before the image, so a handle over the image wins.
        for (int i = 0; inEdit && i < 3; i++) {
            if (Math.hypot(x - p[2 * i], y - p[2 * i + 1]) < radius) {
                return i;
            }
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] q = {x, y};
        inverse.mapPoints(q);
        // The touch is mapped back into bitmap coordinates, so rotated stickers are hit-tested
        // against their true shape.
        return q[0] >= 0 && q[1] >= 0 && q[0] < bitmap.getWidth() && q[1] < bitmap.getHeight() ? 3 : -1;
    }

    private void mapPoints() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        matrix.mapPoints(p, new float[]{0, 0, w, 0, w, h, 0, h, w / 2, h / 2});
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }
}
