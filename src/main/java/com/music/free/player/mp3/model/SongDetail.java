/*
 * Holds one SongDetail row in memory: the song's metadata, its playlist id, rating, play count and
 * the SongIndex row id. insertSong builds one after a successful insert, with rating and play
 * count 0 and an empty album. Id, stream URL, duration, playlist id, favouriteCount and
 * playbackCount have no setters, so they keep their constructed values; title, artist, genre,
 * track type, album, year, rating and play count can be changed.
 */
package com.music.free.player.mp3.model;

public class SongDetail {

    private String id;
    private String title;
    private String artist;
    private String genre;
    private String trackType;
    private String streamUrl;
    private String playlistId;
    private int duration = 0;
    private int favouriteCount = 0;
    private int playbackCount = 0;
    private int rating = 0;
    private int playCount = 0;
    private String album;
    private String year;
    /**
     * The SongIndex value returned by the insert; it has no getter and can only be set through the
     * full constructor.
     */
    private long rowId = 0;

    /**
     * Argument order differs from the table's columns: playlistId comes before rating, playCount,
     * album and year, so positional calls such as the one in insertSong must follow this order.
     */
    public SongDetail(long rowId, String id, String title, String artist, String genre, String trackType, String streamUrl, int duration, int favouriteCount, int playbackCount, String playlistId, int rating, int playCount, String album, String year) {
        this.rowId = rowId;
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.genre = genre;
        this.trackType = trackType;
        this.streamUrl = streamUrl;
        this.duration = duration;
        this.favouriteCount = favouriteCount;
        this.playbackCount = playbackCount;
        this.playlistId = playlistId;
        this.rating = rating;
        this.playCount = playCount;
        this.album = album;
        this.year = year;
    }

    /**
     * Leaves the strings null and the numbers 0 until setters fill them.
     */
    public SongDetail() {
    }

    public String getId() {
        return this.id;
    }

    /**
     * Changes only this object; the stored Rating changes through MusifyDatabase.updateRating.
     */
    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return this.genre;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getTrackType() {
        return this.trackType;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getStreamUrl() {
        return this.streamUrl;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getDuration() {
        return this.duration;
    }

    public String getPlaylistId() {
        return this.playlistId;
    }

    public int getRating() {
        return this.rating;
    }

    public int getPlayCount() {
        return this.playCount;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getYear() {
        return this.year;
    }
}
