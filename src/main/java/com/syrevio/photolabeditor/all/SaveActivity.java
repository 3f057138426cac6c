/*
 * Decodes the file named by the path extra straight into the ImageView when the activity is
 * created, with no scaling.
 */
package com.syrevio.photolabeditor.all;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.syrevio.photolabeditor.R;

/** Shows the saved picture at extra path. */
public class SaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        ImageView image = findViewById(R.id.saved_image);
        // decodeFile returns null for a missing or undecodable file, which leaves the view blank.
        image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
    }
}
