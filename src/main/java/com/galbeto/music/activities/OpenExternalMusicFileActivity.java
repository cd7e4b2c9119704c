package com.galbeto.music.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tortanor.music.model.Song;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MusicUtils;

/**
 * Plays the music file named by the intent's data (a file:// URI or a plain path) and opens the
 * now-playing screen.
 */
public class OpenExternalMusicFileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null) {
            Song song = new Song();
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
                song.setFilePath(uri.getPath());
            } else {
                song.setLink(uri.toString());
            }
            song.setTitle(uri.getLastPathSegment());
            MusicUtils.play(this, song);
            startActivity(new Intent(this, MediaPlaybackActivity.class));
        }
        finish();
    }
}
