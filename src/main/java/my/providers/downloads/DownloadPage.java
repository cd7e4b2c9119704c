/*
 * Lists the rows of Downloads.CONTENT_URI through a ResourceCursorAdapter. loadDownloads queries
 * the provider, hands the cursor to the adapter and shows or hides the empty message. It runs in
 * onCreate and again each time the refresh receiver fires; onDestroy unregisters the receiver and
 * swaps in a null cursor.
 */
package my.providers.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.galbeto.music.activities.CustomTitleListActivity;
import com.galbeto.music.playback.MusicUtils;

import free.mp3.music.download.pro.R;

/**
 * The "Download tasks" screen: every download row, newest first, with its state. The "refresh"
 * broadcast reloads it.
 */
public class DownloadPage extends CustomTitleListActivity {

    private DownloadAdapter mAdapter;

    /**
     * Registered in onCreate and unregistered in onDestroy, so reloads happen only while the
     * screen exists.
     */
    private final BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDownloads();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_download_tasks);
        ((TextView) findViewById(R.id.no_result)).setText(R.string.download_no_tasks);
        mAdapter = new DownloadAdapter(this);
        setListAdapter(mAdapter);
        MusicUtils.registerReceiver(this, mRefreshReceiver, new IntentFilter("refresh"));
        loadDownloads();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mRefreshReceiver);
        // changeCursor closes the cursor it replaces, so passing null closes the last one.
        mAdapter.changeCursor(null);
        super.onDestroy();
    }

    private void loadDownloads() {
        // Descending _id puts the most recently inserted download first, because the provider's
        // ids autoincrement.
        Cursor cursor = getContentResolver().query(Downloads.CONTENT_URI, null, null, null,
                Downloads._ID + " DESC");
        mAdapter.changeCursor(cursor);
        // A null cursor from the resolver counts as empty and shows the message.
        findViewById(R.id.no_result).setVisibility(
                cursor == null || cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private static class DownloadAdapter extends ResourceCursorAdapter {

        DownloadAdapter(Context context) {
            // Starts with no cursor and flags 0, so the adapter does not requery on its own; new
            // data arrives only through loadDownloads.
            super(context, R.layout.download_item, null, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ((TextView) view.findViewById(R.id.download_title)).setText(
                    cursor.getString(cursor.getColumnIndexOrThrow(Downloads.COLUMN_TITLE)));
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(Downloads.COLUMN_STATUS));
            // Any status other than success or failed shows as running.
            int word = R.string.download_running;
            if (status == Downloads.STATUS_SUCCESS) {
                word = R.string.download_done;
            } else if (status == Downloads.STATUS_FAILED) {
                word = R.string.download_failed;
            }
            ((TextView) view.findViewById(R.id.download_status)).setText(word);
        }
    }
}
