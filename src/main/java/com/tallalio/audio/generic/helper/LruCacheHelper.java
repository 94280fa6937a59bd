/*
 * A lazily created, process-wide bitmap cache. add and get store and look up bitmaps by string
 * key. The least recently used bitmaps are evicted once their summed size passes the budget.
 */
package com.tallalio.audio.generic.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps by name, kept in memory up to an eighth of what the VM may use.
 */
public class LruCacheHelper {

    private static LruCacheHelper _instance;

    private final LruCache<String, Bitmap> _cache;

    private LruCacheHelper() {
        // The budget is in kilobytes: a 256 MB heap limit gives 268,435,456 / 1024 / 8 = 32,768.
        int kilobytes = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        _cache = new LruCache<String, Bitmap>(kilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Uses the same unit as the budget, so each bitmap costs its byte count in whole
                // kilobytes.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static LruCacheHelper getInstance() {
        if (_instance == null) _instance = new LruCacheHelper();
        return _instance;
    }

    public Bitmap get(String key) {
        return _cache.get(key);
    }

    public void add(String key, Bitmap bitmap) {
        // LruCache.put throws on a null value, so null bitmaps are skipped.
        if (bitmap != null) _cache.put(key, bitmap);
    }
}
