package my.providers.downloads;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.galbeto.music.scanner.MediaScanner;
import com.galbeto.music.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads every pending row of the download table into its _data file, one at a time on a
 * background thread, then marks it done (and scans it into the library) or failed.
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadPending();
                // stops only when no later start is waiting
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdownNow();
        super.onDestroy();
    }

    private void downloadPending() {
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(Downloads.CONTENT_URI, new String[] {
                Downloads._ID, Downloads.COLUMN_URI, Downloads._DATA
        }, Downloads.COLUMN_STATUS + "=?", new String[] {
                String.valueOf(Downloads.STATUS_PENDING)
        }, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext() && !mExecutor.isShutdown()) {
                File file = new File(cursor.getString(2));
                boolean success = download(cursor.getString(1), file);
                if (mExecutor.isShutdown()) {
                    // stopped by the app: the row stays pending for the next start
                    file.delete();
                    break;
                }
                ContentValues values = new ContentValues();
                values.put(Downloads.COLUMN_STATUS,
                        success ? Downloads.STATUS_SUCCESS : Downloads.STATUS_FAILED);
                values.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
                resolver.update(ContentUris.withAppendedId(Downloads.CONTENT_URI,
                        cursor.getLong(0)), values, null, null);
                if (success) {
                    MediaScanner.getInstance().scanFile(file);
                }
                sendBroadcast(new Intent("refresh"));
            }
        } finally {
            cursor.close();
        }
    }

    private boolean download(String url, File file) {
        HttpURLConnection conn = null;
        try {
            file.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while (!mExecutor.isShutdown() && (count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "download failed: " + url + " " + e);
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
