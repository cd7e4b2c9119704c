package com.galbeto.music.online;

import android.text.TextUtils;

import com.tortanor.music.model.Song;
import com.tortanor.music.service.HttpClient;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks a song's album (else its title) up on the Douban music search and returns the image of
 * the first result.
 */
public class DouBanAlbumImage {

    private static final String SEARCH_URL_TEMP = "http://api.douban.com/v2/music/search?q=%s";

    public String getCoverAddrFromDouban(Song song) {
        String key = TextUtils.isEmpty(song.getAlbum()) ? song.getTitle() : song.getAlbum();
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            String url = String.format(SEARCH_URL_TEMP, URLEncoder.encode(key, "UTF-8"));
            JSONArray musics = new JSONObject(HttpClient.getUrlAsString(url)).getJSONArray("musics");
            if (musics.length() > 0) {
                String image = musics.getJSONObject(0).optString("image");
                return TextUtils.isEmpty(image) ? null : image;
            }
        } catch (Exception ignored) {
            // no answer or no parsable answer: no cover
        }
        return null;
    }
}
