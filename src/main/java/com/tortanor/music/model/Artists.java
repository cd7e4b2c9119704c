/*
 * Holds one artist row's id and name, as read by queryAllArtist; both are fixed at construction.
 */
package com.tortanor.music.model;

/**
 * A row of the artists table.
 */
public class Artists {
    private final long id;
    private final String name;

    public Artists(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
