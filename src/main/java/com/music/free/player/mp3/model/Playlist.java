/*
 * Pairs a playlist's row id with its name; insertPlaylist builds one from the id SQLite returns.
 */
package com.music.free.player.mp3.model;

public class Playlist {
    private long id = 0;
    private String name = null;

    public Playlist(long id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

}
