/*
 * Keeps one SQLiteOpenHelper behind a static instance, which init must create before getInstance
 * is used. onCreate builds the playlist table through PlayList, plus the songs, artists and
 * playlist_songs tables. The song queries share readSongs, which prefixes SELECT_SONGS and binds
 * the favourites playlist id first, so each Song comes back with its favourite flag. Inserting a
 * song first looks it up by path, then adds its artist by unique name and stores that artist's row
 * id on the song. Playlist membership lives in playlist_songs, keyed by playlist and song.
 */
package com.tortanor.music.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortanor.music.model.Artists;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.PlayListCategory;
import com.tortanor.music.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The local library database: playlists, songs, their artists and which songs are in which
 * playlist.
 */
public class TableManager {
    private static final String DATABASE_NAME = "music.db";
    private static final int DATABASE_VERSION = 1;

    private static final String SONGS = "songs";
    private static final String ARTISTS = "artists";
    private static final String PLAYLIST_SONGS = "playlist_songs";

    /** Columns read by readSongs; the last one tells whether the song is a favourite. */
    private static final String SELECT_SONGS = "SELECT s._id, s.title, s.artist, s.album, s.path,"
            + " s.cover_link, EXISTS (SELECT 1 FROM " + PLAYLIST_SONGS + " f WHERE f.song_id = s._id"
            + " AND f.playlist_id = ?) FROM " + SONGS + " s ";

    /**
     * Null until init runs; calling init again replaces it with a new helper.
     */
    private static TableManager sInstance;

    private final SQLiteOpenHelper mHelper;

