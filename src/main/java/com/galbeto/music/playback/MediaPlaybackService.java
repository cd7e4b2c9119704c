/*
 * Plays its own copy of a queue from a position, with one MediaPlayer for the current song.
 * playCurrent releases the old player, broadcasts META_CHANGED and prepares the new one
 * asynchronously. When preparation finishes, the player starts only if playback is still wanted,
 * and PLAYSTATE_CHANGED is broadcast. Completion and errors both go through next, which stops
 * after the last song. isPlaying reports the intended state, kept apart from mPrepared, so a pause
 * or resume made during preparation is applied once the player is ready. Clients in the same
 * process reach it through LocalBinder.
 */
package com.galbeto.music.playback;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;
import com.galbeto.music.util.Log;

import free.mp3.music.download.pro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a queue of songs with MediaPlayer: the song's file when it has one, else its link.
 * META_CHANGED and PLAYSTATE_CHANGED are broadcast so that the screens follow.
 */
public class MediaPlaybackService extends Service {

    private static final String TAG = "MediaPlaybackService";

    public static final String META_CHANGED = "com.galbeto.music.metachanged";
    public static final String PLAYSTATE_CHANGED = "com.galbeto.music.playstatechanged";

    private final IBinder mBinder = new LocalBinder();
    private List<Song> mQueue = new ArrayList<Song>();
    /**
     * -1 means no song, for which getCurrentSong returns null.
     */
    private int mPosition = -1;
    private MediaPlayer mPlayer;
    /**
     * True only between onPrepared and the next release. pause and start are called only then,
     * because MediaPlayer rejects them before preparation.
     */
    private boolean mPrepared;
    private boolean mIsSupposedToBePlaying;

    public class LocalBinder extends Binder {
        public MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may recreate the service after killing it, but the queue lives only in these
        // fields and starts empty again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    public void open(List<Song> queue, int position) {
        // Copied so later changes to the caller's list leave the queue alone. The position is not
        // checked here; out of range, playCurrent finds no song and stops.
        mQueue = new ArrayList<Song>(queue);
        mPosition = position;
        playCurrent();
    }

    public Song getCurrentSong() {
        return mPosition >= 0 && mPosition < mQueue.size() ? mQueue.get(mPosition) : null;
    }

    public boolean isPlaying() {
        return mIsSupposedToBePlaying;
    }

    public void togglePause() {
        if (mIsSupposedToBePlaying) {
            mIsSupposedToBePlaying = false;
            if (mPrepared) {
                mPlayer.pause();
            }
            notifyChange(PLAYSTATE_CHANGED);
        } else if (mPlayer == null) {
            playCurrent();
        } else {
            mIsSupposedToBePlaying = true;
            if (mPrepared) {
                mPlayer.start();
            }
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /** Moves on to the next song of the queue; after the last one playback stops. */
    public void next() {
        // With 3 songs at position 2 this stops, and the position stays 2, so play/pause then
        // replays the last song.
        if (mPosition + 1 < mQueue.size()) {
            mPosition++;
            playCurrent();
        } else {
            stop();
        }
    }

    public void stop() {
        // The state broadcast goes out only when playback was wanted, so repeated stops send
        // nothing.
        release();
        if (mIsSupposedToBePlaying) {
            mIsSupposedToBePlaying = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    private void playCurrent() {
        // The old player is released first, so two never play at once.
        release();
        final Song song = getCurrentSong();
        if (song == null) {
            stop();
            return;
        }
        mIsSupposedToBePlaying = true;
        notifyChange(META_CHANGED);
        // A local file is preferred, and the link is used only when there is no path.
        String source = TextUtils.isEmpty(song.getFilePath()) ? song.getLink() : song.getFilePath();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                // If the song was paused while preparing, it stays prepared but not started until
                // togglePause. Recent play is recorded only when playback actually starts.
                if (mIsSupposedToBePlaying) {
                    mp.start();
                    addToRecentPlay(song);
                }
                notifyChange(PLAYSTATE_CHANGED);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                next();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlayError("error " + what + "/" + extra);
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener and next runs only once.
                return true;
            }
        });
        try {
            // content: URIs need the Context form of setDataSource; other sources are passed as a
            // path or URL string.
            if (source.startsWith("content:")) {
                mPlayer.setDataSource(this, Uri.parse(source));
            } else {
                mPlayer.setDataSource(source);
            }
            mPlayer.prepareAsync();
        } catch (Exception e) {
            onPlayError(e.toString());
        }
    }

    private void onPlayError(String message) {
        Log.e(TAG, "cannot play " + getCurrentSong().getTitle() + ": " + message);
        Toast.makeText(this, R.string.play_failed, Toast.LENGTH_SHORT).show();
        next();
    }

    private void addToRecentPlay(Song song) {
        // Only local files that have a row in the songs table go into the recent-play playlist;
        // streamed songs are skipped.
        if (TextUtils.isEmpty(song.getFilePath())) {
            return;
        }
        TableManager tableManager = TableManager.getInstance();
        Song stored = tableManager.queryTableSongsByPath(song.getFilePath());
        if (stored != null) {
            tableManager.addSongToPlaylist(stored.getId(), PlayList.ID_RECENT_PLAY);
        }
    }

    void notifyChange(String what) {
        // The broadcast carries only the action, and receivers ask the service for details.
        sendBroadcast(new Intent(what));
    }
}
