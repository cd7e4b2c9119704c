/*
 * Shows the library's songs as a list with a favorite checkbox on each row, loading them off the
 * main thread. onCreate finds the three state views, then calls the overridable setTitle and
 * startLoadSongs hooks. LoadSongsTask queries TableManager in the background, then on the main
 * thread switches setState between loading, list and empty, and hands any songs to fillData.
 * Ticking a row writes the favorites playlist through onUpdateFavorite. Tapping a row hands the
 * whole list and position to MusicUtils.play and opens the now-playing screen. The scan menu item
 * reruns startLoadSongs once the scanner's Future has finished.
 */
package com.galbeto.music.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MusicUtils;
import com.galbeto.music.scanner.MediaScanner;
import com.galbeto.music.util.Log;
import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;

import free.mp3.music.download.pro.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Lists the songs of the local library; subclasses choose the title and which songs load.
 */
public class LocalSongsActivity extends CustomTitleListActivity {
    private static final String TAG = LocalSongsActivity.class.getSimpleName();

    /** The shown songs. */
    protected List<Song> list = new ArrayList<Song>();

    /**
     * Null until the first fillData, which is why refresh checks it before notifying.
     */
    private ArrayAdapter<Song> mAdapter;
    private TextView mNoResult;
    private View mLoadingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These views must be found before startLoadSongs, because AsyncTask.execute runs
        // onPreExecute, and so setState, at once on this thread.
        mNoResult = (TextView) findViewById(R.id.no_result);
        mNoResult.setText(R.string.no_songs_found);
        mLoadingBar = findViewById(R.id.loading_bar);
        setTitle();
        startLoadSongs();
    }

    protected void setTitle() {
        setTitle(R.string.title_songs);
    }

    protected void startLoadSongs() {
        // Mode 0 loads all songs, so the artist id of -1 is never read.
        new LoadSongsTask(0, -1).execute();
    }

    /** 0 loading, 1 songs loaded, 2 nothing found. */
    protected void setState(int state) {
        // For states 0 to 2 exactly one of the three views is visible; any other value hides all
        // three.
        mLoadingBar.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        getListView().setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        mNoResult.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
    }

    protected void fillData(List<Song> songs) {
        // The list is replaced, not copied, so the adapter and onListItemClick index the same
        // object.
        list = songs;
        mAdapter = new ArrayAdapter<Song>(this, R.layout.song_item, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, so the listener below is set again on each call and
                // always points at this position's song.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.song_item, parent, false);
                }
                final Song song = getItem(position);
                ((TextView) convertView.findViewById(R.id.song_title)).setText(song.getTitle());
                ((TextView) convertView.findViewById(R.id.song_artist)).setText(song.getArtist());
                CheckBox favorite = (CheckBox) convertView.findViewById(R.id.favorite);
                favorite.setChecked(song.isFavorites());
                // A click listener runs only on user taps, so the setChecked call above never
                // writes to the database.
                favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUpdateFavorite(song, ((CheckBox) v).isChecked());
                    }
                });
                return convertView;
            }
        };
        setListAdapter(mAdapter);
    }

    protected void refresh() {
        if (mAdapter != null) {
            // Redraws the rows so checkboxes match the songs' flags. An empty list switches to the
            // "no songs" state, but refresh never switches back to the list.
            mAdapter.notifyDataSetChanged();
        }
        if (list.isEmpty()) {
            setState(2);
        }
    }

    public void onUpdateFavorite(Song song, boolean favorite) {
        TableManager tableManager = TableManager.getInstance();
        if (favorite) {
            // A favorite is a row of the playlist PlayList.ID_FAVORITES. The song's own flag is
            // set after the write so that the redrawn row matches.
            tableManager.addSongToPlaylist(song.getId(), PlayList.ID_FAVORITES);
        } else {
            tableManager.removeSongFromPlaylist(song.getId(), PlayList.ID_FAVORITES);
        }
        song.setIsFavorites(favorite);
        refresh();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The list view position maps straight into list, because the adapter was built over that
        // same list.
        MusicUtils.play(this, list, position);
        startActivity(new Intent(this, MediaPlaybackActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_songs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.scan:
                // The scan starts at once on the scanner's thread, and the loading bar shows while
                // this task waits for it.
                final Future<?> scan = MediaScanner.getInstance().scanSdcard();
                setState(0);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // Blocks only the background thread. A failed scan is logged and songs
                            // are reloaded anyway, showing whatever got stored.
                            scan.get();
                        } catch (Exception e) {
                            Log.w(TAG, "scan failed: " + e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        startLoadSongs();
                    }
                }.execute();
                break;

            case R.id.playback:
                startActivity(new Intent(this, MediaPlaybackActivity.class));
                break;
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    /** Loads all songs (mode 0) or one artist's songs (mode 1). */
    protected class LoadSongsTask extends AsyncTask<Void, Void, List<Song>> {
        private final int mMode;
        private final long mArtistId;

        public LoadSongsTask(int mode, long artistId) {
            mMode = mode;
            mArtistId = artistId;
        }

        @Override
        protected void onPreExecute() {
            setState(0);
        }

        @Override
        protected List<Song> doInBackground(Void... params) {
            TableManager tableManager = TableManager.getInstance();
            // Any mode other than 1 loads all songs.
            if (mMode == 1) {
                return tableManager.queryTableSongsByArtistId(mArtistId);
            }
            return tableManager.queryAllSongs();
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            // A null or empty result shows the empty state without calling fillData, so the
            // previous list object stays in place.
            if (result == null || result.isEmpty()) {
                setState(2);
            } else {
                setState(1);
                fillData(result);
            }
        }
    }
}
