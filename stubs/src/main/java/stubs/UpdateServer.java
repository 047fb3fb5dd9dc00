package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's update server (the cloud service behind the update kit, the mam module
 * and analytics), run in-process on 127.0.0.1 on a free port; the app reaches it through the
 * widget config's preference "updateHost". It holds what a run gives it: the newest app version,
 * its tip, date and package, whether that update is forced or this app closed, and widget packages
 * by number. POST /checkUpdate (appId, version, incNo) is answered from that data: an update when
 * the held version is newer than the one sent, the widget packages numbered above incNo. Files
 * are served under /files/; POST /event records the events sent.
 */
public final class UpdateServer {

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final Map<Integer, Boolean> packages = new ConcurrentSkipListMap<Integer, Boolean>();
    private final List<Map<String, String>> events = new CopyOnWriteArrayList<Map<String, String>>();
    private volatile String version = "0";
    private volatile String tip = "";
    private volatile boolean force;
    private volatile String time = "";
    private volatile String closeTip;

    private UpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/checkUpdate", ex -> reply(ex, 200, check(form(ex)).toString().getBytes("UTF-8")));
        server.createContext("/event", ex -> {
            events.add(form(ex));
            reply(ex, 200, "{\"status\":1}".getBytes("UTF-8"));
        });
        server.createContext("/files/", ex -> {
            byte[] data = files.get(ex.getRequestURI().getPath().substring("/files/".length()));
            reply(ex, data != null ? 200 : 404, data != null ? data : new byte[0]);
        });
    }

    public static UpdateServer start() throws IOException {
        UpdateServer s = new UpdateServer();
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A new app version, released on this date, and its package. */
    public UpdateServer release(String version, String tip, boolean force, String time, byte[] apk) {
        files.put("app.apk", apk);
        this.tip = tip;
        this.force = force;
        this.time = time;
        this.version = version;
        return this;
    }

    /** Closes the app: every check is answered "closed" with this tip. */
    public UpdateServer close(String tip) {
        closeTip = tip;
        return this;
    }

    /** A widget package (a zip of widget files laid over the widget). */
    public UpdateServer addPackage(int incNo, boolean silent, byte[] zip) {
        files.put("inc" + incNo + ".zip", zip);
        packages.put(incNo, silent);
        return this;
    }

    /** The events sent so far, each as its form fields. */
    public List<Map<String, String>> events() {
        return events;
    }

    private JSONObject check(Map<String, String> form) {
        try {
            JSONObject result = new JSONObject();
            result.put("closed", closeTip != null);
            result.put("closeTip", closeTip != null ? closeTip : "");
            result.put("update", compare(version, String.valueOf(form.get("version"))) > 0);
            result.put("force", force);
            result.put("version", version);
            result.put("updateTip", tip);
            result.put("source", url() + "/files/app.apk");
            result.put("time", time);
            JSONArray widgets = new JSONArray();
            int installed = Integer.parseInt(form.getOrDefault("incNo", "0"));
            for (Map.Entry<Integer, Boolean> p : packages.entrySet()) {
                if (p.getKey() > installed) {
                    String name = "inc" + p.getKey() + ".zip";
                    widgets.put(new JSONObject().put("incNo", p.getKey()).put("url", url() + "/files/" + name)
                            .put("silent", p.getValue() ? 1 : 0).put("extra", sha1(files.get(name))));
                }
            }
            result.put("widgets", widgets);
            return new JSONObject().put("status", 1).put("result", result);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Dotted versions compared number by number; a missing number counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new TreeMap<String, String>();
        String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
