/*
 * Process-wide singleton that owns one Volley RequestQueue and one ImageLoader, each created
 * lazily on first use. Every request goes through OkHttpStack, which lets Volley's HurlStack
 * handle the request and response over connections opened by OkHttp's URL factory. Tags let
 * callers cancel groups of queued requests. Network images go through an in-memory bitmap cache
 * that holds at most 20 entries.
 */
package com.garvetor.nf;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.garvetor.android.utils.MLog;
import com.garvetor.nf.view.MTPNetworkImageView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * StandAlone class to fetch VolleyQueue anywhere in your code. Use carefully this class
 * because if your context is broken in the queue you could get some crash
 */
public class MTPRequestManager {

    private static final String TAG = "MTPRequestManager";

    private static MTPRequestManager INSTANCE;

    private ImageLoader imageLoader;
    private RequestQueue requestQueue;

    private MTPRequestManager() {
        // Not needed
    }

    /**
     * Only creation of the instance is synchronized; getRequestQueue and getImageLoader are not.
     */
    public static synchronized MTPRequestManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MTPRequestManager();
            MLog.d(TAG, "Creating MTPRequestManager instance");
        }
        return INSTANCE;
    }

    private RequestQueue getRequestQueue(Context pContext) {
        if (requestQueue == null) {
            MLog.d(TAG, "Creating requestQueue");
            // Built from the application context, so the queue does not keep an Activity alive.
            // Contexts passed to later calls are ignored once the queue exists.
            requestQueue = Volley.newRequestQueue(pContext.getApplicationContext(),
                    new OkHttpStack());
        }
        return requestQueue;
    }

    public <T> void addRequestToQueue(Context pContext, MTPJsonRequest<T> request) {
        // A null request is skipped without logging or error.
        if (request != null) {
            MLog.d(TAG, "Adding to requestQueue : " + request);
            getRequestQueue(pContext).add(request);
        }
    }

    public void cancelRequestsByTag(Context pContext, Object tag) {
        MLog.d(TAG, "Cancelling all requests by tag : " + tag);
        // Volley's cancelAll cancels queued requests whose tag equals the given object, and it
        // throws IllegalArgumentException for a null tag.
        getRequestQueue(pContext).cancelAll(tag);
    }

    /**
     * Returns instance of ImageLoader initialized with an in-memory {@link LruCache}
     */
    private ImageLoader getImageLoader(Context pContext) {
        if (imageLoader == null) {
            MLog.d(TAG, "Creating imageloader with LruCache");
            RequestQueue queue = getRequestQueue(pContext);
            imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
                // sizeOf is not overridden, so the limit counts entries, not bytes. At most 20
                // bitmaps are kept, keyed by the strings ImageLoader supplies.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);
                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }
            });
        }
        return imageLoader;
    }

    public void loadNetworkImage(Context pContext, MTPNetworkImageView pImageView, String pImageUrl) {
        // A null or empty URL leaves the view unchanged.
        if (!TextUtils.isEmpty(pImageUrl)) {
            pImageView.setImageUrl(pImageUrl, getImageLoader(pContext));
        }
    }

    public RequestQueue getRequestQueueForUT(Context pContext) {
        return getRequestQueue(pContext);
    }


    public class OkHttpStack extends HurlStack {
        private final OkUrlFactory okUrlFactory;

        public OkHttpStack() {
            this(new OkUrlFactory(new OkHttpClient()));
        }

        public OkHttpStack(OkUrlFactory okUrlFactory) {
            // Fails at construction, not on the first request.
            if (okUrlFactory == null) {
                throw new NullPointerException("Client must not be null.");
            }
            this.okUrlFactory = okUrlFactory;
        }

        @Override
        protected HttpURLConnection createConnection(URL url) throws IOException {
            // Only connection opening is replaced; HurlStack still writes the headers and body and
            // reads the response.
            return okUrlFactory.open(url);
        }
    }
}
