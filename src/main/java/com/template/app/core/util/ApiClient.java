/*
 * HTTP client for three template endpoints: a detail lookup by GET, and like and share reports by
 * POST, each naming the template id in the query string. All three go through request, which reads
 * the base URL on every call. A test can therefore point the client at another server before each
 * launch.
 */
package com.template.app.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the template server, whose base URL is the system property "template.server". Each
 * request runs on a thread of its own, and its callback is called there.
 */
public class ApiClient {

    public interface Callback {
        void onSuccess(String data);

        void onFailure(Exception e);
    }

    public static void getTemplateDetail(String id, Callback callback) {
        request("GET", "template/detail?id=" + id, callback);
    }

    public static void addLike(String id, Callback callback) {
        request("POST", "template/like?id=" + id, callback);
    }

    public static void addShare(String id, Callback callback) {
        request("POST", "template/share?id=" + id, callback);
    }

    private static void request(final String method, final String path, final Callback callback) {
        // The fallback applies only when the property is unset. The base must end with a slash,
        // because the path is appended to it directly.
        final String base = System.getProperty("template.server", "http://localhost:8459/");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
                    connection.setRequestMethod(method);
                    // Any status other than 200 becomes an IOException and is reported through
                    // onFailure, so a wrong path that answers 404 counts as a failed request.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
                    }
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                        // The whole body is buffered and decoded as UTF-8 before the callback sees
                        // it. onSuccess runs inside the try block, so the stream stays open until
                        // onSuccess returns.
                        callback.onSuccess(body.toString("UTF-8"));
                    }
                } catch (IOException e) {
                    // Only IOExceptions reach onFailure: a refused connection, a read error, or
                    // the non-200 status thrown above.
                    callback.onFailure(e);
                }
            }
        }).start();
    }
}
