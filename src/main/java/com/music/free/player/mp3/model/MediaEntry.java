package com.music.free.player.mp3.model;

/**
 * An entry with a name, an id and a drawable resource. selected is the only field that can change
 * after construction.
 */
public class MediaEntry {

    private String name = null;
    private String id = null;
    private int imageResource = 0;
    private boolean selected = false;

    /**
     * Leaves selected false.
     */
    public MediaEntry(String name, String id, int imageResource) {
        this.name = name;
        this.id = id;
        this.imageResource = imageResource;
    }

    public MediaEntry(String name, String id, int imageResource, boolean selected) {
        this.name = name;
        this.id = id;
        this.imageResource = imageResource;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public int getImageResource() {
        return imageResource;
    }

    public boolean isSelected() {
        return selected;
    }
}