    private TableManager(Context context) {
        // The database opens on the first getReadableDatabase or getWritableDatabase call, which
        // runs onCreate when music.db does not exist yet.
        mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                PlayList.createTablePlaylist(db);
                PlayList.initPlaylistData(db);
                // path is UNIQUE, so a second row with the same file path is rejected;
                // insertTableSongs looks the path up before inserting.
                db.execSQL("CREATE TABLE " + SONGS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " title TEXT, artist TEXT, album TEXT, path TEXT UNIQUE, cover_link TEXT,"
                        + " artist_id INTEGER)");
                db.execSQL("CREATE TABLE " + ARTISTS
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                // The composite key allows a song once per playlist, and addSongToPlaylist relies
                // on that conflict for INSERT OR REPLACE.
                db.execSQL("CREATE TABLE " + PLAYLIST_SONGS + " (playlist_id INTEGER,"
                        + " song_id INTEGER, time_added INTEGER, PRIMARY KEY (playlist_id, song_id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static void init(Context context) {
        // Keeps the application context, so the helper does not hold on to the caller's activity.
        sInstance = new TableManager(context.getApplicationContext());
    }

    public static TableManager getInstance() {
        return sInstance;
    }

    public PlayList queryTablePlaylist(long id) {
        Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT * FROM " + PlayList.PLAYLIST
                + " WHERE " + PlayList.COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
        try {
            // No playlist row with this id gives null.
            if (!c.moveToFirst()) {
                return null;
            }
            PlayList playList = new PlayList(id,
                    c.getLong(c.getColumnIndex(PlayList.COLUMN_BACKUP_ID)),
                    c.getString(c.getColumnIndex(PlayList.COLUMN_TITLE)),
                    c.getString(c.getColumnIndex(PlayList.COLUMN_DESCRIPTION)),
                    c.getString(c.getColumnIndex(PlayList.COLUMN_TYPE)),
                    c.getLong(c.getColumnIndex(PlayList.COLUMN_LASTMODIFY)),
                    c.getString(c.getColumnIndex(PlayList.COLUMN_COVER_LINK)),
                    c.getInt(c.getColumnIndex(PlayList.COLUMN_COVER_ID)),
                    c.getInt(c.getColumnIndex(PlayList.COLUMN_SONGS_COUNT)),
                    c.getString(c.getColumnIndex(PlayList.COLUMN_SONGS_LINK)));
            // A null category leaves the playlist's category unset. A stored name must match a
            // PlayListCategory constant, because valueOf throws IllegalArgumentException
            // otherwise.
            String category = c.getString(c.getColumnIndex(PlayList.COLUMM_CATEGORY));
            if (category != null) {
                playList.setCategory(PlayListCategory.valueOf(category));
            }
            return playList;
        } finally {
            c.close();
        }
    }

    /** The playlist's songs, most recently added first. */
    public List<Song> queryTableSongsByPlayListId(long playlistId) {
        // Ties on time_added fall back to rowid, so of two songs added in the same millisecond,
        // the one inserted later comes first.
        return readSongs("JOIN " + PLAYLIST_SONGS + " p ON p.song_id = s._id WHERE p.playlist_id = ?"
                + " ORDER BY p.time_added DESC, p.rowid DESC", String.valueOf(playlistId));
    }

    public List<Song> queryAllSongs() {
        // NOCASE ignores ASCII case, so "abc" and "ABC" sort as equal titles.
        return readSongs("ORDER BY s.title COLLATE NOCASE");
    }

    public List<Song> queryTableSongsByArtistId(long artistId) {
        return readSongs("WHERE s.artist_id = ? ORDER BY s.title COLLATE NOCASE",
                String.valueOf(artistId));
    }

    /** Returns the song stored under this file path, or null. */
    public Song queryTableSongsByPath(String path) {
        List<Song> songs = readSongs("WHERE s.path = ?", path);
        // path is UNIQUE, so at most one row can match.
        return songs.isEmpty() ? null : songs.get(0);
    }

    public List<Artists> queryAllArtist() {
        List<Artists> artists = new ArrayList<Artists>();
        Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT _id, name FROM " + ARTISTS
                + " ORDER BY name COLLATE NOCASE", null);
        try {
            // Columns are read by position and must follow the _id, name order of the SELECT.
            while (c.moveToNext()) {
                artists.add(new Artists(c.getLong(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return artists;
    }

    /**
     * Adds the song (and its artist when new) and returns its row id. A path already stored is
     * not added again: its row id is returned.
     */
    public synchronized long insertTableSongs(Song song) {
        // A path that is already stored returns its id without touching the artists table or
        // updating the row. The method is synchronized so two threads calling it cannot both miss
        // the lookup and insert the same path.
        Song stored = queryTableSongsByPath(song.getFilePath());
        if (stored != null) {
            return stored.getId();
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // INSERT OR IGNORE leaves an existing name in place, so the lookup below finds either the
        // new row's id or the old one.
        db.execSQL("INSERT OR IGNORE INTO " + ARTISTS + " (name) VALUES (?)",
                new Object[] { song.getArtist() });
        ContentValues values = songValues(song);
        values.put("artist_id", DatabaseUtils.longForQuery(db, "SELECT _id FROM " + ARTISTS
                + " WHERE name = ?", new String[] { song.getArtist() }));
        // SQLiteDatabase.insert returns -1 when the row cannot be added.
        return db.insert(SONGS, null, values);
    }

    public void updateTableSongs(Song song) {
        // Rewrites title, artist, album, path and cover link by id. artist_id is not in
        // songValues, so it keeps the artist found at insert time even if the artist name changes.
        mHelper.getWritableDatabase().update(SONGS, songValues(song), "_id = ?",
                new String[] { String.valueOf(song.getId()) });
    }

    /** Adding a song that is already in the playlist moves it to the front. */
    public void addSongToPlaylist(long songId, long playlistId) {
        // Adding a song to PlayList.ID_FAVORITES is what makes readSongs report it as a favourite.
        mHelper.getWritableDatabase().execSQL("INSERT OR REPLACE INTO " + PLAYLIST_SONGS
                + " (playlist_id, song_id, time_added) VALUES (?, ?, ?)",
                new Object[] { playlistId, songId, System.currentTimeMillis() });
    }

    public void removeSongFromPlaylist(long songId, long playlistId) {
        // Removing a pair that is not stored deletes nothing and raises no error.
        mHelper.getWritableDatabase().delete(PLAYLIST_SONGS, "playlist_id = ? AND song_id = ?",
                new String[] { String.valueOf(playlistId), String.valueOf(songId) });
    }

    /**
     * artist_id is left out; only insertTableSongs sets it.
     */
    private ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("album", song.getAlbum());
        values.put("path", song.getFilePath());
        values.put("cover_link", song.getCoverLink());
        return values;
    }

    /** Runs SELECT_SONGS followed by the given clauses and reads every row into a Song. */
    private List<Song> readSongs(String clauses, String... args) {
        // The favourites id fills the ? inside SELECT_SONGS's EXISTS subquery, which comes before
        // any placeholder in the clauses, so it must be bound first; for example,
        // queryTableSongsByArtistId(7) binds {ID_FAVORITES, "7"}.
        String[] selectionArgs = new String[args.length + 1];
        selectionArgs[0] = String.valueOf(PlayList.ID_FAVORITES);
        System.arraycopy(args, 0, selectionArgs, 1, args.length);
        List<Song> songs = new ArrayList<Song>();
        Cursor c = mHelper.getReadableDatabase().rawQuery(SELECT_SONGS + clauses, selectionArgs);
        try {
            while (c.moveToNext()) {
                Song song = new Song();
                song.setId(c.getLong(0));
                song.setTitle(c.getString(1));
                song.setArtist(c.getString(2));
                song.setAlbum(c.getString(3));
                song.setFilePath(c.getString(4));
                song.setCoverLink(c.getString(5));
                // The EXISTS column is 1 when the song is in the favourites playlist and 0
                // otherwise.
                song.setIsFavorites(c.getInt(6) != 0);
                songs.add(song);
            }
        } finally {
            c.close();
        }
        return songs;
    }
}
