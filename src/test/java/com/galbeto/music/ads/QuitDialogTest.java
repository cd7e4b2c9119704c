package com.galbeto.music.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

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
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NormalQuitDialog && dialog.isShowing());
        assertTrue(PSSCenter.isQuitShow());
        return dialog;
    }

    @Test
    public void quitStopsPlaybackAndServicesAndFinishes() {
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, MediaPlaybackService.class), service.onBind(null));
        Song song = new Song();
        song.setTitle("Morning Light");
        song.setLink("http://m1.file.xiami.com/song/1.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getLink()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Dialog dialog = backKey();
        MusicUtils.play(mActivity, song);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        Mp3MarketSharedPre.SetShowDialog(mApp, false);

        dialog.findViewById(R.id.quit_left_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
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
        backKey().findViewById(R.id.quit_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(mActivity.isFinishing());
        assertFalse(PSSCenter.isQuitShow());
    }
}
