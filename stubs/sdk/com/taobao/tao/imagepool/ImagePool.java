// Stand-in for the vendor image SDK's memory cache (com.taobao.tao.imagepool).
package com.taobao.tao.imagepool;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImagePool {
    private static final ImagePool instance = new ImagePool();
    private final LruCache<String, Bitmap> cache = newCache(4 * 1024 * 1024);

    public static ImagePool instance() {
        return instance;
    }

    private static LruCache<String, Bitmap> newCache(int bytes) {
        return new LruCache<String, Bitmap>(bytes) {
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /** Limits the pictures kept in memory to this many bytes. */
    public synchronized void setMaxMemory(int bytes) {
        cache.resize(bytes);
    }

    public synchronized Bitmap get(String url) {
        return cache.get(url);
    }

    public synchronized void put(String url, Bitmap bmp) {
        cache.put(url, bmp);
    }
}
