/*
 * Robolectric test of the crash path. Handling an exception saves a report file and starts the
 * crash dialog activity, passing the file's path and a mail address as extras; the dialog's
 * positive button then starts a mail chooser with the report as text. The report has to include
 * the package name and the messages of both the exception and its cause.
 */
package com.galbeto.music.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import free.mp3.music.download.pro.AppTestBase;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ErrorReporterTest extends AppTestBase {

    @Test
    public void crashIsSavedAndOfferedToBeMailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // handleException is called directly rather than by letting an exception escape a thread.
        ErrorReporter.getInstance().handleException(new IllegalStateException("boom", new Exception("root")));

        // The dialog activity is started from the application, so it is read from the
        // application's shadow.
        Intent dialogIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        String reportPath = dialogIntent.getStringExtra(ErrorReporter.EXTRA_REPORT_FILE_NAME);
        String report = new String(Files.readAllBytes(new File(reportPath).toPath()));
        assertTrue(report.contains("PackageName=" + app.getPackageName()));
        assertTrue(report.contains("IllegalStateException: boom"));
        assertTrue(report.contains("Exception: root"));
        assertEquals("feedback@example.com", dialogIntent.getStringExtra(ErrorReporter.EXTRA_REPORT_EMAIL));

        // Built with the same intent, so the activity reads the same report path and address.
        CrashReportDialogActivity activity = Robolectric.buildActivity(CrashReportDialogActivity.class, dialogIntent)
                .setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The app has stopped", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mail intent sits inside the chooser's EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Crash report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
        // Once the mail is sent, the dialog activity finishes itself.
        assertTrue(activity.isFinishing());
    }
}
