/*
 * Shows a dialog built from the crash resources of the application, which must be a
 * CrashReportingApplication because of the cast. The report file name and mail address come as
 * intent extras keyed by ErrorReporter's constants. The report button mails the template text
 * followed by the saved report through a chooser. Every way of closing the dialog finishes the
 * activity.
 */
package com.galbeto.music.crashreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * Asks the user to mail the saved crash report to the developers, or to leave.
 */
public class CrashReportDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle res = ((CrashReportingApplication) getApplication()).getCrashResources();
        final String reportFileName = getIntent().getStringExtra(ErrorReporter.EXTRA_REPORT_FILE_NAME);
        final String email = getIntent().getStringExtra(ErrorReporter.EXTRA_REPORT_EMAIL);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setIcon(res.getInt("RES_DIALOG_ICON"))
                .setTitle(res.getString("RES_DIALOG_TITLE"))
                .setMessage(res.getString("RES_DIALOG_TEXT"))
                .setPositiveButton(res.getString("RES_BUTTON_REPORT"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendReport(email, res.getString("RES_EMAIL_SUBJECT"),
                                res.getString("RES_EMAIL_TEXT") + "\n\n" + readReport(reportFileName));
                    }
                })
                .setNegativeButton(res.getString("RES_BUTTON_CANCEL"), null)
                .create();
        // The dismiss listener covers both buttons and the back key, so the activity ends however
        // the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    private void sendReport(String email, String subject, String text) {
        // The address goes in the mailto URI, so only mail apps answer ACTION_SENDTO.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, subject));
    }

    /**
     * The saved report, or "" when there is none.
     */
    private String readReport(String fileName) {
        if (fileName == null) {
            return "";
        }
        try {
            File file = new File(fileName);
            // The buffer is sized to the file's length. Any failure, such as a missing file,
            // yields "", and the mail still goes out with only the template text.
            byte[] data = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
            in.close();
            return new String(data);
        } catch (Exception e) {
            return "";
        }
    }
}
