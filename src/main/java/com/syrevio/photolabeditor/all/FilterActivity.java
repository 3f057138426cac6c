/*
 * Each filter button sets the same ColorMatrixColorFilter on the preview ImageView and on the
 * field paint. Done then draws the decoded photo through paint onto a fresh bitmap, so the file
 * gets whichever filter was tapped last.
 */
package com.syrevio.photolabeditor.all;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.syrevio.photolabeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the photo at extra path with a row of colour filters, each previewed when tapped. Done
 * writes the filtered photo to the cache dir and returns its path as extra result.
 */
public class FilterActivity extends AppCompatActivity {
    /**
     * NAMES[i] labels the button for MATRICES[i], so the two arrays must keep the same length and
     * order.
     */
    private static final String[] NAMES = {"Original", "B&W", "Sepia", "Invert"};
    /**
     * Each row is a 4x5 ColorMatrix in row-major order: the rows give the new R, G, B and A, and
     * the columns weight the old R, G, B and A and then add an offset. Invert maps a channel c to
     * 255 - c, so white (255,255,255) becomes black.
     */
    private static final float[][] MATRICES = {
            {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0},
            {.3f, .59f, .11f, 0, 0, .3f, .59f, .11f, 0, 0, .3f, .59f, .11f, 0, 0, 0, 0, 0, 1, 0},
            {.39f, .77f, .19f, 0, 0, .35f, .69f, .17f, 0, 0, .27f, .53f, .13f, 0, 0, 0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}};
    /**
     * Has no colour filter until a button is tapped, so Done before any tap writes an unfiltered
     * copy.
     */
    private final Paint paint = new Paint();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // The extra must name a decodable image, because Done uses photo without a null check.
        final Bitmap photo = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        final ImageView image = findViewById(R.id.filter_image);
        image.setImageBitmap(photo);
        LinearLayout filters = findViewById(R.id.filters);
        for (int i = 0; i < NAMES.length; i++) {
            final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(MATRICES[i]);
            Button button = new Button(this);
            button.setText(NAMES[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paint.setColorFilter(filter);
                    image.setColorFilter(filter);
                }
            });
            filters.addView(button);
        }
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                // Drawing through paint bakes the filter into the pixels; the ImageView's filter
                // only affects the preview.
                new Canvas(bitmap).drawBitmap(photo, 0, 0, paint);
                File file = new File(getCacheDir(), "filter_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    // Set only after the stream opens and compress runs. On IOException no result
                    // is set, so the caller sees the default RESULT_CANCELED.
                    setResult(RESULT_OK, new Intent().putExtra("result", file.getAbsolutePath()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }
}
