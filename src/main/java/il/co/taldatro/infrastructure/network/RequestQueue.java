/*
 * Process-wide wrapper around one Volley request queue and an ImageLoader that uses it.
 * getInstance creates it once. The constructor stores the context, builds the queue from the
 * application context, and gives the loader an in-memory bitmap cache keyed by URL.
 */
package il.co.taldatro.infrastructure.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestQueue {

    private static RequestQueue instance;
    private com.android.volley.RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private static Context appContext;

    private RequestQueue(Context context) {
        // Keep the context used to create the queue
        appContext = context;
        // Get the request queue
        requestQueue = getRequestQueue();
        // Create the image loader with a cache
        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // With no sizeOf override, LruCache counts entries, so at most 20 bitmaps are
                    // kept, and the least recently used is dropped first.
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

    /**
     * synchronized stops two threads from creating separate instances; the context from the first
     * call is the one kept.
     */
    public static synchronized RequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueue(context);
        }

        return instance;
    }

    /**
     * Reads the static appContext, so the constructor must set it before calling this; the queue
     * is built once and then reused.
     */
    public com.android.volley.RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Getting the request queue using the application context not an activity context
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
