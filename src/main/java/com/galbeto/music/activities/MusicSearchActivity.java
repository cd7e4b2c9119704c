/*
 * Searches online songs and lists them, then offers play, download, share and high-quality
 * download for a tapped result. doSearch replaces the active SongManager and registers
 * searchListener. onSearchBegin then creates a fresh adapter and progress dialog, each
 * onSearchUpdate batch is appended to that adapter, and onSearchComplete shows an empty-state
 * message. Every song action first resolves the song's link on a background AsyncTask before it
 * plays, downloads or shares. A stored flag and counter decide whether a tap shows a promotion
 * dialog before the song dialog.
 */
package com.galbeto.music.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortanor.music.model.Song;
import com.tortanor.music.util.Mp3MarketSharedPre;
import com.galbeto.music.core.ApplicationUtil;
import com.galbeto.music.core.Config;
import com.galbeto.music.core.MP3MusicAppliction;
import com.galbeto.music.online.IMusicProvider;
import com.galbeto.music.online.SongManager;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MusicUtils;
import com.galbeto.music.util.Log;
import com.galbeto.music.util.NetworkStateWatcher;
import com.galbeto.music.view.HignQualityDialog;
import com.galbeto.music.view.MusicSearchResultItem;
import com.galbeto.music.view.SongDialog;

import free.mp3.music.download.pro.R;

import java.util.ArrayList;
import java.util.List;

