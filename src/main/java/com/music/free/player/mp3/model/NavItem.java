package com.music.free.player.mp3.model;

/**
 * A drawer entry: its title and icon drawable.
 */
public class NavItem {

    private String title;
    private int iconRes;

    public NavItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return this.title;
    }

    public int getIconRes() {
        return this.iconRes;
    }
}
