package com.galbeto.music.crashreport;

import android.app.Application;
import android.os.Bundle;

import com.galbeto.music.util.Log;

import java.io.File;

/**
 * An application whose uncaught exceptions are saved to a report file and offered to be mailed
 * (CrashReportDialogActivity).
 */
public abstract class CrashReportingApplication extends Application {

    private static final String TAG = "CrashReportingApplication";

    private static final String CRASH_REPORT_FILE = "crash/crash_report.txt";

    @Override
    public void onCreate() {
        super.onCreate();
        ErrorReporter reporter = ErrorReporter.getInstance();
        reporter.init(this);
        reporter.setReportEmail(getReportEmail());
    }

    /**
     * Called first when a thread dies of an uncaught exception, before the report is made.
     */
    public void onCrashed(Thread thread, Throwable throwable) {
        Log.e(TAG, "Crashed in thread " + thread.getName() + ": " + throwable);
    }

    public File getCrashReportFile() {
        return new File(getFilesDir(), CRASH_REPORT_FILE);
    }

    /**
     * Texts and icon of the crash dialog and mail: RES_EMAIL_SUBJECT, RES_EMAIL_TEXT,
     * RES_DIALOG_TITLE, RES_DIALOG_TEXT, RES_BUTTON_REPORT, RES_BUTTON_CANCEL (strings) and
     * RES_DIALOG_ICON (a drawable id).
     */
    public abstract Bundle getCrashResources();

    public abstract String getReportEmail();
}
