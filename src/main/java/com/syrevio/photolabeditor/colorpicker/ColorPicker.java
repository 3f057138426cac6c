/*
 * Shows a GridView of GradientDrawable swatches in an AlertDialog. With the default buttons, a tap
 * only marks selected and repaints the grid, and OK reports the marked swatch. With
 * disableDefaultButtons(true), a tap reports at once and dismisses the dialog. The listener must
 * be set before show, since it is called without a null check.
 */
package com.syrevio.photolabeditor.colorpicker;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

/** Dialog of colour swatches; the one picked goes to the listener. */
public class ColorPicker {
    /**
     * Boxed so the array can back an ArrayAdapter<Integer>. The index is the position passed to
     * the listener.
     */
    private static final Integer[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, 0xFFFF8800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF8800FF, Color.MAGENTA};
    private final Activity activity;
    private OnChooseColorListener listener;
    private boolean noButtons;
    private int columns;
    /**
     * -1 means nothing is marked, and OK then reports nothing. The field outlives one dialog, so a
     * second show on the same picker keeps the old mark.
     */
    private int selected = -1;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setOnChooseColorListener(OnChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPicker disableDefaultButtons(boolean disable) {
        noButtons = disable;
        return this;
    }

    public ColorPicker setColumns(int columns) {
        this.columns = columns;
        return this;
    }

    public void show() {
        // 48 dp in pixels: 96 at density 2.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        GridView grid = new GridView(activity);
        grid.setId(android.R.id.list);
        grid.setNumColumns(columns);
        ArrayAdapter<Integer> adapter = new ArrayAdapter<>(activity, 0, COLORS) {
            @Override
            public View getView(int position, View old, ViewGroup parent) {
                GradientDrawable swatch = new GradientDrawable();
                swatch.setColor(COLORS[position]);
                swatch.setSize(size, size);
                // The marked swatch gets a stroke one sixth of its side (16 px when the side is
                // 96); every other swatch gets 1 px.
                swatch.setStroke(position == selected ? size / 6 : 1, Color.GRAY);
                View view = new View(activity);
                view.setBackground(swatch);
                return view;
            }
        };
        grid.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(grid);
        if (!noButtons) {
            builder.setPositiveButton("OK", (d, w) -> {
                if (selected >= 0) {
                    listener.onChooseColor(selected, COLORS[selected]);
                }
            }).setNegativeButton("Cancel", (d, w) -> listener.onCancel());
        }
        AlertDialog dialog = builder.show();
        // Set after show because the handler needs dialog in order to dismiss it.
        grid.setOnItemClickListener((p, v, i, id) -> {
            if (noButtons) {
                listener.onChooseColor(i, COLORS[i]);
                dialog.dismiss();
            } else {
                selected = i;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Gets the pick or the cancel. */
    public interface OnChooseColorListener {
        void onChooseColor(int position, int color);

        void onCancel();
    }
}