public class MusicSearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "MusicSearchActivity";

	/**
	 * Read once in onCreate to run an initial search. doSearch writes the latest query back under
	 * this key, so the intent later passed to setPlaylistIntent carries it.
	 */
	public static final String EXTRA_QUERY = "query";
	/**
	 * Sent with KEY_WHERE as an extra in the explicit intent built by downloadSong.
	 */
	private static final String VALUE_MP3 = "galbeto";
	private static final String KEY_WHERE = "where";


	private EditText mEditSearch;

	private ListView mListView;
	private TextView mEmpty;

	/**
	 * Shared by the search progress dialog and the play task in onPlayAtPosition, which overwrites
	 * it. The share and high-quality tasks use their own local dialogs.
	 */
	private ProgressDialog mDialog;

	private String mInitQuery;
	/**
	 * Null until the first onSearchBegin. A new instance replaces it at each search, which clears
	 * the old results.
	 */
	private MyAdapter mMyAdapter;

	private SongManager mSongManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
		mInitQuery = getIntent().getStringExtra(EXTRA_QUERY);

		if (mInitQuery != null)
			mInitQuery = mInitQuery.trim();
		// A null extra leaves the field empty, and only a non-empty trimmed query starts an
		// automatic search.
		mEditSearch.setText(mInitQuery);
		if (!TextUtils.isEmpty(mInitQuery)) {
			doSearch();
		}
	}

	private void setupViews() {
		setContentView(R.layout.search);
		((TextView) this.findViewById(R.id.title)).setText(R.string.title_search);

		mEmpty = (TextView) this.findViewById(android.R.id.empty);
		mListView = (ListView) this.findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);

		mEditSearch = (EditText) findViewById(R.id.edit_search);
		mEditSearch.setOnKeyListener(mOnKeyListener);
		findViewById(R.id.btn_search).setOnClickListener(this);
	}

	private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean res = false;
			// Only key-up is matched, so one press of Search or Enter runs exactly one search.
			// Returning true consumes it so the field does not also handle the key.
			if (event.getAction() == KeyEvent.ACTION_UP && (KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_ENTER == keyCode)) {
				doSearch();
				res = true;
			}
			return res;
		}
	};

	private void doSearch() {
		String query = mEditSearch.getText().toString().trim();
		mListView.requestFocus();
		hideInputMethod();

		// A blank or whitespace-only query only moves focus and hides the keyboard. It does not
		// cancel the running search.
		if (query.length() > 0) {
			// A fresh manager is made per search, and the previous one is cancelled so its late
			// batches never reach this screen. The listener reads mSongManager, so its cancel
			// check always refers to the latest search.
			if (null != mSongManager) {
				mSongManager.cancelSearch();
			}
			mSongManager = new SongManager();
			mSongManager.setSearchListener(searchListener);
			mSongManager.searchSongs(query);

			getIntent().putExtra(EXTRA_QUERY, query);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_search:
			doSearch();
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Also runs when returning from a dialog or another screen, so the keyboard stays hidden
		// over the results.
		if (hasFocus) {
			hideInputMethod();
		}
	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.library:
			startActivity(new Intent(this, LocalActivity.class));
			break;

		case R.id.playback:
			startActivity(new Intent(this, MediaPlaybackActivity.class));
			break;
		}

		// Returns true for every item, including unmatched ones, without calling the superclass.
		return true;
	}

	private SongManager.SearchListener searchListener = new SongManager.SearchListener() {

		@Override
		public void onSearchUpdate(IMusicProvider source, List<Song> list) {

			// Batches that arrive after cancellation, and null or empty batches, are dropped. The
			// first non-empty batch closes the progress dialog so partial results show while the
			// search continues.
			if (!mSongManager.isSearchCancel() && null != list && list.size() > 0) {
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				mMyAdapter.addAll(list);
			}

		}

		@Override
		public void onSearchComplete(List<Song> list) {

			if (null != mDialog && mDialog.isShowing()) {
				// Any exception from dismiss is swallowed so the completion handling still reaches
				// the empty-state message.
				try {
					mDialog.dismiss();
				} catch (Exception e) {
				}
			}

			// Only the list passed here decides the message; it does not add songs to the adapter.
			// With no network it shows the network message, otherwise the no-result text.
			if (null == list || list.size() == 0) {
				// show no-result message
				if (!NetworkStateWatcher.isNetworkAvailable(MusicSearchActivity.this)) {
					mEmpty.setText(getResources().getString(R.string.network_unavailable));
				} else {
					mEmpty.setText(getResources().getString(R.string.no_result));
				}
			}
		}

		@Override
		public void onSearchCancel() {

		}

		@Override
		public void onSearchBegin() {

			mEmpty.setText("");
			// A fresh backing list replaces the previous search's rows before any batch arrives.
			mMyAdapter = new MyAdapter(MusicSearchActivity.this, new ArrayList<Song>());
			mListView.setAdapter(mMyAdapter);
			mListView.requestFocus();

			mDialog = new ProgressDialog(MusicSearchActivity.this);
			mDialog.setMessage(getString(R.string.waiting));
			// Backing out of the dialog cancels the current search, and onSearchUpdate then drops
			// its later batches.
			mDialog.setCancelable(true);
			mDialog.setIndeterminate(true);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (null != mSongManager) {
						mSongManager.cancelSearch();
					}
				}
			});
			mDialog.show();

		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mSongManager) {
			mSongManager.cancelSearch();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		final Song song = mMyAdapter.getItem(position);

		// Example: with the flag set, the helper app missing and a stored count of 0, the promo
		// shows and the count becomes 1. Counts 0 to 3 show the promo and 4 or more show the song
		// dialog. The count grows only when the helper is missing.
		final boolean isShow = Mp3MarketSharedPre.isShowDialog(getApplicationContext());
		if (isShow) {
			if (ApplicationUtil.isEasyDownloaderProInstalled(this)) {
				showSongDialog(song);
			} else {
				int showCount = Mp3MarketSharedPre.getShowCount(getApplicationContext());
				if (showCount <= 3) {
					showEasyDownloaderDialog(song);
				} else {
					showSongDialog(song);
				}
				Mp3MarketSharedPre.setShowCount(getApplicationContext(), showCount + 1);
			}
		} else {
			showSongDialog(song);
		}
		// Cleared after every tap, so the prompt logic runs at most once until
		// MainActivity.exitApp sets the flag again.
		Mp3MarketSharedPre.SetShowDialog(getApplicationContext(), false);

	}

	private void showSongDialog(final Song song) {
		SongDialog songDialog = onCreateSongDialog(song);
		songDialog.show();
		songDialog.getButton4().setBackgroundResource(R.drawable.share_btn_dialog_button);
	}

	/**
	 * Passed to doRating where the app's own package name is passed elsewhere, so the store opens
	 * the downloader's listing with the referrer parameters appended.
	 */
	private final String EASY_DOWNLOAD_PRO_URL = "com.et.easy.download.pro&referrer=utm_source%3Dmusic_download%26utm_medium%3Din_app%26utm_campaign%3Diac";

	/**
	 * offer easy downloader pro for high quality downloads; the store link carries a referrer.
	 *
	 * @param song
	 */
	private void showEasyDownloaderDialog(final Song song) {
		HignQualityDialog highQualityDialog = new HignQualityDialog(this);
		highQualityDialog.setTitle(R.string.high_quality_title);
		highQualityDialog.setMessage(getString(R.string.high_quality_msg));
		highQualityDialog.setButton1(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining the offer falls back to the normal song dialog, so the tap still
				// reaches the song actions.
				showSongDialog(song);
			}
		});
		highQualityDialog.setButton2(getString(R.string.safe_ok_btn_text), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ApplicationUtil.doRating(MusicSearchActivity.this, EASY_DOWNLOAD_PRO_URL);
			}
		});
		highQualityDialog.show();
	}

	private SongDialog onCreateSongDialog(final Song song) {

		SongDialog songDialog = new SongDialog(this);
		songDialog.setTitle(song.getTitle());
		// Button 1 plays, 2 downloads, 3 shares and 4 runs the high-quality path. Each captures
		// the same Song, and each action resolves its link again.
		songDialog.setButton1(getString(R.string.play_now), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onPlayAtPosition(song);
			}
		});

		songDialog.setButton2(getString(R.string.download), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onDownloadMusic(song);
			}
		});
		songDialog.setButton3(getString(R.string.menu_share), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doShare(song);
			}
		});
		songDialog.setButton4(getString(R.string.high_quality_title), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				doHignQualityDownload(song);
			}
		});

		return songDialog;
	}

	private void doHignQualityDownload(final Song song) {
		new AsyncTask<Void, Void, Song>() {

			private ProgressDialog mDialog;

			@Override
			protected void onPreExecute() {
				mDialog = new ProgressDialog(MusicSearchActivity.this);
				mDialog.setMessage(getString(R.string.waiting));
				// Not cancelable, so the user waits until the background link lookup returns.
				mDialog.setCancelable(false);
				mDialog.setIndeterminate(true);
				mDialog.show();
			}

			protected Song doInBackground(Void... params) {
				song.retrieveLink();
				return song;
			}

			protected void onPostExecute(Song song) {
				if (null != mDialog && mDialog.isShowing()) {
					try {
						mDialog.dismiss();
					} catch (Exception e) {
					}
				}

				// An empty or null link after retrieval aborts with a toast. Otherwise the link
				// goes to the helper app if it is installed, or the user is offered its store
				// page.
				if (TextUtils.isEmpty(song.getLink())) {
					Toast.makeText(getBaseContext(), getText(R.string.download_error), Toast.LENGTH_SHORT).show();
				} else {
					if (ApplicationUtil.isEasyDownloaderProInstalled(MusicSearchActivity.this)) {
						downloadSong(song);
					} else {
						HignQualityDialog hignQualityDialog = new HignQualityDialog(MusicSearchActivity.this);
						hignQualityDialog.setButton1(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});

						hignQualityDialog.setButton2(getString(R.string.ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								ApplicationUtil.doRating(MusicSearchActivity.this, EASY_DOWNLOAD_PRO_URL);
							}
						});

						hignQualityDialog.show();
					}
				}

			}

			private void downloadSong(Song song) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// An explicit component names the helper app's screen directly. If it is missing,
				// startActivity throws, and the handler below catches it.
				intent.setClassName("com.et.easy.download.pro", "com.easy.downloader.ui.activies.MainTab");

				// the "where" extra tells easy downloader the link comes from this app
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(song.getLink()));
				intent.putExtra(KEY_WHERE, VALUE_MP3);
				boolean isStartEasyDownloadSuc = true;
				try {

					MusicSearchActivity.this.startActivity(intent);

				} catch (ActivityNotFoundException e) {
					isStartEasyDownloadSuc = false;
					e.printStackTrace();
				}
				// The URL is recorded in download history only when the helper activity was
				// started.
				if (isStartEasyDownloadSuc) {
					// add history
					Config.getInstance().addDownloadUrl(song.getLink());
				}
			}

		}.execute();

	}

	protected void doShare(final Song song) {
		new AsyncTask<Void, Void, Song>() {

			private ProgressDialog mDialog;

			@Override
			protected void onPreExecute() {
				mDialog = new ProgressDialog(MusicSearchActivity.this);
				mDialog.setMessage(getString(R.string.waiting));
				mDialog.setCancelable(false);
				mDialog.setIndeterminate(true);
				mDialog.show();
			}

			@Override
			protected Song doInBackground(Void... params) {
				song.retrieveLink();
				return song;
			}

			@Override
			protected void onPostExecute(Song song) {
				if (null != mDialog && mDialog.isShowing()) {
					try {
						mDialog.dismiss();
					} catch (Exception e) {
					}
				}
				// The title fills both placeholders of the share message. The subject passed next
				// is a fixed string.
				String message = String.format(getString(R.string.share_msg2), song.getTitle(), song.getTitle());
				MP3MusicAppliction.share(MusicSearchActivity.this, "A wonderful Song from your friend", message);

			}
		}.execute();

	}

	protected void onPlayAtPosition(final Song song) {

		new AsyncTask<Void, Void, Song>() {
			@Override
			protected void onPreExecute() {
				// Assigns the activity field, replacing the search dialog reference, so a later
				// search callback dismisses whatever this field then holds.
				mDialog = new ProgressDialog(MusicSearchActivity.this);
				mDialog.setMessage(getString(R.string.waiting));
				mDialog.setCancelable(false);
				mDialog.setIndeterminate(true);
				mDialog.show();
			}

			@Override
			protected Song doInBackground(Void... params) {
				song.retrieveLink();
				return song;
			}

			@Override
			protected void onPostExecute(Song song) {
				if (null != mDialog && mDialog.isShowing()) {
					try {
						mDialog.dismiss();
					} catch (Exception e) {
					}
				}

				Log.d(TAG, "play music link: " + song.getLink());
				// An empty link shows a failure toast. Otherwise playback starts, the list
				// redraws, the player screen opens, and this screen's intent with its last query
				// is stored as the playlist origin.
				if (TextUtils.isEmpty(song.getLink())) {
					Toast.makeText(MusicSearchActivity.this, R.string.play_failed, Toast.LENGTH_SHORT).show();
				} else {
					MusicUtils.play(MusicSearchActivity.this, song);
					mMyAdapter.notifyDataSetChanged();
					startActivity(new Intent(MusicSearchActivity.this, MediaPlaybackActivity.class));
					MusicUtils.setPlaylistIntent(getIntent());
				}
			}
		}.execute();

	}

	protected void onDownloadMusic(final Song song) {

		// Unlike the other actions, this shows no progress dialog and does not check the link
		// before handing the song to MusicUtils.downloadSong.
		new AsyncTask<Void, Void, Song>() {

			@Override
			protected Song doInBackground(Void... arg0) {
				song.retrieveLink();
				return song;
			}

			@Override
			protected void onPostExecute(Song song) {
				MusicUtils.downloadSong(MusicSearchActivity.this, song);
			}
		}.execute();

	}

	/**
	 * The rows are MusicSearchResultItem views, not inflated, so the resource id 0 given to the
	 * superclass is not used for layout.
	 */
	private class MyAdapter extends ArrayAdapter<Song> {
		private List<Song> mList;

		public MyAdapter(Context context, List<Song> data) {
			super(context, 0, data);
			// Keeps the same list the superclass holds, so adding to mList changes the data that
			// getItem and getCount read.
			mList = data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows are reused, and every field is reset below, so a reused row never
			// shows an old song.
			if (v == null) {
				v = new MusicSearchResultItem(getContext());
			}

			MusicSearchResultItem item = (MusicSearchResultItem) v;
			Song music = getItem(position);

			item.setName(music.getTitle());
			item.setArtist(music.getArtist());
			item.setAlbum(music.getAlbum());
			item.setPosition(position);

			return v;
		}

		public void addAll(List<Song> list) {
			mList.addAll(list);
			// Needed because the list is changed directly rather than through the superclass's add
			// methods, which would notify the view on their own.
			notifyDataSetChanged();
		}

	}
}
