package com.tortanor.music.model;

/**
 * A song of the local library (a row of the songs table, with its file path) or an online search
 * result (with a link that the providers' subclasses retrieve on demand).
 */
public class Song {
    private long id;
    private String title;
    private String artist;
    private String album;
    private String link;
    private String coverLink;
    private String lrcLink;
    private String filePath;
    private boolean isFavorites;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Returns the link to play or download. Online songs override this to fetch it first; this
     * blocks on the network there, so call it off the UI thread.
     */
    public String retrieveLink() {
        return link;
    }

    public String getCoverLink() {
        return coverLink;
    }

    public void setCoverLink(String coverLink) {
        this.coverLink = coverLink;
    }

    public void setLrcLink(String lrcLink) {
        this.lrcLink = lrcLink;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isFavorites() {
        return isFavorites;
    }

    public void setIsFavorites(boolean isFavorites) {
        this.isFavorites = isFavorites;
    }
}
