/*
 * Holds the app's shared state in static fields and static helpers that any activity can call
 * without an instance. Preferences live in the private "FreeMusicPrefsFile" store and are read and
 * written through the saved-value getters and savePreference. Country, category and billboard
 * lists are parsed from JSON assets, and playlists, saved songs and recent plays are read from
 * SQLite through MusifyDatabase. Each list stays null until its load or set method runs, so
 * callers must load before calling the matching getter. Playback flags, the typeface, the colour
 * and the cached views are plain fields, shared by whichever screens set and read them.
 */
package com.music.free.player.mp3.database;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.music.free.player.mp3.R;
import com.music.free.player.mp3.model.KeyValue;
import com.music.free.player.mp3.model.MediaEntry;
import com.music.free.player.mp3.model.Playlist;
import com.music.free.player.mp3.model.Song;
import com.music.free.player.mp3.model.SongDetail;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * The AppState class is mainly responsible for handling "global" variables and methods, used in various activities of the application.
 */
public class AppState {

    /**
     * Public and mutable, so any class can switch logging on or off at run time.
     */
    public static boolean logEnabled = false;

    /**
     * Stays null until loadTypeface runs; showAlert and other callers get whatever is stored here
     * at the time.
     */
    private static Typeface typeface;
    /**
     * One map for the whole process, handed out directly by getStringCache, so changes made
     * through either path are seen by both.
     */
    private static Map<String, String> stringCache = new HashMap<>();
    /**
     * Holds a packed ARGB int once setColor has run; 0 until then.
     */
    private static int color = 0;
    private static boolean songPlaying = false;
    private static boolean playlistPlaying = false;
    private static boolean songPaused = false;
    private static boolean playlistPaused = false;
    public static boolean debugMode = false;
    public static boolean showFirstInterstitial = true;
    /**
     * The lists below are null until their load or set method runs, and load methods replace the
     * whole list each time.
     */
    private static List<MediaEntry> countries = null;
    private static List<KeyValue> categories = null;
    private static List<MediaEntry> billboardCategories = null;
    private static List<Song> tracks = null;
    private static List<SongDetail> songs = null;
    private static List<SongDetail> savedSongs = null;
    private static List<Playlist> playlists = null;
    private static List<String> recentPlays = null;
    private static JSONObject topSongsFeed = null;
    private static ImageView animationView = null;
    private static ImageView addSongView = null;
    private static MediaPlayer mediaPlayer = null;
    private static ProgressDialog progressDialog = null;
    private static String apiKey = "YOUR_API_KEY";
    /**
     * Changed only by advanceInteractionCount and read by getInteractionCount.
     */
    private static int interactionCount = 0;

    public static int getInteractionCount() {
        return interactionCount;
    }

    /**
     * Integer division drops the leftover milliseconds, and hours wrap into minutes modulo 60.
     * Example: 3,725,000 ms gives 3725 s, so secs 5 and mins 62 % 60 = 2, and the result is "2:5"
     * because neither part is zero-padded.
     */
    public static String formatDuration(int milliseconds) {
        long totalSecs = milliseconds / 1000;
        long secs = totalSecs % 60;
        long mins = (totalSecs / 60) % 60;
        return mins + ":" + secs;
    }

    /**
     * Falls back to the device locale's country code when no "country" value has been saved yet.
     */
    public static String getSavedCountry(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FreeMusicPrefsFile", Context.MODE_PRIVATE);
        return sharedPreferences.getString("country", Locale.getDefault().getCountry());
    }

