/*
 * An accepting daemon thread hands each connection to its own daemon thread. That thread reads one
 * HTTP head, then either answers one form request and closes, or stays in the WebSocket read loop
 * until the peer leaves. The instance lock guards bindings, groups and peers. push collects the
 * matching sockets under that lock and writes outside it, and each write is locked on its own
 * socket.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push server (jobs 22 and 23), in-process on 127.0.0.1 at a free port; the app
 * reaches it through the "pushHost" preference. One port serves both:
 * - HTTP POST forms: /BindPush and /unBindPush (deviceToken, userId, userName) store and drop a
 *   device's binding; /joinGroup, /leaveGroup (groupName) and /LeaveAllGroup change the groups of
 *   the devices bound from the caller's address (these calls name no device). Answers
 *   {"status":1}, or {"status":0,"msg":...}.
 * - the push socket: a WebSocket upgrade whose X-Push-AppId and X-Push-DeviceToken heads give the
 *   device's client id, SHA-1 hex of appId + "UZ" + deviceToken (what the app binds with). Text
 *   it receives is kept in {@link #received}.
 * {@link #push} sends {"j":1,"c":messages} to the bound, connected devices of a group, of a user,
 * or (both null) all.
 */
public class PushServer implements Closeable {

    static class Binding {
        String userId;
        String userName;
        String address;
    }

    private final ServerSocket server;
    private final Map<String, Binding> bindings = new HashMap<>();
    private final Map<String, Set<String>> groups = new HashMap<>();
    private final Map<String, Socket> peers = new HashMap<>();
    public final List<String> received = new CopyOnWriteArrayList<>();

    public PushServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> serve(s), "push-stub");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-stub-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public synchronized int connected() {
        return peers.size();
    }

    /** Returns how many devices it reached. */
    public int push(String userId, String groupName, String messages) {
        List<Socket> to = new ArrayList<>();
        synchronized (this) {
            Set<String> members = groupName != null ? groups.getOrDefault(groupName, Set.of()) : null;
            for (Map.Entry<String, Binding> e : bindings.entrySet()) {
                boolean match = members != null ? members.contains(e.getKey())
                        : userId == null || userId.equals(e.getValue().userId);
                if (match && peers.containsKey(e.getKey())) {
                    to.add(peers.get(e.getKey()));
                }
            }
        }
        int n = 0;
        for (Socket s : to) {
            try {
                frame(s, 1, ("{\"j\":1,\"c\":" + messages + "}").getBytes(StandardCharsets.UTF_8));
                n++;
            } catch (IOException e) {
            }
        }
        return n;
    }

    @Override
    public synchronized void close() throws IOException {
        server.close();
        for (Socket s : peers.values()) {
            s.close();
        }
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            String[] request = line(in).split(" ");
            Map<String, String> heads = new HashMap<>();
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int i = h.indexOf(':');
                heads.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
            }
            if ("websocket".equalsIgnoreCase(heads.get("upgrade"))) {
                socket(s, in, heads);
                return;
            }
            // The body is read by Content-Length alone, and none is read when that head is absent;
            // a chunked body, which HTTP allows, is not read here, and only one request is served
            // per connection.
            int length = Integer.parseInt(heads.getOrDefault("content-length", "0"));
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(in.readNBytes(length), StandardCharsets.UTF_8).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                            URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            String path = request[1].split("\\?")[0];
            String answer = handle(path, form, s.getInetAddress().getHostAddress());
            byte[] body = (answer != null ? answer : "not found").getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(((answer != null ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found")
                    + "\r\nContent-Type: application/json\r\nConnection: close\r\nContent-Length: "
                    + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
            s.close();
        } catch (Exception e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized String handle(String path, Map<String, String> form, String address) {
        String group = form.get("groupName");
        List<String> mine = new ArrayList<>();
        for (Map.Entry<String, Binding> e : bindings.entrySet()) {
            if (e.getValue().address.equals(address)) {
                mine.add(e.getKey());
            }
        }
        switch (path) {
        case "/BindPush":
            Binding b = new Binding();
            b.userId = form.get("userId");
            b.userName = form.get("userName");
            b.address = address;
            bindings.put(form.get("deviceToken"), b);
            return ok();
        case "/unBindPush":
            return bindings.remove(form.get("deviceToken")) != null ? ok() : fail("not bound");
        case "/joinGroup":
            if (mine.isEmpty()) {
                return fail("no device bound");
            }
            groups.computeIfAbsent(group, k -> new HashSet<>()).addAll(mine);
            return ok();
        case "/leaveGroup":
            groups.getOrDefault(group, new HashSet<>()).removeAll(mine);
            return ok();
        case "/LeaveAllGroup":
            for (Set<String> members : groups.values()) {
                members.removeAll(mine);
            }
            return ok();
        default:
            return null;
        }
    }

    private static String ok() {
        return "{\"status\":1}";
    }

    private static String fail(String msg) {
        return "{\"status\":0,\"msg\":\"" + msg + "\"}";
    }

    private void socket(Socket s, InputStream in, Map<String, String> heads) throws Exception {
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                (heads.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11")
                        .getBytes(StandardCharsets.UTF_8)));
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        String client = sha1(heads.get("x-push-appid") + "UZ" + heads.get("x-push-devicetoken"));
        synchronized (this) {
            peers.put(client, s);
        }
        try {
            while (true) {
                int b0 = in.read();
                int b1 = in.read();
                if (b0 < 0 || b1 < 0) {
                    break;
                }
                long len = b1 & 0x7f;
                if (len >= 126) {
                    byte[] ext = in.readNBytes(len == 126 ? 2 : 8);
                    len = 0;
                    for (byte x : ext) {
                        len = (len << 8) | (x & 0xff);
                    }
                }
                byte[] mask = (b1 & 0x80) != 0 ? in.readNBytes(4) : null;
                byte[] data = in.readNBytes((int) len);
                for (int i = 0; mask != null && i < data.length; i++) {
                    data[i] ^= mask[i % 4];
                }
                // Each frame is handled on its own: FIN and the reserved bits are ignored, and
                // continuation, binary and pong frames are read and then dropped. RFC 6455 instead
                // joins continuation frames to the message they follow.
                int op = b0 & 0x0f;
                if (op == 1) {
                    received.add(new String(data, StandardCharsets.UTF_8));
                } else if (op == 9) {
                    frame(s, 10, data);
                } else if (op == 8) {
                    frame(s, 8, data);
                    break;
                }
            }
        } finally {
            synchronized (this) {
                peers.remove(client, s);
            }
            s.close();
        }
    }

    private static void frame(Socket s, int op, byte[] data) throws IOException {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | op);
        if (data.length < 126) {
            f.write(data.length);
        } else {
            f.write(126);
            f.write(data.length >> 8);
            f.write(data.length & 0xff);
        }
        f.write(data);
        synchronized (s) {
            s.getOutputStream().write(f.toByteArray());
            s.getOutputStream().flush();
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static String sha1(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
