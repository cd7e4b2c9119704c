/*
 * Static helpers around one process-wide binding to MediaPlaybackService, plus queueing of song
 * downloads. sTokens holds the contexts that asked for the service. The binding is made once on
 * the application context and dropped when the last token is removed. play calls the service
 * directly when connected; otherwise it stores the queue, binds, and onServiceConnected opens it.
 * sPlaylistIntent keeps the screen that playback should return to. The state is unsynchronized,
 * and the service connection calls back on the main thread.
 */
package com.galbeto.music.playback;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Song;

import free.mp3.music.download.pro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import my.providers.downloads.DownloadService;
import my.providers.downloads.Downloads;

/**
 * Static access to MediaPlaybackService. One binding, made on the application context, is shared
 * by every context that called bindToService and released when the last of them unbinds.
 */
public class MusicUtils {

    private static MediaPlaybackService sService;
    private static Context sBoundContext;
    /**
     * A set, so a context that binds twice counts once and one unbind removes it.
     */
    private static final Set<Context> sTokens = new HashSet<Context>();
    /**
     * The queue waiting for the connection; a later play before connecting replaces it.
     */
    private static List<Song> sPendingQueue;
    private static int sPendingPosition;
    private static Intent sPlaylistIntent;

    private static final ServiceConnection sConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder from another process would not be a LocalBinder, so it is ignored and
            // sService stays null.
            if (!(binder instanceof MediaPlaybackService.LocalBinder)) {
                return;
            }
            sService = ((MediaPlaybackService.LocalBinder) binder).getService();
            // a queue handed over before the service was connected is played now
            if (sPendingQueue != null) {
                sService.open(sPendingQueue, sPendingPosition);
                sPendingQueue = null;
            } else {
                // With no pending queue the broadcast still goes out, so screens shown before the
                // connection refresh.
                sService.notifyChange(MediaPlaybackService.META_CHANGED);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is cleared. sBoundContext stays set, so bind does not
            // bind again, and BIND_AUTO_CREATE reconnects when the service comes back.
            sService = null;
        }
    };

    public static MediaPlaybackService getService() {
        return sService;
    }

    public static void bindToService(Context context) {
        sTokens.add(context);
        bind(context);
    }

    private static void bind(Context context) {
        if (sBoundContext == null) {
            // The application context keeps the binding independent of any one screen's lifetime.
            sBoundContext = context.getApplicationContext();
            Intent intent = new Intent(sBoundContext, MediaPlaybackService.class);
            // started as well as bound, so playback outlives the screens until stopService
            sBoundContext.startService(intent);
            sBoundContext.bindService(intent, sConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public static void unbindFromService(Context context) {
        // Unbinds only when the context was registered, it was the last one, and a binding exists.
        // With two screens bound, the first to unbind just removes its token.
        if (!sTokens.remove(context) || !sTokens.isEmpty() || sBoundContext == null) {
            return;
        }
        sBoundContext.unbindService(sConnection);
        sBoundContext = null;
        // The service was also started, so dropping the binding alone does not destroy it.
        sService = null;
        sPendingQueue = null;
    }

    public static void stop() {
        // The pending queue is cleared so that a connection arriving later does not start it.
        sPendingQueue = null;
        if (sService != null) {
            sService.stop();
        }
    }

    public static void shuffleAll(Context context) {
        // Shuffles a copy, leaving the list returned by the table manager in order.
        List<Song> songs = new ArrayList<Song>(TableManager.getInstance().queryAllSongs());
        if (songs.size() > 0) {
            Collections.shuffle(songs);
            play(context, songs, 0);
        }
    }

    public static void play(Context context, Song song) {
        List<Song> queue = new ArrayList<Song>();
        queue.add(song);
        play(context, queue, 0);
    }

    public static void play(Context context, List<Song> queue, int position) {
        // Between bind and connect sService is still null, so the queue waits as pending and bind
        // does nothing more.
        if (sService != null) {
            sService.open(queue, position);
        } else {
            sPendingQueue = new ArrayList<Song>(queue);
            sPendingPosition = position;
            bind(context);
        }
    }

    public static void setPlaylistIntent(Intent intent) {
        sPlaylistIntent = intent;
    }

    public static Intent getPlaylistIntent() {
        return sPlaylistIntent;
    }

    /**
     * Records a pending row whose _data is the target file in the public Music folder, then starts
     * DownloadService, which fetches every pending row.
     */
    public static void downloadSong(Context context, Song song) {
        if (TextUtils.isEmpty(song.getLink())) {
            Toast.makeText(context, R.string.download_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Separators are replaced so that a title cannot name a subfolder: "AC/DC" becomes
        // "AC_DC.mp3".
        String name = song.getTitle().replace(File.separatorChar, '_') + ".mp3";
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC), name);
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_URI, song.getLink());
        values.put(Downloads._DATA, file.getAbsolutePath());
        values.put(Downloads.COLUMN_TITLE, song.getTitle());
        values.put(Downloads.COLUMN_FILE_NAME_HINT, name);
        values.put(Downloads.COLUMN_MIME_TYPE, "audio/mp3");
        values.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        // The row is hidden and pending, which is the state DownloadService picks up.
        values.put(Downloads.COLUMN_VISIBILITY, Downloads.VISIBILITY_HIDDEN);
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        context.getContentResolver().insert(Downloads.CONTENT_URI, values);
        context.startService(new Intent(context, DownloadService.class));
    }

    /**
     * Registers a receiver for the app's own broadcasts; API 33+ asks for the export flag.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver,
            IntentFilter filter) {
        // API 33 is Android 13; on older levels the two-argument call is used.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}
