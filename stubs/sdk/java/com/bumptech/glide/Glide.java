// Stand-in for Glide (pre-3.0): the entry point of image loads.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    private static final Glide sGlide = new Glide();

    public static Glide with(Context context) {
        return sGlide;
    }

    public GenericRequestBuilder load(String url) {
        return new GenericRequestBuilder(url);
    }
}
