/*
 * Fetches every row of the download table whose status is pending into the file named by its _data
 * column, on one background thread. Each start command queues one pass; the single-thread executor
 * runs passes one after another, so rows are downloaded one at a time in query order. For each
 * row, the status is set to success or failed and the modification time is stamped on that row by
 * id. A successful file goes to the media scanner, and a "refresh" broadcast follows each row
 * either way. After a pass the service stops itself with the start id that queued it.
 */
package my.providers.downloads;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.galbeto.music.scanner.MediaScanner;
import com.tortanor.music.service.HttpClient;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads every pending row of the download table into its _data file, one at a time on a
 * background thread, then marks it done (and scans it into the library) or failed.
 */
public class DownloadService extends Service {

    /**
     * One worker thread: a start that arrives while a pass runs waits in the queue, and by then
     * the rows the earlier pass finished are no longer pending.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is only driven through start commands.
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
        // If the process is killed, the system does not restart the service; rows still pending
        // stay so until the next start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Interrupts the worker thread and drops any queued passes that have not begun.
        mExecutor.shutdownNow();
        super.onDestroy();
    }

    private void downloadPending() {
        ContentResolver resolver = getContentResolver();
        // The projection fixes the column indexes read below: 0 is the id, 1 the URI, 2 the target
        // path; only rows with the pending status are returned.
        Cursor cursor = resolver.query(Downloads.CONTENT_URI, new String[] {
                Downloads._ID, Downloads.COLUMN_URI, Downloads._DATA
        }, Downloads.COLUMN_STATUS + "=?", new String[] {
                String.valueOf(Downloads.STATUS_PENDING)
        }, null);
        // A null cursor ends the pass without touching any row, and stopSelf still runs after it.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(2));
                // The returned boolean alone decides the row's new status.
                boolean success = HttpClient.getUrlToFile(cursor.getString(1), file);
                ContentValues values = new ContentValues();
                values.put(Downloads.COLUMN_STATUS,
                        success ? Downloads.STATUS_SUCCESS : Downloads.STATUS_FAILED);
                values.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
                // Appending the id to the content URI limits the update to this one row.
                resolver.update(ContentUris.withAppendedId(Downloads.CONTENT_URI,
                        cursor.getLong(0)), values, null, null);
                if (success) {
                    MediaScanner.getInstance().scanFile(file);
                }
                // Sent once per row, on failure as well as success.
                sendBroadcast(new Intent("refresh"));
            }
        } finally {
            // The cursor is closed even when a download, update or scan throws.
            cursor.close();
        }
    }
}
