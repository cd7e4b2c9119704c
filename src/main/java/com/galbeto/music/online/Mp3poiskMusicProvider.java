/*
 * Implements the provider interface with both searches returning null for every key and page.
 */
package com.galbeto.music.online;

import com.tortanor.music.model.Song;

import java.util.List;

public class Mp3poiskMusicProvider implements IMusicProvider {

	@Override
	public List<Song> search(String key) {
		
		return null;
	}

	@Override
	public List<Song> search(String key, int page) {
		return null;
	}
}
