/*
 * Shows the songs of one artist, reusing the inherited song list screen. onCreate copies the
 * title, mode and artist id from the launching intent before the base onCreate runs.
 * startLoadSongs then passes the mode and id to the song loading task.
 */
package com.galbeto.music.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import free.mp3.music.download.pro.R;

public class ArtistSongsActivity extends LocalSongsActivity {
    
    private String mArtist;
    private long artistId = -1;
    
    private int mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        mArtist = intent.getStringExtra("Title");
        // Missing extras default to mode 1 and artist id -1.
        mode = intent.getIntExtra("mode", 1);
        artistId = intent.getLongExtra("ArtistId", -1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setTitle() {
        setTitle(mArtist);
    }

    @Override
    protected void startLoadSongs() {
        LoadSongsTask loadSongsTask = new LoadSongsTask(mode, artistId);
        loadSongsTask.execute();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.scan).setVisible(false);
        return true;
    }

}
