package com.music.free.player.mp3.model;

/**
 * A name with an on/off flag. There are no setters, so both values are fixed once the object is
 * built.
 */
public class Category {

    private String name;
    private boolean enabled;

    public Category() {

    }

    public Category(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return this.name;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

}
