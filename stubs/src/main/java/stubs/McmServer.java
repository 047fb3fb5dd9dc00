/*
 * Keeps all state in in-memory maps, and handle is synchronized, so requests are served one at a
 * time. Use start to get a running instance; host and stop need the server it creates. Each
 * request passes from handle to route, then to the table, find, update, upload or user helpers.
 * Any exception becomes the JSON error body, with status 400 unless it is a Fail carrying its own
 * code.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the cloud data server (the app's "mcmHost"), in-process on 127.0.0.1. It answers
 * the REST shape the app's client sends under /mcm/api/ (see ClassManager and User): each class's
 * objects, queries on them (Query's filter: where ops, order, limit, skip, fields, include),
 * counts, increments, relation lists, users with access tokens (checked on logout and password
 * change), captcha and SMS codes (kept in captchas and smsCodes: nothing is sent), and uploaded
 * files, served back under /mcm/files/. Errors are {"error": {"statusCode", "name", "message"}}.
 */
public class McmServer {

    public final Map<String, String> captchas = new HashMap<String, String>();
    public final Map<String, String> smsCodes = new HashMap<String, String>();

    private final Map<String, Map<String, JSONObject>> classes = new HashMap<String, Map<String, JSONObject>>();
    private final Map<String, List<JSONObject>> relations = new HashMap<String, List<JSONObject>>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Random random = new Random();
    private HttpServer server;

    public static McmServer start() throws IOException {
        McmServer stub = new McmServer();
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.server.createContext("/", stub::handle);
        stub.server.start();
        return stub;
    }

