/*
 * Keeps three SQLite tables (Playlist, SongDetail, RecentPlay) in one private file and mirrors
 * successful inserts into in-memory lists held by AppState. Each table has its own cached
 * SQLiteDatabase handle; the get…Database methods reuse it while it is open and otherwise call
 * openDatabase, which opens the file and creates that table if sqlite_master has no entry for it.
 * Every write first queries for a matching row, then inserts, updates or deletes depending on
 * whether one was found. Removing songs also removes their ids from RecentPlay, and
 * updatePlayCount moves the song to the front of the recent list through insertRecentPlay.
 */
package com.music.free.player.mp3.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.music.free.player.mp3.model.Playlist;
import com.music.free.player.mp3.model.SongDetail;
import com.music.free.player.mp3.model.Song;

import java.util.ArrayList;
import java.util.List;

public class MusifyDatabase {

    private static String tag = "Musify";
    /**
     * Read once when the class is initialised, so later changes to AppState.logEnabled do not
     * affect these verbose logs.
     */
    private static boolean debug = AppState.logEnabled;
    /**
     * Three separate handles, one per table, but all opened on the same Musify.Sqlite file; each
     * stays cached after closeAll but is reopened once isOpen reports false.
     */
    private static SQLiteDatabase songDatabase = null;
    private static SQLiteDatabase playlistDatabase = null;
    private static SQLiteDatabase recentDatabase = null;

    public static SQLiteDatabase openDatabase(Context context, String database) {
        SQLiteDatabase sqliteDb = null;
        // Every table name maps to this same file, so the three tables live side by side in one
        // database.
        final String path = getDatabasePath(context) + "/Musify.Sqlite";
        if (debug)
            Log.v(tag, "Application Path : " + path);

        String tableCreationSql = null;
        // PlaylistId and SongIndex are INTEGER PRIMARY KEY columns, so the row id returned by
        // insert is also that key value; RecentPlay has no key and relies on SQLite's implicit
        // rowid.
        if (database.equals("Playlist")) {
            tableCreationSql = "CREATE TABLE Playlist(PlaylistId INTEGER PRIMARY KEY,PlaylistName TEXT, PlayListType TEXT)";
        } else if (database.equals("SongDetail")) {
            tableCreationSql = "CREATE TABLE SongDetail(SongIndex INTEGER PRIMARY KEY, Id TEXT, Title TEXT, Artist TEXT, Genre TEXT, TrackType TEXT, StreamUrl TEXT, Duration INTEGER, FavouriteCount INTEGER, PlaybackCount INTEGER, Rating INTEGER, PlayCount INTEGER, Album TEXT,Year TEXT, PlaylistId TEXT)";
        } else if (database.equals("RecentPlay")) {
            tableCreationSql = "CREATE TABLE RecentPlay(Id TEXT)";
        }

        try {
            sqliteDb = context.openOrCreateDatabase(path, Context.MODE_PRIVATE, null);
            // Creation runs only when sqlite_master has no table of that name, so reopening never
            // recreates or clears existing data.
            if (!tableExists(sqliteDb, database)) {
                sqliteDb.execSQL(tableCreationSql);
                if (debug && debug)
                    Log.v(tag, database + " has created successfully");
            }
        } catch (final SQLiteException sqle) {
            sqle.printStackTrace();
            if (debug)
                Log.v(tag, "" + sqle);
        }
        return sqliteDb;
    }

    /**
     * Each cached handle is a distinct connection to the file, so each must be closed on its own.
     */
    public static void closeAll() {
        if (playlistDatabase != null && playlistDatabase.isOpen()) {
            playlistDatabase.close();
        }

        if (songDatabase != null && songDatabase.isOpen()) {
            songDatabase.close();
        }

        if (recentDatabase != null && recentDatabase.isOpen()) {
            recentDatabase.close();
        }
    }

    public static String getDatabasePath(Context context) {
        String appPath = context.getFilesDir().getAbsolutePath() + "/";
        return appPath;
    }

