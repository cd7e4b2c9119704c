// Stand-in for the online music services the app calls: Xiami search + song detail, Kugou search +
// song info, the Douban album lookup, and the song and cover files they link to. It answers from a
// catalogue file (title<TAB>artist<TAB>album a line; song ids count from 1) and is reached as the
// JVM's HTTP proxy (http.proxyHost/http.proxyPort), so it dispatches on the path alone.
package musicservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.*;
import java.util.*;
import java.util.regex.*;

import javax.imageio.ImageIO;

public class MusicServiceServer {

    private static final Pattern XIAMI_SEARCH = Pattern.compile("/app/nineteen/search/key/([^/]*)/page/(\\d{1,9})/num/(\\d{1,9})");
    private static final Pattern XIAMI_SONG = Pattern.compile("/app/android/song/id/(\\d{1,9})");
    private static final Pattern SONG_FILE = Pattern.compile("/song/(\\d{1,9})\\.mp3");
    private static final Pattern COVER_FILE = Pattern.compile("/cover/(\\d{1,9})\\.png");

    private final List<String[]> mSongs = new ArrayList<String[]>();
    private final HttpServer mServer;

    /** port 0 takes any free port; lines of the catalogue that lack a field are skipped. */
    public static MusicServiceServer start(int port, File catalogue) throws IOException {
        return new MusicServiceServer(port, catalogue);
    }

    private MusicServiceServer(int port, File catalogue) throws IOException {
        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length >= 3) {
                mSongs.add(new String[] { fields[0].trim(), fields[1].trim(), fields[2].trim() });
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Arguments: [port] [catalogue path], by default 8089 and stubs/server/catalogue.tsv. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File catalogue = new File(args.length > 1 ? args[1] : "stubs/server/catalogue.tsv");
        System.out.println(start(port, catalogue).getPort());
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String type = "application/json; charset=utf-8";
        String json = null;
        byte[] body = null;
        Matcher m;
        if ((m = XIAMI_SEARCH.matcher(path)).matches()) {
            List<Integer> found = search(URLDecoder.decode(m.group(1), "UTF-8"));
            List<String> results = new ArrayList<String>();
            for (int id : page(found, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)))) {
                String[] s = mSongs.get(id - 1);
                results.add(obj("song_id", "" + id, "song_name", URLEncoder.encode(s[0], "UTF-8"),
                        "artist_name", URLEncoder.encode(s[1], "UTF-8"), "album_name", URLEncoder.encode(s[2], "UTF-8")));
            }
            json = "{\"total\":" + found.size() + ",\"results\":[" + String.join(",", results) + "]}";
        } else if ((m = XIAMI_SONG.matcher(path)).matches() && exists(m.group(1))) {
            json = "{\"song\":" + obj("album_logo", "http://img.xiami.net/cover/" + m.group(1) + ".png",
                    "song_lrc", "", "song_location", "http://m1.file.xiami.com/song/" + m.group(1) + ".mp3") + "}";
        } else if (path.equals("/app/getSearchResult.php")) {
            List<String> data = new ArrayList<String>();
            for (int id : page(search(query.getOrDefault("key", "")), number(query, "pageNo"), number(query, "pageSize"))) {
                String[] s = mSongs.get(id - 1);
                data.add(obj("FileName", s[0], "SongName", s[0], "SingerName", s[1], "Hash", hash(id)));
            }
            json = "{\"data\":[" + String.join(",", data) + "]}";
        } else if (path.equals("/app/i/getSongInfo.php")) {
            for (int id = 1; id <= mSongs.size(); id++) {
                if (hash(id).equalsIgnoreCase(query.getOrDefault("hash", ""))) {
                    json = obj("url", "http://fs.kugou.com/song/" + id + ".mp3");
                }
            }
        } else if (path.equals("/v2/music/search")) {
            String key = query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
            Map<String, String> albums = new LinkedHashMap<String, String>();
            for (int id = 1; id <= mSongs.size() && key.length() > 0; id++) {
                String album = mSongs.get(id - 1)[2];
                if (album.toLowerCase(Locale.ROOT).contains(key) && !albums.containsKey(album)) {
                    albums.put(album, obj("title", album, "image", "http://img3.douban.com/cover/" + id + ".png"));
                }
            }
            json = "{\"musics\":[" + String.join(",", albums.values()) + "]}";
        } else if ((m = SONG_FILE.matcher(path)).matches() && exists(m.group(1))) {
            type = "audio/mpeg";
            body = songFile(mSongs.get(Integer.parseInt(m.group(1)) - 1));
        } else if ((m = COVER_FILE.matcher(path)).matches() && exists(m.group(1))) {
            type = "image/png";
            body = cover(Integer.parseInt(m.group(1)));
        }
        if (json != null) {
            body = json.getBytes(StandardCharsets.UTF_8);
        }
        int status = body == null ? 404 : 200;
        if (body == null) {
            type = "text/plain";
            body = "Not Found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Ids of the songs whose title, artist or album holds the key, ignoring case. */
    private List<Integer> search(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        List<Integer> found = new ArrayList<Integer>();
        for (int id = 1; id <= mSongs.size(); id++) {
            for (String field : mSongs.get(id - 1)) {
                if (field.toLowerCase(Locale.ROOT).contains(k)) {
                    found.add(id);
                    break;
                }
            }
        }
        return found;
    }

    /** Page 1 is the first; a page before 1, past the end or of size 0 is empty. */
    private static List<Integer> page(List<Integer> found, int page, int size) {
        long from = (page - 1L) * size;
        return page < 1 || size < 1 || from >= found.size() ? new ArrayList<Integer>()
                : found.subList((int) from, (int) Math.min(from + size, found.size()));
    }

    private boolean exists(String id) {
        int n = Integer.parseInt(id);
        return n >= 1 && n <= mSongs.size();
    }

    /** A stable MD5 hex of the song's catalogue line, as Kugou names songs by a hash. */
    private String hash(int id) {
        try {
            byte[] line = String.join("\t", mSongs.get(id - 1)).getBytes(StandardCharsets.UTF_8);
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(line)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ten silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz), then an ID3v1 tag. */
    private static byte[] songFile(String[] song) {
        byte[] file = new byte[10 * 417 + 128];
        for (int i = 0; i < 10 * 417; i += 417) {
            file[i] = (byte) 0xFF;
            file[i + 1] = (byte) 0xFB;
            file[i + 2] = (byte) 0x90;
        }
        byte[] tag = String.format("TAG%-30.30s%-30.30s%-30.30s", song[0], song[1], song[2]).getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(tag, 0, file, 10 * 417, tag.length);
        file[file.length - 1] = (byte) 0xFF; // no genre
        return file;
    }

    /** A 16x16 PNG of one colour, which differs from song to song. */
    private static byte[] cover(int id) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[16 * 16];
        Arrays.fill(pixels, Color.HSBtoRGB((id * 0.13f) % 1f, 0.6f, 0.9f));
        image.setRGB(0, 0, 16, 16, pixels, 0, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static int number(Map<String, String> query, String name) {
        String value = query.getOrDefault(name, "");
        return value.matches("\\d{1,9}") ? Integer.parseInt(value) : 0;
    }

    /** A JSON object of the given name/value pairs, all values strings. */
    private static String obj(String... pairs) {
        List<String> fields = new ArrayList<String>();
        for (int i = 0; i < pairs.length; i += 2) {
            fields.add(quote(pairs[i]) + ":" + quote(pairs[i + 1]));
        }
        return "{" + String.join(",", fields) + "}";
    }

    /** Catalogue fields hold no tab or line break, so only quotes and backslashes need escaping. */
    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
