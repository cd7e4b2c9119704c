/*
 * Application subclass whose onCreate sets things up in a fixed order: the log tag and level, then
 * Config, TableManager, ImageManager, the image cache directory, a once-per-install media scan,
 * Flurry and the promotion service. It also supplies the crash-report strings and the report
 * address that the CrashReportingApplication base asks for. readMetaData reads one string from the
 * manifest meta-data.
 */
package com.galbeto.music.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.util.ImageManager;
import com.tortanor.music.util.Mp3MarketSharedPre;
import com.galbeto.music.ads.Flurry;
import com.galbeto.music.ads.PSSCenter;
import com.galbeto.music.crashreport.CrashReportingApplication;
import com.galbeto.music.scanner.MediaScanner;
import com.galbeto.music.util.Log;

import free.mp3.music.download.pro.R;

public class MP3MusicAppliction extends CrashReportingApplication {

    /**
     * Name of the manifest meta-data entry that can override the image cache directory.
     */
    protected static final String KEY_IMAGE_CACHE_DIR = "IMAGE_CACHE_DIR";

    private static final String TAG = MP3MusicAppliction.class.getSimpleName();

    /**
     * The same file that Config uses.
     */
    public static final String PREFERENCE_NAME_LAUNCH = "tortanor_first_launch";

    /**
     * Differs from the key Config uses, so this scan and Config.isFirstLaunch are tracked
     * separately.
     */
    public static final String PREFERENCE_KEY_EULA = "eula_accepted";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.setApplicationTag(getString(R.string.app_name));
        // Debuggable builds pass -1 and all other builds pass android.util.Log.ERROR.
        Log.setFilterLevel(isLogEnable() ? -1 : android.util.Log.ERROR);
        // Config.init comes before every later step, so any of them may call Config.getInstance
        // without it throwing.
        Config.init(this);
        // initial TableManager
        TableManager.init(this);
        ImageManager.init(this);
        initImageCacheDir(this);
        scanFisrtLaunch();
        Flurry.init(this);
        PSSCenter.onAppCreate(this);
    }

    /**
     * The media scan runs only while the EULA key is absent, then the current time is stored, so
     * it happens once per install until data is cleared. Config.isFirstLaunch reads the same file
     * but another key, so the scan leaves it true. SetShowDialog(true) runs on every start.
     */
    private void scanFisrtLaunch() {

        SharedPreferences preferences = getSharedPreferences(PREFERENCE_NAME_LAUNCH,
            MODE_PRIVATE);
        if (!preferences.contains(PREFERENCE_KEY_EULA)) {
            Log.v(TAG, "scanMediaFileFirstlaunch");
            MediaScanner.getInstance().scanSdcard();
            // The time is stored only after scanSdcard returns, so if the scan throws, the key
            // stays absent and the next start scans again.
            preferences.edit().putLong(PREFERENCE_KEY_EULA, System.currentTimeMillis()).commit();
        }
        Mp3MarketSharedPre.SetShowDialog(getApplicationContext(), true);

    }

    @SuppressWarnings("static-access")
    private void initImageCacheDir(Context context) {
        String imageCacheDir = readMetaData(context, KEY_IMAGE_CACHE_DIR);
        // A missing or empty value leaves the cache.dir system property untouched.
        if (!TextUtils.isEmpty(imageCacheDir)) {
            System.setProperty("cache.dir", imageCacheDir);
        }
    }

    @SuppressWarnings("static-access")
    public static String readMetaData(Context context, String key) {
        // If the key is absent from a present bundle, getString returns null, so callers can get
        // null as well as "".
        String apiKey = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), context.getPackageManager().GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                apiKey = bundle.getString(key);
            }

        } catch (Exception e) {
            // Any failure logs a warning and returns the empty default.
            com.galbeto.music.util.Log.w(TAG,
                "Could not find custom server url,use default one");
        }
        return apiKey;
    }

    protected boolean isLogEnable() {
        // True for debuggable builds, which turns full logging on in onCreate.
        return ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    @Override
    public Bundle getCrashResources() {
        // Each key maps to the text of a string resource. The restart button text is left empty,
        // and the icon is stored as a resource id.
        Bundle result = new Bundle();
        result.putString("RES_EMAIL_SUBJECT", getResources()
            .getText(R.string.mobosquare_email_subject).toString());
        result.putString("RES_EMAIL_TEXT", getResources().getText(R.string.mobosquare_email_text)
            .toString());
        result.putString("RES_DIALOG_TITLE", getResources()
            .getText(R.string.mobosquare_dialog_title).toString());
        result.putString("RES_DIALOG_TEXT", getResources().getText(R.string.mobosquare_dialog_text)
            .toString());
        result.putString("RES_BUTTON_REPORT", getResources().getText(R.string.mobosquare_report)
            .toString());
        result.putString("RES_BUTTON_CANCEL", getResources().getText(R.string.mobosquare_exit)
            .toString());
        result.putString("RES_BUTTON_RESTART", "");
        result.putInt("RES_DIALOG_ICON", R.drawable.icon);
        return result;
    }

    @Override
    public String getReportEmail() {
        // The same address resource that ApplicationUtil.sendFeedbackEmail uses.
        String email = getResources().getText(R.string.crash_report_email).toString();
        return email;
    }

    /**
     * Builds the same chooser intent as ApplicationUtil.share: an empty recipient and CC, with the
     * subject and body as plain text.
     */
    public static void share(Context context, String subjcet, String body) {
        Uri mUri = Uri.parse("mailto:");
        Intent intent = new Intent(Intent.ACTION_SEND, mUri);
        String emailReciver = ""; // 收件人邮箱账号
        String emailSubject = subjcet; // 邮件标题
        String emailBody = body; // 邮件内容
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
            emailReciver
        });

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        intent.putExtra(Intent.EXTRA_CC, new String[] {
            ""
        });

        context.startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }
}
