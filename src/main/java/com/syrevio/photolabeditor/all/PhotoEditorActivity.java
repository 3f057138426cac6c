/*
 * Lets the user edit a photo, taken from the "path" extra, under a recolorable overlay from the
 * assets "effect" folder, then saves the composed sticker_layout as a JPEG. init loads the photo
 * and the first overlay, and click wires the tool buttons. StickerAdapter taps come back through
 * onItemClick with flag 1 for stickers, 2 for frames and 4 for overlays. Filter and crop results
 * replace path and the shown bitmap. Shared fields carry the overlay color and index, the photo
 * size used for new views, and the one sticker and one bubble currently in edit mode.
 */
package com.syrevio.photolabeditor.all;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.syrevio.photolabeditor.R;
import com.syrevio.photolabeditor.bottomdialog.BottomSheet;
import com.syrevio.photolabeditor.colorpicker.ColorPicker;
import com.syrevio.photolabeditor.sticker.BubbleTextView;
import com.syrevio.photolabeditor.sticker.StickerView;
import com.syrevio.photolabeditor.views.MultiTouchListener;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Implements StickerAdapter.onItemClick so that the adapters built with flags 1, 2 and 4 report
 * taps back here.
 */
public class PhotoEditorActivity extends AppCompatActivity implements StickerAdapter.onItemClick {
    /**
     * Shows the photo being edited. It is replaced after a filter or crop result.
     */
    public ImageView effected_image;
    /**
     * Pixel height of the last photo Glide loaded, used with width as the layout size of each new
     * sticker and bubble. It stays 0 until the first load completes.
     */
    public int height;
    /**
     * Bubble in edit mode. The text dialogs and text color picker act only on it, and they do
     * nothing while it is null.
     */
    public BubbleTextView mCurrentEditTextView;
    /**
     * Sticker in edit mode, null until the first sticker is added.
     */
    public StickerView mCurrentView;
    public RelativeLayout sticker_layout;
    /**
     * Holds the overlay from assets/effect, tinted by changeColor.
     */
    public ImageView top_frame;
    public int width;
    private LinearLayout layout_color, layout_filter, layout_sticker, layout_text, layout_draw, layout_frame, layout_shape;
    private Toolbar photo_lab_toolbar;
    private ImageView frame_image, text_style, add_text, text_color;
    /**
     * path is the current source image file. It starts from the intent extra and is replaced by
     * filter and crop results. fontstyle holds the names listed under assets/fonts and is filled
     * when a font is tapped.
     */
    public String path, fontstyle[];
    public RecyclerView sticker_recyclerview;
    /**
     * Tint for the overlay's pure white pixels. It stays black until the user picks a color.
     */
    public int color = Color.BLACK;
    /**
     * Kept in the order set by onTop. Removing a sticker takes it out of both this list and
     * sticker_layout.
     */
    public ArrayList<View> mStickerViews = new ArrayList<>();
    public ArrayList<View> mBubbleViews = new ArrayList<>();
    /**
     * Index in the assets/effect listing of the overlay shown, so a color change reloads the same
     * overlay. It is 0 at start, matching the default overlay init loads.
     */
    int position = 0;
    public LinearLayout layout_add_text;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        AdView adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // nextInt(4) returns 0 to 3, so the r == 1 test tries an interstitial on about one launch
        // in four.
        Random rand = new Random();
        int r = rand.nextInt(4);

