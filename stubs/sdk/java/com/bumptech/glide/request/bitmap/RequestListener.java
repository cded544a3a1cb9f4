// Stand-in for Glide (pre-3.0): hears whether a load failed or succeeded.
package com.bumptech.glide.request.bitmap;

import com.bumptech.glide.request.target.Target;

public interface RequestListener<T> {
    void onException(Exception e, T model, Target target);

    void onImageReady(T model, Target target, boolean isFromMemoryCache, boolean isAnyImageSet);
}
