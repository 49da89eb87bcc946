package com.danikula.videocache;

import java.io.File;

/** Stand-in for the videocache library's listener (not served here): hears how much is cached. */
public interface CacheListener {
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
