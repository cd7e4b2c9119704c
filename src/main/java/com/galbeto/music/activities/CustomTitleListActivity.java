package com.galbeto.music.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.TextView;

import free.mp3.music.download.pro.R;

/**
 * A list screen whose title is shown in its own title view R.id.title: setTitle fills it.
 */
public class CustomTitleListActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_title_list);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView titleView = (TextView) findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
