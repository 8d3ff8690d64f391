/*
 * Performs one GET per call on the calling thread, buffering the whole body in memory and closing
 * the stream and connection whether the read succeeds or throws.
 */
package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A blocking GET for worker threads: returns the body as UTF-8 text.
 */
public class HttpClient {

    public String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read give up after five seconds with an exception instead of
        // blocking the worker.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8").trim();
        } finally {
            connection.disconnect();
        }
    }
}
