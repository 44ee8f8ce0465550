/*
 * Holds bitmaps in an access-ordered LinkedHashMap, so get and put both refresh a key's recency
 * and every put past the limit evicts the least recently touched key.
 */
package cache;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the most recently used bitmaps by key, dropping the least recently used one beyond
 * maxEntries.
 */
public class BitmapCache {
    private final LinkedHashMap<String, Bitmap> map;

    public BitmapCache(int initialCapacity, final int maxEntries) {
        // The true argument selects access order. removeEldestEntry runs after each insert, so
        // with maxEntries 2 a third key drops the older-used one.
        map = new LinkedHashMap<String, Bitmap>(initialCapacity, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                return size() > maxEntries;
            }
        };
    }

    /**
     * The bitmap stored under key, or null.
     */
    public Bitmap get(String key) {
        return map.get(key);
    }

    public void put(String key, Bitmap bmp) {
        map.put(key, bmp);
    }
}
