// Stand-in for the three outside servers the app reads at fixed URLs (the track search API, the
// iTunes top-songs feed and the Billboard chart feed), none of which can be reached here. Each
// answer is computed from the request and the catalog in stubs/server/catalog.tsv. The JVM maps the
// real host names to this machine (see src/test/hosts), so the app's URLs stay as written.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    /** The catalog: one track a line, tab-separated, as its header line says. */
    public static final String CATALOG = "stubs/server/catalog.tsv";

    private static final Pattern TOP_SONGS = Pattern.compile("/(\\w+)/rss/topsongs/limit=(\\d+)/.*");
    private static final Pattern CHART = Pattern.compile("/rss/charts/([\\w-]+)");
    private static final Pattern STREAM = Pattern.compile("/stream/(\\w+)");

    private static HttpServer http, https;

    /** One catalog track. */
    public static class Track {
        public final String id, title, artist, genre, trackType, year;
        public final int duration, favoritings, plays;
        public final List<String> countries;

        Track(String[] f) {
            id = f[0];
            title = f[1];
            artist = f[2];
            genre = f[3];
            duration = Integer.parseInt(f[4]);
            favoritings = Integer.parseInt(f[5]);
            plays = Integer.parseInt(f[6]);
            trackType = f[7];
            year = f[8];
            countries = Arrays.asList(f[9].split(","));
        }

        public String streamUrl() {
            return "http://api-v2.hearthis.at/stream/" + id;
        }
    }

    public static List<Track> catalog() throws IOException {
        List<Track> tracks = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(CATALOG), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                tracks.add(new Track(line.split("\t")));
            }
        }
        return tracks;
    }

    /**
     * Starts the https server (search and top songs, port 443) and the http server (charts and
     * streams, port 80) once for the JVM.
     */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpsServer secure = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https = secure;
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", StandInServer::handle);
            server.start();
        }
    }

    /** Stops both servers, as when the outside servers can't be reached. */
    public static synchronized void stop() {
        if (http != null) {
            https.stop(0);
            http.stop(0);
            http = null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            List<Track> tracks = catalog();
            Matcher m;
            if (host.equals("api-v2.hearthis.at") && path.equals("/search/")) {
                body = search(tracks, query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            } else if (host.equals("itunes.apple.com") && (m = TOP_SONGS.matcher(path)).matches()) {
                String feed = topSongs(tracks, m.group(1), Integer.parseInt(m.group(2)));
                body = feed == null ? null : feed.getBytes(StandardCharsets.UTF_8);
            } else if (host.equals("www.billboard.com") && (m = CHART.matcher(path)).matches()) {
                String rss = chart(tracks, m.group(1));
                body = rss == null ? null : rss.getBytes(StandardCharsets.UTF_8);
                type = "application/rss+xml";
            } else if (host.equals("api-v2.hearthis.at") && (m = STREAM.matcher(path)).matches()) {
                body = stream(tracks, m.group(1));
                type = "audio/wav";
            } else {
                body = null;
            }
            if (body == null) {
                status = 404;
                body = ("no such resource: " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            }
        } catch (RuntimeException | JSONException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    /**
     * Tracks whose title, artist or genre holds every word of t (runs of letters and digits,
     * ignoring case), in catalog order, the given 1-based page of count tracks.
     */
    static String search(List<Track> tracks, Map<String, String> params) throws JSONException {
        List<String> words = new ArrayList<>();
        for (String word : params.getOrDefault("t", "").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        int count = Integer.parseInt(params.getOrDefault("count", "100"));
        List<Track> matches = new ArrayList<>();
        for (Track track : tracks) {
            String text = (track.title + " " + track.artist + " " + track.genre).toLowerCase(Locale.ROOT);
            boolean all = !words.isEmpty();
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                matches.add(track);
            }
        }
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * count; i < Math.min(matches.size(), page * count); i++) {
            Track t = matches.get(i);
            answer.put(new JSONObject()
                    .put("id", t.id)
                    .put("title", t.title)
                    .put("user", new JSONObject().put("username", t.artist))
                    .put("duration", t.duration)
                    .put("favoritings_count", t.favoritings)
                    .put("playback_count", t.plays)
                    .put("stream_url", t.streamUrl())
                    .put("genre", t.genre)
                    .put("track_type", t.trackType)
                    .put("release_year", t.year));
        }
        return answer.toString();
    }

    private static List<Track> byPlays(List<Track> tracks) {
        List<Track> ranked = new ArrayList<>(tracks);
        ranked.sort(Comparator.comparingInt((Track t) -> t.plays).reversed());
        return ranked;
    }

    /** The country's tracks, most played first, at most limit; null for a country with none. */
    static String topSongs(List<Track> tracks, String country, int limit) throws JSONException {
        List<Track> chosen = new ArrayList<>();
        for (Track track : byPlays(tracks)) {
            if (track.countries.contains(country) && chosen.size() < limit) {
                chosen.add(track);
            }
        }
        if (chosen.isEmpty()) {
            return null;
        }
        JSONArray entries = new JSONArray();
        for (Track t : chosen) {
            entries.put(new JSONObject()
                    .put("im:name", new JSONObject().put("label", t.title))
                    .put("im:artist", new JSONObject().put("label", t.artist))
                    .put("im:image", new JSONArray()
                            .put(new JSONObject().put("label", "https://itunes.apple.com/image/" + t.id + "/55x55.png"))
                            .put(new JSONObject().put("label", "https://itunes.apple.com/image/" + t.id + "/170x170.png"))));
        }
        return new JSONObject().put("feed", new JSONObject().put("entry", entries)).toString();
    }

    /**
     * RSS of a chart: "hot-100" ranks the whole catalog, "{genre}-songs" the tracks of that genre;
     * items are titled "N: Title - Artist". Null for an unknown chart.
     */
    static String chart(List<Track> tracks, String id) {
        List<Track> chosen = new ArrayList<>();
        for (Track track : byPlays(tracks)) {
            String genreChart = track.genre.toLowerCase(Locale.ROOT).replace(' ', '-') + "-songs";
            if ((id.equals("hot-100") && chosen.size() < 100) || id.equals(genreChart)) {
                chosen.add(track);
            }
        }
        if (chosen.isEmpty()) {
            return null;
        }
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>")
                .append(id).append("</title>");
        for (int i = 0; i < chosen.size(); i++) {
            Track t = chosen.get(i);
            rss.append("<item><title>").append(xml((i + 1) + ": " + t.title + " - " + t.artist))
                    .append("</title><artist>").append(xml(t.artist)).append("</artist></item>");
        }
        return rss.append("</channel></rss>").toString();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The track as silence of its length: 8 kHz, 8-bit, mono WAV. Null for an unknown id. */
    static byte[] stream(List<Track> tracks, String id) {
        for (Track t : tracks) {
            if (t.id.equals(id)) {
                // Every stream is silence sized from the catalog duration, samples = 8000 ×
                // duration / 1000, so 2500 gives 20000 bytes after the 44-byte header, whereas the
                // real stream serves the track's audio.
                int samples = (int) (8000L * t.duration / 1000);
                byte[] wav = new byte[44 + samples];
                Arrays.fill(wav, 44, wav.length, (byte) 0x80);
                header(wav, samples);
                return wav;
            }
        }
        return null;
    }

    private static void header(byte[] wav, int samples) {
        byte[] ascii = "RIFF....WAVEfmt ".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ascii, 0, wav, 0, 16);
        int[][] fields = {{4, 36 + samples, 4}, {16, 16, 4}, {20, 1, 2}, {22, 1, 2}, {24, 8000, 4}, {28, 8000, 4},
                {32, 1, 2}, {34, 8, 2}, {40, samples, 4}};
        for (int[] f : fields) {
            for (int b = 0; b < f[2]; b++) {
                wav[f[0] + b] = (byte) (f[1] >> (8 * b));
            }
        }
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, wav, 36, 4);
    }
}
