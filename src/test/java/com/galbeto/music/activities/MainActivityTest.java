/*
 * Robolectric tests of the home screen started through the launcher intent: its buttons and ad
 * container, the state the application seeds at start, where each button and menu item leads, and
 * the rating prompt of the first launch. Outgoing intents are read back from the activity's shadow
 * in the order they were started, and dialogs from the AlertDialog shadow. With no market package
 * installed, rate actions end in a toast rather than a started intent.
 */
package com.galbeto.music.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbeto.music.core.Config;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;

import free.mp3.music.download.pro.AppTestBase;
import free.mp3.music.download.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    /**
     * Checks that the manifest's launcher intent resolves to MainActivity before building the
     * activity with that intent.
     */
    private MainActivity startFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void appStartsOnTheHomeScreen() {
        MainActivity activity = startFromLauncher();

        assertEquals("Search", ((Button) activity.findViewById(R.id.btn_home_search)).getText());
        assertEquals("Share", ((Button) activity.findViewById(R.id.btn_home_share)).getText());
        assertEquals("Local", ((Button) activity.findViewById(R.id.btn_home_local)).getText());
        assertEquals("Rate us", ((Button) activity.findViewById(R.id.btn_home_rating)).getText());
        // The ad container holds exactly one child view.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.ad_root)).getChildCount());
        // the application's start: seeded playlists and its scan's key, which leaves the first
        // launch for the screens to see
        for (long id : new long[] {PlayList.ID_FAVORITES, PlayList.ID_RECENT_PLAY, PlayList.ID_MOST_PLAY}) {
            // Each seeded playlist has to be found under its own fixed id.
            assertEquals(id, TableManager.getInstance().queryTablePlaylist(id).getId());
        }
        assertTrue(activity.getSharedPreferences("tortanor_first_launch", Context.MODE_PRIVATE)
                .contains("eula_accepted"));
        assertTrue(Config.getInstance().isFirstLaunch());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity activity = startFromLauncher();

        // Each click queues one started intent, and getNextStartedActivity takes them in order, so
        // every assertion reads the intent of its own button.
        activity.findViewById(R.id.btn_home_search).performClick();
        assertEquals(MusicSearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_home_local).performClick();
        assertEquals(LocalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_home_share).performClick();
        // Share goes through a chooser; the actual send intent is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_msg), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.btn_home_rating).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent's data has to be a mailto URI whose subject starts with Feedback.
        assertTrue(mail.getData().toString().startsWith("mailto:feedback@example.com?subject=Feedback"));
    }

    @Test
    public void menuShowsAboutAndNowPlaying() {
        MainActivity activity = startFromLauncher();

        shadowOf(activity).clickMenuItem(R.id.playback);
        assertEquals(MediaPlaybackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(about);
        // With no market package installed, the about dialog's positive button can only show the
        // not-installed toast.
        about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.market_not_installed), ShadowToast.getTextOfLatestToast());

        // with a market app the rate button opens the app's market page
        PackageInfo market = new PackageInfo();
        // Installing a package under the market's name makes the same button start a market
        // details URI for this app instead.
        market.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(market);
        shadowOf(activity).clickMenuItem(R.id.about);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void firstLaunchOffersRatingUntilRated() {
        MainActivity activity = startFromLauncher();
        // The rating dialog is already up right after the first launch's setup.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals(activity.getString(R.string.rate_title), shadowOf(rate).getTitle());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.market_not_installed), ShadowToast.getTextOfLatestToast());

        // a launch more than a day later offers it no more: it is rated
        activity.getSharedPreferences("tortanor_first_launch", Context.MODE_PRIVATE).edit()
                .putLong("last_launch", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        // Clearing the shadow's latest dialog means a null result shows that the second launch
        // opened none.
        ShadowAlertDialog.reset();
        startFromLauncher();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
