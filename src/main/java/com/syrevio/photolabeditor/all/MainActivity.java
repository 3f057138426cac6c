/*
 * Opens the system picker for any image as soon as it is created. The result handler copies the
 * chosen content into a timestamped cache file, so the editor gets a plain file path instead of a
 * content URI.
 */
package com.syrevio.photolabeditor.all;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The launcher: asks the system for a photo, copies it into the cache dir and opens the editor on
 * that copy. Closes when no photo is picked.
 */
public class MainActivity extends AppCompatActivity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data URI, goes straight to finish and closes this entry
        // screen.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            File photo = new File(getCacheDir(), "photo_" + System.currentTimeMillis());
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
                startActivity(new Intent(this, PhotoEditorActivity.class).putExtra("path", photo.getAbsolutePath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs after success, failure and cancel alike, so going back from the editor does not
        // return here.
        finish();
    }
}
