/*
 * Opens a new connection for each call, sets timeouts and the JSON Accept header, reads the body
 * as UTF-8 text, and disconnects in finally on every path. Failures are logged and returned as
 * null, so callers check for null rather than catch.
 */
package com.obvalin.metering.utils;

import com.obvalin.utility.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET for JSON services; call it off the main thread.
 */
public class HttpRequester {

    private static final String TAG = HttpRequester.class.getSimpleName();
    /**
     * Milliseconds; applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 20000;

    /**
     * Returns the response body, or null when the request fails or the server answers with an
     * error status.
     */
    public String getJSONFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept", "application/json");
            // getResponseCode sends the request. Integer division keeps only 2xx codes: 204/100 is
            // 2 and passes, while 304/100 is 3 and fails.
            if (connection.getResponseCode() / 100 != 2) {
                Log.e(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
                return null;
            }
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, so each line gets '\n' back; a body without a final
                // newline gains one, and "\r\n" becomes "\n".
                builder.append(line).append('\n');
            }
            reader.close();
            return builder.toString();
        } catch (Exception e) {
            Log.e(TAG, "getJSONFromUrl: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
