/*
 * Searches a music site by scraping its HTML result page. The key is URL-encoded as GBK and
 * formatted, with the page number, into the search URL. The fetched page is matched with
 * MUSIC_PATTERN, and each matching list item becomes a BaiduMusic song with its id, artist and
 * title run through UTF2GBK and format. A BaiduMusic fills in its own link on demand, from the
 * stored song id, only when no link is set yet.
 */
package com.galbeto.music.online;

import android.text.TextUtils;

import com.tortanor.music.model.Song;
import com.tortanor.music.service.HttpClient;
import com.galbeto.music.util.Log;
import com.galbeto.music.util.UTF2GBK;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaiduMusicProvider implements IMusicProvider {
	private static final String TAG = BaiduMusicProvider.class.getSimpleName();
	private static final String URL_ROOT = "http://mp3.baidu.com";
	private static final String DEFAULT_ENCODING = "GBK";
	private static final Pattern DOWNLOAD_PATTERN = Pattern.compile("id=\"downlink\" href=\"([^~]*?)\"");
	// groups: 2 = song id, 4 = artist, 5 = title
	private static final Pattern MUSIC_PATTERN = Pattern.compile("<li\\s*data-songitem\\s*=\\s*['\"]"
			+ "\\{&quot;songItem&quot;:\\{&quot;sid&quot;:(&quot;){0,}([^(&quot;)]*)(&quot;){0,},&quot;author&quot;:&quot;(.*)&quot;,&quot;sname&quot;:&quot;(.*)&quot;\\}\\}['\"]");
    private static final String SEARCH_URL_TEMP = "http://mp3.baidu.com/m?word=%s&rn=30&pn=%d";
    private static final String DOWNLOAD_URL_TEMP = "http://music.baidu.com/song/%s/download?__o=%2Fsearch";

	@Override
	public List<Song> search(String key) {
		Log.d(TAG, "search songs ...");
		// Delegates with page 1, so the one-argument search always asks for the first result page.
		return search(key, 1);
	}

	@Override
	public List<Song> search(String key, int page) {
		// Yields null when the key cannot be encoded, and the search then returns null; callers
		// must handle null as well as an empty list.
		String url = buildSearchUrl(key, page);
		Log.d(TAG, "buildSearchUrl url = " + url);
		if (url != null) {
			String html = HttpClient.getUrlAsString(url);
			if (html != null) {
				return parseHtml(html);
			}
		}
		return null;
	}

	private String buildSearchUrl(String key, int page) {
		String url = null;
		try {
			// Encoding uses GBK, so non-ASCII characters become percent-escaped GBK bytes, and a
			// space becomes "+" (for example "a b" becomes "a+b").
			key = URLEncoder.encode(key, DEFAULT_ENCODING);
			url = String.format(SEARCH_URL_TEMP, key, page);
		} catch (UnsupportedEncodingException e) {
			Log.e(null, "Can not encode " + key);
		}
		return url;
	}

	private String format(String value) {
		// Strips highlight tags (<em>, </em>, escaped <\/em>, </a>) and turns &amp; back into &.
		return value.replaceAll("<em>|</em>|<\\\\/em>|</a>", "").replaceAll("&amp;", "&");
	}

	private List<Song> parseHtml(String html) {
		// The capacity of 30 matches the rn=30 results per page requested in SEARCH_URL_TEMP.
		List<Song> songs = new ArrayList<Song>(30);
		Matcher matcher = MUSIC_PATTERN.matcher(html);
		// Each find() continues after the previous match, and every match produces one song, so
		// the list order follows the page order.
		while (matcher.find()) {
			BaiduMusic bm = new BaiduMusic();
			String songid = null;
			try {
				songid = matcher.group(2);
		        String artist = matcher.group(4);
		        String title = matcher.group(5);
		        
		        if (songid != null) {
		        	// Each non-null group is converted with Unicode2GBK and then passed to format,
		        	// so highlight tags and &amp; are removed after the conversion.
		        	songid = format(new String(UTF2GBK.Unicode2GBK(songid)));
		        }
		        if (artist != null) {
		        	artist = format(new String(UTF2GBK.Unicode2GBK(artist)));
		        }
		        if (title != null) {
		            title = format(new String(UTF2GBK.Unicode2GBK(title)));
		        }
		        
		        bm.setTitle(title);
		        bm.setArtist(artist);
		        bm.setBaiduSongId(songid);
		        
				Log.v(TAG, "Baidu::title:" + bm.getTitle() + ",artist:" + bm.getArtist()
						+ ",album:" + bm.getAlbum() + ", songid=" + bm.getBaiduSongId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The add sits outside the try, so a song is still added when extraction throws,
			// keeping any fields that were set before the failure.
			songs.add(bm);
		}
		return songs;
	}
    
    /**
     * Song subtype that keeps the site's song id, so the download link can be resolved later
     * rather than during the search.
     */
    public static class BaiduMusic extends Song {
    	private String mSongId;
    	public void setBaiduSongId(String songId) {
    		mSongId = songId;
    	}
    	
    	public String getBaiduSongId() {
    		return mSongId;
    	}
    	
    	@Override
		public String retrieveLink() {
			String link = getLink();
			// A stored link is returned unchanged. With no song id, an empty link is returned and
			// nothing is stored.
			if (TextUtils.isEmpty(link) && !TextUtils.isEmpty(mSongId)) {
				link = String.format("http://music.baidu.com/data/music/file?link=&song_id=%s", mSongId);
				link = link.replaceAll(link, "%20");
				setLink(link);
			}
			Log.d(TAG, "retrieveLink" + link);
			return link;
		}
    	
    	private String parseHtml(String html) {
    		Matcher matcher = DOWNLOAD_PATTERN.matcher(html);
    		while (matcher.find()) {
    			matcher.group(1);
    		}
    		return null;
    	}
    }

}
