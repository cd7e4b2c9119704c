/*
 * Shows each Artists entry as one text row using simple_list_item_1. The layout's root must be a
 * TextView, because both recycled and newly inflated views are cast to one.
 */
package com.galbeto.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortanor.music.model.Artists;

import free.mp3.music.download.pro.R;

import java.util.List;

/**
 * The artist list: one row with the name per artist.
 */
public class ArtistAdapter extends ArrayAdapter<Artists> {

    public ArtistAdapter(Context context, List<Artists> artists) {
        super(context, R.layout.simple_list_item_1, artists);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(getContext()).inflate(
                    R.layout.simple_list_item_1, parent, false);
        }
        // The row shows only the name; a recycled view is reused as it is.
        textView.setText(getItem(position).getName());
        return textView;
    }
}
