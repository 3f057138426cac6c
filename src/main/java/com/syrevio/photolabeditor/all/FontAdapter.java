package com.syrevio.photolabeditor.all;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/** Grid of font samples: one "Abc" per file of assets/fonts, in listing order, in that font. */
public class FontAdapter extends ArrayAdapter<String> {

    public FontAdapter(Context context) {
        super(context, 0, StickerAdapter.list(context, "fonts"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = new TextView(getContext());
        view.setText("Abc");
        view.setTextSize(24);
        view.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getItem(position)));
        return view;
    }
}
