/*
 * Lists every artist stored in the local song tables and opens an artist's songs when one is
 * tapped. onCreate sets the layout, looks up the views and starts a background task. While the
 * task queries the table, only the progress bar shows. When it finishes, either the no-result text
 * shows or the list shows with a fresh adapter. The options menu opens the library, the playback
 * screen, or shuffles all songs.
 */
package com.galbeto.music.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Artists;
import com.galbeto.music.adapters.ArtistAdapter;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MusicUtils;

import free.mp3.music.download.pro.R;

import java.util.ArrayList;
import java.util.List;

public class ArtistActivity extends BaseActivity {
    private ListView mArtistList;
    private TextView mNoArtistResult;
    private ProgressBar mLoadingBar;
    /**
     * View states for setLoadingState; each state shows exactly one of the list, the no-result
     * text and the progress bar.
     */
    private static final int STATE_LOAD_BEGIN = 0;
    private static final int STATE_NO_RESULT = 1;
    private static final int STATE_SUCCESS = 2;

    private ArtistAdapter mAdapter;
    /**
     * Holds the last loaded artists; fillData replaces it rather than appending.
     */
    private List<Artists> mCurrentArtistList = new ArrayList<Artists>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artist_list);
        initContentView();
        startLoadArtist();
    }

    private void initContentView() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.title_artists));

        mArtistList = (ListView) findViewById(R.id.artist_list);
        mArtistList.setOnItemClickListener(mOnItemClickListener);
        mNoArtistResult = (TextView) findViewById(R.id.no_artist_result);
        mLoadingBar = (ProgressBar) findViewById(R.id.loading_bar);
    }
    
    /**
     * Reads the tapped artist from the list's adapter by position and ignores a null item.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Artists artists = (Artists) mArtistList.getAdapter().getItem(position);
            if (artists != null) {
                gotoSongList(artists);
            }
        }
    };

    /**
     * ArtistSongsActivity reads these extras under the same keys: "Title" becomes the screen
     * title, and "ArtistId" and "mode" select which songs load.
     */
    private void gotoSongList(Artists artists) {
        Intent intent = new Intent(this, ArtistSongsActivity.class);
        intent.putExtra("Title", artists.getName());
        intent.putExtra("mode", 1);
        intent.putExtra("ArtistId", artists.getId());
        startActivity(intent);
    }
    
    /**
     * Any value other than the three state constants leaves all visibilities unchanged.
     */
    private void setLoadingState(int state) {
        if (state == STATE_LOAD_BEGIN) {
            mArtistList.setVisibility(View.GONE);
            mNoArtistResult.setVisibility(View.GONE);
            mLoadingBar.setVisibility(View.VISIBLE);
        } else if (state == STATE_NO_RESULT) {
            mArtistList.setVisibility(View.GONE);
            mNoArtistResult.setVisibility(View.VISIBLE);
            mLoadingBar.setVisibility(View.GONE);
        } else if (state == STATE_SUCCESS) {
            mArtistList.setVisibility(View.VISIBLE);
            mNoArtistResult.setVisibility(View.GONE);
            mLoadingBar.setVisibility(View.GONE);
        }
    }
    
    private void startLoadArtist() {
        LoadArtistTask loadArtistTask = new LoadArtistTask();
        loadArtistTask.execute();
    }
    
    /**
     * Builds a new adapter on each load instead of updating the old one, so the list always shows
     * the latest result.
     */
    private void fillData(List<Artists> artistList) {
        mCurrentArtistList = artistList;
        mAdapter = new ArtistAdapter(this, artistList);
        mArtistList.setAdapter(mAdapter);
    }

    /**
     * queryAllArtist runs on a worker thread; onPreExecute and onPostExecute run on the UI thread
     * and are the only places that touch the views.
     */
    private class LoadArtistTask extends AsyncTask<Void, Void, List<Artists>> {

        @Override
        protected List<Artists> doInBackground(Void... params) {
            TableManager tableManager = TableManager.getInstance();
            List<Artists> artistList = tableManager.queryAllArtist();
            return artistList;
        }

        @Override
        protected void onPostExecute(List<Artists> result) {
            // A null or empty result keeps the list hidden and shows the no-result text.
            if (result == null || result.size() == 0) {
                setLoadingState(STATE_NO_RESULT);
            } else {
                // The adapter is set before the list becomes visible, so the list never shows with
                // stale content.
                fillData(result);
                setLoadingState(STATE_SUCCESS);
            }
        }

        @Override
        protected void onPreExecute() {
            setLoadingState(STATE_LOAD_BEGIN);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_artist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not matched here fall through and are still reported as handled.
        switch (item.getItemId()) {
            case R.id.library:
                startActivity(new Intent(this, LocalActivity.class));
                break;

            case R.id.playback:
                startActivity(new Intent(this, MediaPlaybackActivity.class));
                break;

            case R.id.shuffle_all:
                MusicUtils.shuffleAll(this);
                break;
        }
        return true;
    }
}
