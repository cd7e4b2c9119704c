/*
 * The now-playing screen keeps no playback state of its own: it reads the current song and play
 * state from the service that MusicUtils holds. It binds in onCreate and unbinds in onDestroy.
 * Between onResume and onPause a receiver turns META_CHANGED and PLAYSTATE_CHANGED broadcasts into
 * updateViews, which also runs on each resume. The buttons forward to the service or to the saved
 * playlist intent. The cover is fetched through SongManager only when the current song object
 * changes.
 */
package com.galbeto.music.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortanor.music.model.Song;
import com.galbeto.music.activities.BaseActivity;
import com.galbeto.music.online.SongManager;

import free.mp3.music.download.pro.R;

/**
 * The now-playing screen: title, artist and album cover of the service's current song, with
 * play/pause, next and the way back to the list that started playback.
 */
public class MediaPlaybackActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle;
    private TextView mArtist;
    private ImageView mCover;
    private Button mPlayPause;
    private Button mPlaylist;
    /**
     * The song whose cover is shown or being loaded. It is compared by reference, so an equal but
     * distinct object counts as a change.
     */
    private Song mCoverSong;

    private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateViews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback);
        mTitle = (TextView) findViewById(R.id.playback_title);
        mArtist = (TextView) findViewById(R.id.playback_artist);
        mCover = (ImageView) findViewById(R.id.playback_cover);
        mPlayPause = (Button) findViewById(R.id.btn_play_pause);
        mPlaylist = (Button) findViewById(R.id.btn_playlist);
        mPlayPause.setOnClickListener(this);
        mPlaylist.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        // The service may not be connected yet. updateViews copes with a null service, and the
        // connection's broadcast reaches the receiver once onResume has registered it.
        MusicUtils.bindToService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(MediaPlaybackService.META_CHANGED);
        filter.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
        MusicUtils.registerReceiver(this, mStatusListener, filter);
        updateViews();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so no broadcast reaches a paused screen.
        unregisterReceiver(mStatusListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // MusicUtils drops the binding only when the last bound context unbinds.
        MusicUtils.unbindFromService(this);
        super.onDestroy();
    }

    private void updateViews() {
        MediaPlaybackService service = MusicUtils.getService();
        Song song = service == null ? null : service.getCurrentSong();
        mTitle.setText(song == null ? getString(R.string.playback_nothing) : song.getTitle());
        mArtist.setText(song == null ? "" : song.getArtist());
        // The label follows the intended state from isPlaying, so it reads pause even while a song
        // is still preparing.
        mPlayPause.setText(service != null && service.isPlaying() ? R.string.playback_pause
                : R.string.playback_play);
        // The playlist button appears only after some screen has stored a playlist intent.
        mPlaylist.setVisibility(MusicUtils.getPlaylistIntent() == null ? View.GONE : View.VISIBLE);
        // The placeholder icon is set before loading, so the previous song's cover never stays up
        // for a new song.
        if (song != mCoverSong) {
            mCoverSong = song;
            mCover.setImageResource(R.drawable.icon);
            if (song != null) {
                loadCover(song);
            }
        }
    }

    private void loadCover(final Song song) {
        // A new SongManager per load; the listener keeps its own song to compare against
        // mCoverSong.
        SongManager songManager = new SongManager();
        songManager.setLoadCoverListener(new SongManager.LoadCoverLister() {
            @Override
            public void onLoadBegin() {
            }

            @Override
            public void onLoadComplete(Bitmap cover, boolean success) {
                // a cover that arrives after the song changed is dropped
                if (success && song == mCoverSong) {
                    mCover.setImageBitmap(cover);
                }
            }

            @Override
            public void onLoadCancel() {
            }
        });
        songManager.loadCover(song);
    }

    @Override
    public void onClick(View v) {
        MediaPlaybackService service = MusicUtils.getService();
        switch (v.getId()) {
        case R.id.btn_play_pause:
            if (service != null) {
                service.togglePause();
            }
            break;
        case R.id.btn_next:
            if (service != null) {
                service.next();
            }
            break;
        case R.id.btn_playlist:
            Intent intent = MusicUtils.getPlaylistIntent();
            if (intent != null) {
                // back to the screen that started playback, which searches its query again
                startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
            break;
        }
    }
}
