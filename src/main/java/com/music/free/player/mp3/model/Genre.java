package com.music.free.player.mp3.model;

/**
 * A top-songs feed entry: its name and the image address given with it.
 */
public class Genre {

    private String name;
    private String image;

    public Genre(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return this.name;
    }
}
