/*
 * Builds one search-result row. It inflates the row layout into this vertical LinearLayout and
 * looks up the three text views once, which the setters then fill. The caller sets the position,
 * which picks the stripe colour.
 */
package com.galbeto.music.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import free.mp3.music.download.pro.R;

/**
 * A row of the search results: name, artist and album, on a background that alternates with the
 * row's position.
 */
public class MusicSearchResultItem extends LinearLayout {

    private static final int COLOR_EVEN = 0xFFFFFFFF;
    private static final int COLOR_ODD = 0xFFEEEEEE;

    private final TextView mName;
    private final TextView mArtist;
    private final TextView mAlbum;

    public MusicSearchResultItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The 8 dip padding is converted to pixels; for example, 8 × density 2.0 + 0.5 truncates
        // to 16 px.
        int padding = com.galbeto.music.util.DisplayManager.dipToPixel(8);
        setPadding(padding, padding, padding, padding);
        inflate(context, R.layout.search_result_item, this);
        mName = (TextView) findViewById(R.id.result_name);
        mArtist = (TextView) findViewById(R.id.result_artist);
        mAlbum = (TextView) findViewById(R.id.result_album);
    }

    public void setName(String name) {
        mName.setText(name);
    }

    public void setArtist(String artist) {
        mArtist.setText(artist);
    }

    public void setAlbum(String album) {
        mAlbum.setText(album);
    }

    public void setPosition(int position) {
        // Even positions get white and odd ones light grey, so position 3 gets COLOR_ODD. A
        // negative odd position gives -1 % 2 = -1, which is not 0, so it also gets COLOR_ODD.
        setBackgroundColor(position % 2 == 0 ? COLOR_EVEN : COLOR_ODD);
    }
}
