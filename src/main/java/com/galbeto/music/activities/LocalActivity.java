/*
 * Shows the local library menu as a fixed five-entry list of songs, artists, all played, favorites
 * and download tasks. The adapter's item id for each row is the row's string resource id.
 * onListItemClick switches on that id to open the matching screen, so row order does not affect
 * which screen opens. The options menu opens the playback screen.
 */
package com.galbeto.music.activities;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.util.DisplayManager;

import free.mp3.music.download.pro.R;

import my.providers.downloads.DownloadPage;

public class LocalActivity extends CustomTitleListActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the hardware volume keys control music volume on this
        // screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        super.onCreate(savedInstanceState);
        setListAdapter(new MyAdapter(this));
        setTitle("Local");
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The id is the string resource id returned by getItemId; for example, row 3 has id
        // R.string.title_my_favorites and opens FavoriteSongsActivity.
        switch ((int) id) {
            case R.string.title_songs:
                startActivity(new Intent(this, LocalSongsActivity.class));
                break;

            case R.string.title_artists:
                startActivity(new Intent(this, ArtistActivity.class));
                break;

            case R.string.title_all_played:
                startActivity(new Intent(this, AllPlayedActivity.class));
                break;

            case R.string.title_download_tasks:
                startActivity(new Intent(this, DownloadPage.class));
                break;

            case R.string.title_my_favorites:
                startActivity(new Intent(this, FavoriteSongsActivity.class));
                break;
        }
    }
    
    /**
     * A static class holding the context, so it keeps no implicit reference to an outer activity
     * instance.
     */
    private static class MyAdapter extends BaseAdapter {
        
        private Context mContext;
        
        public MyAdapter(Context context) {
            this.mContext = context;
        }
        /**
         * TITLE_RES and ICONS are parallel by position; they must keep the same length and order,
         * or a row gets the wrong icon, or getView indexes past the end of ICONS.
         */
        private static final int[] TITLE_RES = {
                R.string.title_songs,
                R.string.title_artists,
                R.string.title_all_played,
                R.string.title_my_favorites,
                R.string.title_download_tasks
            };

        private static final int[] ICONS = {
                R.drawable.ic_songs,
                R.drawable.ic_artists,
                R.drawable.ic_all_played,
                R.drawable.ic_my_favorites,
                R.drawable.ic_my_download
            };

        @Override
        public int getCount() {
            return TITLE_RES.length;
        }

        @Override
        public Object getItem(int position) {
            return TITLE_RES[position];
        }

        @Override
        public long getItemId(int position) {
            // Returns the resource id instead of the position, which is what lets onListItemClick
            // switch on it.
            return TITLE_RES[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Padding is set only when a row view is first inflated; a recycled view already has
            // it, while the color, icon and text are reset on every call.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.simple_list_item_1, null);
                ((TextView) convertView).setCompoundDrawablePadding(DisplayManager.dipToPixel(5));
            }
            TextView textView = (TextView) convertView;
            textView.setTextColor(mContext.getResources().getColor(R.color.color_ff959595));
            textView.setCompoundDrawablesWithIntrinsicBounds(ICONS[position], 0, 0, 0);
            textView.setText(TITLE_RES[position]);
            return convertView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_playback, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        case R.id.playback:
            startActivity(new Intent(this, MediaPlaybackActivity.class));
            break;

        }
        // Reports every item as handled, including any not matched above.
        return true;
    }

}
