// Stand-in for a Stalker middleware portal, which cannot be had here (see README).
package stalker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for a Stalker middleware portal (an IPTV server that can't be had here), JDK only.
 * It answers the portal API the app uses (server/load.php), and the update descriptor, the
 * remote-config values, an APK download and poster images, all from the data file beside it
 * (portal.data), which says its own format. By hand:
 * java stubs/portal/stalker/StandInPortal.java [port] [data file]
 */
public class StandInPortal {

    static HttpServer server;
    static Path dataFile;
    static List<Map<String, String>> records = new ArrayList<>();
    /** Tokens handed out, and whether each has logged in. */
    static Map<String, Boolean> tokens = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18088;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/portal/portal.data"));
        System.out.println("Stand-in portal on http://localhost:" + port + "/stalker_portal/");
    }

    /** Starts the server on that port, or, when it runs already, reloads its data and forgets its tokens. */
    public static synchronized void start(int port, Path data) throws IOException {
        load(data);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            server.createContext("/", StandInPortal::handle);
            server.start();
        }
    }

    static synchronized void load(Path data) throws IOException {
        dataFile = data;
        records.clear();
        tokens.clear();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\s*\\|\\s*");
            Map<String, String> record = new LinkedHashMap<>();
            record.put("kind", parts[0].trim());
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                record.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            records.add(record);
        }
    }

    static List<Map<String, String>> find(String kind, String key, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : records) {
            if (r.get("kind").equals(kind) && (key == null || value.equals(r.get(key)))) found.add(r);
        }
        return found;
    }

    static Map<String, String> first(String kind, String key, String value) {
        List<Map<String, String>> found = find(kind, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    static void handle(HttpExchange ex) throws IOException {
        synchronized (StandInPortal.class) {
            try {
                String path = ex.getRequestURI().getPath();
                String host = ex.getRequestHeaders().getFirst("Host");
                Map<String, String> update = first("update", null, null);
                Map<String, String> apk = first("apk", null, null);
                if (path.endsWith("/server/load.php")) {
                    portal(ex, host);
                } else if (path.equals("/update.json") && update != null) {
                    send(ex, 200, json(update, host));
                } else if (path.equals("/remote_config") && first("remote", null, null) != null) {
                    send(ex, 200, json(first("remote", null, null), host));
                } else if (apk != null && path.equals(apk.get("path"))) {
                    // The APK download is a body of zero bytes, as long as the size in the data
                    // file's apk record, so it only has the length of an update. A real APK is a
                    // ZIP archive, so this body could not be installed as one.
                    byte[] bytes = new byte[Integer.parseInt(apk.get("size"))];
                    ex.sendResponseHeaders(200, bytes.length);
                    ex.getResponseBody().write(bytes);
                } else if (path.startsWith("/posters/") && Files.isRegularFile(dataFile.resolveSibling(path.substring(9)))) {
                    byte[] bytes = Files.readAllBytes(dataFile.resolveSibling(path.substring(9)));
                    ex.getResponseHeaders().set("Content-Type", "image/png");
                    ex.sendResponseHeaders(200, bytes.length);
                    ex.getResponseBody().write(bytes);
                } else {
                    send(ex, 404, "not found");
                }
            } catch (RuntimeException e) {
                send(ex, 500, String.valueOf(e));
            }
            ex.close();
        }
    }

    static void portal(HttpExchange ex, String host) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String type = q.getOrDefault("type", ""), action = q.getOrDefault("action", "");
        if (type.equals("stb") && action.equals("handshake")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, false);
            send(ex, 200, "{\"js\":{\"token\":\"" + token + "\"}}");
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        if (!tokens.containsKey(token)) {
            send(ex, 403, "{\"js\":false}");
            return;
        }
        Map<String, String> account = first("account", "mac", mac(ex));
        Map<String, String> login = first("login", null, null);
        String js;
        if (type.equals("stb") && action.equals("get_profile")) {
            boolean open = login == null || tokens.get(token);
            js = "{\"status\":" + (open ? 0 : 2)
                    + (open && account != null ? ",\"parent_password\":\"" + account.get("parent_password") + "\"" : "") + "}";
        } else if (type.equals("stb") && action.equals("do_auth")) {
            boolean ok = login != null && login.get("login").equals(q.get("login")) && login.get("password").equals(q.get("password"));
            if (ok) tokens.put(token, true);
            js = String.valueOf(ok);
        } else if (type.equals("vod") && action.equals("get_ordered_list")) {
            js = orderedList(q, host);
        } else if (type.equals("vod") && action.equals("create_link")) {
            String link = link(q.getOrDefault("cmd", ""), q.getOrDefault("series", ""), host);
            if (link == null) {
                send(ex, 404, "{\"js\":false}");
                return;
            }
            js = "{\"cmd\":\"ffmpeg " + link + "\"}";
        } else if (account != null && type.equals("stb") && action.equals("get_settings_profile")) {
            js = "{\"parent_password\":\"" + account.get("parent_password") + "\"}";
        } else if (account != null && type.equals("stb") && action.equals("set_parent_password")) {
            boolean ok = account.get("parent_password").equals(q.get("parent_password"))
                    && !q.getOrDefault("pass", "").isEmpty() && q.get("pass").equals(q.get("repeat_pass"));
            if (ok) account.put("parent_password", q.get("pass"));
            js = String.valueOf(ok);
        } else if (account != null && type.equals("account_info") && action.equals("get_main_info")) {
            Map<String, String> info = new LinkedHashMap<>(account);
            info.remove("parent_password");
            js = json(info, host);
        } else {
            js = "false";
        }
        send(ex, 200, "{\"js\":" + js + "}");
    }

    /** Titles (paged), or one level of a title's series tree when movie_id is sent. */
    static String orderedList(Map<String, String> q, String host) {
        List<Map<String, String>> items = new ArrayList<>();
        String movie = q.get("movie_id");
        String category = q.getOrDefault("category", "*");
        for (Map<String, String> r : records) {
            String kind = r.get("kind");
            if (movie == null ? kind.equals("title") && (category.equals("*") || category.equals(r.get("category_id")))
                    : (kind.equals("season") || kind.equals("episode") || kind.equals("file")) && movie.equals(r.get("movie_id"))
                    && q.getOrDefault("season_id", "0").equals(r.get("season_id")) && q.getOrDefault("episode_id", "0").equals(r.get("episode_id"))) {
                items.add(r);
            }
        }
        int pageSize = Integer.parseInt(first("portal", null, null).get("page_size"));
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("p", "1")));
        StringBuilder data = new StringBuilder();
        for (int i = (page - 1) * pageSize; i < Math.min(items.size(), page * pageSize); i++) {
            Map<String, String> item = new LinkedHashMap<>(items.get(i));
            if (movie != null) item.put("is_" + item.get("kind"), "1");
            data.append(data.length() > 0 ? "," : "").append(json(item, host));
        }
        return "{\"total_items\":" + items.size() + ",\"max_page_items\":" + pageSize + ",\"data\":[" + data + "]}";
    }

    /** A temporary link for /media/<title id>.mpg or /media/file_<file id or series_id>.mpg; null when refused. */
    static String link(String path, String series, String host) {
        String name = path.replaceFirst("^/media/", "").replaceFirst("\\.mpg$", "");
        Map<String, String> target = name.startsWith("file_") ? first("file", "id", name.substring(5)) : first("title", "id", name);
        if (target == null && name.startsWith("file_")) target = first("file", "series_id", name.substring(5));
        if (target == null || "1".equals(target.get("refuse"))) return null;
        return "http://" + host + "/stream/" + name + (series.isEmpty() ? "" : "_" + series) + ".mp4";
    }

    static String mac(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        for (String part : (cookie == null ? "" : cookie).split(";\\s*")) {
            if (part.startsWith("mac=")) return URLDecoder.decode(part.substring(4), StandardCharsets.UTF_8);
        }
        return "";
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String part : (raw == null ? "" : raw).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The record as a JSON object of strings, less its kind, with {host} filled in. */
    static String json(Map<String, String> record, String host) {
        StringBuilder s = new StringBuilder("{");
        for (Map.Entry<String, String> e : record.entrySet()) {
            if (e.getKey().equals("kind")) continue;
            String value = e.getValue().replace("{host}", host).replace("\\", "\\\\").replace("\"", "\\\"");
            s.append(s.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":\"").append(value).append('"');
        }
        return s.append('}').toString();
    }

    static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }
}
