package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the videocache library's proxy (not served here): downloads a url once, in the
 * background, into the app's cache folder, and hands out the cached file once it is whole.
 * Listeners hear the percent cached on the main thread.
 */
public class HttpProxyCacheServer {
    private final File cacheDir;
    private final Set<String> caching = ConcurrentHashMap.newKeySet();
    private final Map<String, CacheListener> listeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    /**
     * Unlike the library, which hands out a local proxy address that streams while it caches, this
     * stub returns the plain url until the file is whole, and starts the download itself.
     */
    public String getProxyUrl(final String url) {
        final File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        if (caching.add(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    cache(url, file);
                }
            }).start();
        }
        return url;
    }

    public void registerCacheListener(CacheListener listener, String url) {
        // Keeps one listener per url, so a second registration replaces the first; the library
        // keeps them all.
        listeners.put(url, listener);
    }

    private void cache(String url, File file) {
        File part = new File(file.getPath() + ".part");
        try {
            cacheDir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        notifyListener(part, url, (int) (done * 99 / total));
                    }
                }
            }
            if (part.renameTo(file)) {
                notifyListener(file, url, 100);
            }
        } catch (IOException e) {
            part.delete();
        } finally {
            caching.remove(url);
        }
    }

    private void notifyListener(final File file, final String url, final int percents) {
        final CacheListener listener = listeners.get(url);
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCacheAvailable(file, url, percents);
                }
            });
        }
    }
}
