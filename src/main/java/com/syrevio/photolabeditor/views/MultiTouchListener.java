package com.syrevio.photolabeditor.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger, and scales and rotates it with two (pinch and twist),
 * relative to where each gesture starts.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private float x, y, distance, angle, scale, rotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The fingers in the parent's frame, which stays put while the view moves, scales and turns.
        MotionEvent e = MotionEvent.obtain(event);
        e.transform(view.getMatrix());
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                int i = e.getPointerCount() > 1 && e.getActionIndex() == 0 ? 1 : 0;
                x = e.getX(i) - view.getTranslationX();
                y = e.getY(i) - view.getTranslationY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                distance = distance(e);
                angle = angle(e);
                scale = view.getScaleX();
                rotation = view.getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() > 1) {
                    view.setScaleX(scale * distance(e) / distance);
                    view.setScaleY(view.getScaleX());
                    view.setRotation(rotation + angle(e) - angle);
                } else {
                    view.setTranslationX(e.getX() - x);
                    view.setTranslationY(e.getY() - y);
                }
                break;
        }
        e.recycle();
        return true;
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    private static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
