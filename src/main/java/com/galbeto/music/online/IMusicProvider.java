package com.galbeto.music.online;

import com.tortanor.music.model.Song;

import java.util.List;

/**
 * An online music service that songs are searched on. Both calls block on the network.
 */
public interface IMusicProvider {

    List<Song> search(String key);

    List<Song> search(String key, int page);
}
