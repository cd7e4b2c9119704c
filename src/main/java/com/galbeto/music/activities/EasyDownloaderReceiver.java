/*
 * Receives the completion broadcast from the external downloader and records each finished file in
 * the downloads provider. A download is handled only when its URL appears in the saved list of
 * URLs this app started. In that case the URL is removed from the list at once. A background task
 * then skips paths already in the downloads table, inserts a hidden row with the mapped status,
 * and starts a media scan on success. Back on the UI thread it shows an error toast on failure, or
 * broadcasts "refresh" on success.
 */
package com.galbeto.music.activities;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galbeto.music.core.Config;
import com.galbeto.music.scanner.MediaScanner;

import free.mp3.music.download.pro.R;

import java.io.File;
import java.util.List;

import my.providers.downloads.Downloads;

public class EasyDownloaderReceiver extends BroadcastReceiver {

	private static final String ACTION_COMPLETED = "easy_downloader_completed";
	private static final String KEY_URI = "uri";
	private static final String KEY_DATA = "_data";
	private static final String KEY_STAUS = "status";

	private static final int DOWNLOAD_STAUS_SUCCESS = 1;
	private static final int DOWNLOAD_STAUS_FAILURE = 0;

	private static final int ERROR = -1;
	private static final int FAILED = 0;
	private static final int SUCCESS = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		ContentResolver resolver = context.getContentResolver();
		// Other actions are ignored.
		if (ACTION_COMPLETED.equals(action)) {
			handleDonwload(context, resolver, intent);
		}
	}

	private void handleDonwload(final Context context,
			final ContentResolver resolver, final Intent intent) {
		final String url = intent.getStringExtra(KEY_URI);
		final String filepath = intent.getStringExtra(KEY_DATA);
		// A missing status extra falls back to the provider's failed status, which does not equal
		// 1, so such a download is treated as a failure.
		final int status = intent.getIntExtra(KEY_STAUS, Downloads.STATUS_FAILED);
		List<String> urls = Config.getInstance().getAllDownloadUrl();
		// The URL is removed and the list saved before the task starts, so a second broadcast for
		// the same URL finds nothing and is skipped.
		if (urls.contains(url)) {
			urls.remove(url);
			Config.getInstance().saveAllDonwnloadUrl(urls);
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... arg0) {
					// already recorded in the downloads table
					if (existPath(filepath)) {
						// A duplicate path returns ERROR, which matches neither branch in
						// onPostExecute, so no toast or refresh follows.
						return ERROR;
					}
					// Maps the downloader's status to the provider's: 1 gives STATUS_SUCCESS, and
					// any other value, including 0, gives STATUS_FAILED.
					final int donwloadStatus = status == DOWNLOAD_STAUS_SUCCESS ? Downloads.STATUS_SUCCESS : Downloads.STATUS_FAILED;
					File file = new File(filepath);
					ContentValues values = new ContentValues();
					values.put("uri", url);
					values.put("_data", filepath);
					values.put("hint", file.getName());
					values.put("lastmod", System.currentTimeMillis());
					values.put("status", donwloadStatus);
					values.put("mimetype", "audio/mp3");
					values.put("title", file.getName());
					// The row is hidden, and its name is used for both the hint and the title.
					values.put("visibility", Downloads.VISIBILITY_HIDDEN);
					resolver.insert(Downloads.CONTENT_URI, values);
					// Only successful files are handed to the media scanner.
					if (status == DOWNLOAD_STAUS_SUCCESS) {
						MediaScanner.getInstance().scanFile(new File(filepath));
					}
					return status == DOWNLOAD_STAUS_SUCCESS ? SUCCESS : FAILED;
				}

				@Override
				protected void onPostExecute(Integer result) {
					if (result == FAILED) {
						Toast.makeText(context,
								context.getString(R.string.download_error),
								Toast.LENGTH_LONG).show();
					} else if (result == SUCCESS) {
						Intent i = new Intent("refresh");
						context.sendBroadcast(i);
					}
				}

				// Scans every download row and matches _data to the path exactly, character for
				// character. Rows without _data match nothing.
				private boolean existPath(String path) {
					Cursor cursor = resolver
						.query(Downloads.CONTENT_URI, new String[]{"_data"}, null, null,
	                            null);
					boolean exist = false;
					if (cursor != null) {
		                while (cursor.moveToNext()) {
		                	if (path.equals(cursor.getString(0))) {
		                		exist = true;
		                		break;
		                	}
		                }
		                cursor.close();
		                return exist;
		            }
					return exist;
				}
			}.execute();
		}
	}

}
