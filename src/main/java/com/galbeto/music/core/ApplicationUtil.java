/*
 * Static helpers built on PackageManager and intents. They look up app names and versions, check
 * whether certain fixed packages are installed, send the user to the home screen, open an email
 * chooser, open market pages and test whether this app owns the top task. Every method takes a
 * Context, and the intents are started from it. A missing package or handler usually ends in a
 * default value or a toast instead of an exception reaching the caller.
 */
package com.galbeto.music.core;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.service.promotion.util.apk.ApkUtil;

import free.mp3.music.download.pro.R;

import java.util.List;

public class ApplicationUtil {

    /**
     * This and the next three package names feed the isXInstalled shortcuts below.
     */
    public static final String EASY_DOWNLOADER_PACKAGE_NAME = "com.et.easy.download";

    public static final String EASY_DOWNLOADER_PRO_PACKAGE_NAME = "com.et.easy.download.pro";

    public static final String MOBILE_SECURITY_PACKAGE_NAME = "com.trustgo.mobile.security";

    public static final String NQ_MOBILE_SECURITY_PACKAGE_NAME = "com.nqmobile.antivirus20.dol";

    private static final String MARKET_PACKAGE_NAME = "com.android.vending";

    public static String getAppName(Context context, String packageName) {
        // Returned unchanged when the package is not installed.
        String result = "";
        final PackageManager pm = context.getPackageManager();
        try {
            final ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            result = (String) appInfo.loadLabel(pm);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            System.gc();
        }
        return result;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Stays empty if the lookup throws.
        String version = "";
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // own package is always installed
        } finally {
            System.gc();
        }

        return version;
    }

    public static void minimizeWindow(Context context) {
        // A MAIN intent in the HOME category brings up the launcher; the app goes to the
        // background without being finished.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(i);
    }

    public static void sendFeedbackEmail(Context context) {
        try {
            String mailto = "mailto:" + context.getString(R.string.crash_report_email);
            // The subject resource is a format string whose single placeholder receives "<app
            // name> V<version>"; an app named "Player" at version "2.0" gives "Player V2.0".
            String strTitle = String.format(context.getString(R.string.feed_back_subject),
                new StringBuilder().append(context.getString(R.string.app_name)).append(" V")
                    .append(ApkUtil.getVersionName(context)).toString());
            // Encoding keeps spaces and '&' in the text from breaking the mailto query.
            String subject = "?subject=" + Uri.encode(strTitle);
            String body = "&body=" + Uri.encode(context.getString(R.string.feed_back_extra_text));

            Intent emailfeed = new Intent(Intent.ACTION_SENDTO);
            emailfeed.setData(Uri.parse(mailto + subject + body));
            context.startActivity(Intent.createChooser(emailfeed, "Choose Email Client"));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including a device with no mail handler, ends in this toast.
            Toast.makeText(context, R.string.email_client_not_installed, Toast.LENGTH_SHORT)
                .show();
        }
    }

    public static void share(Context context, String subjcet, String body) {
        Uri mUri = Uri.parse("mailto:");
        Intent intent = new Intent(Intent.ACTION_SEND, mUri);
        String emailReciver = ""; // 收件人邮箱账号
        String emailSubject = subjcet; // 邮件标题
        String emailBody = body; // 邮件内容
        // The recipient is left empty, so the user fills it in the mail app.
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailReciver });

        // The text/plain type decides which apps the chooser offers.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        intent.putExtra(Intent.EXTRA_CC, new String[] { "" });

        context.startActivity(Intent.createChooser(intent, "Choose Email Client"));
    }

    public static void doRating(Context context, String packageName) {
        boolean isMarketInstalled = isPackageInstalled(context, MARKET_PACKAGE_NAME);
        if (!isMarketInstalled) {
            Toast.makeText(context, context.getString(R.string.market_not_installed),
                Toast.LENGTH_SHORT).show();
        } else {
            try {
                Uri marketUri = Uri.parse("market://details?id=" + packageName);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(marketIntent);
            } catch (ActivityNotFoundException anfe) {
                // Only printed; unlike the missing-market case, the user sees no toast.
                anfe.printStackTrace();
            }
        }
    }

    public static boolean isEasyDownloaderInstalled(Context context) {
        return isPackageInstalled(context, EASY_DOWNLOADER_PACKAGE_NAME);
    }

    public static boolean isEasyDownloaderProInstalled(Context context) {
        return isPackageInstalled(context, EASY_DOWNLOADER_PRO_PACKAGE_NAME);
    }

    public static boolean isNQMobileInstalled(Context context) {
        return isPackageInstalled(context, NQ_MOBILE_SECURITY_PACKAGE_NAME);
    }

    public static boolean isMobileSecurityInstalled(Context context) {
        return isPackageInstalled(context, MOBILE_SECURITY_PACKAGE_NAME);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // A missing package throws NameNotFoundException, which leaves installed false.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                // App installed
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }

    public static void goToDolphin(Context context) {
        boolean isMarketInstalled = isPackageInstalled(context, MARKET_PACKAGE_NAME);
        if (!isMarketInstalled) {
            Toast.makeText(context, context.getString(R.string.market_not_installed),
                Toast.LENGTH_SHORT).show();
        } else {
            // Opens the market page for a fixed package, with referrer parameters added to the
            // query.
            Uri marketUri = Uri
                .parse("market://details?id=mobi.mgeek.TunnyBrowser&referrer=utm_source%3Dmp3removeads%26utm_medium%3Dcpc%26utm_campaign%3Diac");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            context.startActivity(marketIntent);
        }
    }

    public static boolean isAppOnForeground(Context context) {
        boolean isForeAppPagename = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task returns at most the top task, so only the front app is compared.
        List<ActivityManager.RunningTaskInfo> task_info = activityManager.getRunningTasks(1);
        if (task_info.size() != 0) {
            ActivityManager.RunningTaskInfo task = task_info.get(0);
            String topAppPagename = task.topActivity.getPackageName();
            // True only if the top activity belongs to this app's package.
            isForeAppPagename = topAppPagename.equals(context.getPackageName());
        }
        return isForeAppPagename;
    }
}
