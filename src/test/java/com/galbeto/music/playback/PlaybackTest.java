/*
 * Robolectric tests that drive the app from a search result, an artist list's menu or an external
 * file intent, then check what MediaPlaybackService plays and what the now-playing screen shows.
 * JUnit runs AppTestBase's @Before before handInService, so AsyncTasks already run inline when the
 * service is created here. The service is registered as the binding for its own component, so the
 * app's bindService reaches this same instance that the assertions query. Helpers idle the main
 * looper, follow the last started activity and compare the playing state against the sources the
 * media players were given.
 */
package com.galbeto.music.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.music.activities.ArtistActivity;
import com.galbeto.music.activities.MainActivity;
import com.galbeto.music.activities.MusicSearchActivity;
import com.galbeto.music.activities.OpenExternalMusicFileActivity;
import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;
import com.tortanor.music.util.ImageManager;

import free.mp3.music.download.pro.AppTestBase;
import free.mp3.music.download.pro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlaybackTest extends AppTestBase {

    private Application mApp;
    private MediaPlaybackService mService;
    /**
     * Every data source that any ShadowMediaPlayer asked about during this test. JUnit makes a new
     * instance per test, so the set starts empty each time. Membership proves that a source was
     * set at some point, not that it is the current one.
     */
    private final Set<DataSource> mSources = new HashSet<DataSource>();

    @Before
    public void handInService() {
        mApp = RuntimeEnvironment.getApplication();
        mService = Robolectric.setupService(MediaPlaybackService.class);
        // Without this binding, the app's bindService would not reach mService, and isPlaying and
        // getCurrentSong would read a service the app never drives.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, MediaPlaybackService.class), mService.onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                mSources.add(source);
                // Every source gets a 60000 ms duration and a preparation delay of 0, so any path
                // or URL counts as playable, including an empty file.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    /**
     * Runs what is queued on the main looper. With AsyncTasks run inline, this is where their
     * posted results reach the UI.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each call consumes one start.
        // Asserting the class catches a different screen being opened.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building the activity from the captured intent passes on its extras, just as a real
        // start would.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    private void assertPlaying(String source) {
        assertTrue(mService.isPlaying());
        assertTrue(mSources.contains(DataSource.toDataSource(source)));
    }

    /** The stand-in's covers are 16 pixels wide, the placeholder icon 32. */
    private static void assertCoverShown(Activity playback) {
        ImageView cover = (ImageView) playback.findViewById(R.id.playback_cover);
        // The cast throws ClassCastException when the view holds a drawable other than a bitmap.
        assertEquals(16, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void playNowPlaysTheLinkAndShowsItWithItsCover() throws Exception {
        // The server must be running and set as the proxy before the search sends its HTTP
        // requests.
        startMusicService();
        MusicSearchActivity search = openSongDialog("River Walk");
        // The first dialog button; the assertions below rely on it having started playback and
        // opened the now-playing screen from the search screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button1).performClick();
        idle();

        Song song = mService.getCurrentSong();
        assertEquals("River Walk", song.getTitle());
        assertPlaying(song.getLink());
        MediaPlaybackActivity playback = open(search, MediaPlaybackActivity.class);
        assertEquals("River Walk", ((TextView) playback.findViewById(R.id.playback_title)).getText());
        // The cover link must already be fetched into the image cache for the 16-pixel check that
        // follows.
        assertTrue(ImageManager.getInstance().isImageCacheValid(song.getCoverLink()));
        assertCoverShown(playback);

        // The playlist button returns to the search screen, which must still hold the query and a
        // non-empty result list.
        playback.findViewById(R.id.btn_playlist).performClick();
        MusicSearchActivity back = open(playback, MusicSearchActivity.class);
        assertEquals("River Walk", ((EditText) back.findViewById(R.id.edit_search)).getText().toString());
        assertTrue(((ListView) back.findViewById(android.R.id.list)).getCount() > 0);
    }

    @Test
    public void shuffleAllQueuesEveryLocalSong() throws Exception {
        startMusicService();
        Set<String> paths = new HashSet<String>();
        // The rows only name paths under external storage. No file is written, since the media
        // info provider answers for any source.
        for (String title : new String[] {"Morning Light", "Last Stop", "Silver Rain"}) {
            Song song = new Song();
            song.setTitle(title);
            song.setArtist("Anna Reed");
            song.setAlbum("Open Roads");
            song.setFilePath(new File(Environment.getExternalStorageDirectory(), title + ".mp3").getPath());
            TableManager.getInstance().insertTableSongs(song);
            paths.add(song.getFilePath());
        }
        ArtistActivity artists = Robolectric.buildActivity(ArtistActivity.class).setup().get();
        shadowOf(artists).clickMenuItem(R.id.shuffle_all);
        idle();
        // The playback menu item is clicked after the shuffle has been idled, so the queue already
        // holds the three songs.
        shadowOf(artists).clickMenuItem(R.id.playback);
        MediaPlaybackActivity playback = open(artists, MediaPlaybackActivity.class);
        // the now-playing screen finds the local song's cover through the Douban lookup
        String path = mService.getCurrentSong().getFilePath();
        // The song's row gets the cover URL that the server's album search returns for "Open
        // Roads".
        assertTrue(TableManager.getInstance().queryTableSongsByPath(path).getCoverLink()
                .startsWith("http://img3.douban.com/cover/"));
        assertCoverShown(playback);

        Set<String> played = new HashSet<String>();
        // Three steps for three songs. The played set can only equal paths if each song comes up
        // exactly once, so a repeat within the three steps fails the test.
        for (int i = 0; i < paths.size(); i++) {
            played.add(mService.getCurrentSong().getFilePath());
            assertPlaying(mService.getCurrentSong().getFilePath());
            mService.next();
            idle();
        }
        assertEquals(paths, played);
        // The recent-play list must hold three songs after the loop, one for each song inserted
        // above.
        assertEquals(3, TableManager.getInstance().queryTableSongsByPlayListId(PlayList.ID_RECENT_PLAY).size());
    }

    @Test
    public void externalFileIntentPlaysTheFile() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "gift.mp3");
        // Creates an empty file so that the path exists. The media info provider gives it a
        // duration anyway.
        new FileOutputStream(file).close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent("great.app.luckv3.action.download.view", Uri.fromFile(file))).setup().get();
        OpenExternalMusicFileActivity opener = open(main, OpenExternalMusicFileActivity.class);

        assertEquals(file.getPath(), mService.getCurrentSong().getFilePath());
        assertPlaying(file.getPath());
        // The title shown is the file's name.
        assertEquals("gift.mp3", ((TextView) open(opener, MediaPlaybackActivity.class)
                .findViewById(R.id.playback_title)).getText());
    }
}
