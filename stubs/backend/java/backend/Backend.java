// Stand-in for the app's backend server (api.php, uploaded images, radio streams and playlists):
// a local HTTPS server on port 443 of the address the hosts file gives the app's hosts (127.0.0.1),
// whose answers are computed from stubs/backend/data.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the same paths on every host name (the Host header is ignored):
 * .../services/api.php?..., .../upload/[category/]NAME, /stream/ID and /playlist/ID.(m3u|pls|m3u8).
 */
public class Backend {

    static final String STREAM_BASE = "https://radio-backend.example/stream/";
    static final int META_INT = 8192;
    static final int BYTES_PER_TICK = 4096;
    static final long TICK_MS = 250;

    private static final String PASSWORD = "backend";
    private static final String STARTED = "backend.started";

    /**
     * Starts the server once per JVM; later calls return at once. Robolectric loads this class
     * once per sandbox, so the "started" mark is kept in the JVM-wide system properties.
     */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            try {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                    keyStore.load(in, PASSWORD.toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, PASSWORD.toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);

                HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("radio-api.example"), 443), 50);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }));
                server.createContext("/", Backend::handle);
                // The dispatcher thread takes its daemon flag from the thread that starts it, so
                // start from a daemon thread to let the JVM exit when its own work is done.
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.setProperty(STARTED, "true");
            } catch (Exception e) {
                throw new IllegalStateException("backend did not start", e);
            }
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.endsWith("/services/api.php")) {
                api(exchange, query(exchange.getRequestURI().getRawQuery()));
            } else if (path.contains("/upload/category/")) {
                image(exchange, find(categories(), "category_image", name) != null, name);
            } else if (path.contains("/upload/")) {
                image(exchange, find(stations(), "radio_image", name) != null, name);
            } else if (path.startsWith("/stream/")) {
                JsonObject station = find(stations(), "radio_id", name);
                if (station == null) {
                    send(exchange, 404, "text/plain", "not found");
                } else {
                    stream(exchange, station);
                }
            } else if (path.startsWith("/playlist/") && name.contains(".")) {
                playlist(exchange, find(stations(), "radio_id", name.substring(0, name.lastIndexOf('.'))),
                        name.substring(name.lastIndexOf('.') + 1));
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } finally {
            exchange.close();
        }
    }

    static JsonArray categories() throws IOException {
        return read("categories.json");
    }

    static JsonArray stations() throws IOException {
        return read("stations.json");
    }

    static JsonArray read(String file) throws IOException {
        return JsonParser.parseString(text(file)).getAsJsonArray();
    }

    /**
     * A data file, read at each request from the folder named by the system property backend.data
     * (a test may point it at other data), else from stubs/backend/data.
     */
    static String text(String file) throws IOException {
        Path data = Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
        return Files.readString(data.resolve(file));
    }

    static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                String[] kv = part.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    static void api(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonElement answer;
        if (params.containsKey("get_recent_radio")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : stations()) {
                list.add(e.getAsJsonObject());
            }
            list.sort((a, b) -> Integer.parseInt(b.get("radio_id").getAsString())
                    - Integer.parseInt(a.get("radio_id").getAsString()));
            answer = wrap(list);
        } else if (params.containsKey("get_category_index")) {
            JsonArray array = new JsonArray();
            for (JsonElement e : categories()) {
                JsonObject category = e.getAsJsonObject().deepCopy();
                category.addProperty("radio_count", String.valueOf(inCategory(category.get("cid").getAsString()).size()));
                array.add(category);
            }
            answer = array;
        } else if (params.containsKey("category_id")) {
            JsonArray array = new JsonArray();
            for (JsonObject station : inCategory(params.get("category_id"))) {
                array.add(radio(station));
            }
            answer = array;
        } else if (params.containsKey("search")) {
            String q = params.get("search").toLowerCase(Locale.ROOT);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : stations()) {
                if (e.getAsJsonObject().get("radio_name").getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                    list.add(e.getAsJsonObject());
                }
            }
            answer = wrap(list);
        } else if (params.containsKey("get_privacy_policy")) {
            JsonObject object = new JsonObject();
            object.addProperty("privacy_policy", text("privacy_policy.html"));
            answer = object;
        } else if (params.containsKey("get_package_name")) {
            JsonObject object = new JsonObject();
            object.addProperty("package_name", text("package.txt").trim());
            answer = object;
        } else {
            send(exchange, 404, "text/plain", "unknown request");
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString());
    }

    /** The station list shape read by RadioTask: {"YourRadioApp": [...]}. */
    static JsonObject wrap(List<JsonObject> list) throws IOException {
        JsonArray array = new JsonArray();
        for (JsonObject station : list) {
            array.add(radio(station));
        }
        JsonObject object = new JsonObject();
        object.add("YourRadioApp", array);
        return object;
    }

    /** A station in ItemRadio's field names, with its category's name looked up. */
    static JsonObject radio(JsonObject station) throws IOException {
        JsonObject radio = new JsonObject();
        for (String key : new String[]{"radio_id", "radio_name", "radio_image", "radio_url"}) {
            radio.add(key, station.get(key));
        }
        radio.add("category_name", find(categories(), "cid", station.get("cid").getAsString()).get("category_name"));
        return radio;
    }

    static List<JsonObject> inCategory(String cid) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : stations()) {
            if (e.getAsJsonObject().get("cid").getAsString().equals(cid)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A 64x64 PNG in one colour taken from the file name's hash. */
    static void image(HttpExchange exchange, boolean known, String name) throws IOException {
        if (!known) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF | 0x404040;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    static void playlist(HttpExchange exchange, JsonObject station, String kind) throws IOException {
        if (station == null) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        String id = station.get("radio_id").getAsString();
        String title = station.get("radio_name").getAsString();
        String url = STREAM_BASE + id;
        switch (kind) {
            case "m3u":
                send(exchange, 200, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1," + title + "\n" + url + "\n");
                break;
            case "pls":
                send(exchange, 200, "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=" + url
                        + "\nTitle1=" + title + "\nLength1=-1\nVersion=2\n");
                break;
            case "m3u8":
                send(exchange, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXTINF:-1,"
                        + title + "\n" + url + "\n");
                break;
            default:
                send(exchange, 404, "text/plain", "not found");
        }
    }

    /**
     * An endless MP3-like stream (one 128 kbit/s frame header followed by zeros, repeated) at about
     * 16 KB/s. With "Icy-MetaData: 1" a StreamTitle block follows every META_INT audio bytes; the
     * title moves to the station's next one every second block. Ends when the client goes away.
     */
    static void stream(HttpExchange exchange, JsonObject station) {
        JsonArray titles = station.getAsJsonArray("titles");
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", station.get("radio_name").getAsString());
        exchange.getResponseHeaders().set("icy-br", "128");
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        }
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        byte[] chunk = new byte[BYTES_PER_TICK];
        long sent = 0;
        int block = 0;
        try {
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            while (true) {
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = frame[(int) ((sent + i) % frame.length)];
                }
                out.write(chunk);
                sent += chunk.length;
                if (icy && sent % META_INT == 0) {
                    out.write(metadata(titles.get(block / 2 % titles.size()).getAsString()));
                    block++;
                }
                out.flush();
                Thread.sleep(TICK_MS);
            }
        } catch (IOException | InterruptedException e) {
            // The client closed the stream.
        }
    }

    /** One length byte L, then L*16 bytes holding StreamTitle='...'; padded with zeros. */
    static byte[] metadata(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] meta = new byte[1 + blocks * 16];
        meta[0] = (byte) blocks;
        System.arraycopy(text, 0, meta, 1, text.length);
        return meta;
    }

    static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }
}