    /** The value for the app's "mcmHost". */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] in = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getRawPath();
        int code = 200;
        byte[] out;
        String type = "application/json; charset=UTF-8";
        try {
            if (path.startsWith("/mcm/files/")) {
                String id = path.substring(11);
                byte[] data = files.get(id);
                if (data == null) {
                    throw new Fail(404, "no file " + id);
                }
                String name = table("file").get(id).optString("name");
                String guess = URLConnection.guessContentTypeFromName(name);
                type = guess != null ? guess : "application/octet-stream";
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
                out = data;
            } else if (path.startsWith("/mcm/api/")) {
                String[] seg = path.substring(9).split("/");
                Map<String, String> query = query(ex.getRequestURI().getRawQuery());
                String auth = ex.getRequestHeaders().getFirst("authorization");
                Object result = route(ex.getRequestMethod(), seg, in, query, auth,
                        ex.getRequestHeaders().getFirst("Content-Type"));
                out = result.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                throw new Fail(404, "not found");
            }
        } catch (Exception e) {
            code = e instanceof Fail ? ((Fail) e).code : 400;
            JSONObject error = new JSONObject();
            try {
                error.put("error", new JSONObject().put("statusCode", code).put("name", "Error")
                        .put("message", String.valueOf(e.getMessage())));
            } catch (Exception ignored) {
            }
            out = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(String method, String[] seg, byte[] in, Map<String, String> query, String auth,
            String contentType) throws Exception {
        String body = new String(in, StandardCharsets.UTF_8);
        String cls = seg[0];
        String key = method + " " + cls + (seg.length > 1 ? "/" + seg[1] : "");
        if (key.equals("POST user")) {
            return register(new JSONObject(body));
        } else if (key.equals("POST user/login")) {
            return login(new JSONObject(body));
        } else if (key.equals("POST user/logout")) {
            tokens.remove(live(auth));
            return new JSONObject();
        } else if (key.equals("POST user/resetPassword")) {
            return resetPassword(new JSONObject(body));
        } else if (method.equals("PUT") && cls.equals("user") && seg.length == 2) {
            if (!seg[1].equals(tokens.get(live(auth)))) {
                throw new Fail(401, "not allowed");
            }
            JSONObject change = new JSONObject(body);
            String password = (String) change.remove("password");
            if (password != null) {
                passwords.put(seg[1], hash(password));
            }
            return update("user", seg[1], change);
        } else if (key.equals("POST captcha")) {
            String id = new JSONObject(body).optString("captchaId", "");
            id = id.isEmpty() ? UUID.randomUUID().toString() : id;
            captchas.put(id, String.format("%04d", random.nextInt(10000)));
            return new JSONObject().put("captchaId", id);
        } else if (key.equals("POST sms")) {
            JSONObject req = new JSONObject(body);
            String captcha = captchas.remove(req.optString("captchaId"));
            if (captcha == null || !captcha.equals(req.optString("captcha"))) {
                throw new Fail(400, "wrong captcha");
            }
            smsCodes.put(req.optString("phoneNumber"), String.format("%06d", random.nextInt(1000000)));
            return new JSONObject().put("status", 1);
        } else if (key.equals("POST sms/verify")) {
            checkSms(new JSONObject(body));
            return new JSONObject().put("status", 1);
        } else if (method.equals("POST") && cls.equals("file") && seg.length <= 2) {
            return upload(seg.length == 2 ? seg[1] : null, in, contentType);
        }
        switch (method + " " + seg.length) {
        case "POST 1":
            return insert(table(cls), body);
        case "GET 1":
            return find(cls, new JSONObject(query.getOrDefault("filter", "{}")));
        case "PUT 1":
            JSONArray changes = new JSONArray(body);
            JSONArray updated = new JSONArray();
            for (int i = 0; i < changes.length(); i++) {
                updated.put(update(cls, changes.getJSONObject(i).getString("id"), changes.getJSONObject(i)));
            }
            return updated;
        case "DELETE 1":
            JSONArray ids = new JSONArray(body);
            int n = 0;
            for (int i = 0; i < ids.length(); i++) {
                n += delete(cls, ids.getString(i));
            }
            return new JSONObject().put("count", n);
        case "GET 2":
            if (seg[1].equals("count")) {
                JSONObject where = new JSONObject(query.getOrDefault("where", "{}"));
                int count = 0;
                for (JSONObject o : table(cls).values()) {
                    count += matches(o, where) ? 1 : 0;
                }
                return new JSONObject().put("count", count);
            }
            return object(cls, seg[1]);
        case "PUT 2":
            return update(cls, seg[1], new JSONObject(body));
        case "DELETE 2":
            return new JSONObject().put("count", delete(cls, seg[1]));
        case "GET 3":
            if (seg[2].equals("exists")) {
                return new JSONObject().put("exists", table(cls).containsKey(seg[1]));
            }
            return new JSONArray(related(cls, seg[1], seg[2]));
        case "POST 3":
            object(cls, seg[1]);
            Map<String, JSONObject> added = new LinkedHashMap<String, JSONObject>();
            Object result = insert(added, body);
            related(cls, seg[1], seg[2]).addAll(added.values());
            return result;
        case "DELETE 3":
            List<JSONObject> list = related(cls, seg[1], seg[2]);
            int removed = list.size();
            list.clear();
            return new JSONObject().put("count", removed);
        case "GET 4":
            return new JSONObject().put("count", related(cls, seg[1], seg[2]).size());
        default:
            throw new Fail(404, "no route " + method + " " + String.join("/", seg));
        }
    }

    private Map<String, JSONObject> table(String cls) {
        Map<String, JSONObject> table = classes.get(cls);
        if (table == null) {
            table = new LinkedHashMap<String, JSONObject>();
            classes.put(cls, table);
        }
        return table;
    }

    private List<JSONObject> related(String cls, String id, String column) {
        String key = cls + "/" + id + "/" + column;
        if (!relations.containsKey(key)) {
            relations.put(key, new ArrayList<JSONObject>());
        }
        return relations.get(key);
    }

    private JSONObject object(String cls, String id) throws Fail {
        JSONObject o = table(cls).get(id);
        if (o == null) {
            throw new Fail(404, "no " + cls + " " + id);
        }
        return o;
    }

    private JSONObject create(Map<String, JSONObject> table, JSONObject o) throws Exception {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        String now = Instant.now().toString();
        o.put("id", id).put("createdAt", now).put("updatedAt", now);
        table.put(id, o);
        return o;
    }

    private Object insert(Map<String, JSONObject> table, String body) throws Exception {
        if (body.trim().startsWith("[")) {
            JSONArray list = new JSONArray(body);
            JSONArray made = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                made.put(create(table, list.getJSONObject(i)));
            }
            return made;
        }
        return create(table, new JSONObject(body));
    }

    private JSONObject update(String cls, String id, JSONObject change) throws Exception {
        JSONObject o = object(cls, id);
        JSONObject inc = (JSONObject) change.remove("$inc");
        for (Iterator<String> it = inc != null ? inc.keys() : Collections.<String>emptyIterator(); it.hasNext();) {
            String column = it.next();
            o.put(column, o.optDouble(column, 0) + inc.getDouble(column));
        }
        change.remove("id");
        for (Iterator<String> it = change.keys(); it.hasNext();) {
            String column = it.next();
            o.put(column, change.get(column));
        }
        return o.put("updatedAt", Instant.now().toString());
    }

    private int delete(String cls, String id) {
        if (cls.equals("file")) {
            files.remove(id);
        }
        return table(cls).remove(id) != null ? 1 : 0;
    }

    private JSONArray find(String cls, JSONObject filter) throws Exception {
        JSONObject where = filter.optJSONObject("where");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject o : table(cls).values()) {
            if (where == null || matches(o, where)) {
                found.add(o);
            }
        }
        final JSONArray order = filter.optJSONArray("order");
        if (order != null) {
            found.sort((a, b) -> {
                for (int i = 0; i < order.length(); i++) {
                    String[] by = order.optString(i).split(" ");
                    int c = compare(a.opt(by[0]), b.opt(by[0]));
                    if (c != 0) {
                        return by.length > 1 && by[1].equals("DESC") ? -c : c;
                    }
                }
                return 0;
            });
        }
        int skip = Math.min(filter.optInt("skip", 0), found.size());
        int limit = filter.optInt("limit", 0);
        int end = limit > 0 ? Math.min(found.size(), skip + limit) : found.size();
        JSONObject fields = filter.optJSONObject("fields");
        JSONArray include = filter.optJSONArray("include");
        JSONArray result = new JSONArray();
        for (JSONObject o : found.subList(skip, end)) {
            JSONObject copy = new JSONObject(o.toString());
            if (fields != null) {
                boolean only = false;
                for (Iterator<String> it = fields.keys(); it.hasNext();) {
                    only |= fields.optBoolean(it.next());
                }
                for (String column : names(o)) {
                    if (only ? !fields.optBoolean(column) : !fields.optBoolean(column, true)) {
                        copy.remove(column);
                    }
                }
            }
            for (int i = 0; include != null && i < include.length(); i++) {
                copy.put(include.getString(i), new JSONArray(related(cls, o.getString("id"), include.getString(i))));
            }
            result.put(copy);
        }
        return result;
    }

    private static List<String> names(JSONObject o) {
        List<String> names = new ArrayList<String>();
        for (Iterator<String> it = o.keys(); it.hasNext();) {
            names.add(it.next());
        }
        return names;
    }

    private static boolean matches(JSONObject o, JSONObject where) throws Exception {
        for (String column : names(where)) {
            JSONObject ops = where.getJSONObject(column);
            Object v = o.opt(column);
            for (String op : names(ops)) {
                Object arg = ops.get(op);
                boolean ok;
                switch (op) {
                case "eq": ok = v != null && compare(v, arg) == 0; break;
                case "neq": ok = v == null || compare(v, arg) != 0; break;
                case "gt": ok = v != null && compare(v, arg) > 0; break;
                case "gte": ok = v != null && compare(v, arg) >= 0; break;
                case "lt": ok = v != null && compare(v, arg) < 0; break;
                case "lte": ok = v != null && compare(v, arg) <= 0; break;
                case "between":
                    JSONArray range = (JSONArray) arg;
                    ok = v != null && compare(v, range.get(0)) >= 0 && compare(v, range.get(1)) <= 0;
                    break;
                case "like": ok = v != null && like((String) arg).matcher(String.valueOf(v)).matches(); break;
                case "nlike": ok = v == null || !like((String) arg).matcher(String.valueOf(v)).matches(); break;
                case "all":
                case "nin":
                    JSONArray values = (JSONArray) arg;
                    int held = 0;
                    for (int i = 0; i < values.length(); i++) {
                        held += holds(v, values.get(i)) ? 1 : 0;
                    }
                    ok = op.equals("all") ? held == values.length() : held == 0;
                    break;
                case "exists": ok = (v != null) == (Boolean) arg; break;
                default: throw new Fail(400, "unknown op " + op);
                }
                if (!ok) {
                    return false;
                }
            }
        }
        return true;
    }

    /** An array holds an equal element; a text holds the text. */
    private static boolean holds(Object v, Object x) {
        if (v instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                if (compare(((JSONArray) v).opt(i), x) == 0) {
                    return true;
                }
            }
            return false;
        }
        return v != null && String.valueOf(v).contains(String.valueOf(x));
    }

    /** Numbers (or texts that are numbers) by value, anything else as text; no value first. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Double.compare(Double.parseDouble(String.valueOf(a)), Double.parseDouble(String.valueOf(b)));
        } catch (NumberFormatException e) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    /** % stands for any text. */
    private static Pattern like(String pattern) {
        String[] parts = pattern.split("%", -1);
        StringBuilder regex = new StringBuilder(Pattern.quote(parts[0]));
        for (int i = 1; i < parts.length; i++) {
            regex.append(".*").append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    private JSONObject register(JSONObject req) throws Exception {
        String username = req.optString("username");
        String password = req.optString("password");
        if (username.isEmpty() || password.isEmpty()) {
            throw new Fail(422, "username and password are required");
        }
        if (userNamed(username) != null) {
            throw new Fail(422, "username taken");
        }
        req.remove("password");
        JSONObject user = create(table("user"), req);
        passwords.put(user.getString("id"), hash(password));
        return user;
    }

    private JSONObject userNamed(String username) {
        for (JSONObject user : table("user").values()) {
            if (username.equals(user.optString("username"))) {
                return user;
            }
        }
        return null;
    }

    private JSONObject login(JSONObject req) throws Exception {
        JSONObject user = userNamed(req.optString("username"));
        if (user == null || !hash(req.optString("password")).equals(passwords.get(user.getString("id")))) {
            throw new Fail(401, "login failed");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("id"));
        return new JSONObject().put("id", token).put("ttl", 1209600).put("created", Instant.now().toString())
                .put("userId", user.getString("id")).put("user", user);
    }

    /** The access token, checked: 401 when it is not a live one. */
    private String live(String auth) throws Fail {
        if (auth == null || !tokens.containsKey(auth)) {
            throw new Fail(401, "not logged in");
        }
        return auth;
    }

    private void checkSms(JSONObject req) throws Fail {
        String code = smsCodes.get(req.optString("phoneNumber"));
        if (code == null || !code.equals(req.optString("smsCode"))) {
            throw new Fail(400, "wrong sms code");
        }
    }

    private JSONObject resetPassword(JSONObject req) throws Exception {
        checkSms(req);
        JSONObject user = userNamed(req.optString("username"));
        if (user == null) {
            throw new Fail(404, "no user " + req.optString("username"));
        }
        passwords.put(user.getString("id"), hash(req.optString("password")));
        smsCodes.remove(req.optString("phoneNumber"));
        return new JSONObject().put("status", 1);
    }

    private static String hash(String password) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Multipart: the part "file" is the content, the other parts are columns. */
    private JSONObject upload(String id, byte[] in, String contentType) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String raw = new String(in, StandardCharsets.ISO_8859_1);
        JSONObject columns = new JSONObject();
        byte[] content = null;
        String fileName = null;
        for (String part : raw.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = head.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                content = value;
                fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            } else {
                columns.put(name, new String(value, StandardCharsets.UTF_8));
            }
        }
        if (content == null) {
            throw new Fail(400, "no file part");
        }
        if (columns.optString("name").isEmpty()) {
            columns.put("name", fileName);
        }
        columns.put("size", content.length);
        JSONObject file = id != null ? update("file", id, columns) : create(table("file"), columns);
        file.put("url", host() + "/mcm/files/" + file.getString("id"));
        files.put(file.getString("id"), content);
        return file;
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : raw != null ? raw.split("&") : new String[0]) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}
