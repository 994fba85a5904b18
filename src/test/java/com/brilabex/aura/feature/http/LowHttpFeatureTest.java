/*
 * Runs the engine's HTTP requests through LowHttpFeature against a local HttpServer that echoes
 * each request as "<method> <uri> <body>". Results come back in two ways: synchronous sends return
 * the body or "XXERRORXX", and every request also reports states, result codes, received data and
 * traffic as engine calls, filtered per request id by linesOf(). Asynchronous requests are awaited
 * by idling the main looper until an expected call appears. The latches let a test hold the server
 * inside a request so that cancel and shutdown can be tried while a request is running.
 */
package com.brilabex.aura.feature.http;

import static com.brilabex.aura.AndroidHost.engineCalled;
import static com.brilabex.aura.AndroidHost.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.brilabex.aura.AndroidHost;
import com.brilabex.aura.BrilabexMain;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

/** The engine's HTTP requests (LowHttpFeature, HttpRequestRunnable) against a local server. */
@RunWith(RobolectricTestRunner.class)
public class LowHttpFeatureTest {

	/**
	 * Counted down once the server is inside /slow, so the test knows the request is running
	 * before it cancels it.
	 */
	private final CountDownLatch entered = new CountDownLatch(1);
	/**
	 * Keeps /slow from answering until the test releases it; tearDown releases it too, so a
	 * blocked server thread cannot hang the stop.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * A cached pool lets one blocked /slow handler run while other requests are still served.
	 */
	private final ExecutorService serverThreads = Executors.newCachedThreadPool();
	private HttpServer server;
	private String host;
	private ActivityController<Activity> activity;
	private LowHttpFeature http;

