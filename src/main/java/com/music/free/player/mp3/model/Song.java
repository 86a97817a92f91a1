/*
 * Carries the ten values of one track from a single constructor to one matching getter each, with
 * no setters and no other behaviour or shared state.
 */
package com.music.free.player.mp3.model;

/**
 * One track of a search response. The fields are fixed once the object is built.
 */
public class Song {

    private String id;
    private String title;
    private String artist;
    /**
     * These zero initializers never show, because the constructor assigns every field.
     */
    private int duration = 0;
    private int favouriteCount = 0;
    private int playbackCount = 0;
    private String streamUrl;
    private String genre;
    private String trackType;
    private String year;

    /**
     * Arguments follow the field order. Several String parameters sit side by side (streamUrl,
     * genre, trackType, year), so a caller can swap them without a compile error.
     */
    public Song(String id, String title, String artist, int duration, int favouriteCount, int playbackCount, String streamUrl, String genre, String trackType, String year) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.duration = duration;
        this.favouriteCount = favouriteCount;
        this.playbackCount = playbackCount;
        this.streamUrl = streamUrl;
        this.genre = genre;
        this.trackType = trackType;
        this.year = year;
    }

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getArtist() {
        return this.artist;
    }

    public int getDuration() {
        return this.duration;
    }

    public int getFavouriteCount() {
        return this.favouriteCount;
    }

    public int getPlaybackCount() {
        return this.playbackCount;
    }

    public String getStreamUrl() {
        return this.streamUrl;
    }

    public String getGenre() {
        return this.genre;
    }

    public String getTrackType() {
        return this.trackType;
    }

    public String getYear() {
        return this.year;
    }
}
