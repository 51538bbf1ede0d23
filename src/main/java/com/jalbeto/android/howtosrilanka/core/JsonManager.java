/*
 * Makes one blocking HTTP GET and returns the response body as a string, so it has to be called
 * off the main thread.
 */
package com.jalbeto.android.howtosrilanka.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches the album feed over HTTP.
 */
public class JsonManager {

    /**
     * Returns the body of a GET of the given URL as UTF-8 text. A status other than 200 throws.
     */
    public String getJsonFeed(String url) throws IOException {
        // openConnection returns an HttpURLConnection only for http and https URLs. Any other
        // scheme fails this cast with a ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request. Every status except 200 (204 or 304, for example)
            // throws an IOException that carries the status and the URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The body is copied in 4 KB chunks until read returns -1, so its length does not need
            // to be known first.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            input.close();
            return output.toString(StandardCharsets.UTF_8.name());
        } finally {
            // Runs whether the body was read or an exception was thrown, so the connection is
            // always released.
            connection.disconnect();
        }
    }
}
