/*
 * Runs one daemon thread that accepts apps and one daemon reading thread per connected app. All of
 * them share the copy-on-write lists received and apps, so sync and preview can write while apps
 * join or leave. An app is dropped from apps when its stream ends or when one of its lines fails
 * to parse as JSON.
 */
package stubs;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the desktop debug tool of Wi-Fi debugging (job 18), in-process on 127.0.0.1 at the
 * port given (0: a free one); the app is given that address and port in its connect dialog. It
 * speaks WifiDebugger's socket protocol, one JSON object per line:
 * - from the app: "hello" (appId, version), "event" (a page's console message: step, type,
 *   extra) and "info" (an access report); each is kept in {@link #received} and printed.
 * - to the app: {@link #sync(File)} sends a project folder as "sync" (uids, length), one
 *   "file" per file (uid, index, length, data in Base64) and "syncEnd"; {@link #preview} sends a
 *   page to show as "preview" (url).
 */
public class DebugTool {

    public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    private final ServerSocket server;
    private final List<Socket> apps = new CopyOnWriteArrayList<Socket>();

    public DebugTool(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "debugtool");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public boolean hasApp() {
        return !apps.isEmpty();
    }

    private void accept() {
        try {
            while (true) {
                Socket app = server.accept();
                apps.add(app);
                Thread read = new Thread(() -> read(app), "debugtool-read");
                read.setDaemon(true);
                read.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void read(Socket app) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(app.getInputStream(), StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                JSONObject msg = new JSONObject(line);
                received.add(msg);
                System.out.println("debug tool: " + line);
            }
        } catch (Exception e) {
            // the app went
        }
        apps.remove(app);
    }

    /** Sends every file of the project folder to the connected apps; returns how many. */
    public int sync(File project) throws Exception {
        List<String> uids = new ArrayList<String>();
        collect(project, "", uids);
        send(new JSONObject().put("cmd", "sync").put("uids", String.join(",", uids)).put("length", uids.size()));
        for (int i = 0; i < uids.size(); i++) {
            byte[] data = Files.readAllBytes(new File(project, uids.get(i)).toPath());
            send(new JSONObject().put("cmd", "file").put("uid", uids.get(i)).put("index", i + 1)
                    .put("length", uids.size()).put("data", Base64.getEncoder().encodeToString(data)));
        }
        send(new JSONObject().put("cmd", "syncEnd"));
        return uids.size();
    }

    public void preview(String url) throws Exception {
        send(new JSONObject().put("cmd", "preview").put("url", url));
    }

    private static void collect(File folder, String prefix, List<String> uids) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, prefix + file.getName() + "/", uids);
            } else {
                uids.add(prefix + file.getName());
            }
        }
    }

    private void send(JSONObject msg) throws IOException {
        byte[] line = (msg.toString() + "\n").getBytes(StandardCharsets.UTF_8);
        for (Socket app : apps) {
            OutputStream out = app.getOutputStream();
            out.write(line);
            out.flush();
        }
    }

    public void close() throws IOException {
        server.close();
        for (Socket app : apps) {
            app.close();
        }
    }
}
