/*
 * Shows the favorites playlist by reusing AllPlayedActivity's loading path with playlist id 100.
 * It also handles toggling a song's favorite flag from this screen, updating both the database and
 * the shown list before refreshing.
 */
package com.galbeto.music.activities;

import android.os.Bundle;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;

import free.mp3.music.download.pro.R;

public class FavoriteSongsActivity extends AllPlayedActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void setTitle() {
        setTitle(getString(R.string.title_my_favorites));
    }
    
    /**
     * Overrides the parent's choice of recent play, so the inherited task loads the favorites row
     * instead.
     */
    @Override
    protected void setCurrentIndex() {
        mCurrentPlayList = TableManager.getInstance().queryTablePlaylist(PlayList.ID_FAVORITES);
    }
    
    @Override
    public void onUpdateFavorite(Song song, boolean favorite) {
        TableManager tableManager = TableManager.getInstance();
        // The song is matched by file path; if no row has that path, nothing changes except the
        // refresh.
        Song songInDb = tableManager.queryTableSongsByPath(song.getFilePath());
        if (songInDb != null) {
            if (favorite) {
                tableManager.addSongToPlaylist(songInDb.getId(), PlayList.ID_FAVORITES);
                song.setIsFavorites(true);
            } else {
                tableManager.removeSongFromPlaylist(songInDb.getId(), PlayList.ID_FAVORITES);
                song.setIsFavorites(false);
                // An unfavorited song is dropped from the shown list at once, because this screen
                // only lists favorites.
                list.remove(song);
            }
        }
        refresh();
    }

}
