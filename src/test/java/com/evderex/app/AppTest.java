package com.evderex.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Starts MainActivity and plays the page's side of Cordova's bridge, as cordova.js does: it opens
 * the bridge with the gap_init prompt, calls plugins through the web view's _cordovaNative
 * interface, and polls for their results.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    /** One result that a plugin sent back through its CallbackContext. */
    protected static final class Result {
        /**
         * ok is false for an error result; keepCallback true means more results may follow under
         * the same callback id.
         */
        public final boolean ok;
        public final boolean keepCallback;
        public final Object value;

        Result(boolean ok, boolean keepCallback, Object value) {
            this.ok = ok;
            this.keepCallback = keepCallback;
            this.value = value;
        }
    }

    protected MainActivity activity;
    protected SystemWebView webView;
    protected PluginManager pluginManager;
    private ExposedJsApi bridge;
    private int bridgeSecret;
    private int callbackCount = 0;
    private final Map<String, List<Result>> results = new HashMap<>();

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(100); // the id that CordovaActivity gives its web view
        pluginManager = webView.getCordovaWebView().getPluginManager();
        // cordova.js calls this interface; each of its calls must carry the secret that gap_init
        // answers with.
        bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        // bridge mode 0: results wait in the queue until the page polls for them
        JsPromptResult prompt = new JsPromptResult(result -> { });
        shadowOf(webView).getWebChromeClient()
                .onJsPrompt(webView, webView.getUrl(), "", "gap_init:0", prompt);
        // Every later exec and poll passes this number, or the bridge refuses the call.
        bridgeSecret = Integer.parseInt(prompt.getStringResult());
    }

    /** Calls a plugin as cordova.exec does and returns the call's callback id. */
    protected String exec(String service, String action, Object... args) throws Exception {
        // The service name plus a counter keeps ids unique within a test, e.g. ShellExec1, then
        // ShellExec2.
        String callbackId = service + ++callbackCount;
        // exec may already hand back queued messages, so they are collected here rather than lost.
        collect(bridge.exec(bridgeSecret, service, action, callbackId, new JSONArray(Arrays.asList(args)).toString()));
        return callbackId;
    }

    /** The results of that call not yet taken, once the main looper has run. */
    protected List<Result> sent(String callbackId) throws Exception {
        // Work that plugins posted to the main thread runs here, before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        collect(bridge.retrieveJsMessages(bridgeSecret, false));
        // An id with no results yet gets an empty list, which later results join.
        return results.computeIfAbsent(callbackId, id -> new ArrayList<>());
    }

    /** The next result of that call, waiting for it. */
    protected Result await(String callbackId) throws Exception {
        // Gives results from background threads up to ten seconds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (sent(callbackId).isEmpty()) {
            if (System.currentTimeMillis() > deadline) {
                fail("no result for " + callbackId);
            }
            Thread.sleep(10);
        }
        // Removing the result makes the next await return the following one, in arrival order.
        return results.get(callbackId).remove(0);
    }

    /** Reads Cordova's encoded messages: "<length> <message>" each, '*' when more are waiting. */
    private void collect(String encoded) throws Exception {
        int at = 0;
        // Stops on null, at the end, or at '*', whose messages a later poll fetches.
        while (encoded != null && at < encoded.length() && encoded.charAt(at) != '*') {
            int space = encoded.indexOf(' ', at);
            // The length counts the message only: for "3 abc", space is 1 and end is 5, so the
            // message is "abc".
            int end = space + 1 + Integer.parseInt(encoded.substring(at, space));
            String message = encoded.substring(space + 1, end);
            at = end;
            // [S|F][keepCallback 0|1]<status> <callbackId> <payload>
            String[] parts = message.split(" ", 3);
            String payload = parts[2];
            Object value;
            // The payload's first character gives its type: string, true, false, null or number;
            // anything else is JSON.
            switch (payload.charAt(0)) {
                case 's': value = payload.substring(1); break;
                case 't': value = true; break;
                case 'f': value = false; break;
                case 'N': value = null; break;
                case 'n': value = new JSONTokener(payload.substring(1)).nextValue(); break;
                default: value = new JSONTokener(payload).nextValue();
            }
            // An 'S' first marks success, and a '1' second keeps the callback.
            results.computeIfAbsent(parts[1], id -> new ArrayList<>())
                    .add(new Result(message.charAt(0) == 'S', message.charAt(1) == '1', value));
        }
    }
}
