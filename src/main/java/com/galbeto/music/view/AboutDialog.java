package com.galbeto.music.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galbeto.music.core.ApplicationUtil;

import free.mp3.music.download.pro.R;

/**
 * The app's name, version and what it does, with two buttons. A button without a listener only
 * closes the dialog.
 */
public class AboutDialog {

    private final AlertDialog.Builder mBuilder;

    public AboutDialog(Context context) {
        mBuilder = new AlertDialog.Builder(context)
                .setIcon(R.drawable.icon)
                .setTitle(context.getString(R.string.app_name) + " V" + ApplicationUtil.getVersionName(context))
                .setMessage(R.string.about_text);
    }

    public void setButton1(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
    }

    public void setButton2(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
    }

    public void show() {
        mBuilder.show();
    }
}
