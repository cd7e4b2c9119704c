/*
 * Robolectric tests of the quit dialog that the back key opens on the home screen; its buttons are
 * pressed with real touch events at their laid-out positions. Quit must stop playback, stop the
 * download and the playback services in that order, finish the activity, turn the show-dialog
 * preference back on and clear the quit-shown flag. Minimize must go to the home screen and keep
 * the activity running. Both tests go through backKey(), which builds the activity and checks that
 * the dialog is up.
 */
package com.galbeto.music.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.music.activities.MainActivity;
import com.galbeto.music.playback.MediaPlaybackService;
import com.galbeto.music.playback.MusicUtils;
import com.service.promotion.ui.quitpromote.NormalQuitDialog;
import com.tortanor.music.model.Song;
import com.tortanor.music.util.Mp3MarketSharedPre;

import free.mp3.music.download.pro.AppTestBase;
import free.mp3.music.download.pro.R;

import my.providers.downloads.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class QuitDialogTest extends AppTestBase {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private MainActivity mActivity;

    private Dialog backKey() {
        // Sets mActivity, which the tests use after this returns.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onKeyDown has to consume the back key rather than let the activity close.
        assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NormalQuitDialog && dialog.isShowing());
        assertTrue(PSSCenter.isQuitShow());
        return dialog;
    }

    /** Taps the button where the dialog's window has laid it out, as a finger would. */
    private void tap(Dialog dialog, int id) {
        View button = dialog.findViewById(id);
        // A zero height means the button was never laid out, and a tap at its centre would miss
        // it.
        assertTrue(button.getHeight() > 0);
        int[] at = new int[2];
        // Window coordinates match those the decor view receives, so the event hits the button
        // through normal touch dispatch.
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = dialog.getWindow().getDecorView();
        // A down and then an up 50 ms later at the same point count as one tap on whatever view is
        // under it.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void quitStopsPlaybackAndServicesAndFinishes() {
        // A real service instance whose binder bindService hands to MusicUtils.
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, MediaPlaybackService.class), service.onBind(null));
        Song song = new Song();
        song.setTitle("Morning Light");
        song.setLink("http://m1.file.xiami.com/song/1.mp3");
        // Registers a 1000 ms duration with no preparation delay for the song's link, so the
        // shadow player can start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getLink()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Dialog dialog = backKey();
        MusicUtils.play(mActivity, song);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        // Set to false first, so the later true assertion shows that quitting turned it back on.
        Mp3MarketSharedPre.SetShowDialog(mApp, false);

        // title strip, picture and the button row (Quit, More apps, Minimize) each get a height
        ViewGroup root = (ViewGroup) dialog.findViewById(R.id.quit_middle_btn).getParent().getParent();
        assertEquals(3, root.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(root.getChildAt(i).getHeight() > 0);
        }
        assertTrue(dialog.findViewById(R.id.quit_middle_btn).getHeight() > 0);
        tap(dialog, R.id.quit_left_btn);
        assertFalse(service.isPlaying());
        // Stopped services are taken in order: the download service first, then the playback
        // service.
        assertEquals(DownloadService.class.getName(),
                shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        assertEquals(MediaPlaybackService.class.getName(),
                shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
        assertTrue(Mp3MarketSharedPre.isShowDialog(mApp));
        assertFalse(PSSCenter.isQuitShow());
    }

    @Test
    public void minimizeGoesHome() {
        tap(backKey(), R.id.quit_right_btn);
        Intent home = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(mActivity.isFinishing());
        assertFalse(PSSCenter.isQuitShow());
    }
}
