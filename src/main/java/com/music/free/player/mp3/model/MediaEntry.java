package com.music.free.player.mp3.model;

/**
 * An entry with an id, a title and a position. selected is the only field that can change after
 * construction.
 */
public class MediaEntry {

    private String id = null;
    private String title = null;
    private int index = 0;
    private boolean selected = false;

    /**
     * Leaves selected false.
     */
    public MediaEntry(String id, String title, int index) {
        this.id = id;
        this.title = title;
        this.index = index;
    }

    public MediaEntry(String id, String title, int index, boolean selected) {
        this.id = id;
        this.title = title;
        this.index = index;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return selected;
    }
}
