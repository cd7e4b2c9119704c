/*
 * Shows the song_dialog layout and wires its four buttons. Each setButtonN passes its number to
 * setButton, which finds the button through BUTTON_IDS and sets its text. It also sets a click
 * handler that calls the given listener with this dialog and the button number, then dismisses the
 * dialog.
 */
package com.galbeto.music.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import free.mp3.music.download.pro.R;

/**
 * What can be done with a song: four buttons, each closing the dialog after its listener ran.
 */
public class SongDialog extends Dialog {

    /**
     * Indexed by button number minus one, so which must be 1 to 4.
     */
    private static final int[] BUTTON_IDS = {
            R.id.dialog_button1, R.id.dialog_button2, R.id.dialog_button3, R.id.dialog_button4
    };

    public SongDialog(Context context) {
        super(context);
        setContentView(R.layout.song_dialog);
    }

    public void setButton1(String text, DialogInterface.OnClickListener listener) {
        setButton(1, text, listener);
    }

    public void setButton2(String text, DialogInterface.OnClickListener listener) {
        setButton(2, text, listener);
    }

    public void setButton3(String text, DialogInterface.OnClickListener listener) {
        setButton(3, text, listener);
    }

    public void setButton4(String text, DialogInterface.OnClickListener listener) {
        setButton(4, text, listener);
    }

    public View getButton4() {
        return findViewById(R.id.dialog_button4);
    }

    private void setButton(final int which, String text, final DialogInterface.OnClickListener listener) {
        Button button = (Button) findViewById(BUTTON_IDS[which - 1]);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives 1 to 4 as which, not the DialogInterface BUTTON constants,
                // and it runs before dismiss, so the dialog is still showing while it runs.
                listener.onClick(SongDialog.this, which);
                dismiss();
            }
        });
    }
}