        if (r == 1) {
            showAds();
        }
        // init must run before click, because click sets listeners on the views init looks up.
        init();
        click();

    }

    private void init() {
        path = getIntent().getStringExtra("path");
        photo_lab_toolbar = findViewById(R.id.photo_editor_toolbar);
        setSupportActionBar(photo_lab_toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Photo Lab");
        // The toolbar arrow goes through onBackPressed, so it closes panels and offers to save
        // just like the system back key.
        photo_lab_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sticker_layout = findViewById(R.id.sticker_layout);
        effected_image = findViewById(R.id.effected_image);
        top_frame = findViewById(R.id.top_frame);
        sticker_recyclerview = findViewById(R.id.sticker_recyclerview);
        sticker_recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        layout_add_text = findViewById(R.id.layout_add_text);
        // Both panels start hidden. onBackPressed and saveImage read and reset these visibilities.
        layout_add_text.setVisibility(View.GONE);
        sticker_recyclerview.setVisibility(View.GONE);

        frame_image = findViewById(R.id.frame_image);

        text_style = findViewById(R.id.text_style);
        add_text = findViewById(R.id.add_text);
        text_color = findViewById(R.id.text_color);
        layout_filter = findViewById(R.id.layout_filter);
        layout_sticker = findViewById(R.id.layout_sticker);
        layout_text = findViewById(R.id.layout_text);
        layout_draw = findViewById(R.id.layout_draw);
        layout_frame = findViewById(R.id.layout_frame);
        layout_shape = findViewById(R.id.layout_shape);
        layout_color = findViewById(R.id.layout_color);


        // Glide decodes the file off the main thread and calls back later. Until then width and
        // height are 0, so a sticker or bubble added earlier gets a zero-size layout.
        Glide.with(this)
                .asBitmap()
                .load(path)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        width = resource.getWidth();
                        height = resource.getHeight();
                        effected_image.setImageBitmap(resource);


                    }
                });

        effected_image.setOnTouchListener(new MultiTouchListener());
        try {

            // The first name in the listing becomes the default overlay, so the asset order
            // decides which one shows at start.
            List<String> assets = new ArrayList<>(Arrays.asList(getAssets().list("effect")));
            InputStream ims = getAssets().open("effect/" + assets.get(0));

            Drawable d = Drawable.createFromStream(ims, null);
            ims.close();
            top_frame.setImageDrawable(d);

            // The overlay's pixel size becomes the size of the photo view and of bottom_layout, so
            // photo and overlay share one box. For example, a 720 by 960 overlay makes both 720 by
            // 960 pixels.
            BitmapDrawable image = (BitmapDrawable) d;
            effected_image.getLayoutParams().height = image.getBitmap().getHeight();
            effected_image.getLayoutParams().width = image.getBitmap().getWidth();
            effected_image.requestLayout();

            RelativeLayout bottomLayout = findViewById(R.id.bottom_layout);
            bottomLayout.getLayoutParams().height = image.getBitmap().getHeight();
            bottomLayout.getLayoutParams().width = image.getBitmap().getWidth();
            // The drawable set above stays visible if tinting fails. On success changeColor
            // replaces it with a tinted copy.
            changeColor(image.getBitmap());

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Shows the interstitial AdManager holds only if it is non-null and loaded, then calls
     * createAd for this activity whether or not one was shown.
     */
    public void showAds() {
        try {
            AdManager mAdsManager = AdManager.getInstance();
            InterstitialAd mAds = mAdsManager.getAd();
            if (null != mAds) {
                if (mAds.isLoaded()) {
                    mAds.show();
                }
            }
            mAdsManager.createAd(this);
        } catch (Exception e) {
        }
    }

    // Replaces every pure white pixel of the frame with the selected color
    public void changeColor(Bitmap img) {
        try {
            int imgWidth = img.getWidth();
            int imgHeight = img.getHeight();
            // Pixels are read row-major, so a pixel's index is row times width plus column. With a
            // width of 100, row 2, column 3 is index 203.
            int[] pixels = new int[imgWidth * imgHeight];
            img.getPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
            for (int i = 0; i < imgHeight; i++) {
                for (int j = 0; j < imgWidth; j++) {
                    // Only exact matches change, so near-white or partly transparent pixels
                    // keep their value.
                    if (pixels[i * imgWidth + j] == Color.WHITE) {
                        pixels[i * imgWidth + j] = color;
                    }
                }
            }
            // The tinted result is a new ARGB_8888 bitmap and the input is not written back.
            // Because white pixels in the shown overlay are already replaced, a new color needs
            // the overlay reopened from assets, which is what the color listener and onItemClick
            // do.
            top_frame.setImageBitmap(Bitmap.createBitmap(pixels, imgWidth, imgHeight, Bitmap.Config.ARGB_8888));
        } catch (Exception e) {

        }
    }

    /**
     * The sticker, frame and shape buttons share the one horizontal RecyclerView, swapping in a
     * new StickerAdapter with a different flag each time.
     */
    private void click() {
        layout_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPicker cp = new ColorPicker(PhotoEditorActivity.this);
                cp.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
                    @Override
                    public void onChooseColor(int position, int color) {
                        // The field must be set before changeColor runs, because changeColor reads
                        // color rather than taking it as an argument.
                        PhotoEditorActivity.this.color = color;
                        try {
                            List<String> assets = new ArrayList<>(Arrays.asList(getAssets().list("effect")));
                            // Reopens the overlay at the stored position, the one last chosen
                            // under shapes, so the new color is applied to the untinted asset.
                            InputStream ims = getAssets().open("effect/" + assets.get(PhotoEditorActivity.this.position));

                            Drawable d = Drawable.createFromStream(ims, null);
                            ims.close();
                            top_frame.setImageDrawable(d);
                            BitmapDrawable image = (BitmapDrawable) d;
                            changeColor(image.getBitmap());

                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                }).disableDefaultButtons(false)
                        .setColumns(5)
                        .show();
            }
        });
        layout_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                intent.putExtra("path", path);
                // Request code 100 is matched in onActivityResult, which reads the filtered
                // image's path from the "result" extra.
                startActivityForResult(intent, 100);
            }
        });
        layout_sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sticker_recyclerview.setVisibility(View.VISIBLE);
                // Flag 1 routes taps to addStickerView via onItemClick.
                sticker_recyclerview.setAdapter(new StickerAdapter(getApplicationContext(), PhotoEditorActivity.this, 1));
            }
        });
        layout_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sticker_recyclerview.setVisibility(View.VISIBLE);
                // Flag 2 taps set the single frame_image, so a new frame replaces the old one.
                sticker_recyclerview.setAdapter(new StickerAdapter(getApplicationContext(), PhotoEditorActivity.this, 2));
            }
        });
        layout_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crops the current path into a fixed cache file, so each crop writes to the same
                // name. The result comes back under UCrop.REQUEST_CROP.
                UCrop.of(Uri.fromFile(new File(PhotoEditorActivity.this.path)), Uri.fromFile(new File(getCacheDir(), "SampleCropImage.png")))
                        .start(PhotoEditorActivity.this);

            }
        });
        layout_shape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sticker_recyclerview.setVisibility(View.VISIBLE);
                // Flag 4 taps choose an overlay from assets/effect and tint it with the current
                // color.
                sticker_recyclerview.setAdapter(new StickerAdapter(getApplicationContext(), PhotoEditorActivity.this, 4));
            }
        });
        layout_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the text panel hides the sticker strip, so onBackPressed meets at most
                // one open panel from this path.
                sticker_recyclerview.setVisibility(View.GONE);
                layout_add_text.setVisibility(View.VISIBLE);

            }
        });
        text_style.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the font grid in a bottom sheet. A tap adds a new bubble in the chosen
                // font rather than restyling the current one.
                View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_layout, null);
                GridView grid_font = dialogView.findViewById(R.id.grid_font);
                grid_font.setAdapter(new FontAdapter(getApplicationContext()));
                grid_font.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The fonts listing is reread on each tap before addBubble indexes it
                            // by grid position. This relies on FontAdapter showing fonts in the
                            // same order as assets/fonts.
                            fontstyle = getAssets().list("fonts");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // A new bubble starts with the app name as its text, in black.
                        addBubble(position, getString(R.string.app_name), Color.BLACK);
                    }
                });
                new BottomSheet.Builder(PhotoEditorActivity.this)
                        .setView(dialogView)
                        .show();

            }

        });
        add_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits the text of the current bubble. If no bubble exists, Done does nothing.
                AlertDialog.Builder alert = new AlertDialog.Builder(PhotoEditorActivity.this);

                LayoutInflater inflater = getLayoutInflater();
                View alertLayout = inflater.inflate(R.layout.custom_dialog, null);
                alert.setView(alertLayout);
                final EditText editText = alertLayout.findViewById(R.id.edit1);

                alert.setTitle("Custom dialog");
                alert.setMessage("Enter text below");

                alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != mCurrentEditTextView) {

                            mCurrentEditTextView.setInEdit(true);
                            mCurrentEditTextView.setText(editText.getText().toString());
                        }
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                AlertDialog dialog = alert.create();
                dialog.show();
            }
        });
        text_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ColorPicker cp = new ColorPicker(PhotoEditorActivity.this);
                cp.setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
                    @Override
                    public void onChooseColor(int position, int color) {

                        // Only the current bubble gets the new color. The overlay color field is
                        // left unchanged.
                        if (mCurrentEditTextView != null) {
                            mCurrentEditTextView.setInEdit(true);
                            mCurrentEditTextView.setFontColor(color);
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                }).disableDefaultButtons(false)
                        .setColumns(5)
                        .show();
            }
        });


    }

    @Override
    public void onBackPressed() {
        // Each back press closes one open panel, the sticker strip first. Only when both are
        // hidden does it ask whether to save.
        if (sticker_recyclerview.getVisibility() == View.VISIBLE) {
            sticker_recyclerview.setVisibility(View.GONE);
        } else if (layout_add_text.getVisibility() == View.VISIBLE) {
            layout_add_text.setVisibility(View.GONE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Save");
            builder.setMessage("Do you want to save image?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // YES saves without finishing, and saveBitmap opens SaveActivity once the file
                    // is written. NO finishes without saving.
                    saveImage();
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                    dialog.dismiss();
                }
            });

            builder.show();

        }
    }

    public void addBubble(int position, String txt, int color) {
        // The bubble becomes current before its text, color and font are set, since those setters
        // are called through mCurrentEditTextView.
        BubbleTextView textView = new BubbleTextView(this, Color.WHITE, 0);
        textView.setImageResource(R.drawable.iv_text_background);
        setCurrentEdit(textView);
        mCurrentEditTextView.setText(txt);
        mCurrentEditTextView.setFontColor(color);
        // fontstyle must already be filled and position must be within it. The text_style grid
        // fills it just before calling here.
        mCurrentEditTextView.setFontFile(getApplicationContext(), fontstyle[position]);
        mCurrentEditTextView.setInEdit(true);
        textView.setOperationListener(new BubbleTextView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Takes the bubble that mCurrentEditTextView points to out of mBubbleViews and
                // sticker_layout.
                mBubbleViews.remove(mCurrentEditTextView);
                sticker_layout.removeView(mCurrentEditTextView);
            }

            @Override
            public void onEdit(BubbleTextView text) {
                // Moves edit mode from the previous current bubble to the tapped one.
                // mCurrentEditTextView is non-null here because this method set it before the
                // listener was attached.
                mCurrentEditTextView.setInEdit(false);
                mCurrentEditTextView = text;
                mCurrentEditTextView.setInEdit(true);
            }

            @Override
            public void onClick(BubbleTextView text) {
                // Opens the same text dialog as the add_text button. Done writes to the current
                // bubble, so the tapped bubble's text changes only if it is current.
                AlertDialog.Builder alert = new AlertDialog.Builder(PhotoEditorActivity.this);

                LayoutInflater inflater = getLayoutInflater();
                View alertLayout = inflater.inflate(R.layout.custom_dialog, null);
                alert.setView(alertLayout);
                final EditText editText = alertLayout.findViewById(R.id.edit1);

                alert.setTitle("Custom dialog");
                alert.setMessage("Enter text below");

                alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != mCurrentEditTextView) {

                            mCurrentEditTextView.setInEdit(true);
                            mCurrentEditTextView.setText(editText.getText().toString());
                        }
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });

                AlertDialog dialog = alert.create();
                dialog.show();
            }

            @Override
            public void onTop(BubbleTextView text) {
                // Moves the bubble to the end of mBubbleViews. If it is already last, it returns
                // early. Only the list order changes here.
                int position = mBubbleViews.indexOf(text);
                if (position == mBubbleViews.size() - 1) {
                    return;
                }
                // With [a, b, c] and b tapped, index 1 is removed to leave [a, c], and b is added
                // at index 2, giving [a, c, b].
                View tv = mBubbleViews.remove(position);
                mBubbleViews.add(mBubbleViews.size(), tv);
            }
        });
        // Each bubble is added at the photo's full pixel size, from width and height, and recorded
        // in mBubbleViews before it is made current again.
        sticker_layout.addView(textView, new RelativeLayout.LayoutParams(width, height));
        mBubbleViews.add(textView);
        setCurrentEdit(textView);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UCrop.REQUEST_CROP:
                // The crop branch runs for any resultCode. handleCropResult shows a toast when
                // UCrop gives no output uri.
                handleCropResult(data);
                break;
            case 100:
                // Only a successful filter result replaces path. Reloading through Glide also
                // updates width and height for later stickers and bubbles.
                if (resultCode == RESULT_OK) {
                    path = data.getStringExtra("result");
                    Glide.with(this)
                            .asBitmap()
                            .load(path)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                                    width = resource.getWidth();
                                    height = resource.getHeight();
                                    effected_image.setImageBitmap(resource);
                                }
                            });
                }
                break;
        }

    }

    private void handleCropResult(@NonNull Intent result) {
        try {
            // getOutput returns the destination uri passed to UCrop.of, the cache file. It is
            // turned back into a File via java.net.URI.
            Uri resultUri = UCrop.getOutput(result);
            if (resultUri != null) {
                String uri = resultUri.toString();
                Log.d("TAG", "handleCropResult: " + resultUri);
                File file = null;
                try {
                    file = new File(new URI(uri));
                } catch (URISyntaxException us) {
                    us.printStackTrace();
                }
                // The cropped file becomes path, so a later filter or crop starts from it.
                path = file.getAbsolutePath();
                effected_image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                // With MATRIX scale type the cropped bitmap is drawn through the view's image
                // matrix instead of being fitted to the view.
                effected_image.setScaleType(ImageView.ScaleType.MATRIX);


            } else {
                Toast.makeText(this, "Cann't retrive crop image.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * image is a drawable resource id, taken from StickerAdapter.stickerData in onItemClick.
     */
    public void addStickerView(int image) {
        final StickerView sticker = new StickerView(this);
        sticker.setImageResource(image);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // The listener captured this sticker, so delete removes exactly the sticker that
                // fired it, from the list and from the layout.
                mStickerViews.remove(sticker);
                sticker_layout.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // Moves edit mode from the previous current sticker to the tapped one.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Same reordering as the bubble list. Only mStickerViews changes, not the child
                // order of sticker_layout.
                int position = mStickerViews.indexOf(stickerView);
                if (position == mStickerViews.size() - 1) {
                    return;
                }
                // With [a, b, c] and a tapped, index 0 is removed to leave [b, c], and a is
                // appended, giving [b, c, a].
                View moved = mStickerViews.remove(position);
                mStickerViews.add(mStickerViews.size(), moved);
            }
        });
        // Stickers, like bubbles, get the photo's pixel size as their layout size.
        sticker_layout.addView(sticker, new RelativeLayout.LayoutParams(width, height));
        mStickerViews.add(sticker);
        setCurrentEdit(sticker);
    }


    /**
     * Keeps at most one sticker in edit mode. The current bubble is left as it is.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        mCurrentView.setInEdit(true);
    }

    /**
     * Turns off edit mode on the current sticker and the previous bubble, then puts only the new
     * bubble in edit mode. mCurrentView keeps its reference.
     */
    private void setCurrentEdit(BubbleTextView textView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        mCurrentEditTextView = textView;
        mCurrentEditTextView.setInEdit(true);
    }

    @Override
    public void onItemClick(int position, int flag) {
        if (flag == 1) {
            addStickerView(StickerAdapter.stickerData[position]);
        } else if (flag == 2) {
            frame_image.setVisibility(View.VISIBLE);
            frame_image.setImageResource(StickerAdapter.frameData[position]);
        } else if (flag == 4) {
            // Stored so the overlay color picker later reopens this same overlay.
            this.position = position;


            try {
                List<String> assets = new ArrayList<>(Arrays.asList(getAssets().list("effect")));
                InputStream ims = getAssets().open("effect/" + assets.get(position));

                Drawable d = Drawable.createFromStream(ims, null);
                ims.close();
                top_frame.setImageDrawable(d);
                BitmapDrawable image = (BitmapDrawable) d;
                // Tints the newly chosen overlay with the color already selected, so the color
                // carries across overlay changes.
                changeColor(image.getBitmap());

            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item shares saveImage with the YES button in the back dialog.
        if (item.getItemId() == R.id.save) {
            saveImage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveImage() {

        // Panels are hidden and edit mode is turned off on the current sticker and bubble before
        // the drawing cache is captured.
        sticker_recyclerview.setVisibility(View.GONE);
        layout_add_text.setVisibility(View.GONE);

        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        RelativeLayout layout = findViewById(R.id.sticker_layout);
        layout.setDrawingCacheEnabled(true);
        layout.buildDrawingCache();
        // The snapshot is the drawing cache of sticker_layout, so only what that layout and its
        // children draw ends up in the file.
        Bitmap bitmap = layout.getDrawingCache();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new ByteArrayOutputStream());

        saveBitmap(bitmap);
    }


    /**
     * save bitmap to sdcard
     *
     * @param bitmap : bitmap of parent layout
     */
    private void saveBitmap(Bitmap bitmap) {

        // Files go in a folder named after the app_name string under the external storage root.
        // mkdirs creates it if it is missing.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fname = getString(R.string.app_name);
        File mydir = new File(root + "/" + fname);
        mydir.mkdirs();
        long time = System.currentTimeMillis();

        // Names come from the current milliseconds, e.g. 12345.jpg. Any existing file with that
        // name is deleted first.
        File file = new File(mydir, time + ".jpg");
        if (file.exists()) file.delete();

        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the JPEG at quality 90. A false result from compress is turned into an
            // IOException so it shares the toast path, and try-with-resources closes the stream
            // either way.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException();
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Can't save image.", Toast.LENGTH_SHORT).show();
            return;
        }
        // SaveActivity opens only once the file is written.
        Intent intent = new Intent(this, SaveActivity.class);
        // SaveActivity gets the absolute path of the file just written.
        intent.putExtra("path", file.getAbsolutePath());
        startActivity(intent);
    }

}
