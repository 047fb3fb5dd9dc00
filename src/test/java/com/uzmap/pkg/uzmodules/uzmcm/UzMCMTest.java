/*
 * Exercises the cloud data modules the way a page does: each call goes through the bridge with a
 * numbered cbId, and the answer is read back from the scripts the bridge injected into the page.
 * call polls those scripts for the final callback and parses its two arguments; ok, insert, query,
 * find and titles build on it to assert success and pull out ids, query ids or the t fields. One
 * server is started lazily and kept in a static field, and setUp points the runtime's mcmHost
 * preference at it before each test. cbId counts up within a test, so each answer is matched by
 * its number.
 */
package com.uzmap.pkg.uzmodules.uzmcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.uzmap.pkg.AppHarness;
import com.uzmap.pkg.RecordingWebView;
import com.uzmap.pkg.uzcore.AppRuntime;
import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.uzmodule.jsinterface.ApiModule;
import com.uzmap.pkg.uzcore.web.bridge.BridgeScript;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.McmServer;

/**
 * Job 21: the cloud data modules, called from the page through E, against the data server's
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class UzMCMTest {

    // One per sandbox, as AsyncClient's host is read once per class load.
    private static McmServer server;

    /**
     * Holds the files that are uploaded and the download targets; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FrameWebView page;
    private ApiModule bridge;
    /**
     * The last cbId used. It starts at 0, so the first call gets 1, and progressSent reads it to
     * find the latest call's reports.
     */
    private int cbId;

    @Before
    public void setUp() throws Exception {
        // Only the first test starts the server; later setUp runs just point mcmHost at the same
        // host again.
        if (server == null) {
            server = McmServer.start();
        }
        page = AppHarness.page(AppHarness.start().get(), "root");
        // Set after the app starts and before the test's first module call.
        AppRuntime.getInstance().getStartupConfig().preferences.put("mcmHost", server.host());
        bridge = (ApiModule) shadowOf((WebView) page).getJavascriptInterface(BridgeScript.bridgeName);
    }

    /** Plays the page's call; gives the final answer: {"ok": ...} or {"err": ...}. */
    private JSONObject call(String module, String method, String arg) throws Exception {
        // Example of a final answer: head, then JSON.parse('{"qid":1}'),'',true); gives the first
        // argument as {"qid":1}. The second is a quoted string, so it is read and dropped as null,
        // and the result is {"ok":{"qid":1}}.
        int id = ++cbId;
        bridge.E(module, method, "{\"arg\":" + arg + ",\"cbId\":" + id + "}");
        // Progress reports for the same id end in false); and are skipped; only a script ending in
        // true); is taken as the answer.
        String head = BridgeScript.bridgeName + "$cb.on('" + id + "',";
        // Polls for up to ten seconds, idling the main looper each round so posted callbacks reach
        // the page.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppHarness.idle();
            List<String> scripts = AppHarness.scripts(page);
            for (String s : scripts) {
                if (s.startsWith(head) && s.endsWith("true);")) {
                    Object[] args = new Object[2];
                    int at = head.length();
                    for (int i = 0; i < 2; i++) {
                        // Skips the comma and spaces between the two arguments.
                        while (s.charAt(at) == ' ' || s.charAt(at) == ',') {
                            at++;
                        }
                        boolean json = s.startsWith("JSON.parse(", at);
                        // 12 skips the eleven characters of JSON.parse( plus its opening quote; 1
                        // skips the opening quote of a plain string argument.
                        at += json ? 12 : 1;
                        StringBuilder text = new StringBuilder();
                        // Reads to the next unescaped quote; a backslash takes the next character
                        // through unescape, so n, r and t become control characters and an escaped
                        // quote or backslash is kept as is.
                        for (char c; (c = s.charAt(at++)) != '\'';) {
                            text.append(c == '\\' ? unescape(s.charAt(at++)) : c);
                        }
                        // Skips the closing parenthesis after a JSON argument.
                        at += json ? 1 : 0;
                        args[i] = json ? new JSONTokener(text.toString()).nextValue() : null;
                    }
                    // putOpt leaves out nulls, so a success carries only ok and a failure only
                    // err; ok() tells them apart this way.
                    return new JSONObject().putOpt("ok", args[0]).putOpt("err", args[1]);
                }
            }
            Thread.sleep(5);
        }
        throw new AssertionError("no answer to " + module + "." + method);
    }

    private static char unescape(char c) {
        return c == 'n' ? '\n' : c == 'r' ? '\r' : c == 't' ? '\t' : c;
    }

    /**
     * The whole answer is the assertion message, so a failure shows the server's error.
     */
    private JSONObject ok(String module, String method, String arg) throws Exception {
        JSONObject answer = call(module, method, arg);
        assertTrue(answer.toString(), answer.has("ok"));
        return answer;
    }

    /**
     * Joins the t field of each element of the ok array with commas, in the order returned; an
     * empty array gives the empty string.
     */
    private String titles(JSONObject answer) {
        JSONArray list = answer.optJSONArray("ok");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            sb.append(sb.length() > 0 ? "," : "").append(list.optJSONObject(i).optString("t"));
        }
        return sb.toString();
    }

    private String insert(String cls, String value) throws Exception {
        return ok("mcm", "insert", "{\"class\":\"" + cls + "\",\"value\":" + value + "}")
                .getJSONObject("ok").getString("id");
    }

    /**
     * Creates a query, then applies each name and argument pair from calls to it: names at even
     * positions, the JSON fields that follow qid at odd ones. These calls carry no cbId and no
     * answer is waited for.
     */
    private int query(String... calls) throws Exception {
        int qid = ok("query", "createQuery", "{}").getJSONObject("ok").getInt("qid");
        for (int i = 0; i < calls.length; i += 2) {
            bridge.E("query", calls[i], "{\"arg\":{\"qid\":" + qid + "," + calls[i + 1] + "}}");
        }
        return qid;
    }

    @Test
    public void pageStoresQueriesRelatesFilesAndSignsIn() throws Exception {
        String id = insert("book", "{\"t\":\"a\",\"n\":1}");
        insert("book", "{\"t\":\"b\",\"n\":5}");
        insert("book", "{\"t\":\"c\",\"n\":3}");
        String byId = "{\"class\":\"book\",\"id\":\"" + id + "\"";
        assertEquals("a", ok("mcm", "findById", byId + "}").getJSONObject("ok").getString("t"));
        // n greater than 1 leaves b (5) and c (3); desc on n puts b first and limit 1 keeps only
        // b, while count on the same qid still gives 2.
        int qid = query("whereGreaterThan", "\"column\":\"n\",\"value\":1", "desc", "\"column\":\"n\"",
                "limit", "\"value\":1");
        assertEquals("b", titles(ok("mcm", "findAll", "{\"class\":\"book\",\"qid\":" + qid + "}")));
        assertEquals(2, ok("mcm", "count", "{\"class\":\"book\",\"qid\":" + qid + "}").getJSONObject("ok").getInt("count"));
        ok("mcm", "updateById", byId + ",\"value\":{\"t\":\"a2\"}}");
        // a was inserted with n 1, so incrementing by 2 returns 3.
        assertEquals(3, ok("mcm", "increment", byId + ",\"value\":{\"n\":2}}").getJSONObject("ok").getInt("n"));
        ok("relation", "insert", byId + ",\"column\":\"notes\",\"value\":{\"t\":\"x\"}}");
        assertEquals("x", titles(ok("relation", "findAll", byId + ",\"column\":\"notes\"}")));
        ok("mcm", "deleteById", byId + "}");
        assertEquals(false, ok("mcm", "exist", byId + "}").getJSONObject("ok").getBoolean("exists"));

        File local = tmp.newFile("note.txt");
        Files.write(local.toPath(), "hello".getBytes());
        JSONObject up = ok("mcm", "uploadFile", "{\"data\":{\"file\":{\"name\":\"note.txt\",\"url\":\"file://"
                + local + "\"},\"values\":{\"k\":\"v\"}}}").getJSONObject("ok");
        assertEquals("v", up.getString("k"));
        JSONObject down = ok("mcm", "downloadFile", "{\"id\":\"" + up.getString("id") + "\",\"savePath\":\"file://"
                + tmp.getRoot() + "/got.txt\"}").getJSONObject("ok");
        assertEquals("hello", new String(Files.readAllBytes(new File(down.getString("savePath")).toPath())));

        String user = "{\"username\":\"ann\",\"password\":\"pw1\",\"email\":\"a@b.c\"}";
        ok("user", "register", user);
        // A wrong password comes back as a failure with statusCode 401 in err.
        assertEquals(401, call("user", "login", user.replace("pw1", "bad")).getJSONObject("err").getInt("statusCode"));
        ok("user", "login", user);
        // Login stores the user's email in the module's storage.
        assertEquals("a@b.c", com.uzmap.pkg.uzmodules.uzmcm.storage.Storage.get().getUserEmail());
        ok("user", "updatePassword", "{\"password\":\"pw2\"}");
        ok("user", "logout", "{}");
        // After logout, updatePassword still answers through ok, with its 401 in a status field.
        assertEquals(401, call("user", "updatePassword", "{\"password\":\"pw3\"}").getJSONObject("ok").getInt("status"));
        ok("user", "login", user.replace("pw1", "pw2"));
        ok("user", "logout", "{}");
    }

    /**
     * Runs findAll on cls with a query built from calls and returns the titles.
     */
    private String find(String cls, String... calls) throws Exception {
        return titles(ok("mcm", "findAll", "{\"class\":\"" + cls + "\",\"qid\":" + query(calls) + "}"));
    }

    @Test
    public void queryFiltersOrderPageAndChooseFields() throws Exception {
        insert("fruit", "{\"t\":\"a\",\"n\":1,\"tags\":[\"x\",\"y\"],\"s\":\"apple\"}");
        insert("fruit", "{\"t\":\"b\",\"n\":2,\"tags\":[\"x\"],\"s\":\"banana\"}");
        insert("fruit", "{\"t\":\"c\",\"n\":3,\"tags\":[\"y\"],\"s\":\"cherry\"}");
        insert("fruit", "{\"t\":\"d\",\"n\":4,\"s\":\"date\"}");
        String byN = "\"column\":\"n\"";
        // Only a has both x and y among its tags.
        assertEquals("a", find("fruit", "whereContainAll", "\"column\":\"tags\",\"value\":[\"x\",\"y\"]"));
        // x is in the tags of a and b, so c and d (which has no tags) remain, ordered by n.
        assertEquals("c,d", find("fruit", "whereNotContain", "\"column\":\"tags\",\"value\":\"x\"", "asc", byN));
        // The range string [2,3] keeps n of 2 and 3, both ends included.
        assertEquals("b,c", find("fruit", "whereBetween", byN + ",\"value\":\"[2,3]\"", "asc", byN));
        assertEquals("b", find("fruit", "whereLike", "\"column\":\"s\",\"value\":\"an\""));
        assertEquals("d", find("fruit", "whereStartWith", "\"column\":\"s\",\"value\":\"d\"",
                "whereEndWith", "\"column\":\"s\",\"value\":\"te\""));
        assertEquals("c", find("fruit", "whereUnLike", "\"column\":\"s\",\"value\":\"a\""));
        // whereExist drops d, whereNotEqual drops a, and the result c,b shows that the later desc
        // on n wins over the earlier asc.
        assertEquals("c,b", find("fruit", "whereExist", "\"column\":\"tags\"", "whereNotEqual", byN + ",\"value\":1",
                "asc", byN, "desc", byN));
        assertEquals("b,c", find("fruit", "asc", byN, "skip", "\"value\":1", "limit", "\"value\":2"));
        // reset clears the whereEqual filter, so all four come back in insertion order; its x
        // field is just a filler argument.
        assertEquals("a,b,c,d", find("fruit", "whereEqual", byN + ",\"value\":2", "reset", "\"x\":0"));
        int qid = query("justFields", "\"value\":[\"t\"]", "whereLessThanOrEqual", byN + ",\"value\":1");
        // justFields leaves only the t field in each result.
        assertEquals("[{\"t\":\"a\"}]", ok("mcm", "findAll", "{\"class\":\"fruit\",\"qid\":" + qid + "}").getString("ok"));
        // A count without a qid counts the whole class.
        assertEquals(4, ok("mcm", "count", "{\"class\":\"fruit\"}").getJSONObject("ok").getInt("count"));
    }

    @Test
    public void relationsInsertAllCountIncludeAndDelete() throws Exception {
        String id = insert("post", "{\"t\":\"p\"}");
        String rel = "{\"class\":\"post\",\"id\":\"" + id + "\",\"column\":\"notes\"";
        ok("relation", "insertAll", rel + ",\"value\":[{\"t\":\"x\"},{\"t\":\"y\"}]}");
        assertEquals(2, ok("relation", "count", rel + "}").getJSONObject("ok").getInt("count"));
        int qid = query("include", "\"column\":\"notes\"");
        JSONObject post = ok("mcm", "findAll", "{\"class\":\"post\",\"qid\":" + qid + "}").getJSONArray("ok").getJSONObject(0);
        // include puts the related notes inside the post, in insertAll order, so index 1 is y.
        assertEquals("y", post.getJSONArray("notes").getJSONObject(1).getString("t"));
        ok("relation", "deleteAll", rel + "}");
        assertEquals("", titles(ok("relation", "findAll", rel + "}")));
        // A relation on a parent id that does not exist fails with 404.
        JSONObject missing = call("relation", "insert", rel.replace(id, "none") + ",\"value\":{}}");
        assertEquals(404, missing.getJSONObject("err").getInt("statusCode"));
    }

    @Test
    public void fileTransfersReportProgressAndFileModuleDeletes() throws Exception {
        File local = tmp.newFile("big.bin");
        Files.write(local.toPath(), new byte[300000]);
        // Uploads a 300000-byte file; its size is checked again after downloading it.
        JSONObject up = ok("file", "createFile", "{\"report\":true,\"data\":{\"file\":{\"name\":\"big.bin\",\"url\":\"file://"
                + local + "\"}}}").getJSONObject("ok");
        // up is the final answer, with percent 100 and no statusCode; progressSent checks for an
        // earlier progress report under the same cbId.
        assertTrue(progressSent() && up.getInt("percent") == 100 && !up.has("statusCode"));
        String url = up.getJSONObject("body").getString("url");
        JSONObject down = ok("mcm", "downloadFile", "{\"report\":true,\"url\":\"" + url + "\"}").getJSONObject("ok");
        assertTrue(progressSent() && new File(down.getString("savePath")).length() == 300000);
        ok("file", "delete", "{\"id\":\"" + up.getJSONObject("body").getString("id") + "\"}");
        // Once deleted through the file module, the same URL fails with 404.
        assertEquals(404, call("mcm", "downloadFile", "{\"url\":\"" + url + "\"}").getJSONObject("err").getInt("statusCode"));
    }

    /**
     * Finds a progress report for the latest call: the same cbId, a JSON argument that starts with
     * the escaped percent key, and a closing false);. It must run right after the call it checks,
     * since it reads the current cbId.
     */
    private boolean progressSent() {
        String head = BridgeScript.bridgeName + "$cb.on('" + cbId + "',JSON.parse('{\\\"percent\\\":";
        for (String s : AppHarness.scripts(page)) {
            if (s.startsWith(head) && s.endsWith("false);")) {
                return true;
            }
        }
        return false;
    }
}
