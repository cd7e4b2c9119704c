/*
 * Shows the songs of the recently played playlist in the inherited song list screen.
 * setCurrentIndex picks the playlist row before super.onCreate runs, and startLoadSongs hands that
 * row to a background task. The task reads the playlist's songs and then switches the screen to
 * loading, empty or filled state. Subclasses override setCurrentIndex and setTitle to show another
 * built-in playlist with the same loading path.
 */
package com.galbeto.music.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;

import free.mp3.music.download.pro.R;

import java.util.ArrayList;
import java.util.List;

public class AllPlayedActivity extends LocalSongsActivity {

    protected PlayList mCurrentPlayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so mCurrentPlayList is already set if the base onCreate
        // starts loading or reads the playlist.
        setCurrentIndex();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setTitle() {
        setTitle(getString(R.string.title_all_played));
    }

    @Override
    protected void startLoadSongs() {
        LoadSongsTask loadSongsTask = new LoadSongsTask();
        loadSongsTask.execute(mCurrentPlayList);
    }

    /**
     * Looks up the playlist row by its fixed id, 200 for recent play; the result may be null,
     * which getSongsByPlaylist turns into an empty list.
     */
    protected void setCurrentIndex() {
        mCurrentPlayList = TableManager.getInstance().queryTablePlaylist(PlayList.ID_RECENT_PLAY);
    }

    /**
     * Returns an empty list for a null playlist or for any id other than favorites (100), most
     * played (300) or recent play (200); all three accepted ids run the same query by playlist id.
     */
    private List<Song> getSongsByPlaylist(PlayList playList) {
        List<Song> songList = new ArrayList<Song>();
        if (playList != null) {
            TableManager tableManager = TableManager.getInstance();

            if (playList.getId() == PlayList.ID_FAVORITES) {
                songList = tableManager.queryTableSongsByPlayListId(playList.getId());
            } else if (playList.getId() == PlayList.ID_MOST_PLAY) {
                songList = tableManager.queryTableSongsByPlayListId(playList.getId());
            } else if (playList.getId() == PlayList.ID_RECENT_PLAY) {
                songList = tableManager.queryTableSongsByPlayListId(playList.getId());
            }
        }
        return songList;
    }

    /**
     * The database read runs off the UI thread; onPreExecute and onPostExecute update the views on
     * the UI thread.
     */
    private class LoadSongsTask extends AsyncTask<PlayList, Void, List<Song>> {

        @Override
        protected void onPreExecute() {
            // loading
            setState(0);
        }

        @Override
        protected List<Song> doInBackground(PlayList... params) {
            PlayList playList = params[0];
            List<Song> songList = getSongsByPlaylist(playList);
            return songList;
        }

        @Override
        protected void onPostExecute(List<Song> result) {
            // A null or empty result shows the empty state and leaves the list unfilled.
            if (result == null || result.size() == 0) {
                // nothing found
                setState(2);
            } else {
                // songs loaded
                setState(1);
                fillData(result);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Relies on super having inflated a menu that contains the scan item; the song scan is
        // hidden on this playlist screen.
        menu.findItem(R.id.scan).setVisible(false);
        return true;
    }
    
}
