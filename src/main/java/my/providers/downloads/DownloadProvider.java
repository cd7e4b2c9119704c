/*
 * Stores downloads in one SQLite table and serves it through the ContentProvider calls. A URI with
 * more than one path segment addresses a single row, whose id is its last segment. where and
 * whereArgs merge that id into the caller's selection, so query, update and delete filter the same
 * way. Each write notifies observers of the URI it was given, and query registers its cursor on
 * that URI.
 */
package my.providers.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves Downloads.CONTENT_URI (and CONTENT_URI/<id> for one row) from an SQLite table.
 */
public class DownloadProvider extends ContentProvider {

    private static final String TABLE = "downloads";

    /**
     * Created in onCreate; the database file opens on first use.
     */
    private SQLiteOpenHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column names come from Downloads, so the table and its readers must use the same
            // constants.
            db.execSQL("CREATE TABLE " + TABLE + " (" + Downloads._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Downloads.COLUMN_URI + " TEXT, "
                    + Downloads._DATA + " TEXT, " + Downloads.COLUMN_FILE_NAME_HINT + " TEXT, "
                    + Downloads.COLUMN_LAST_MODIFICATION + " INTEGER, " + Downloads.COLUMN_STATUS
                    + " INTEGER, " + Downloads.COLUMN_MIME_TYPE + " TEXT, "
                    + Downloads.COLUMN_TITLE + " TEXT, " + Downloads.COLUMN_VISIBILITY
                    + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Row URIs report an item type and all others a dir type; the path itself is not otherwise
        // checked.
        return isRow(uri) ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE, projection,
                where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        // Lets the cursor report changes that are announced for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which gives null and sends no notification.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The new row's URI is built on Downloads.CONTENT_URI rather than the given uri; for
        // example, id 5 gives CONTENT_URI/5.
        return ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(TABLE, values,
                where(uri, selection), whereArgs(uri, selectionArgs));
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(TABLE, where(uri, selection),
                whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static boolean isRow(Uri uri) {
        // A path with two segments, such as /downloads/5, is a row, while /downloads with one
        // segment is the whole table.
        return uri.getPathSegments().size() > 1;
    }

    private static String where(Uri uri, String selection) {
        if (!isRow(uri)) {
            return selection;
        }
        // The caller's selection is parenthesized so an OR inside it still sits under the id
        // filter; for example, "status=?" becomes "_id=? AND (status=?)".
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<String>();
        // The id goes first to match the _id=? that where places at the front of the clause.
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[args.size()]);
    }
}
