/*
 * Searches a music service through its JSON API. The key is UTF-8 encoded into a search URL along
 * with the page number and a page size of 50. The response's "data" array is turned into
 * KugouMusic songs, keeping at most 100 and dropping entries that have no title or hash. Each song
 * later fetches its download URL from a second endpoint, keyed by its hash.
 */
package com.galbeto.music.online;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.tortanor.music.model.Song;
import com.tortanor.music.service.HttpClient;
import com.galbeto.music.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KugouMusicProvider implements IMusicProvider {
	private static final String TAG = KugouMusicProvider.class.getSimpleName();

	private static final int MAX_ACCEPT_SONGS = 100;

	/**
	 * Half of MAX_ACCEPT_SONGS, so each requested page asks for 50 results.
	 */
	private static final int PAGE_SIZE = MAX_ACCEPT_SONGS / 2;

	private static final String SEARCH_URL_TEMP = "http://cloud.kugou.com/app/getSearchResult.php"
			+ "?key=%s" + "&pageNo=%d" + "&pageSize=%d";

	private static final String DOWNLOAD_URL_TEMP = "http://m.kugou.com/app/i/getSongInfo.php"
			+ "?hash=%s" + "&cmd=playInfo";

	@Override
	public List<Song> search(String key) {
		return search(key, 1);
	}

	@Override
	public List<Song> search(String key, int page) {
		String searchUrl = buildSearchUrl(key, page);
		List<Song> songs = null;
		if (searchUrl != null) {
			String jsonContent = HttpClient.getUrlAsString(searchUrl);
			// parseJson catches every parse failure and returns an empty list, so search returns
			// null only when the URL could not be built.
			songs = parseJson(jsonContent);
		}
		return songs;
	}

	private List<Song> parseJson(String jsonContent) {
		List<Song> songs = null;
		try {
			JSONObject jObject = new JSONObject(jsonContent);

			JSONArray dataArray = jObject.optJSONArray("data");
			if (dataArray == null) {
				// A missing or non-array "data" gives an immutable empty list, not null.
				songs = Collections.emptyList();
				return songs;
			}

			int length = dataArray.length();
			songs = new ArrayList<Song>(Math.min(dataArray.length(),
					MAX_ACCEPT_SONGS));
			for (int i = 0; i < length; i++) {
				// The check is on the index, not on the number of songs kept: with 120 entries
				// only the first 100 are examined, even if some of them are skipped.
				if (i >= MAX_ACCEPT_SONGS) {// we just accept 100 songs for a search
					return songs;
				}
				JSONObject songJson = dataArray.getJSONObject(i);
				KugouMusic km = new KugouMusic();

				// The title falls back from FileName to SongName when FileName is absent or empty.
				km.setTitle(songJson.optString("FileName", ""));
				if (TextUtils.isEmpty(km.getTitle())) {
					km.setTitle(songJson.optString("SongName", ""));
				}
				km.setArtist(songJson.optString("SingerName", ""));
				km.setHash(songJson.optString("Hash", ""));
				// isEmpty also rejects the literal "null", which optString returns for JSON null
				// values.
				if (!isEmpty(km.getHash()) && !isEmpty(km.getTitle())) {
					songs.add(km);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			songs = Collections.emptyList();
		}

		return songs;
	}

	private String buildSearchUrl(String key, int page) {
		String url = null;
		try {
			key = URLEncoder.encode(key, "UTF-8");
			// Encoding errors are swallowed, which leaves url null.
			url = String.format(SEARCH_URL_TEMP, key, page, PAGE_SIZE);
		} catch (Exception e) {
		}
		return url;
	}

	public static class KugouMusic extends Song {
		private String mHash;

		public String getHash() {
			return mHash;
		}

		public void setHash(String hash) {
			this.mHash = hash;
		}

		@Override
		public String retrieveLink() {
			String downloadUrl = getLink();
			if (TextUtils.isEmpty(downloadUrl)) {
				String url = String.format(DOWNLOAD_URL_TEMP, getHash());
				String content = HttpClient.getUrlAsString(url);
				if (!TextUtils.isEmpty(content)) {
					downloadUrl = parseJson(content);
					// Only an http or https result is cached. Any other value is returned but not
					// stored, so the next call fetches it again.
					if (URLUtil.isNetworkUrl(downloadUrl)){
						setLink(downloadUrl);
					}
				}
			}
			Log.d(TAG, "music url: " + downloadUrl);
			return downloadUrl;
		}

		private String parseJson(String jsonContent) {
			String downloadUrl = null;
			try {
				JSONObject jObject = new JSONObject(jsonContent);
				// optString yields "" when "url" is absent. Unparseable content leaves null.
				downloadUrl = jObject.optString("url");
			} catch (Exception e) {
			}
			return downloadUrl;
		}
	}

	private boolean isEmpty(String value) {
		return TextUtils.isEmpty(value) || value.equals("null");
	}
}
