package com.galbeto.music.crashreport;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.android.iac.util.file.Formater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Error Reporting class. Collects crash report data, saves it to a file and
 * shows the crash report dialog.
 */
public class ErrorReporter implements java.lang.Thread.UncaughtExceptionHandler {

	/**
	 * Created lazily by getInstance() on first call and kept for the life of the process.
	 */
	private static ErrorReporter mInstanceSingleton = null; // Singleton

	private Thread.UncaughtExceptionHandler mDfltExceptionHandler; // Default
	// exception
	// handler

	private CrashReportingApplication mApplication; // Application to get
	// Context from

	private final Properties mCrashProperties = new Properties(); // Contains
	// Crash
	// Report
	// Properties

	// A custom data map
	Map<String, String> mCustomParameters = new HashMap<String, String>();

	/**
	 * Add a custom parameter to the report. If the key matches an existing key,
	 * the value will be replaced with the new input value.
	 * 
	 * @param key
	 *            Parameter key with which to associate the value.
	 * @param value
	 *            String value to be associated with the key.
	 */
	public void addCustomData(String key, String value) {
		// Putting an existing key replaces its value. Iteration order in the report follows the
		// HashMap, not the insertion order.
		mCustomParameters.put(key, value);
	}

	// Available Device Info
	private static final String USER_KEY = "User";
	private static final String LOCAL_KEY = "Local";
	private static final String VERSION_NAME_KEY = "VersionName";
	private static final String VERSION_CODE_KEY = "VersionCode";
	private static final String PACKAGE_NAME_KEY = "PackageName";
	private static final String PHONE_MODEL_KEY = "PhoneModel";
	private static final String ANDROID_VERSION_KEY = "AndroidVersion";
	private static final String BOARD_KEY = "Board";
	private static final String BRAND_KEY = "Brand";
	private static final String DEVICE_KEY = "Device";
	private static final String DISPLAY_KEY = "Display";
	private static final String FINGERPRINT_KEY = "FingerPrint";
	private static final String HOST_KEY = "Host";
	private static final String ID_KEY = "Id";
	private static final String MODEL_KEY = "Model";
	private static final String PRODUCT_KEY = "Product";
	private static final String TAGS_KEY = "Tags";
	private static final String TIME_KEY = "Time";
	private static final String TYPE_KEY = "Type";
	private static final String SDK_VERSION_KEY = "SDKVersion";
	private static final String TOTAL_MEM_SIZE_KEY = "TotalMem";
	private static final String AVAILABLE_MEM_SIZE_KEY = "AvailableMem";
	private static final String STACK_TRACE_KEY = "StackTrace";
	private static final String CUSTOM_DATA_KEY = "CustomData";

	// Extras for explicit REPORT_ERROR intent
	static final String EXTRA_REPORT_FILE_NAME = "REPORT_FILE_NAME";
	static final String EXTRA_REPORT_EMAIL = "REPORT_EMAIL";
	// Used for logcat
	private static final String LOG_TAG = "ACRA";

	// Developer e-mail address passed to the report dialog.
	private String mReportEmail;

	// Command to get a log file (from logcat).
	private static final String LOG_COMMAND_TEMP = "logcat -d -v time -f %s\n";

	/**
	 * Set in handleException() and read by saveCrashReportFile(), so it has to be assigned before
	 * the file is saved.
	 */
	private String mStackString;

	/**
	 * Singleton instance getter
	 * 
	 * @return The one and only error reporter
	 */
	public static ErrorReporter getInstance() {
		if (mInstanceSingleton == null) {
			mInstanceSingleton = new ErrorReporter();
		}
		return mInstanceSingleton;
	}

	/**
	 * Perform initialization of the error reporter.
	 * 
	 * @param context
	 *            The context to initialize to.
	 */
	public void init(CrashReportingApplication context) {
		// The previous handler is kept before this one is installed, so that disable() can put it
		// back.
		mDfltExceptionHandler = Thread.getDefaultUncaughtExceptionHandler(); // Store
		// default
		// exception
		// handler
		Thread.setDefaultUncaughtExceptionHandler(this); // Register default
		// exception handler
		mApplication = context;

	}

	/**
	 * Reports free space on the data partition from StatFs, not RAM. For example, 1000 free blocks
	 * × 4096 bytes = 4,096,000 bytes.
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Both factors are long, so the product is computed in 64 bits.
		return availableBlocks * blockSize;
	}

	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * Create custom information string based on pre-set and custom variables.
	 * 
	 * @return Application and configuration information.
	 */
	private String createCustomInfoString() {
		StringBuffer CustomInfo = new StringBuffer("");
		String CurrentVal;
		String CurrentKey;
		for (Iterator<String> iterator = mCustomParameters.keySet().iterator(); iterator
				.hasNext();) {
			CurrentKey = iterator.next();
			CurrentVal = mCustomParameters.get(CurrentKey);
			CustomInfo = CustomInfo.append(CurrentKey + " = " + CurrentVal
					+ "\n");
		}
		return CustomInfo.toString();
	}

