package com.galbeto.music.scanner;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;

import com.galbeto.music.util.Log;
import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.Song;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Adds the mp3 files found on external storage to the songs table, one scan at a time on its
 * own background thread.
 */
public class MediaScanner {
    private static final String TAG = MediaScanner.class.getSimpleName();

    private static MediaScanner sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static synchronized MediaScanner getInstance() {
        if (sInstance == null) {
            sInstance = new MediaScanner();
        }
        return sInstance;
    }

    /** Starts a scan of external storage; the returned Future completes when it is done. */
    public Future<?> scanSdcard() {
        return mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                scanDirectory(Environment.getExternalStorageDirectory());
            }
        });
    }

    private void scanDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(file);
            } else if (file.getName().toLowerCase(Locale.US).endsWith(".mp3")) {
                scanFile(file);
            }
        }
    }

    /**
     * Adds one file to the songs table (title, artist and album from its tags, else the file name
     * as title) and returns its song, or null when it is not a file or cannot be stored.
     */
    public Song scanFile(File file) {
        if (!file.isFile()) {
            return null;
        }
        TableManager tableManager = TableManager.getInstance();
        Song song = tableManager.queryTableSongsByPath(file.getAbsolutePath());
        if (song != null) {
            return song;
        }
        song = new Song();
        song.setFilePath(file.getAbsolutePath());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            song.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            song.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            song.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
        } catch (RuntimeException e) {
            Log.w(TAG, "no tags read from " + file + ": " + e);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Log.w(TAG, "release failed: " + e);
            }
        }
        if (TextUtils.isEmpty(song.getTitle())) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            song.setTitle(dot > 0 ? name.substring(0, dot) : name);
        }
        if (TextUtils.isEmpty(song.getArtist())) {
            song.setArtist("Unknown");
        }
        long id = tableManager.insertTableSongs(song);
        if (id < 0) {
            return null;
        }
        song.setId(id);
        return song;
    }
}
