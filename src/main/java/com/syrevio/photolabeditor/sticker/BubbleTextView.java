/*
 * Draws text on top of the inherited sticker image, sizes it from the image's bounds and moves it
 * with the same matrix. Touch actions are rerouted to this class's own listener.
 */
package com.syrevio.photolabeditor.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/** A StickerView with text centred on its image, in its font and colour; a tap in edit reports onClick. */
public class BubbleTextView extends StickerView {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public String text = "";
    private OperationListener listener;

    public BubbleTextView(Context context, int color, long id) {
        super(context);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setFontColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setFontFile(Context context, String fileName) {
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fileName));
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Setting h/3 first makes measureText measure at that size; the next line shrinks the text
        // to fit 90% of the width. With h 300, w 400 and text 540 px wide, the size becomes 100 *
        // 360/540 ≈ 66.7. Empty text divides by zero, giving Infinity, so min keeps h/3.
        paint.setTextSize(h / 3);
        paint.setTextSize(h / 3 * Math.min(1, w * .9f / paint.measureText(text)));
        canvas.concat(matrix);
        // ascent is negative, so this baseline puts the middle of the glyphs at h/2.
        canvas.drawText(text, w / 2, (h - paint.ascent() - paint.descent()) / 2, paint);
    }

    @Override
    protected void act(int what) {
        // Unlike the parent, 3 (a touch out of edit) goes to onEdit and 4 (a tap in edit) goes to
        // onClick. All calls go to this class's listener, which must be set.
        if (what == 0) {
            listener.onDeleteClick();
        } else if (what == 1) {
            listener.onTop(this);
        } else if (what == 3) {
            listener.onEdit(this);
        } else {
            listener.onClick(this);
        }
    }

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(BubbleTextView bubbleTextView);

        void onClick(BubbleTextView bubbleTextView);

        void onTop(BubbleTextView bubbleTextView);
    }
}
