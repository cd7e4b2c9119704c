package free.mp3.music.download.pro;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.galbeto.music.activities.MusicSearchActivity;

import com.galbeto.music.core.Config;
import com.galbeto.music.playback.MusicUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Set;

import musicservice.MusicServiceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Tests run the app as Robolectric starts it (the manifest's Application first). AsyncTasks run
 * at once on the calling thread; their results reach the UI when the main looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private MusicServiceServer mServer;

    @Before
    public void setUpApp() {
        // The app's ErrorReporter ends the JVM on an uncaught exception.
        Thread.setDefaultUncaughtExceptionHandler(null);
        ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void tearDownApp() throws Exception {
        if (mServer != null) {
            mServer.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // Config keeps the first context it is given, MusicUtils its binding: the next test's app
        // must make its own.
        clear(Config.class, "sInstance");
        clear(MusicUtils.class, "sService", "sBoundContext", "sPendingQueue", "sPlaylistIntent");
        Field tokens = MusicUtils.class.getDeclaredField("sTokens");
        tokens.setAccessible(true);
        ((Set<?>) tokens.get(null)).clear();
    }

    private static void clear(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Searches the query on the search screen, clicks the first result and declines the Easy
     * Downloader Pro offer, which leaves the song dialog open (ShadowDialog.getLatestDialog()).
     */
    protected MusicSearchActivity openSongDialog(String query) {
        MusicSearchActivity search = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_search)).setText(query);
        search.findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) search.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    /**
     * Starts the stand-in of the online music services and sends the app's HTTP requests to it.
     */
    protected void startMusicService() throws Exception {
        mServer = MusicServiceServer.start(0, new File("stubs/server/catalogue.tsv"));
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
    }
}
