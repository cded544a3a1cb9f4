// Stand-in for Glide (pre-3.0): a target of a given size that the app subclasses.
package com.bumptech.glide.request.target;

public abstract class SimpleTarget implements Target {
    protected final int width;
    protected final int height;

    public SimpleTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
