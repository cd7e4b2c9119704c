/*
 * Describes a playlist as a plain data holder and owns the SQL for its table. The column name
 * constants are shared by createTablePlaylist, initPlaylistData and any query code that reads rows
 * back. The three user playlists, favorites, recent play and most played, use fixed ids so other
 * code can fetch them with queryTablePlaylist without a lookup. The id constants below 100 and the
 * numbered titles give names to further playlist kinds.
 */
package com.tortanor.music.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class PlayList {
    /**
     * Starts as null and is not assigned in this class.
     */
    public static Uri PLAYLIST_URI = null;
    public static final String PLAYLIST = "playlist";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_BACKUP_ID = "backup_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_TYPE = "type";
    /**
     * The constant name differs in spelling from the others, but its column value is "category".
     */
    public static final String COLUMM_CATEGORY = "category";
    public static final String COLUMN_LASTMODIFY = "lastmodify";
    public static final String COLUMN_COVER_LINK = "cover_link";
    public static final String COLUMN_COVER_ID = "cover_id";
    public static final String COLUMN_SONGS_COUNT = "songs_count";
    public static final String COLUMN_SONGS_LINK = "songs_link";

    // Id
    public static final int ID_IMAGE = 0;
    public static final int ID_RECOMMENDATION = 10;
    public static final int ID_BY_YEAR = 20;
    public static final int ID_BY_CATEGORY = 30;
    /**
     * These three ids are written as explicit _id values by initPlaylistData and are read back by
     * the activities through queryTablePlaylist.
     */
    public static final int ID_FAVORITES = 100;
    public static final int ID_RECENT_PLAY = 200;
    public static final int ID_MOST_PLAY = 300;

    // Title
    public static final String TITLE_RECOMMENDATION_0 = "Recommendation 1";
    public static final String TITLE_RECOMMENDATION_1 = "Recommendation 2";
    public static final String TITLE_RECOMMENDATION_2 = "Recommendation 3";
    public static final String TITLE_RECOMMENDATION_3 = "Recommendation 4";
    public static final String TITLE_RECOMMENDATION_4 = "Recommendation 5";
    public static final String TITLE_BY_YEAR_0 = "Top Songs by Year 1";
    public static final String TITLE_BY_YEAR_1 = "Top Songs by Year 2";
    public static final String TITLE_BY_YEAR_2 = "Top Songs by Year 3";
    public static final String TITLE_BY_CATEGORY_0 = "Top Songs by Category 1";
    public static final String TITLE_BY_CATEGORY_1 = "Top Songs by Category 2";
    public static final String TITLE_BY_CATEGORY_2 = "Top Songs by Category 3";
    public static final String TITLE_FAVORITES = "My favorites list";
    public static final String TITLE_RECENT_PLAY = "Recently play list";
    public static final String TITLE_MOST_PLAY = "Most play list";

    private static String SERVER_HOST = "";

    private long id;
    private long backupId;
    private String title;
    private String description;
    private String type;
    /**
     * Not set by the full constructor, so it stays null until setCategory is called.
     */
    private PlayListCategory category;
    private long lastModify;
    private String coverLink;
    private int coverId;
    private int songsCount;
    private String songsLink;

    /**
     * backupId is unboxed into a long field, so passing null throws NullPointerException.
     */
    public PlayList(long id, Long backupId, String title, String description, String type,
            long lastModify, String coverLink, int coverId, int songsCount, String songsLink) {
        super();
        this.id = id;
        this.backupId = backupId;
        this.title = title;
        this.description = description;
        this.type = type;
        this.lastModify = lastModify;
        this.coverLink = coverLink;
        this.coverId = coverId;
        this.songsCount = songsCount;
        this.songsLink = songsLink;
    }

    public PlayList() {
    }

    public PlayListCategory getCategory() {
        return category;
    }

    public void setCategory(PlayListCategory category) {
        this.category = category;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    /**
     * Unboxes into the long field, so a null argument throws NullPointerException.
     */
    public void setBackupId(Long backupId) {
        this.backupId = backupId;
    }

    public long getBackupId() {
        return backupId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setCoverLink(String coverLink) {
        this.coverLink = coverLink;
    }

    public String getCoverLink() {
        return coverLink;
    }

    public void setCoverId(int coverId) {
        this.coverId = coverId;
    }

    public int getCoverId() {
        return coverId;
    }

    public void setSongsCount(int songsCount) {
        this.songsCount = songsCount;
    }

    public int getSongsCount() {
        return songsCount;
    }

    public void setSongsLink(String songsLink) {
        this.songsLink = songsLink;
    }

    public String getSongsLink() {
        return songsLink;
    }

    /**
     * Builds the statement "CREATE TABLE IF NOT EXISTS playlist(_id INTEGER PRIMARY KEY
     * AUTOINCREMENT,backup_id LONG,...,songs_link TEXT)"; IF NOT EXISTS makes repeated calls
     * harmless. Under SQLite's affinity rules, the declared type LONG gets numeric affinity.
     */
    public static void createTablePlaylist(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(PLAYLIST);
        sb.append("(");
        sb.append(COLUMN_ID);
        sb.append(" INTEGER PRIMARY");
        sb.append(" KEY AUTOINCREMENT" + ",");
        sb.append(COLUMN_BACKUP_ID);
        sb.append(" LONG" + ",");
        sb.append(COLUMN_TITLE);
        sb.append(" TEXT" + ",");
        sb.append(COLUMN_DESCRIPTION);
        sb.append(" TEXT" + ",");
        sb.append(COLUMN_TYPE);
        sb.append(" TEXT" + ",");
        sb.append(COLUMM_CATEGORY);
        sb.append(" TEXT" + ",");
        sb.append(COLUMN_LASTMODIFY);
        sb.append(" LONG" + ",");
        sb.append(COLUMN_COVER_LINK);
        sb.append(" TEXT" + ",");
        sb.append(COLUMN_COVER_ID);
        sb.append(" INTEGER" + ",");
        sb.append(COLUMN_SONGS_COUNT);
        sb.append(" INTEGER" + ",");
        sb.append(COLUMN_SONGS_LINK);
        sb.append(" TEXT");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    /**
     * Inserts three rows with fixed ids 100, 200 and 300, an empty description, a type word, and
     * the string form of PlayListCategory.User as category. These are plain INSERTs, so a second
     * call on the same table fails on the primary key. The titles are embedded between single
     * quotes, so they must not contain an apostrophe.
     */
    public static void initPlaylistData(SQLiteDatabase db) {
        db.execSQL("INSERT INTO " + PLAYLIST + "(" + COLUMN_ID + "," + COLUMN_TITLE + ","
                + COLUMN_DESCRIPTION + "," + COLUMN_TYPE +","+COLUMM_CATEGORY+")" + " VALUES "
                + "(" + ID_FAVORITES + ",'" + TITLE_FAVORITES + "','','Favorites','"+PlayListCategory.User+"')");
        db.execSQL("INSERT INTO " + PLAYLIST + "(" + COLUMN_ID + "," + COLUMN_TITLE + ","
                + COLUMN_DESCRIPTION + "," + COLUMN_TYPE +","+COLUMM_CATEGORY+")" + " VALUES "
                + "(" + ID_RECENT_PLAY + ",'" + TITLE_RECENT_PLAY + "','','RecentPlay','"+PlayListCategory.User+"')");
        db.execSQL("INSERT INTO " + PLAYLIST + "(" + COLUMN_ID + "," + COLUMN_TITLE + ","
                + COLUMN_DESCRIPTION + "," + COLUMN_TYPE +","+COLUMM_CATEGORY+")" + " VALUES "
                + "(" + ID_MOST_PLAY + ",'" + TITLE_MOST_PLAY + "','','MostPlay','"+PlayListCategory.User+"')");
    }
}
