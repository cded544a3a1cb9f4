// Stand-in for Glide (pre-3.0): fetches a URL or file off the main thread, decodes it and delivers it on the main thread.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.bitmap.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class GenericRequestBuilder {
    // The last request of each view (main thread only): a recycled list row shows only its newest image.
    private static final Map<ImageView, GenericRequestBuilder> sViewRequests = new WeakHashMap<ImageView, GenericRequestBuilder>();

    private final String mUrl;
    private Drawable mPlaceholder;
    private RequestListener<String> mListener;

    GenericRequestBuilder(String url) {
        mUrl = url;
    }

    public GenericRequestBuilder asBitmap() {
        return this;
    }

    // No disk cache is kept here.
    public GenericRequestBuilder skipDiskCache(boolean skip) {
        return this;
    }

    public GenericRequestBuilder placeholder(Drawable placeholder) {
        mPlaceholder = placeholder;
        return this;
    }

    public GenericRequestBuilder listener(RequestListener<String> listener) {
        mListener = listener;
        return this;
    }

    public void into(ImageView view) {
        sViewRequests.put(view, this);
        if (mPlaceholder != null) {
            view.setImageDrawable(mPlaceholder);
        }
        start(view, null);
    }

    public void into(Target target) {
        start(null, target);
    }

    private void start(final ImageView view, final Target target) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Each load gets its own daemon thread in this stub, where Glide runs loads on shared
        // executor pools.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = decode();
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Glide cancels a view's earlier request when into is called again; this
                        // stub lets it finish and drops its result here instead.
                        if (view != null && sViewRequests.get(view) != GenericRequestBuilder.this) {
                            return;
                        }
                        if (failure != null) {
                            if (mListener != null) {
                                mListener.onException(failure, mUrl, target);
                            }
                            return;
                        }
                        if (view != null) {
                            view.setImageBitmap(result);
                        } else {
                            target.onResourceReady(result);
                        }
                        if (mListener != null) {
                            // isFromMemoryCache is always false in this stub, which keeps no
                            // memory cache, unlike Glide, which can serve repeat loads from
                            // memory.
                            mListener.onImageReady(mUrl, target, false, true);
                        }
                    }
                });
            }
        }, "glide-load");
        thread.setDaemon(true);
        thread.start();
    }

    private Bitmap decode() throws IOException {
        if (mUrl == null || mUrl.isEmpty()) {
            throw new IOException("no image url");
        }
        Bitmap bitmap;
        if (mUrl.startsWith("http://") || mUrl.startsWith("https://")) {
            InputStream in = new URL(mUrl).openStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } else {
            bitmap = BitmapFactory.decodeFile(mUrl.startsWith("file://") ? mUrl.substring(7) : mUrl);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode " + mUrl);
        }
        return bitmap;
    }
}
