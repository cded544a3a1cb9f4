// Stand-in for Glide (pre-3.0): what receives a loaded image.
package com.bumptech.glide.request.target;

public interface Target {
    void onResourceReady(Object resource);
}
