package com.syrevio.photolabeditor.bottomdialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/** A dialog that shows a view along the bottom of the screen, full width, until dismissed. */
public class BottomSheet {

    /** Shows the sheet. */
    public static class Builder {
        private final Dialog dialog;

        public Builder(Activity activity) {
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        public Builder setView(View view) {
            dialog.setContentView(view);
            return this;
        }

        public void show() {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
    }
}
