/*
 * Robolectric tests of the local library screens (songs, artists, an artist's songs, favourites
 * and all-played), each reached by clicking its row in LocalActivity as a user would. Test files
 * are written under the external Music folder, with tags registered in the metadata retriever
 * shadow, and are scanned through the Songs screen's menu. The main looper is idled after clicks
 * and scans so that posted work lands before the assertions. The @Before step waits for the app's
 * own first-launch scan so it cannot overlap the test's files.
 */
package com.galbeto.music.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.music.playback.MediaPlaybackService;
import com.galbeto.music.playback.MusicUtils;
import com.galbeto.music.scanner.MediaScanner;
import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;

import free.mp3.music.download.pro.AppTestBase;
import free.mp3.music.download.pro.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class LocalLibraryTest extends AppTestBase {

    /**
     * Used to route a bind to the playback service onto a real service instance.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set by scanned(); playedSongShowsInAllPlayed registers media info for this file's path.
     */
    private File mAlpha;

    @Before
    public void waitFirstLaunchScan() throws Exception {
        // the app's own first-launch scan runs on the scanner's thread: let it finish first
        MediaScanner.getInstance().scanSdcard().get();
    }

    private static void idle() {
        // Runs every task queued on the main looper so far, so callbacks posted by clicks, scans
        // and loads have run before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the row of LocalActivity with this title and starts the screen it asks for. */
    private Activity fromLocal(int title) throws Exception {
        // setup() takes the activity through create, start and resume, so its list is filled
        // before it is searched.
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class).setup().get();
        ListView list = local.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by item id, which for this list is the title's string resource id;
            // if no row matches, nothing is clicked and getNextStartedActivity returns null, so
            // the next lines fail.
            if (list.getItemIdAtPosition(i) == title) {
                list.performItemClick(null, i, title);
            }
        }
        Intent intent = shadowOf(local).getNextStartedActivity();
        // The started class is built with the very intent LocalActivity sent, so it sees the same
        // extras.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent()
                .getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Lets queries posted during setup deliver their rows.
        idle();
        return activity;
    }

    private static File mp3(String name, String title, String artist) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        // A null title registers no tags; scanFillsSongsAndArtists expects the scanner then to
        // take the title from the file name.
        if (title != null) {
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                    MediaMetadataRetriever.METADATA_KEY_TITLE, title);
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(),
                    MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        }
        FileOutputStream out = new FileOutputStream(file);
        // 128 zero bytes: the file only has to exist, since the tags come from the shadow.
        out.write(new byte[128]);
        out.close();
        return file;
    }

    /** Two files of two artists, scanned through the Songs screen's menu. */
    private LocalSongsActivity scanned() throws Exception {
        mAlpha = mp3("a.mp3", "Alpha", "Ann");
        mp3("b.mp3", "Beta", "Bob");
        LocalSongsActivity songs = (LocalSongsActivity) fromLocal(R.string.title_songs);
        // The scan is started from the Songs screen's own menu item, and idling afterwards lets
        // its results reach the list.
        shadowOf(songs).clickMenuItem(R.id.scan);
        idle();
        return songs;
    }

    private static String rows(Activity activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        StringBuilder text = new StringBuilder();
        // The adapter is checked on each pass, so a list without an adapter yields an empty
        // string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Row views are built straight from the adapter, which does not depend on the list
            // having been laid out.
            View row = list.getAdapter().getView(i, null, list);
            text.append(((TextView) row.findViewById(R.id.song_title)).getText()).append('/')
                    .append(((TextView) row.findViewById(R.id.song_artist)).getText()).append(' ');
        }
        // trim drops the trailing space; two rows give "Alpha/Ann Beta/Bob".
        return text.toString().trim();
    }

    private static void assertNothingFound(Activity activity, int list, int noResult) {
        // The empty state means the no-result view is visible and the list is gone.
        assertEquals(View.VISIBLE, activity.findViewById(noResult).getVisibility());
        assertEquals(View.GONE, activity.findViewById(list).getVisibility());
    }

    @Test
    public void scanFillsSongsAndArtists() throws Exception {
        mp3("Gamma.mp3", null, null); // no tags: the file name is the title
        LocalSongsActivity songs = scanned();
        // Only a prefix is checked because the untagged Gamma row's artist text is not pinned
        // down.
        assertTrue(rows(songs).startsWith("Alpha/Ann Beta/Bob Gamma/"));
        shadowOf(songs).clickMenuItem(R.id.scan); // a second scan adds nothing twice
        idle();
        // Still three rows after the second scan, so rescanning the same files adds no duplicates.
        assertEquals(3, songs.getListView().getAdapter().getCount());
        ListView artists = (ListView) fromLocal(R.string.title_artists).findViewById(R.id.artist_list);
        // Three entries: Ann, Bob and one for the untagged file, whose text is not checked.
        assertEquals(3, artists.getCount());
        assertEquals("Ann", ((TextView) artists.getAdapter().getView(0, null, artists)).getText());
        assertEquals("Bob", ((TextView) artists.getAdapter().getView(1, null, artists)).getText());
    }

    @Test
    public void artistShowsOnlyItsSongs() throws Exception {
        scanned();
        Activity artists = fromLocal(R.string.title_artists);
        ListView list = (ListView) artists.findViewById(R.id.artist_list);
        // Position 1 is Bob, given the order asserted in the previous test.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent intent = shadowOf(artists).getNextStartedActivity();
        Activity bob = Robolectric.buildActivity(ArtistSongsActivity.class, intent).setup().get();
        idle();
        assertEquals("Bob", ((TextView) bob.findViewById(R.id.title)).getText());
        assertEquals("Beta/Bob", rows(bob));
    }

    @Test
    public void favouriteOnThenOffDropsTheRow() throws Exception {
        LocalSongsActivity songs = scanned();
        ListView list = songs.getListView();
        // Row 0 is Alpha; ticking its favourite box puts it in the favourites playlist at once,
        // without idling.
        list.getAdapter().getView(0, null, list).findViewById(R.id.favorite).performClick();
        assertEquals(1, TableManager.getInstance().queryTableSongsByPlayListId(PlayList.ID_FAVORITES).size());

        Activity favorites = fromLocal(R.string.title_my_favorites);
        assertEquals("Alpha/Ann", rows(favorites));
        ListView favList = (ListView) favorites.findViewById(android.R.id.list);
        CheckBox box = (CheckBox) favList.getAdapter().getView(0, null, favList).findViewById(R.id.favorite);
        assertTrue(box.isChecked());
        box.performClick();
        idle();
        // After idling, unticking has removed the row from the open favourites screen.
        assertEquals("", rows(favorites));
        assertNothingFound(favorites, android.R.id.list, R.id.no_result);
        assertTrue(TableManager.getInstance().queryTableSongsByPlayListId(PlayList.ID_FAVORITES).isEmpty());
    }

    @Test
    public void playedSongShowsInAllPlayed() throws Exception {
        LocalSongsActivity songs = scanned();
        // Binds aimed at MediaPlaybackService receive this real service's binder, so MusicUtils
        // talks to a working service.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, MediaPlaybackService.class),
                Robolectric.setupService(MediaPlaybackService.class).onBind(null));
        // Gives the shadow player a 1000 ms duration and no preparation delay for Alpha's path, so
        // playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mAlpha.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        songs.getListView().performItemClick(null, 0, 0);
        idle();
        assertTrue(MusicUtils.getService().isPlaying());
        assertEquals("Alpha/Ann", rows(fromLocal(R.string.title_all_played)));
    }

    @Test
    public void emptyLibraryShowsNothingFound() throws Exception {
        // No test files exist here, so every list screen has to show its empty state.
        for (int title : new int[] {R.string.title_songs, R.string.title_all_played, R.string.title_my_favorites}) {
            assertNothingFound(fromLocal(title), android.R.id.list, R.id.no_result);
        }
        // The artists screen uses its own list and no-result view ids.
        assertNothingFound(fromLocal(R.string.title_artists), R.id.artist_list, R.id.no_artist_result);
    }
}