    public static String getSavedColor(Context context, String defaultColor) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FreeMusicPrefsFile", Context.MODE_PRIVATE);
        return sharedPreferences.getString("color", defaultColor);
    }

    /**
     * The first matching type wins, and any error type not listed here gives an empty string. Both
     * NoConnectionError and NetworkError map to the same internet message, as do ServerError and
     * ParseError to the same server message.
     */
    public static String getErrorMessage(VolleyError error, FragmentActivity resources) {
        String errorMessage = "";
        if (error instanceof TimeoutError) {
            errorMessage = resources.getString(R.string.timeout_error);
        } else if (error instanceof NoConnectionError) {
            errorMessage = resources.getString(R.string.internet_message);
        } else if (error instanceof AuthFailureError) {
            errorMessage = resources.getString(R.string.authentication_error);
        } else if (error instanceof ServerError) {
            errorMessage = resources.getString(R.string.server_parse_error);
        } else if (error instanceof NetworkError) {
            errorMessage = resources.getString(R.string.internet_message);
        } else if (error instanceof ParseError) {
            errorMessage = resources.getString(R.string.server_parse_error);
        }
        return errorMessage;
    }

    /**
     * The term is lowercased and placed in the query as given, with a fixed page size of 100.
     * Example: "Rock" with count 2 gives "...search/?t=rock&page=2&count=100".
     */
    public static String buildSearchUrl(String searchTerm, int count) {
        return "https://api-v2.hearthis.at/search/?t=" + searchTerm.toLowerCase() + "&page=" + count + "&count=100";
    }

    /**
     * Must run before showAlert or any other getTypeface caller, or they receive null.
     */
    public static void loadTypeface(Activity activity) {
        typeface = Typeface.createFromAsset(activity.getAssets(), "Verdana.ttf");
    }

    /**
     * Builds a title-less dialog from custom_alert_dialog that cannot be dismissed by a touch
     * outside it. The only way out is the OK button, which closes it and, when exitApp is true,
     * ends the process through System.exit(0).
     */
    public static final void showAlert(Context context, String message, final boolean exitApp) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Button okButton;
        TextView messageTextView;
        Typeface tf = getTypeface();
        messageTextView = (TextView) dialog.findViewById(R.id.alert_message_textview);
        okButton = (Button) dialog.findViewById(R.id.ok_button);
        okButton.setTypeface(tf);
        messageTextView.setText(message);
        messageTextView.setTypeface(tf);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (exitApp) {
                    System.exit(0);
                }
            }
        });
        dialog.show();
    }

    public static void setMediaPlayer(MediaPlayer mediaPlayer) {
        AppState.mediaPlayer = mediaPlayer;
    }

    public static void setAnimationView(ImageView animationView) {
        AppState.animationView = animationView;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot read; "#FF0000", for
     * example, is stored as 0xFFFF0000.
     */
    public static void setColor(String colorString) {
        color = Color.parseColor(colorString);
    }

    /**
     * Keys match case-insensitively but are stored under fixed lowercase names. "password" expects
     * a Boolean and the other three keys expect Strings, so a value of another type throws
     * ClassCastException. Unknown keys write nothing, and commit runs anyway.
     */
    public static void savePreference(String key, Object value, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FreeMusicPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (key.equalsIgnoreCase("color")) {
            editor.putString("color", (String) value);
        } else if (key.equalsIgnoreCase("country")) {
            editor.putString("country", (String) value);
        } else if (key.equalsIgnoreCase("password")) {
            editor.putBoolean("password", (Boolean) value);
        } else if (key.equalsIgnoreCase("password_value")) {
            editor.putString("password_value", (String) value);
        }
        editor.commit();
    }

    public static void putCachedString(String key, String value) {
        stringCache.put(key, value);
    }

    /**
     * Refills the existing list in place, so references obtained earlier from getTracks see the
     * new contents. Passing the list that getTracks returned empties it, because clear runs before
     * addAll copies from it.
     */
    public static void setTracks(List<Song> theTracks) {
        if (tracks != null) {
            tracks.clear();
        } else {
            tracks = new ArrayList<>();
        }
        tracks.addAll(theTracks);
    }

    public static void setTopSongsFeed(JSONObject topSongsFeed) {
        AppState.topSongsFeed = topSongsFeed;
    }

    /**
     * false resets the count to 2 rather than 0, and true adds one. Example: starting from 0,
     * three increments give 3, and a reset then gives 2.
     */
    public static void advanceInteractionCount(boolean increment) {
        if (!increment) {
            interactionCount = 2;
        } else {
            interactionCount++;
        }
    }

    public static int getColor() {
        return color;
    }

    /**
     * Sizes the buffer from available() and reads it with a single call, then decodes the bytes as
     * UTF-8. Returns null if the asset cannot be opened or read, and the load methods pass that
     * result straight to new JSONObject.
     */
    public static String readAssetText(Context context, String fileName) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    public static String buildBillboardUrl(String country) {
        return "https://itunes.apple.com/" + country.toLowerCase() + "/rss/topsongs/limit=100/explicit=true/json";
    }

    public static void setAddSongView(ImageView addSongView) {
        AppState.addSongView = addSongView;
    }

    /**
     * Same in-place refill as setTracks: earlier getSongs references are updated, and passing that
     * same list in leaves it empty.
     */
    public static void setSongs(List<SongDetail> songs) {
        if (AppState.songs != null) {
            AppState.songs.clear();
        } else {
            AppState.songs = new ArrayList<>();
        }
        AppState.songs.addAll(songs);
    }

    public static void setSongPlaying(boolean songPlaying) {
        AppState.songPlaying = songPlaying;
    }

    /**
     * Reads the flag written by savePreference("password", Boolean); false when it has never been
     * set.
     */
    public static boolean isPasswordEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FreeMusicPrefsFile", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("password", false);
    }

    public static String getApiKey() {
        return apiKey;
    }

    /**
     * Returns null when no password value has been saved.
     */
    public static String getSavedPasswordValue(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("FreeMusicPrefsFile", Context.MODE_PRIVATE);
        return sharedPreferences.getString("password_value", null);
    }

    public static void setPlaylistPlaying(boolean playlistPlaying) {
        AppState.playlistPlaying = playlistPlaying;
    }

    /**
     * Each entry's id names a drawable, looked up by getIdentifier, which returns 0 when no such
     * drawable exists. An entry is marked selected when its id equals the saved country, ignoring
     * case. The list is replaced before parsing, so a JSONException leaves only the entries parsed
     * before the failure.
     */
    public static void loadCountries(Context context) {
        countries = new ArrayList<>();
        String selectedCountry = getSavedCountry(context);
        String json = AppState.readAssetText(context, "countries.json");
        try {
            JSONObject serverResp = new JSONObject(json);
            if (serverResp != null) {
                JSONArray countriesJsonArray = serverResp.getJSONArray("countries");
                if (countriesJsonArray != null) {
                    MediaEntry country;
                    for (int i = 0; i < countriesJsonArray.length(); i++) {
                        JSONObject currentCountry = countriesJsonArray.getJSONObject(i);
                        if (currentCountry != null) {
                            String name = currentCountry.getString("name");
                            String id = currentCountry.getString("id");
                            int flagResource = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
                            boolean isSelected = selectedCountry.equalsIgnoreCase(id);
                            country = new MediaEntry(name, id, flagResource, isSelected);
                            countries.add(country);
                        }
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public static void setSongPaused(boolean songPaused) {
        AppState.songPaused = songPaused;
    }

    public static boolean isSongPlaying() {
        return songPlaying;
    }

    /**
     * Each category's display name comes from the "default" key of its nested "name" object. On a
     * JSONException the list keeps the entries added before the failure.
     */
    public static void loadCategories(Context context) {
        categories = new ArrayList<>();
        String json = AppState.readAssetText(context, "categories.json");
        try {
            JSONObject serverResp = new JSONObject(json);
            if (serverResp != null) {
                JSONArray categoriesJsonArray = serverResp.getJSONArray("categories");
                if (categoriesJsonArray != null) {
                    KeyValue category;
                    for (int i = 0; i < categoriesJsonArray.length(); i++) {
                        JSONObject currentCategory = categoriesJsonArray.getJSONObject(i);
                        if (currentCategory != null) {
                            JSONObject nameObject = currentCategory.getJSONObject("name");
                            String name = nameObject.getString("default");
                            String id = currentCategory.getString("id");
                            category = new KeyValue(name, id);
                            categories.add(category);
                        }
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public static void setPlaylistPaused(boolean playlistPaused) {
        AppState.playlistPaused = playlistPaused;
    }

    public static boolean isPlaylistPlaying() {
        return playlistPlaying;
    }

    /**
     * Works like loadCountries, but the drawable comes from each entry's "image" field, and
     * entries get no selected flag.
     */
    public static void loadBillboardCategories(Context context) {
        billboardCategories = new ArrayList<>();
        String json = AppState.readAssetText(context, "billboard.json");
        try {
            JSONObject serverResp = new JSONObject(json);
            if (serverResp != null) {
                JSONArray categoriesJsonArray = serverResp.getJSONArray("categories");
                if (categoriesJsonArray != null) {
                    MediaEntry mediaReference;
                    for (int i = 0; i < categoriesJsonArray.length(); i++) {
                        JSONObject currentCategory = categoriesJsonArray.getJSONObject(i);
                        if (currentCategory != null) {
                            String name = currentCategory.getString("name");
                            String id = currentCategory.getString("id");
                            String image = currentCategory.getString("image");
                            int imageResource = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
                            mediaReference = new MediaEntry(name, id, imageResource);
                            billboardCategories.add(mediaReference);
                        }
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public static boolean isSongPaused() {
        return songPaused;
    }

    public static boolean isPlaylistPaused() {
        return playlistPaused;
    }

    /**
     * Returns false for a null context. Wi-Fi counts only when it is connected and the supplicant
     * state is COMPLETED or ASSOCIATED. A connected mobile network counts on its own, so either
     * link is enough.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean networkAvailable = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                android.net.NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                android.net.NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifi != null && wifi.isAvailable() && wifi.isAvailable() && wifi.isConnected()) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    SupplicantState state = wifiInfo.getSupplicantState();
                    if (String.valueOf(state).equalsIgnoreCase("COMPLETED") || String.valueOf(state).equalsIgnoreCase("ASSOCIATED")) {
                        networkAvailable = true;
                    }
                }
                if ((mobileNetwork != null && mobileNetwork.isAvailable()) && mobileNetwork.isConnected()) {
                    networkAvailable = true;
                }
            }
        }
        return networkAvailable;
    }

    public static Typeface getTypeface() {
        return typeface;
    }

    /**
     * Reads every row of the Playlist table, taking column 0 as the id and column 1 as the name.
     * If MusifyDatabase gives no database, the result is an empty list rather than null.
     */
    public static void loadPlaylists(Context context) {
        playlists = new ArrayList<>();

        SQLiteDatabase playlistDb = MusifyDatabase.getPlaylistDatabase(context);
        if (playlistDb != null) {
            Cursor playlistCursor = playlistDb.query("Playlist", null, null, null, null, null, null);
            if (playlistCursor != null) {
                if (playlistCursor.getCount() > 0) {
                    playlistCursor.moveToFirst();
                    while (!playlistCursor.isAfterLast()) {
                        long id = playlistCursor.getLong(0);
                        String playlistName = playlistCursor.getString(1);
                        Playlist playlist = new Playlist(id, playlistName);
                        playlists.add(playlist);
                        playlistCursor.moveToNext();
                    }
                }
                playlistCursor.close();
            }
        }
    }

    public static List<MediaEntry> getCountries() {
        return countries;
    }

    /**
     * Leaves an empty list when there is no database or the table has no rows.
     */
    public static void loadSavedSongs(Context context) {
        savedSongs = new ArrayList<>();
        SQLiteDatabase songDb = MusifyDatabase.getSongDatabase(context);
        if (songDb != null) {
            // Columns are read by position, so the SongDetail table must keep exactly this column
            // order (0 SongIndex through 14 PlaylistId).
            Cursor songCursor = songDb.query("SongDetail", null, null, null, null, null, null);
            if (songCursor != null) {
                if (songCursor.getCount() > 0) {
                    songCursor.moveToFirst();
                    while (!songCursor.isAfterLast()) {
                        long rowId = songCursor.getLong(0);
                        String id = songCursor.getString(1);
                        String title = songCursor.getString(2);
                        String artist = songCursor.getString(3);
                        String genre = songCursor.getString(4);
                        String trackType = songCursor.getString(5);
                        String streamUrl = songCursor.getString(6);
                        int duration = songCursor.getInt(7);
                        int favouriteCount = songCursor.getInt(8);
                        int playbackCount = songCursor.getInt(9);
                        int rating = songCursor.getInt(10);
                        int playCount = songCursor.getInt(11);
                        String album = songCursor.getString(12);
                        String year = songCursor.getString(13);
                        String playlistId = songCursor.getString(14);
                        // The cursor can advance here because every column of the current row has
                        // already been copied into locals.
                        songCursor.moveToNext();
                        // playlistId is read from column 14 but passed as the eleventh constructor
                        // argument, so argument order here differs from column order.
                        SongDetail songDetail = new SongDetail(rowId, id, title, artist, genre, trackType, streamUrl, duration, favouriteCount, playbackCount, playlistId, rating, playCount, album, year);
                        savedSongs.add(songDetail);
                    }
                }
                songCursor.close();
            }
        }
    }

    public static List<KeyValue> getCategories() {
        return categories;
    }

    /**
     * Rows come back highest Id first, and only column 0 of each row is kept as a string. When
     * there is no database or no rows, the list is empty rather than null.
     */
    public static void loadRecentPlays(Context context) {
        recentPlays = new ArrayList<>();
        SQLiteDatabase recentDb = MusifyDatabase.getRecentDatabase(context);
        if (recentDb != null) {
            Cursor recentCursor = recentDb.query("RecentPlay", null, null, null, null, null, "Id DESC");
            if (recentCursor != null) {
                if (recentCursor.getCount() > 0) {
                    recentCursor.moveToFirst();
                    while (!recentCursor.isAfterLast()) {
                        String previousPlay = recentCursor.getString(0);
                        recentPlays.add(previousPlay);
                        recentCursor.moveToNext();
                    }
                }
                recentCursor.close();
            }
        }
    }

    /**
     * Returns whatever setTopSongsFeed last stored, or null if it has never been called.
     */
    public static JSONObject getTopSongsFeed() {
        return topSongsFeed;
    }

    public static List<MediaEntry> getBillboardCategories() {
        return billboardCategories;
    }

    /**
     * Returns the shared list itself, not a copy, so changes the caller makes show up for every
     * other reader.
     */
    public static List<Song> getTracks() {
        return tracks;
    }

    public static List<SongDetail> getSongs() {
        return songs;
    }

    public static ImageView getAnimationView() {
        return animationView;
    }

    public static ImageView getAddSongView() {
        return addSongView;
    }

    /**
     * Returns the live cache map, so entries the caller adds or removes affect every other user of
     * the cache.
     */
    public static Map<String, String> getStringCache() {
        return stringCache;
    }

    public static List<Playlist> getPlaylists() {
        return playlists;
    }

    public static List<SongDetail> getSavedSongs() {
        return savedSongs;
    }

    /**
     * Returns the list in the order set by loadRecentPlays, highest Id first, or null if that
     * method has not run.
     */
    public static List<String> getRecentPlays() {
        return recentPlays;
    }
}
