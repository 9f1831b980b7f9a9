/*
 * Keeps one Volley request queue and one ImageLoader for the application, so cover images fetched
 * by URL share a memory cache across screens. Callers reach the loader through
 * getInstance(...).getImageLoader().
 */
package com.mivilor.noveljuntion;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/*
 * One Volley queue and image loader (with a memory cache) for the covers
 * */
public class CustomVolleyRequest {

    private static CustomVolleyRequest customVolleyRequest;
    private Context context;
    private ImageLoader imageLoader;

    private CustomVolleyRequest(Context context) {
        this.context = context;
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // This LruCache does not override sizeOf, so it counts entries, not bytes: at most 20
            // bitmaps are kept, and the least recently used one is evicted first.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    public static synchronized CustomVolleyRequest getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Every context is reduced to the application context, so a new instance is built only
        // when that differs from the stored one. The method is synchronized so that two threads
        // cannot each create a queue.
        if (customVolleyRequest == null || customVolleyRequest.context != app)
            customVolleyRequest = new CustomVolleyRequest(app);
        return customVolleyRequest;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
