/*
 * Runs UZHttpClient against a loopback HttpServer on a free port. It checks what requests put on
 * the wire, how error statuses and their bodies are reported, how downloads save bytes with
 * progress events, and how a cancel stops a download. Answers come back through the main looper,
 * so waitFor keeps idling that looper until the listener has answered. The server records each
 * /echo request in seen, and /slow holds back the rest of its body until release is counted down.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UZHttpClientTest {

	/**
	 * Gives each test a fresh folder for downloaded files, removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String base;
	/**
	 * Server handler threads append here while the test thread reads, hence the copy-on-write
	 * list.
	 */
	private final List<String> seen = new CopyOnWriteArrayList<String>();
	/**
	 * 40000 bytes filled from seed 1, so every run serves the same body.
	 */
	private final byte[] file = new byte[40000];
	/**
	 * Holds /slow after its first 10000 bytes until counted down. tearDown counts it down so a
	 * waiting handler ends.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		new Random(1).nextBytes(file);
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			// Each entry reads method and URI, then the X-Id and Content-Type headers (null when
			// absent), then the body text.
			seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " | "
					+ ex.getRequestHeaders().getFirst("X-Id") + " | "
					+ ex.getRequestHeaders().getFirst("Content-Type") + " | "
					+ new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			reply(ex, 200, "text/plain", "ok".getBytes());
		});
		server.createContext("/missing", ex -> reply(ex, 404, "application/json", "{\"code\":7}".getBytes()));
		// The extra charset parameter lets the download test expect the content type reported as
		// just application/pdf.
		server.createContext("/files/a.pdf", ex -> reply(ex, 200, "application/pdf; charset=x", file));
		// Declares the full length but writes only the first 10000 bytes, then waits up to five
		// seconds for release before sending the other 30000.
		server.createContext("/slow", ex -> {
			ex.sendResponseHeaders(200, file.length);
			OutputStream out = ex.getResponseBody();
			out.write(file, 0, 10000);
			out.flush();
			try {
				release.await(5, TimeUnit.SECONDS);
				out.write(file, 10000, file.length - 10000);
				out.close();
			} catch (Exception ignored) { }
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Frees any /slow handler still waiting before the server stops.
		release.countDown();
		server.stop(0);
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		// Reads the request body fully before answering.
		ex.getRequestBody().readAllBytes();
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Gives up after ten seconds, then asserts, so a missing answer fails with a message
		// instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Idling runs callbacks the client posted to the main looper, and the short sleep lets
			// worker threads progress between passes.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		assertTrue("no answer in time", done.getAsBoolean());
	}

	private Response run(RequestParam param) throws InterruptedException {
		// The lambda stores into this one-element array, since it cannot assign a local.
		final Response[] out = new Response[1];
		// The cast picks the RequestListener form of execute for the lambda.
		UZHttpClient.get().execute(param, (RequestListener) rp -> out[0] = rp);
		waitFor(() -> out[0] != null);
		return out[0];
	}

	private RequestParam param(String path, int method) {
		RequestParam p = new RequestParam();
		p.setUrl(base + path);
		p.setMethod(method);
		return p;
	}

	@Test
	public void sendsMethodHeadsBodyAndValuesAsSet() throws Exception {
		// Method numbers map as the echoes below show: 3 went out as PUT, 1 as POST and 0 as GET.
		RequestParam put = param("/echo", 3);
		put.setRqHeads("X-Id", "a1");
		put.setRqBody("{\"n\":1}");
		Response rp = run(put);
		assertTrue(rp.success() && "ok".equals(rp.content) && rp.statusCode == 200);

		RequestParam post = param("/echo", 1);
		post.setRqValue("userName", "a b");
		post.setRqValue("systemType", "android");
		run(post);

		RequestParam get = param("/echo?x=1", 0);
		get.setRqValue("k", "v");
		run(get);

		// A raw body goes out as JSON in UTF-8. Form values are URL-encoded with the space as +.
		// GET values are appended to the existing query with &.
		assertEquals("PUT /echo | a1 | application/json; charset=UTF-8 | {\"n\":1}", seen.get(0));
		assertEquals("POST /echo | null | application/x-www-form-urlencoded; charset=UTF-8"
				+ " | userName=a+b&systemType=android", seen.get(1));
		assertEquals("GET /echo?x=1&k=v | null | null | ", seen.get(2));
	}

	@Test
	public void errorStatusFailsWithCodeAndErrorInfoWhenAsked() throws Exception {
		// Without setNeedErrorInfo the error is the status text. With it, the error is the
		// response body {"code":7}.
		Response plain = run(param("/missing", 0));
		assertFalse(plain.success());
		assertEquals("404 404 Not Found", plain.statusCode + " " + plain.error);

		RequestParam p = param("/missing", 4);
		p.setNeedErrorInfo(true);
		Response info = run(p);
		assertEquals("404 {\"code\":7}", info.statusCode + " " + info.error);
	}

	@Test
	public void downloadSavesBytesWithProgressThenDone() throws Exception {
		RequestParam p = param("/files/a.pdf", 5);
		// Only a default folder is set, so the file takes the URL's last segment, a.pdf.
		p.setDefaultSavePath(tmp.getRoot().getPath());
		p.setWillReportProgress(true);
		Events ev = new Events();
		UZHttpClient.get().execute(p, ev);
		waitFor(() -> ev.result != null);

		File saved = new File(tmp.getRoot(), "a.pdf");
		assertArrayEquals(file, Files.readAllBytes(saved.toPath()));
		// Type 0 comes first and the second-to-last event reports percent 100. The last event,
		// type 1, carries the save path and the bare content type.
		assertTrue(ev.types.size() > 2);
		assertEquals(Integer.valueOf(0), ev.types.get(0));
		assertEquals(100.0, ev.data.get(ev.data.size() - 2).getDouble("percent"), 0);
		assertEquals(Integer.valueOf(1), ev.types.get(ev.types.size() - 1));
		JSONObject done = ev.data.get(ev.data.size() - 1);
		assertEquals(saved.getAbsolutePath(), done.getString("savePath"));
		assertEquals("application/pdf", done.getString("contentType"));
		assertTrue(ev.result.success());
	}

	@Test
	public void cancelStopsADownloadsCallbacksAndDropsThePartialFile() throws Exception {
		RequestParam p = param("/slow", 5);
		File target = new File(tmp.getRoot(), "part.bin");
		// An exact save path, so the test can watch this very file disappear.
		p.setSavePath(target.getPath());
		p.setWillReportProgress(true);
		Events ev = new Events();
		UZHttpClient.get().execute(p, ev);
		// The first progress event means bytes have arrived; the download is then cancelled by the
		// request's tag.
		waitFor(() -> !ev.types.isEmpty());
		UZHttpClient.get().cancelDownload(p.getTag());
		// Number of events at cancel time; no more may follow.
		int before = ev.types.size();
		// Lets the server send the rest, so any progress after the cancel would have data to
		// report.
		release.countDown();
		waitFor(() -> !target.exists());
		// The extra wait and idle give late callbacks time to land before the count is compared.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, ev.types.size());
		assertEquals(null, ev.result);
	}

	/**
	 * Records each progress type and payload in arrival order, plus the final response, which
	 * stays null if none came.
	 */
	static class Events implements ProgressListener {
		final List<Integer> types = new CopyOnWriteArrayList<Integer>();
		final List<JSONObject> data = new CopyOnWriteArrayList<JSONObject>();
		volatile Response result;

		@Override public void onResult(Response response) { result = response; }

		@Override public void onProgress(int type, JSONObject json) { types.add(type); data.add(json); }
	}
}
