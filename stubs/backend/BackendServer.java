// Stand-in for the app's servers (not served): a local HTTP server that the JVM's proxy setting points at;
// it answers by path from data.json and serves stubs/backend/files/.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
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
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final Path DATA_FILE = Paths.get("stubs", "backend", "data.json");
    private static final Path FILES_DIR = Paths.get("stubs", "backend", "files");
    private static final String[] ARTICLE_FIELDS = {"title", "clicks", "shares", "price", "path", "thumb",
        "description", "isSharesView", "isClicksView", "share_url", "url", "url1"};
    private static final String[] PUSH_FIELDS = {"notifyId", "type", "title", "content", "artTitle", "dest",
        "url", "price", "cid", "thumb", "share_url", "url1", "description"};
    private static final String[] NOTIFICATION_FIELDS = {"status", "imgurl", "type", "url", "title", "tabIndex"};
    private static final int PAGE_SIZE = 10;

    private static HttpServer server;
    private static volatile JSONObject data;
    private static final Map<String, List<Map<String, String>>> reports = new HashMap<>();

    private BackendServer() {
    }

    public static synchronized int start() {
        if (server == null) {
            if (data == null) {
                data = load();
            }
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized JSONObject data() {
        if (data == null) {
            data = load();
        }
        return data;
    }

    public static synchronized void reset() {
        data = load();
        reports.clear();
    }

    public static synchronized List<Map<String, String>> reports(String path) {
        List<Map<String, String>> list = reports.get(path.startsWith("/") ? path.substring(1) : path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private static JSONObject load() {
        try {
            String text = new String(Files.readAllBytes(DATA_FILE), StandardCharsets.UTF_8);
            return JSON.parseObject(text, Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + DATA_FILE.toAbsolutePath(), e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            JSONObject answer = answer(path.substring(path.lastIndexOf('/') + 1), params);
            if (answer != null) {
                send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(answer)
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(exchange, path);
            }
        } catch (RuntimeException e) {
            JSONObject error = ordered();
            error.put("status", 500);
            error.put("info", String.valueOf(e));
            send(exchange, 500, "application/json; charset=utf-8", error.toJSONString()
                    .getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static JSONObject answer(String name, Map<String, String> params) {
        JSONObject d = data();
        switch (name) {
            case "article_category.php":
                return ok(d.getJSONArray("categories"));
            case "article_list.php":
                return articleList(d, params);
            case "check_edition.php":
                return checkEdition(d, params);
            case "add_q_group.php":
                return qqGroup(d, params);
            case "share.php":
            case "share_shoutu.php":
                synchronized (BackendServer.class) {
                    reports.computeIfAbsent(name, k -> new ArrayList<>()).add(params);
                }
                return status(200, "分享成功");
            case "news_push_new.php":
                return newestPush(d);
            case "system.php":
                return notification(d, params);
            default:
                return null;
        }
    }

    private static JSONObject articleList(JSONObject d, Map<String, String> params) {
        String cidText = params.get("cid");
        int cid = cidText == null || cidText.isEmpty() ? 0 : number(cidText, -1);
        if (cid != 0 && !hasCategory(d, cid)) {
            return status(404, "没有这个分类");
        }
        int page = Math.max(1, number(params.get("page"), 1));
        List<JSONObject> matching = new ArrayList<>();
        for (Object o : d.getJSONArray("articles")) {
            JSONObject article = (JSONObject) o;
            if (cid == 0 || article.getIntValue("cid") == cid) {
                matching.add(article);
            }
        }
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, matching.size()); i++) {
            JSONObject article = matching.get(i);
            JSONObject out = ordered();
            out.put("id", article.getIntValue("id"));
            copyStrings(article, out, ARTICLE_FIELDS);
            list.add(out);
        }
        return ok(list);
    }

    private static boolean hasCategory(JSONObject d, int cid) {
        for (Object o : d.getJSONArray("categories")) {
            if (((JSONObject) o).getIntValue("id") == cid) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject checkEdition(JSONObject d, Map<String, String> params) {
        JSONObject edition = d.getJSONObject("edition");
        int current = number(params.get("edition"), 0);
        JSONObject out = status(200, edition.getString("info"));
        out.put("is_update", edition.getIntValue("number") > current ? 1 : 0);
        out.put("mustdownload", edition.getIntValue("mustdownload"));
        out.put("linkurl", edition.getString("linkurl"));
        return out;
    }

    private static JSONObject qqGroup(JSONObject d, Map<String, String> params) {
        String userId = params.get("user_id");
        if (userId == null || userId.isEmpty()) {
            return status(400, "请先登录");
        }
        JSONObject out = status(200, "获取成功");
        out.put("key", d.getString("qq_group_key"));
        return out;
    }

    private static JSONObject newestPush(JSONObject d) {
        JSONArray pushes = d.getJSONArray("pushes");
        if (pushes == null || pushes.isEmpty()) {
            return status(404, "暂无推送");
        }
        JSONObject out = status(200, "ok");
        copyStrings(pushes.getJSONObject(pushes.size() - 1), out, PUSH_FIELDS);
        return out;
    }

    private static JSONObject notification(JSONObject d, Map<String, String> params) {
        JSONObject out = ordered();
        if (!"notification".equals(params.get("a"))) {
            out.put("code", 404);
            out.put("info", "未知的请求");
            return out;
        }
        JSONObject body = ordered();
        copyStrings(d.getJSONObject("notification"), body, NOTIFICATION_FIELDS);
        out.put("code", 200);
        out.put("info", "ok");
        out.put("data", body);
        return out;
    }

    private static void serveFile(HttpExchange exchange, String path) throws IOException {
        Path base = FILES_DIR.toAbsolutePath().normalize();
        Path file = base.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(base) || file.equals(base) || !Files.isRegularFile(file)) {
            send(exchange, 404, "application/json; charset=utf-8", status(404, "not found").toJSONString()
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "apk":
                return "application/vnd.android.package-archive";
            case "json":
                return "application/json; charset=utf-8";
            case "html":
                return "text/html; charset=utf-8";
            case "txt":
                return "text/plain; charset=utf-8";
            default:
                return "application/octet-stream";
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        parseForm(new String(body, StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void copyStrings(JSONObject from, JSONObject to, String[] fields) {
        for (String field : fields) {
            String value = from.getString(field);
            to.put(field, value == null ? "" : value);
        }
    }

    private static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JSONObject ordered() {
        return new JSONObject(true);
    }

    private static JSONObject status(int status, String info) {
        JSONObject out = ordered();
        out.put("status", status);
        out.put("info", info);
        return out;
    }

    private static JSONObject ok(JSONArray list) {
        JSONObject out = status(200, "ok");
        out.put("data", list);
        return out;
    }
}
