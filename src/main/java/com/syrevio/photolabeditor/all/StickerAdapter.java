package com.syrevio.photolabeditor.all;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syrevio.photolabeditor.R;

import java.io.IOException;

/** Strip of stickers (flag 1), frames (2) or assets/effect overlays (4); a tap reports position and flag. */
public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and static, so every adapter shares them, and positions index straight into these
     * arrays.
     */
    public static int[] stickerData = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3};
    public static int[] frameData = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3};
    private final Context context;
    private final onItemClick listener;
    private final int flag;
    private final String[] effects;

    public StickerAdapter(Context context, onItemClick listener, int flag) {
        this.context = context;
        this.listener = listener;
        this.flag = flag;
        effects = list(context, "effect");
    }

    /**
     * FontAdapter also uses this. An IOException from the asset manager is rethrown unchecked.
     */
    static String[] list(Context context, String folder) {
        try {
            return context.getAssets().list(folder);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context);
        // Square cells whose side is the RecyclerView's current height.
        view.setLayoutParams(new RecyclerView.LayoutParams(parent.getHeight(), parent.getHeight()));
        // Dark grey behind effect overlays; 0 gives a transparent background for the other strips.
        view.setBackgroundColor(flag == 4 ? Color.DKGRAY : 0);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object image = flag == 4 ? Uri.parse("file:///android_asset/effect/" + effects[position])
                : (flag == 1 ? stickerData : frameData)[position];
        Glide.with(context).load(image).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(position, flag));
    }

    @Override
    public int getItemCount() {
        // Must make the same flag choice as onBindViewHolder, or bound positions could go out of
        // range.
        return flag == 4 ? effects.length : (flag == 1 ? stickerData : frameData).length;
    }

    public interface onItemClick {
        void onItemClick(int position, int flag);
    }
}
