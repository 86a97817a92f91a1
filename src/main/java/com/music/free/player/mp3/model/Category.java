package com.music.free.player.mp3.model;

/**
 * A name, marked when it is a list's section header rather than an entry. There are no setters,
 * so both values are fixed once the object is built.
 */
public class Category {

    private String name;
    private boolean header;

    public Category() {

    }

    public Category(String name, boolean header) {
        this.name = name;
        this.header = header;
    }

    public String getName() {
        return this.name;
    }

    public boolean isHeader() {
        return this.header;
    }

}
