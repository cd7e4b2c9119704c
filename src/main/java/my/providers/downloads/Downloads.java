/*
 * Names the content URI, columns and status codes of the download table. DownloadService selects
 * rows by the pending status and rewrites each of them to success or failed.
 */
package my.providers.downloads;

import android.net.Uri;

/**
 * The app's download table: its URI, columns and status values.
 */
public final class Downloads {

    public static final String AUTHORITY = "my.providers.downloads";
    /**
     * DownloadService appends row ids to this URI to update a single row.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

    public static final String _ID = "_id";
    public static final String COLUMN_URI = "uri";
    public static final String _DATA = "_data";
    public static final String COLUMN_FILE_NAME_HINT = "hint";
    public static final String COLUMN_LAST_MODIFICATION = "lastmod";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_MIME_TYPE = "mimetype";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_VISIBILITY = "visibility";

    public static final int VISIBILITY_HIDDEN = 2;

    /**
     * The three codes are distinct values; only rows holding STATUS_PENDING are picked up for
     * download.
     */
    public static final int STATUS_PENDING = 190;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FAILED = 491;

    private Downloads() {
    }
}
