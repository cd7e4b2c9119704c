package com.galbeto.music.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The offer of Easy Downloader Pro: a title, a message and two buttons.
 */
public class HignQualityDialog {

    private final AlertDialog.Builder mBuilder;

    public HignQualityDialog(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public void setTitle(int titleId) {
        mBuilder.setTitle(titleId);
    }

    public void setMessage(String message) {
        mBuilder.setMessage(message);
    }

    public void setButton1(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
    }

    public void setButton2(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
    }

    public void show() {
        mBuilder.show();
    }
}