	/**
	 * Push basic crash data into the crash report property list.
	 * 
	 * @param context
	 *            Context to extract data from.
	 */
	private void retrieveCrashData(Context context) {
		// Any failure is printed and the report goes on with whatever properties were already
		// stored.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			if (pi != null) {
				// versionName can be null, so "not set" is stored in its place.
				mCrashProperties.put(VERSION_NAME_KEY, pi.versionName != null ? pi.versionName
						: "not set");
				mCrashProperties.put(VERSION_CODE_KEY,
						Integer.toString(pi.versionCode));
			} else {
				mCrashProperties.put(PACKAGE_NAME_KEY,
						"Package info unavailable");
			}
			// The package name is recorded whether or not package info was found.
			mCrashProperties.put(PACKAGE_NAME_KEY, context.getPackageName());
			mCrashProperties.put(PHONE_MODEL_KEY, android.os.Build.MODEL);
			mCrashProperties.put(ANDROID_VERSION_KEY,
					android.os.Build.VERSION.RELEASE);
			mCrashProperties.put(SDK_VERSION_KEY, android.os.Build.VERSION.SDK);
			mCrashProperties.put(BOARD_KEY, android.os.Build.BOARD);
			mCrashProperties.put(BRAND_KEY, android.os.Build.BRAND);
			mCrashProperties.put(DEVICE_KEY, android.os.Build.DEVICE);
			mCrashProperties.put(DISPLAY_KEY, android.os.Build.DISPLAY);
			mCrashProperties.put(FINGERPRINT_KEY, android.os.Build.FINGERPRINT);
			mCrashProperties.put(HOST_KEY, android.os.Build.HOST);
			mCrashProperties.put(ID_KEY, android.os.Build.ID);
			mCrashProperties.put(MODEL_KEY, android.os.Build.MODEL);
			mCrashProperties.put(PRODUCT_KEY, android.os.Build.PRODUCT);
			mCrashProperties.put(TAGS_KEY, android.os.Build.TAGS);
			// Build.TIME is in milliseconds since the epoch and is shown in GMT.
			mCrashProperties.put(TIME_KEY, new Date(android.os.Build.TIME)
					.toGMTString());
			mCrashProperties.put(TYPE_KEY, android.os.Build.TYPE);
			mCrashProperties.put(USER_KEY, android.os.Build.USER);
			mCrashProperties.put(LOCAL_KEY, java.util.Locale.getDefault()
					.toString());
			mCrashProperties.put(TOTAL_MEM_SIZE_KEY, Formater.formatFileSize(getTotalInternalMemorySize()));
			mCrashProperties.put(AVAILABLE_MEM_SIZE_KEY,
					Formater.formatFileSize(getAvailableInternalMemorySize()));
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			System.gc();
		}
	}

	/**
	 * This method is the callback for our custom exception handling.
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Build Crash Report

		try {
			// If onCrashed() throws, handleException() is skipped, but the finally block still
			// ends the process.
			mApplication.onCrashed(t, e);
			handleException(e);
		} catch (Throwable innerE) { // Log innerE
			innerE.printStackTrace();
		}finally{
			// Terminate the process.
			android.os.Process.killProcess(android.os.Process.myPid());
			// The finally block always ends the process, so the default handler saved in init() is
			// never called from here.
			System.exit(10);
		}
	}

	void handleException(Throwable e) {
		// A null throwable is allowed for a report requested by the developer. The made-up
		// exception supplies a stack trace from this point.
		if (e == null) { // Parameter Check
			// We pretend an exception occurred so that we get as much
			// information as
			// possible.
			e = new Exception("Report requested by developer");
		}
		retrieveCrashData(mApplication);

		mCrashProperties.put(CUSTOM_DATA_KEY, createCustomInfoString());

		// Extract current stack trace from throwable object
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);

		// If the exception was thrown in a background thread inside
		// AsyncTask, then the actual exception can be found with getCause
		Throwable cause = e.getCause();
		// Walks the whole cause chain until getCause() returns null, appending each trace to the
		// same writer.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		mStackString = result.toString();
		printWriter.close();
		// The trace is written raw after the properties block, because Properties.store would
		// escape its line breaks.
		mCrashProperties.put(STACK_TRACE_KEY, "");
		// Returns null if saving fails, and the dialog then gets a null file name.
		String reportFileName = saveCrashReportFile();

		// The dialog is launched before uncaughtException() kills the process.
		showCrashDialog(reportFileName);
		e.printStackTrace();
		// Log stack trace
	}

	private void showCrashDialog(String reportFileName) {
		Intent reportErrorIntent = new Intent(mApplication,
				CrashReportDialogActivity.class);
		reportErrorIntent
				.putExtra(EXTRA_REPORT_FILE_NAME, reportFileName);
		reportErrorIntent.putExtra(EXTRA_REPORT_EMAIL, mReportEmail);
		// Required because the activity is started from the Application context rather than an
		// Activity.
		reportErrorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApplication.startActivity(reportErrorIntent);
	}

	private String saveCrashReportFile() {
		FileOutputStream trace = null;
		try {
			// Parent directories are created first so that the file creation and the stream below
			// can succeed.
			File reportFile = mApplication.getCrashReportFile();
			File dir = reportFile.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!reportFile.exists()) {
				reportFile.createNewFile();
			}
			// FileOutputStream truncates the file, so each crash overwrites the previous report.
			trace = new FileOutputStream(reportFile);
			mCrashProperties.store(trace, "");
			// getBytes() uses the platform default charset.
			trace.write(mStackString.getBytes());
			trace.write("\n\n".getBytes());
			trace.flush();
			trace.close();
			return reportFile.getPath();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Closed here too, so a failed write does not keep the file open.
			if (trace != null) {
				try {
					trace.close();
				} catch (Exception e) {
				}
			}
			System.gc();
		}
		return null;
	}

	/**
	 * Restore the default exception handler.
	 */
	public void disable() {
		// The field is null until init() runs, so calling disable() before init() does nothing.
		if (mDfltExceptionHandler != null) {
			Thread.setDefaultUncaughtExceptionHandler(mDfltExceptionHandler); // Revert
			// back
			// to
			// default
			// handler
		}
	}

	/**
	 * set developer email
	 */
	public void setReportEmail(String reportEmail) {
		mReportEmail = reportEmail;
	}
}
