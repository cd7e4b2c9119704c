package com.galbeto.music.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import free.mp3.music.download.pro.R;

/**
 * The offer of Easy Downloader Pro: a title, a message and two buttons. The offer's title and
 * message are set when it is made; setTitle and setMessage replace them.
 */
public class HignQualityDialog {

    private final AlertDialog.Builder mBuilder;

    public HignQualityDialog(Context context) {
        mBuilder = new AlertDialog.Builder(context)
                .setTitle(R.string.high_quality_title)
                .setMessage(R.string.high_quality_msg);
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
