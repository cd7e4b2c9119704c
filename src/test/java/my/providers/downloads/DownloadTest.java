/*
 * Robolectric tests checking that downloaded songs end up in the Downloads provider, in the songs
 * table and on DownloadPage. One song comes through the app's own DownloadService, fed by the
 * music server as proxy. The other comes from an "easy_downloader_completed" broadcast, which is
 * recorded only for URLs added to Config beforehand. status() and shownStatus() read back the
 * provider row and the first row of the page's list.
 */
package my.providers.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.music.core.Config;
import com.tortanor.music.database.TableManager;

import free.mp3.music.download.pro.AppTestBase;
import free.mp3.music.download.pro.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadTest extends AppTestBase {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status of the row whose column has the value, or -1 when there is none. */
    private int status(String column, String value) {
        Cursor cursor = mApp.getContentResolver().query(Downloads.CONTENT_URI,
                new String[] {Downloads.COLUMN_STATUS}, column + "=?", new String[] {value}, null);
        // The first matching row wins. -1 stands for no row at all, as opposed to any status
        // stored in one.
        int status = cursor.moveToFirst() ? cursor.getInt(0) : -1;
        cursor.close();
        return status;
    }

    private String shownStatus(DownloadPage page) {
        ListView list = page.getListView();
        // Builds row 0 straight from the adapter, so the list needs at least one entry.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.download_status))
                .getText().toString();
    }

    @Test
    public void downloadOnSearchResultSavesAndScansTheSong() throws Exception {
        startMusicService();
        openSongDialog("Slow Train");
        // The second dialog button asks for a download, which the app hands to DownloadService
        // through startService.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button2).performClick();
        idle();
        // Robolectric only records started services, so the queued intent is run by hand here,
        // with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, shadowOf(mApp).getNextStartedService())
                .create().startCommand(0, 1);

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                "Slow Train Home.mp3");
        // Polls up to 200 × 50 ms, about 10 s, because the song row is written after startCommand
        // has returned to the test.
        for (int i = 0; i < 200 && TableManager.getInstance().queryTableSongsByPath(file.getPath()) == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(TableManager.getInstance().queryTableSongsByPath(file.getPath()));
        assertTrue(file.length() > 0);
        assertEquals(Downloads.STATUS_SUCCESS, status(Downloads._DATA, file.getPath()));
        DownloadPage page = Robolectric.buildActivity(DownloadPage.class).setup().get();
        assertEquals(page.getString(R.string.download_done), shownStatus(page));
    }

    private File send(String url, String name, int status) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // The broadcast's _data must name an existing file. An empty one is enough here.
        new FileOutputStream(file).close();
        mApp.sendBroadcast(new Intent("easy_downloader_completed").putExtra("uri", url)
                .putExtra("_data", file.getPath()).putExtra("status", status));
        idle();
        return file;
    }

    @Test
    public void easyDownloaderBroadcastRecordsHandedUrlsOnly() throws Exception {
        DownloadPage page = Robolectric.buildActivity(DownloadPage.class).setup().get();
        ContentValues noPath = new ContentValues();
        // A row with a URI but no _data. It shows up in the list count below and in the final
        // total of three.
        noPath.put(Downloads.COLUMN_URI, "http://e.com/pending.mp3");
        noPath.put(Downloads.COLUMN_STATUS, Downloads.STATUS_PENDING);
        mApp.getContentResolver().insert(Downloads.CONTENT_URI, noPath);
        Config.getInstance().addDownloadUrl("http://e.com/ok.mp3");
        Config.getInstance().addDownloadUrl("http://e.com/bad.mp3");

        // Status extra 1 is stored as 200 and adds a song row. The list then holds two entries:
        // the pending row and this one.
        File ok = send("http://e.com/ok.mp3", "ok.mp3", 1);
        assertEquals(200, status(Downloads._DATA, ok.getPath()));
        assertNotNull(TableManager.getInstance().queryTableSongsByPath(ok.getPath()));
        assertEquals(2, page.getListAdapter().getCount());
        assertEquals(page.getString(R.string.download_done), shownStatus(page));

        // Status extra 0 is stored as 491, shows the error toast and adds no song row.
        File bad = send("http://e.com/bad.mp3", "bad.mp3", 0);
        assertEquals(491, status(Downloads._DATA, bad.getPath()));
        assertEquals(mApp.getString(R.string.download_error), ShadowToast.getTextOfLatestToast());
        assertNull(TableManager.getInstance().queryTableSongsByPath(bad.getPath()));

        // A URL never passed to addDownloadUrl gets no provider row.
        send("http://e.com/other.mp3", "other.mp3", 1);
        assertEquals(-1, status(Downloads.COLUMN_URI, "http://e.com/other.mp3"));
        // the same path handed again is not recorded twice
        Config.getInstance().addDownloadUrl("http://e.com/ok.mp3");
        send("http://e.com/ok.mp3", "ok.mp3", 1);
        Cursor all = mApp.getContentResolver().query(Downloads.CONTENT_URI, null, null, null, null);
        assertEquals(3, all.getCount());
        all.close();
    }
}
