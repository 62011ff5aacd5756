/*
 * Runs NativeHttpRequestPlugin's requests against a JDK HttpServer on a free loopback port,
 * started before each test and stopped after it. GET returns the body, with custom headers sent
 * along. HEAD returns the response headers as a JSON object, and POST returns the echoed body byte
 * for byte. A 404 or an unparsable URL fails the call, and opening a URL starts a VIEW intent.
 */
package com.evderex.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.evderex.app.AppTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NativeHttpRequestPluginTest extends AppTest {
    private HttpServer server;
    private String base;

    /** Answers /greet with a two-line greeting for the X-Name header, /echo with the request body, else 404. */
    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base; a backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            String path = exchange.getRequestURI().getPath();
            // Any path other than /greet answers with the request body, so /echo returns what was
            // posted and an unknown path does the same under 404.
            byte[] body = path.equals("/greet")
                    ? ("hello\n" + exchange.getRequestHeaders().getFirst("X-Name")).getBytes(StandardCharsets.UTF_8)
                    : exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("X-Served-By", "test");
            boolean found = path.equals("/greet") || path.equals("/echo");
            // For HEAD, -1 tells HttpServer that no body follows; other methods send the exact
            // length.
            exchange.sendResponseHeaders(found ? 200 : 404, exchange.getRequestMethod().equals("HEAD") ? -1 : body.length);
            // Closing the response body stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void getsHeadsAndPosts() throws Exception {
        JSONObject headers = new JSONObject().put("X-Name", "evderex");
        assertEquals("hello\nevderex", await(exec("NativeHttpRequestPlugin", "performGetRequestWithUrl", base + "/greet", headers)).value);

        JSONObject head = (JSONObject) await(exec("NativeHttpRequestPlugin", "performHeadRequestWithUrl", base + "/greet", headers)).value;
        // HttpServer's Headers store a name with only its first letter upper case, so the header
        // arrives as X-served-by.
        assertEquals("test", head.getString("X-served-by"));

        // The body mixes \r\n and \n line ends, so the round trip checks that each is returned as
        // sent.
        String post = exec("NativeHttpRequestPlugin", "performPostRequestWithUrl", base + "/echo", new JSONObject(), "{\"a\":1}\r\n{\"b\":2}\n");
        assertEquals("{\"a\":1}\r\n{\"b\":2}\n", await(post).value);
    }

    @Test
    public void reportsFailedRequestsAndBadUrls() throws Exception {
        Result missing = await(exec("NativeHttpRequestPlugin", "performGetRequestWithUrl", base + "/missing", new JSONObject()));
        assertFalse(missing.ok);
        // The server's 404 turns into a failed call; only the message's prefix is fixed.
        assertTrue((String) missing.value, ((String) missing.value).startsWith("NativeHttpRequestPlugin: request failed"));

        // A string that is not a URL fails with this fixed message.
        Result badUrl = await(exec("NativeHttpRequestPlugin", "performGetRequestWithUrl", "no url", new JSONObject()));
        assertEquals("NativeHttpRequestPlugin: Invalid URL argument, non-existent or invalid", badUrl.value);
    }

    @Test
    public void opensAUrlInTheBrowser() throws Exception {
        exec("NativeHttpRequestPlugin", "openNativeBrowserWithUrl", "https://example.org/page");
        // Robolectric records the started intent instead of opening a browser.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/page"), started.getData());
    }
}
