package com.tortanor.music.model;

/**
 * Stored by name in the playlist table's category column.
 */
public enum PlayListCategory {
    User
}