	@Before
	public void setUp() throws Exception {
		// Answers "<method> <uri> <body>"; /slow waits for the test, /missing is 404, /big 5000 bytes,
		// /gz is gzipped when asked for.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI() + " "
					+ read(ex.getRequestBody())).getBytes();
			if (path.equals("/slow")) {
				entered.countDown();
				try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
			}
			if (path.equals("/big")) out = new byte[5000];
			boolean gzip = path.equals("/gz") && "gzip".equals(ex.getRequestHeaders().getFirst("Accept-Encoding"));
			if (gzip) {
				ex.getResponseHeaders().add("Content-Encoding", "gzip");
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream z = new GZIPOutputStream(zipped)) { z.write(out); }
				out = zipped.toByteArray();
			}
			// sendResponseHeaders is given the exact length, so the answer is sent with a fixed
			// length rather than chunked.
			ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		server.setExecutor(serverThreads);
		server.start();
		host = "http://127.0.0.1:" + server.getAddress().getPort();
		assertTrue(BrilabexMain.loadNativeLib(RuntimeEnvironment.getApplication(), "Aura"));
		activity = Robolectric.buildActivity(Activity.class).setup();
		BrilabexMain.initInstance(activity.get(), new Handler(Looper.getMainLooper()));
		http = BrilabexMain.getFeature().getHttpFeature();
	}

	@After
	public void tearDown() {
		// The server is released first, so a running request can end before the feature is shut
		// down and the server stopped.
		release.countDown();
		http.shutdown();
		BrilabexMain.clean();
		activity.destroy();
		server.stop(0);
		serverThreads.shutdownNow();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1; ) out.write(b);
		return out.toString();
	}

	private static HttpRequestHelper request(int id, String host, String script, int method, boolean sync) {
		HttpRequestHelper request = new HttpRequestHelper();
		request.setId(id);
		request.setHost(host);
		request.setScript(script);
		request.setMethod(method);
		request.setSynchronous(sync);
		return request;
	}

	private static List<String> linesOf(int id) {
		// Matches only the three per-request call kinds whose first argument is this id, in the
		// order they were made.
		return engineCalls().stream().filter(l -> l.matches("(UpdateHttpRequestState|SetHttpResultCode|HttpOnReceive)\\(" + id + ",.*")).collect(Collectors.toList());
	}

	private static void await(String line) throws Exception {
		// Polls by idling the looper for up to 10 seconds and fails with the awaited text as its
		// message.
		assertTrue(line, AndroidHost.idleUntil(() -> engineCalled(line), 10000));
	}

	@Test
	public void engineRequestsReachServerAndReportBack() throws Exception {
		HttpRequestHelper get = request(1, host, "hello", 1, true);
		get.addVariable("a", "1");
		get.addVariable("b", "2");
		// For a GET the variables go into the query string, "a=1&b=2", and a synchronous send
		// returns the echoed body.
		assertEquals("GET /hello?a=1&b=2 ", http.sendRequest(get));

		// The host's trailing "/" and the script's leading "/" join into one; for a POST the
		// variables form the body and setBody text is appended after them.
		HttpRequestHelper post = request(2, host + "/", "/form", 2, false);
		post.addVariable("a", "1");
		post.setBody("&x=y");
		post.setIxDataModule(7);
		// An asynchronous send returns an empty string at once; its result arrives only through
		// the engine calls.
		assertEquals("", http.sendRequest(post));
		await("UpdateHttpRequestState(2, 5,");
		// The echoed body "POST /form a=1&x=y" is 18 bytes, which is both the buffer size and the
		// count in the HttpOnReceive line.
		int size = "POST /form a=1&x=y".length();
		assertEquals(Arrays.asList("UpdateHttpRequestState(2, 0, 0)", "UpdateHttpRequestState(2, 1, 0)",
				"UpdateHttpRequestState(2, 3, 0)", "SetHttpResultCode(2, 200)",
				"HttpOnReceive(2, byte[" + size + "], " + size + ")", "UpdateHttpRequestState(2, 5, 0)"), linesOf(2));
		// TrafficCounter before (module -1) and after (the request's module); Robolectric's
		// TrafficStats stay at -1, so the deltas are 0.
		await("AddDataTraffic(7, 0, 0)");
		assertTrue(engineCalled("AddDataTraffic(-1, 0, 0)"));
	}

	@Test
	public void urlJoiningMethodsAndGzip() throws Exception {
		// With or without a leading "/" on the script, and with an empty script, the URL ends up
		// with exactly one slash before the path.
		assertEquals("GET /api ", http.sendRequest(request(1, host + "/", "/api", 1, true)));
		assertEquals("GET /api ", http.sendRequest(request(1, host + "/", "api", 1, true)));
		assertEquals("GET / ", http.sendRequest(request(1, host + "/", "", 1, true)));
		HttpRequestHelper put = request(1, host, "p", 3, true);
		put.addVariable("a", "1");
		assertEquals("PUT /p a=1", http.sendRequest(put));
		HttpRequestHelper packed = request(1, host, "gz", 1, true);
		packed.setPacked(true);
		// The packed request asks for gzip and gets back the plain echo, so the compressed answer
		// is unpacked before it is returned.
		assertEquals("GET /gz ", http.sendRequest(packed));

		// Binary answers reach the engine chunk by chunk, in 2048-byte buffers.
		HttpRequestHelper binary = request(3, host, "big", 1, false);
		binary.setBinaryReceiver(true);
		http.sendRequest(binary);
		await("UpdateHttpRequestState(3, 5, 0)");
		int total = 0;
		for (String line : linesOf(3)) {
			// Every chunk comes in a 2048-byte buffer and its last argument is the count actually
			// used: 2048 + 2048 + 904 = 5000.
			if (line.startsWith("HttpOnReceive(3, byte[2048], ")) total += Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1, line.length() - 1));
		}
		assertEquals(5000, total);
	}

	@Test
	public void errorStates() throws Exception {
		// 404: result code, then the failed read (RECEIVING/NO_RESPONSE) and an unsuccessful end.
		assertEquals("XXERRORXX", http.sendRequest(request(4, host, "missing", 1, true)));
		assertEquals(Arrays.asList("UpdateHttpRequestState(4, 0, 0)", "UpdateHttpRequestState(4, 1, 0)",
				"UpdateHttpRequestState(4, 3, 0)", "SetHttpResultCode(4, 404)", "UpdateHttpRequestState(4, 5, 404)",
				"UpdateHttpRequestState(4, 3, 5)", "UpdateHttpRequestState(4, 5, 1)"), linesOf(4));
		// Nothing listens: CONNECTING/CANT_CONNECT.
		int closed;
		// The socket is closed as the block ends, leaving a local port that nothing listens on.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closed = socket.getLocalPort();
		}
		assertEquals("XXERRORXX", http.sendRequest(request(5, "http://127.0.0.1:" + closed, "x", 1, true)));
		assertEquals(Arrays.asList("UpdateHttpRequestState(5, 0, 0)", "UpdateHttpRequestState(5, 1, 0)",
				"UpdateHttpRequestState(5, 1, 1)", "UpdateHttpRequestState(5, 5, 1)"), linesOf(5));
		// A host without scheme is asked over https; a plain-text answer gives CERTIFICATE.
		try (ServerSocket plain = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = plain.accept()) { s.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes()); } catch (IOException ignored) { }
			}).start();
			http.sendRequest(request(6, "127.0.0.1:" + plain.getLocalPort(), "x", 1, true));
		}
		assertTrue(engineCalled("UpdateHttpRequestState(6, 1, 10)"));
		// The engine (stand-in) has no upload data: SENDING/FILE_ERROR.
		HttpRequestHelper upload = request(8, host, "up", 2, true);
		upload.setBinarySender(true);
		http.sendRequest(upload);
		// The upload fails while sending, before any connection is reported, and ends with state 5
		// and code 1.
		assertEquals(Arrays.asList("UpdateHttpRequestState(8, 0, 0)", "UpdateHttpRequestState(8, 2, 7)",
				"UpdateHttpRequestState(8, 5, 1)"), linesOf(8));
	}

	@Test
	public void cancelAndShutdown() throws Exception {
		http.sendRequest(request(9, host, "slow", 1, false));
		assertTrue(entered.await(10, TimeUnit.SECONDS));
		// Cancelling while the server holds the request gives state 6 and never the normal end
		// state 5.
		http.cancelRequest(9);
		release.countDown();
		await("UpdateHttpRequestState(9, 6, 0)");
		assertFalse(engineCalled("UpdateHttpRequestState(9, 5"));

		// cancelAllRequests: the running request ends cancelled, and later requests run as usual.
		CountDownLatch entered2 = new CountDownLatch(2);
		// Answers after 300 ms with headers only and no body; both later requests go here, and
		// each one counts entered2 down once.
		server.createContext("/slow2", ex -> {
			entered2.countDown();
			try { Thread.sleep(300); } catch (InterruptedException ignored) { }
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		http.sendRequest(request(12, host, "slow2", 1, false));
		while (entered2.getCount() > 1) Thread.sleep(10);
		http.cancelAllRequests();
		await("UpdateHttpRequestState(12, 6, 0)");
		// cancelAllRequests does not block later work: a new synchronous request is answered
		// normally.
		assertEquals("GET /x ", http.sendRequest(request(13, host, "x", 1, true)));

		// shutdown: the running request reports nothing more, and the feature stays silent for
		// later requests.
		HttpRequestHelper slow = request(10, host, "slow2", 1, false);
		slow.setIxDataModule(10);
		http.sendRequest(slow);
		assertTrue(entered2.await(10, TimeUnit.SECONDS));
		int before = linesOf(10).size();
		long start = System.currentTimeMillis();
		http.shutdown();
		// shutdown returns in under 2 seconds even though request 10 is still inside the server.
		assertTrue(System.currentTimeMillis() - start < 2000);
		await("AddDataTraffic(10,");
		// Request 10's traffic is still reported, but no state, code or data lines are added after
		// shutdown.
		assertEquals(before, linesOf(10).size());
		assertEquals("XXERRORXX", http.sendRequest(request(11, host, "x", 1, true)));
		// After shutdown a send fails at once with "XXERRORXX" and reports nothing for its id.
		assertTrue(linesOf(11).isEmpty());
	}
}
