/*
 * Runs HTTP GET, HEAD and POST requests for the JavaScript side and can open a URL in the device's
 * browser. execute decodes the URL and headers on the calling thread, so argument errors are
 * reported at once. It then starts one thread per request, which calls a perform method and passes
 * its result to the callback. Each perform method returns a Pair of a success flag, true only for
 * status 200 through 299, and the body, the header map or an error text, instead of throwing.
 */
package com.evderex.nativehttprequest;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeHttpRequestPlugin extends CordovaPlugin {

    private final String TAG = NativeHttpRequestPlugin.class.getSimpleName();
    private final int kREQUEST_TIMEOUT = 15;

    public NativeHttpRequestPlugin() {
    }

    /**
     * Overwritten on every execute; the request threads use the callbackContext parameter captured
     * by their anonymous classes, so concurrent requests each answer their own caller.
     */
    CallbackContext callbackContext;

    @Override
    public boolean execute(
        final String action, final JSONArray args, final CallbackContext callbackContext) {
        
        Boolean nativeActionRecognized = true;
        
        this.callbackContext = callbackContext;

        try {
            
            if ("performGetRequestWithUrl".equals(action)) {
                // Decoding happens before the thread starts, so a bad URL or headers object throws
                // here and is caught by the RuntimeException handler below.
                final Pair<URL, Map<String, List<String>>> pair = decodeUrlAndHeaders(args);
                // The network call runs on this new thread, not on the thread that called execute,
                // and the callback is invoked from it when the request ends.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        Pair<Boolean, String> response =
                                performGetRequestWithUrl(pair.first, pair.second);
                        // On success response.second is the body; on failure it is the error body,
                        // an empty string, or the exception message.
                        if (response.first) {
                            callbackContext.success(response.second);
                        }
                        else {
                            callbackContext.error(
                                "NativeHttpRequestPlugin: request failed " + response.second);
                        }
                    }
                };
                t.start();
            } else if ("performHeadRequestWithUrl".equals(action)) {
                final Pair<URL, Map<String, List<String>>> pair = decodeUrlAndHeaders(args);
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        Pair<Boolean, Map<String, List<String>>> response =
                                performHeadRequestWithUrl(pair.first, pair.second);
                        if (response.first) {
                            JSONObject result = new JSONObject();
                            // Each header name maps to a list: a single value is sent as a plain
                            // string, several as the list's toString, for example "[a, b]".
                            for (String key : response.second.keySet()) {
                                List<String> valueList = response.second.get(key);
                                try {
                                    if (valueList.size() == 1) {
                                        result.put(key, valueList.get(0).toString());
                                    } else {
                                        result.put(key, valueList.toString());
                                    }
                                } catch (JSONException e) {}
                            }
                            callbackContext.success(result);
                        } else {
                            // response.second is appended through its toString: a map with one
                            // "error" entry after an IOException, or null for a non-2xx status.
                            callbackContext.error("NativeHttpRequestPlugin: request failed " + response.second);
                        }
                    }
                };
                t.start();
            } else if ("performPostRequestWithUrl".equals(action)) {
                final Pair<URL, Map<String, List<String>>> pair = decodeUrlAndHeaders(args);
                // The payload is read before the thread starts, so a missing third argument
                // reaches the JSONException handler, whose message names that argument.
                final String payload = args.getString(2);
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        Pair<Boolean, String> response =
                                performPostRequestWithUrl(pair.first, pair.second, payload);
                        if (response.first) {
                            callbackContext.success(response.second);
                        }
                        else {
                            callbackContext.error(
                                    "NativeHttpRequestPlugin: request failed " + response.second);
                        }
                    }
                };
                t.start();
            }
            else if ("openNativeBrowserWithUrl".equals(action)) {
                // Only the first argument is read; headers are not used when opening the browser.
                final URL url = decodeUrl(args);
                // toURI throws URISyntaxException for a URL that parses but is not a valid URI,
                // such as one containing a space.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toURI().toString()));
                cordova.getActivity().startActivity(i);
                // Success is sent once the activity is launched, without waiting for the browser.
                callbackContext.success();
            }

            else {
                nativeActionRecognized = false;
            }

        } catch (JSONException e) {
            // The decode helpers wrap their own JSON errors, so in execute only args.getString(2)
            // in the POST branch throws JSONException directly.
            callbackContext.error(
                "NativeHttpRequestPlugin: this method expects a payload string as the third argument: "
                    + e.getMessage());
        } catch (URISyntaxException e) {
            callbackContext.error(
                "NativeHttpRequestPlugin: URI cannot be parsed as a URI: " + e.getMessage());
        } catch (RuntimeException e) {
            // Carries the decode helpers' messages unchanged, and also receives an
            // ActivityNotFoundException from startActivity when no app can open the URL.
            callbackContext.error(e.getMessage());
        }

        return nativeActionRecognized;
    }
    
    
    
    /**
     * Any JSON or URL parsing failure becomes a RuntimeException for execute's generic handler;
     * for example "example.com" without a scheme throws MalformedURLException and is reported as
     * an invalid URL.
     */
    private URL decodeUrl(final JSONArray args) throws RuntimeException {
        if (args.length() < 1) {
            throw new RuntimeException(
                "NativeHttpRequestPlugin: Invalid number of arguments: this method expects a URL");
        }
        
        URL url = null;
        try {
            String stringURL = args.getString(0);
            url = new URL(stringURL);
        } catch (JSONException | MalformedURLException e) {
            throw new RuntimeException(
                "NativeHttpRequestPlugin: Invalid URL argument, non-existent or invalid");
        }
        
        return url;
    }
    
    
    
    /**
     * Expects a URL string and a headers object; each header value is wrapped in a one-element
     * list, so {"Accept":"text/plain"} becomes Accept mapped to ["text/plain"].
     */
    private Pair<URL, Map<String, List<String>>> decodeUrlAndHeaders(final JSONArray args)
            throws RuntimeException {
        if (args.length() < 2) {
            throw new RuntimeException("NativeHttpRequestPlugin: Invalid number of "
                + "arguments: this method expects a URL and a set of headers");
        }

        URL url = null;
        Map<String, List<String>> headers = new HashMap<>();
        try {
            String stringURL = args.getString(0);
            url = new URL(stringURL);
        } catch (JSONException | MalformedURLException e) {
            throw new RuntimeException(
                "NativeHttpRequestPlugin: Invalid URL argument, non-existent or invalid");
        }

        try {
            // A second argument that is not an object throws JSONException, which is rethrown with
            // a message lacking the plugin prefix.
            JSONObject jsonHeaders = args.getJSONObject(1);
            Iterator<String> keys = jsonHeaders.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                List<String> values = new ArrayList<>();
                values.add(jsonHeaders.getString(key));
                headers.put(key, values);
            }
        } catch (JSONException je) {
            throw new RuntimeException(
                "Invalid headers argument, it is not a dictionary with string values!");
        }


        return Pair.create(url, headers);
    }

    /**
     * Performs a GET request to an https or http endpoint.
     *
     * @param url URL with the information of the endpoint
     * @param headers Map with the headers to be added to the request
     * @return Pair with the success flag and the response body or an error message
     */
    private Pair<Boolean, String> performGetRequestWithUrl(URL url,
            Map<String, List<String>> headers) {
        
        HttpURLConnection urlConnection = null;
        String descriptionString = "";
        InputStream in = null;
        BufferedReader streamReader = null;
        int statusCode;
        boolean success = false;
        try {
            // Opening the connection does not contact the server yet, so headers and method can
            // still be set before connect.
            urlConnection = (HttpURLConnection) url.openConnection();            
            for (String headerKey : headers.keySet()) {
                // Only the first value of each list is sent; decodeUrlAndHeaders always builds
                // one-element lists.
                urlConnection.setRequestProperty(headerKey, headers.get(headerKey).get(0));
            }
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            urlConnection.connect();
            statusCode = urlConnection.getResponseCode();

            // Status 200 to 299 counts as success, so 204 succeeds while 404 fails; failures read
            // the error stream so the server's error body still reaches the caller.
            if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                success = true;
                in = urlConnection.getInputStream();
            }
            else {
                success = false;
                in = urlConnection.getErrorStream();
            }

            // An error response without a body has no stream to read
            if (in == null) {
                // Returns the status-based flag with an empty string, so an error without a body
                // reaches the callback as the prefix message alone.
                return Pair.create(success, descriptionString);
            }

            // Creates a new streamReader to read the urlConnection's input stream
            streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            // Reads the stream in chunks and appends them to a variable, line breaks included
            char[] buffer = new char[4096];
            // read fills up to 4096 chars and returns -1 at the end; a 10,000-char body takes
            // reads of 4096, 4096 and 1808.
            int count;
            while ((count = streamReader.read(buffer)) != -1)
                descriptionString += new String(buffer, 0, count);

            return Pair.create(success, descriptionString);

        }
        catch (IOException e) {
            // Network and I/O failures become a false flag with the exception message, which may
            // be null.
            return Pair.create(false, e.getMessage());
        }
        finally {
            // Tries to close the reader, the input and urlConnection streams
            try {
                // The finally block runs after the returns above; it closes the reader before its
                // underlying stream, then releases the connection, and a close failure replaces
                // the pending result with a failure.
                if (streamReader != null) {
                    streamReader.close();
                }
                if (in != null) {
                    in.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            catch (IOException e) {
                return Pair.create(false, e.getMessage());
            }
        }
    }

    /**
     * Performs a HEAD request to an https or http endpoint.
     *
     * @param url URL with the information of the endpoint
     * @param headers Map with the headers to be added to the request
     * @return Pair with the success flag and the response headers, or an "error" entry on failure
     */
    private Pair<Boolean, Map<String, List<String>>> performHeadRequestWithUrl(URL url,
                                                                       Map<String, List<String>> headers) {
        // No body is read for HEAD; the response headers themselves are the result.
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            for (String headerKey : headers.keySet()) {
                urlConnection.setRequestProperty(headerKey, headers.get(headerKey).get(0));
            }
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("HEAD");
            urlConnection.setDoInput(true);

            urlConnection.connect();
            int statusCode = urlConnection.getResponseCode();

            // If the response code is >=200 and < 300, then the request was successful
            if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                // The map is taken before the finally block disconnects, so it stays available to
                // the caller.
                return Pair.create(true, urlConnection.getHeaderFields());
            } else {
                // A non-2xx status returns no headers, so the caller's error message carries no
                // details.
                return Pair.create(false, null);
            }
        } catch (IOException e) {
            // The exception message is wrapped in a map under "error" so the return type matches
            // the success case.
            Map<String, List<String>> result = new HashMap<>();
            List<String> errorList = new ArrayList<>();
            errorList.add(e.getMessage());
            result.put("error", errorList);
            return Pair.create(false, result);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Performs a POST request to an https or http endpoint.
     *
     * @param url URL with the information of the endpoint
     * @param headers Map with the headers to be added to the request
     * @param payload String containing the JSON representation of the POST form
     * @return Pair with the success flag and the response body or an error message
     */
    private Pair<Boolean, String> performPostRequestWithUrl(URL url,
            Map<String, List<String>> headers, String payload) {
        
        HttpURLConnection urlConnection = null;
        String descriptionString = "";
        InputStream in = null;
        BufferedReader streamReader = null;
        int statusCode;
        boolean success = false;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            
            for (String headerKey : headers.keySet())
                urlConnection.setRequestProperty(headerKey, headers.get(headerKey).get(0));
            
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            // Output must be enabled before getOutputStream is called, otherwise that call throws.
            urlConnection.setDoOutput(true);

            // Getting the output stream opens the connection and sends the request headers, so the
            // later connect call is ignored as already connected.
            OutputStream os = urlConnection.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
            // The payload is encoded as UTF-8; any Content-Type comes only from the caller's
            // headers.
            writer.write(payload);
            writer.flush();
            // Closing the writer completes the body; getResponseCode then waits for the server's
            // reply.
            writer.close();
            os.close();

            urlConnection.connect();
            statusCode = urlConnection.getResponseCode();
            // The same 200 to 299 rule as GET decides the flag and which stream is read.
            if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                success = true;
                in = urlConnection.getInputStream();
            }
            else {
                success = false;
                in = urlConnection.getErrorStream();
            }

            // An error response without a body has no stream to read
            if (in == null) {
                // A failure response without a body gives a false flag and an empty string.
                return Pair.create(success, descriptionString);
            }

            // Creates a new streamReader to read the urlConnection's input stream
            streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            // Reads the stream in chunks and appends them to a variable, line breaks included
            char[] buffer = new char[4096];
            int count;
            // Appends each chunk as read, keeping line breaks that a line-by-line reader would
            // drop.
            while ((count = streamReader.read(buffer)) != -1) {
                descriptionString += new String(buffer, 0, count);
            }

            return Pair.create(success, descriptionString);
            
        }
        catch (IOException e) {
            // Covers failures while writing the payload as well as while connecting or reading.
            return Pair.create(false, e.getMessage());
        }
        finally {
            // Tries to close the reader, the input and urlConnection streams
            try {
                // A failure while closing replaces the result with a failure, as in the GET path.
                if (streamReader != null) {
                    streamReader.close();
                }
                if (in != null) {
                    in.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            catch (IOException e) {
                return Pair.create(false, e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only defers to the base class; request threads already started keep running and may
        // still call their callbacks.
        super.onDestroy();
    }

    private void init() {
    }

}