    // Checks if a particular table exists in the SqliteDatabase
    public static boolean tableExists(SQLiteDatabase sqliteDb, String tablename) {
        boolean value = false;
        if (tablename != null && sqliteDb != null) {
            if (sqliteDb.isOpen()) {
                Cursor cursor = sqliteDb.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?",
                        new String[]{"table", tablename});
                if (cursor.moveToFirst()) {
                    final int count = cursor.getInt(0);
                    cursor.close();
                    value = count > 0;
                }
            }
        }
        return value;
    }

    /**
     * Reuses the cached handle only while it is open. Otherwise it opens the shared file again and
     * caches that handle.
     */
    public static SQLiteDatabase getPlaylistDatabase(Context context) {
        SQLiteDatabase db = null;
        if (playlistDatabase != null && playlistDatabase.isOpen()) {
            db = playlistDatabase;
        } else {
            playlistDatabase = openDatabase(context, "Playlist");
            db = playlistDatabase;
        }
        return db;
    }

    /**
     * Same reuse-or-reopen rule as getPlaylistDatabase; a null result from openDatabase is cached
     * too, but the null check makes the next call retry.
     */
    public static SQLiteDatabase getSongDatabase(Context context) {
        SQLiteDatabase db = null;
        if (songDatabase != null && songDatabase.isOpen()) {
            db = songDatabase;
        } else {
            songDatabase = openDatabase(context, "SongDetail");
            db = songDatabase;
        }
        return db;
    }

    public static SQLiteDatabase getRecentDatabase(Context context) {
        SQLiteDatabase db = null;
        if (recentDatabase != null && recentDatabase.isOpen()) {
            db = recentDatabase;
        } else {
            recentDatabase = openDatabase(context, "RecentPlay");
            db = recentDatabase;
        }
        return db;
    }

    /**
     * Returns the new PlaylistId, 0 when a playlist with the same name already exists or no handle
     * is available, or -1 if SQLite rejects the insert.
     */
    public static long insertPlaylist(String playListName, Context context, String playListType) {
        long rowId = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("PlaylistName", playListName);
        contentValues.put("PlayListType", playListType);

        SQLiteDatabase db = getPlaylistDatabase(context);
        if (db != null) {
            // Names are kept unique by this query, not by a table constraint.
            Cursor c = db.query("Playlist", null, "PlaylistName = ?", new String[]{playListName}, null, null, null);
            if (c == null || c.getCount() <= 0) {
                rowId = db.insert("Playlist", null, contentValues);
                // The in-memory list is touched only on a real insert, so a failed insert (-1)
                // leaves it unchanged.
                if (rowId > 0) {
                    AppState.getPlaylists().add(new Playlist(rowId, playListName));
                }
                Log.v(tag, "Last Row Id : " + rowId);
            }
            if (c != null) c.close();
        }

        return rowId;
    }

    /**
     * Returns the new SongIndex, 0 for a null song, a duplicate or no handle, and -1 if the insert
     * fails.
     */
    public static long insertSong(Song song, String playListId, Context context) {
        long rowId = 0;

        if (song != null) {
            String title = song.getTitle();
            String id = song.getId();
            String artist = song.getArtist();
            String genre = song.getGenre();
            String trackType = song.getTrackType();
            String streamUrl = song.getStreamUrl();
            int duration = song.getDuration();
            int favouriteCount = song.getFavouriteCount();
            int playbackCount = song.getPlaybackCount();
            String year = song.getYear();
            // A missing year and the literal text null are both stored as an empty string.
            if (year == null || year.equalsIgnoreCase("null")) {
                year = "";
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("Id", id);
            contentValues.put("Title", title);
            contentValues.put("Artist", artist);
            contentValues.put("Genre", genre);
            contentValues.put("TrackType", trackType);
            contentValues.put("StreamUrl", streamUrl);
            contentValues.put("Duration", duration);
            contentValues.put("FavouriteCount", favouriteCount);
            contentValues.put("PlaybackCount", playbackCount);
            contentValues.put("PlaylistId", playListId);
            // New rows always start with no rating, no plays and an empty album; updateRating,
            // updatePlayCount and updateSongDetails change these later.
            contentValues.put("Rating", 0);
            contentValues.put("PlayCount", 0);
            contentValues.put("Album", "");
            contentValues.put("Year", year);

            SQLiteDatabase db = getSongDatabase(context);
            if (db != null) {
                // Duplicates are judged by the pair Id and PlaylistId, so one song can sit in
                // several playlists but only once in each.
                Cursor c = db.query("SongDetail", null, "Id = ? AND PlaylistId = ? ", new String[]{id, playListId},
                        null, null, null);
                if (c == null || c.getCount() <= 0) {
                    rowId = db.insert("SongDetail", null, contentValues);
                    if (rowId > 0) {
                        AppState.getSavedSongs().add(new SongDetail(rowId, id, title, artist, genre, trackType,
                                streamUrl, duration, favouriteCount, playbackCount, playListId, 0, 0, "", year));// add to current memory
                        // list
                        Log.v(tag, "Last Row Id : " + rowId);
                    }
                }
                if (c != null) c.close();
            }
        }
        return rowId;
    }

    /**
     * Changes only the table row; the matching SongDetail object in memory is not updated here.
     */
    public static int updateRating(String id, String playListId, int rating, Context context) {
        int rowAffected = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("Rating", rating);

        SQLiteDatabase db = getSongDatabase(context);
        if (db != null) {
            Cursor c = db.query("SongDetail", null, "Id = ? AND PlaylistId = ? ", new String[]{id, playListId}, null,
                    null, null);
            if (c != null && c.getCount() > 0) {
                // The lookup and the update use the same Id and PlaylistId filter, so the count is
                // normally 0 or 1.
                rowAffected = db.update("SongDetail", contentValues, "Id = ? AND PlaylistId = ? ", new String[]{id,
                        playListId});
                Log.v(tag, "Affected Row : " + rowAffected);
            }
            if (c != null) c.close();
        }
        return rowAffected;
    }

    /**
     * Stores the given count as is; any incrementing has to be done by the caller.
     */
    public static int updatePlayCount(String id, String playListId, int playCount, Context context) {
        int rowAffected = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("PlayCount", playCount);

        SQLiteDatabase db = getSongDatabase(context);
        if (db != null) {
            Cursor c = db.query("SongDetail", null, "Id = ? AND PlaylistId = ? ", new String[]{id, playListId}, null,
                    null, null);
            if (c != null && c.getCount() > 0) {
                rowAffected = db.update("SongDetail", contentValues, "Id = ? AND PlaylistId = ? ", new String[]{id,
                        playListId});
                Log.v(tag, "Affected Row : " + rowAffected);
            }
            if (c != null) c.close();
        }

        // Insert Into Recent
        insertRecentPlay(id, context);

        return rowAffected;
    }

    /**
     * Keeps each id at most once in RecentPlay: an existing row is deleted and inserted again so
     * it becomes the newest rowid. For example, with the in-memory list [B, A], playing A deletes
     * its row, removes A to give [B], inserts it again and adds it at the front to give [A, B].
     */
    public static long insertRecentPlay(String id, Context context) {
        long rowId = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("Id", id);

        SQLiteDatabase db = getRecentDatabase(context);
        List<String> recentPlays = AppState.getRecentPlays();
        if (db != null) {
            Cursor c = db.query("RecentPlay", null, "Id = ?", new String[]{id}, null, null, null);
            if (c == null || c.getCount() <= 0) {
                rowId = db.insert("RecentPlay", null, contentValues);
            } else {
                int id2 = db.delete("RecentPlay", "Id = ?", new String[]{id});
                Log.v(tag, "No of Deleted Receord = " + id2);
                // If the delete removes nothing, rowId stays 0, so neither the table nor the list
                // gets the id back.
                if (id2 > 0) {
                    recentPlays.remove(id);// remove from current memory list
                    rowId = db.insert("RecentPlay", null, contentValues);
                }
            }
            if (c != null) c.close();
        }
        Log.v(tag, "Inserted Song Row Id : " + rowId);
        // Only a successful insert puts the id at index 0; with no handle rowId stays 0 and the
        // list is unchanged.
        if (rowId > 0) {
            recentPlays.add(0, id);// add to current memory list
        }
        return rowId;
    }

    /**
     * Matches on Id alone, so the edit is applied to that song's row in every playlist; Rating,
     * PlayCount and StreamUrl are left unchanged.
     */
    public static int updateSongDetails(String songId, String title, String artist, String album, String genre,
                                        String type, String year, Context context) {
        int rowAffected = 0;

        ContentValues contentValues = new ContentValues();
        contentValues.put("Title", title);
        contentValues.put("Artist", artist);
        contentValues.put("Album", album);
        contentValues.put("Genre", genre);
        contentValues.put("TrackType", type);
        contentValues.put("Year", year);

        SQLiteDatabase db = getSongDatabase(context);
        if (db != null) {
            Cursor c = db.query("SongDetail", null, "Id = ? ", new String[]{songId}, null, null, null);
            if (c != null && c.getCount() > 0) {
                rowAffected = db.update("SongDetail", contentValues, "Id = ? ", new String[]{songId});
                Log.v(tag, "Affected Row : " + rowAffected);
            }
            if (c != null) c.close();
        }
        return rowAffected;
    }

    /**
     * The argument is compared with the PlaylistId column; only the Playlist row is removed, and
     * its songs are deleted separately by deletePlaylistSongs.
     */
    public static int deletePlaylist(String playListName, Context context) {
        int rowId = 0;
        SQLiteDatabase db = getPlaylistDatabase(context);
        if (db != null) {
            Cursor c = db.query("Playlist", null, "PlaylistId = ?", new String[]{playListName}, null, null, null);
            if (c != null && c.getCount() > 0) {
                rowId = db.delete("Playlist", "PlaylistId = ?", new String[]{playListName});
            }
            if (c != null) c.close();
        }
        return rowId;
    }

    /**
     * Returns the number of song rows deleted for the playlist; the recent-play cleanup does not
     * change that count.
     */
    public static int deletePlaylistSongs(String playListId, Context context) {
        int rowId = 0;
        List<String> songIds = new ArrayList<String>();

        SQLiteDatabase db = getSongDatabase(context);
        if (db != null) {
            Cursor c = db.query("SongDetail", null, "PlaylistId = ? ", new String[]{playListId}, null, null, null);
            if (c != null && c.getCount() > 0) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    // A query with null columns returns every column in table order, so index 1 is
                    // Id, after SongIndex.
                    songIds.add(c.getString(1));
                }
                // The ids are collected before this delete because the rows are gone afterwards
                // and the RecentPlay cleanup below needs them.
                rowId = db.delete("SongDetail", "PlaylistId = ? ", new String[]{playListId});
                Log.v(tag, "Deleted Row from Song = " + rowId);
            }
            if (c != null) c.close();
        }

        db = getRecentDatabase(context);
        if (db != null && songIds != null) {
            for (int i = 0; i < songIds.size(); i++) {
                String songId = songIds.get(i).toString();

                // Each collected id is removed from RecentPlay even if the same song is still in
                // another playlist; the AppState recent list is not changed here.
                Cursor c = db.query("RecentPlay", null, "Id = ?", new String[]{songId}, null, null, null);
                if (c != null && c.getCount() > 0) {
                    int id = db.delete("RecentPlay", "Id = ?", new String[]{songId});
                    Log.v(tag, "No of Deleted Receord from Recent = " + id);
                }
                if (c != null) c.close();
            }
        }
        return rowId;
    }

    public static int deleteSongFromPlaylist(String songId, String playListId, Context context) {
        int rowId = 0;
        SQLiteDatabase db = getSongDatabase(context);
        if (db != null) {
            Cursor c = db.query("SongDetail", null, "Id = ? AND PlaylistId = ? ", new String[]{songId, playListId},
                    null, null, null);
            if (c != null && c.getCount() > 0) {
                rowId = db.delete("SongDetail", "Id = ? AND PlaylistId = ? ", new String[]{songId, playListId});
                Log.v(tag, "Deleted Row from Song = " + rowId);
            }
            if (c != null) c.close();
        }

        // The RecentPlay row is removed whether or not a song row was deleted above.
        db = getRecentDatabase(context);
        if (db != null) {
            Cursor c = db.query("RecentPlay", null, "Id = ?", new String[]{songId}, null, null, null);
            if (c != null && c.getCount() > 0) {
                int id = db.delete("RecentPlay", "Id = ?", new String[]{songId});
                Log.v(tag, "No of Deleted Receord from Recent = " + id);
            }
            if (c != null) c.close();
        }

        return rowId;
    }

}
