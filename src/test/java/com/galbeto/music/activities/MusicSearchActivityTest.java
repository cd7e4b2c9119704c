/*
 * Robolectric tests of the online search screen, run after the test base's startMusicService:
 * which songs a query lists, what the empty view says on no result or no network, and which
 * dialogs a result row opens. search() types the query, clicks the search button and idles the
 * main looper, so results arrive and the progress dialog closes before the assertions. The first
 * tap on a result shows a high-quality offer, and later taps open the song dialog with its four
 * buttons.
 */
package com.galbeto.music.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.music.view.SongDialog;
import com.tortanor.music.model.Song;

import free.mp3.music.download.pro.AppTestBase;
import free.mp3.music.download.pro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MusicSearchActivityTest extends AppTestBase {

    private MusicSearchActivity mActivity;
    private ListView mList;

    @Before
    public void open() throws Exception {
        startMusicService();
        mActivity = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
        mList = (ListView) mActivity.findViewById(android.R.id.list);
    }

    private void search(String query) {
        ((EditText) mActivity.findViewById(R.id.edit_search)).setText(query);
        mActivity.findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String empty() {
        return ((TextView) mActivity.findViewById(android.R.id.empty)).getText().toString();
    }

    private Dialog click(int position) {
        mList.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the most recently shown dialog of any kind, whether an AlertDialog or a
        // SongDialog.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void searchListsMatchesOfBothProvidersAndBlankDoesNothing() {
        search("rain");
        ListAdapter adapter = mList.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((Song) adapter.getItem(i)).getTitle());
        }
        // Titles are sorted because the test expects each one twice, once per provider, in no
        // fixed arrival order.
        Collections.sort(titles);
        assertEquals(Arrays.asList("Silver Rain", "Silver Rain", "Slow Train Home",
                "Slow Train Home", "Summer Rain", "Summer Rain"), titles);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog shown for the search has been dismissed once the results are in.
        assertFalse(progress.isShowing());
        assertEquals("", empty());

        search("   ");
        // A blank query opens no new progress dialog and leaves the previous adapter and its six
        // rows in place.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertSame(adapter, mList.getAdapter());
        assertEquals(6, adapter.getCount());

        // a new search once the first batch of an earlier one is shown lists only its own songs
        ((EditText) mActivity.findViewById(R.id.edit_search)).setText("rain");
        mActivity.findViewById(R.id.btn_search).performClick();
        // Runs tasks one at a time only until the first batch shows, so the earlier search can
        // still be delivering when the new one begins.
        while (mList.getAdapter().getCount() == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        search("train");
        // Two rows: both train matches, and no leftover row from the earlier rain search.
        assertEquals(2, mList.getAdapter().getCount());
        assertEquals("Slow Train Home", ((Song) mList.getAdapter().getItem(1)).getTitle());
    }

    @Test
    public void noResultThenNoNetwork() {
        search("zzz");
        assertEquals(0, mList.getAdapter().getCount());
        assertEquals(mActivity.getString(R.string.no_result), empty());
        // A null active network makes the next search report that the network is unavailable.
        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        search("zzz");
        assertEquals(mActivity.getString(R.string.network_unavailable), empty());
    }

    @Test
    public void offerFirstThenSongDialogShareAndHighQuality() {
        search("morning");
        Dialog offer = click(0);
        // The first tap on a result shows the high-quality offer, not the song dialog.
        assertTrue(offer instanceof AlertDialog && offer.isShowing());
        assertEquals(mActivity.getString(R.string.high_quality_title),
                shadowOf((AlertDialog) offer).getTitle());

        // The second tap on the same row opens the song dialog, because the offer comes only once.
        Dialog dialog = click(0);
        assertTrue(dialog instanceof SongDialog && dialog.isShowing());
        int[] ids = { R.id.dialog_button1, R.id.dialog_button2, R.id.dialog_button3, R.id.dialog_button4 };
        String[] texts = new String[4];
        for (int i = 0; i < 4; i++) {
            texts[i] = ((Button) dialog.findViewById(ids[i])).getText().toString();
        }
        assertArrayEquals(new String[] { "Play now", "Download", "Share", "High quality" }, texts);

        Song song = (Song) mList.getAdapter().getItem(0);
        dialog.findViewById(R.id.dialog_button3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The link is checked only after Share has run, as the share flow needs it set.
        assertTrue(song.getLink().startsWith("http://"));
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // share_msg2 is filled with the song title in both of its slots.
        assertEquals(mActivity.getString(R.string.share_msg2, song.getTitle(), song.getTitle()),
                send.getStringExtra(Intent.EXTRA_TEXT));

        // A third tap reopens the song dialog; its fourth button has to show a new high-quality
        // alert, not the earlier offer.
        click(0).findViewById(R.id.dialog_button4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog get = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(get != offer && get.isShowing());
        assertEquals(mActivity.getString(R.string.high_quality_title), shadowOf(get).getTitle());
        assertEquals(mActivity.getString(R.string.high_quality_msg), shadowOf(get).getMessage());
        get.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no market package installed, accepting the offer ends in the not-installed toast.
        assertEquals(mActivity.getString(R.string.market_not_installed),
                ShadowToast.getTextOfLatestToast());
    }
}
