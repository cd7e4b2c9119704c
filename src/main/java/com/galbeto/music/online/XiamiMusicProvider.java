/*
 * Searches Xiami's app endpoint page by page and turns the JSON it returns into songs whose
 * download link is fetched later, on demand. An instance keeps the next page number and a more
 * flag, so search(String) walks the pages in order and more() tells the caller whether to ask
 * again. Each song gets its stream, cover and lyric links from a second request the first time
 * retrieveLink finds no link.
 */
package com.galbeto.music.online;

import android.text.TextUtils;

import com.tortanor.music.model.Song;
import com.tortanor.music.service.HttpClient;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 虾米远程http请求业务类
 *
 */
public class XiamiMusicProvider implements IMusicProvider {
	
	private static final int PAGE_NUM = 40;
	/**
	 * With 40 songs per page and a cap of 2, at most 80 songs are fetched. For a total of 100:
	 * after page 1, more is 100 > 40; after page 2, page is 3, and more() fails on 3 <= 2.
	 */
	private static final int MAX_LOAD_PAGE = 2;// 按默认每页40条，最多获取2页; 0: 无限制
	
	private static final String SEARCH_URL_TEMP = "http://www.xiami.com/app/nineteen/search/key/%s/page/%d/num/%d";
	private static final String DOWNLOAD_URL_TEMP = "http://www.xiami.com/app/android/song/id/%s";
	
	private int page = 1;
	private boolean more = true;
	
	public boolean more() {
		return more && (MAX_LOAD_PAGE == 0 || page <= MAX_LOAD_PAGE);
	}
	
	@Override
	public List<Song> search(String keyword) {
		// page++ advances the field before parseJson runs, so parseJson sees the number of the
		// next page.
		return search(keyword, page++);
	}
	
	/**
	 * http://www.xiami.com/app/nineteen/search/key/%E8%8D%B7%E5%85%B0/page/1/num/30
	 */
	@Override
	public List<Song> search(String keyword, int page) {
		String searchUrl = buildSearchUrl(keyword, page);
		List<Song> resultList = null;
		// A failed encode leaves the URL null, and then null is returned rather than an empty
		// list.
		if (searchUrl != null) {
			String jsonString = HttpClient.getUrlAsString(searchUrl);
			resultList = parseJson(jsonString);
		}
		return resultList;
	}

	private String buildSearchUrl(String keyword, int page) {
		String urlString = null;
		try {
			String query = URLEncoder.encode(keyword, "UTF-8");
			urlString = String.format(SEARCH_URL_TEMP, query, page, PAGE_NUM);
		} catch (Exception ignored) {
			// ignored;
		}
		return urlString;
	}

	private List<Song> parseJson(String jsonString) {
		List<Song> resultList = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			
			int total_count = jsonObject.optInt("total", 0);
			// This uses the field page that search(String) already advanced. For a total of 30,
			// after page 1 the test 30 > 40 is false and the paging stops.
			more = total_count > PAGE_NUM * (page -1); // 是否有更多数据
			
			JSONArray resultArray = jsonObject.getJSONArray("results");
			
			int count = resultArray.length();

			// 解析搜索结果
			resultList = new ArrayList<Song>(count);
			for (int i = 0; i < count; i++) {
				// 解析单曲
				JSONObject songObj = resultArray.getJSONObject(i);
				XiamiSong song = new XiamiSong();
				song.setTitle(URLDecoder.decode(songObj.optString("song_name", ""), "utf-8"));
				song.setArtist(URLDecoder.decode(songObj.optString("artist_name", ""), "utf-8"));
				song.setAlbum(URLDecoder.decode(songObj.optString("album_name", ""), "utf-8"));
				song.setSongId(songObj.optString("song_id", ""));
				resultList.add(song);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any network, JSON or decode failure ends the paging and returns an empty list.
			more = false;
			resultList = Collections.emptyList();
		}
		return resultList;
	}
	
	private class XiamiSong extends Song {
		@Override
		public String retrieveLink() {
			String url = getLink();
			if (TextUtils.isEmpty(url)) {
				// A link is requested only when none is stored yet. optString gives an empty
				// string for a missing song_location, so an empty link is requested again on the
				// next call.
				url = String.format(DOWNLOAD_URL_TEMP, song_id);
				String jsonString = HttpClient.getUrlAsString(url);
				url = parseJson(jsonString);
			}
			return url;
		}
		
		private String song_id;
		
		public void setSongId(String songId) {
			song_id = songId;
		}
		
		private String parseJson(String jsonString) {
			String url = null;
			try {
				// 解析song
				JSONObject json = new JSONObject(jsonString);
				// A missing song object throws before any link is set, and null is returned.
				JSONObject song = json.getJSONObject("song");
				setCoverLink(song.optString("album_logo"));
				setLrcLink(song.optString("song_lrc"));
				url = song.optString("song_location");
				setLink(url);
				
			} catch (Exception ignored) {
				// ignored
			}
			return url;
		}
	}
	
}
