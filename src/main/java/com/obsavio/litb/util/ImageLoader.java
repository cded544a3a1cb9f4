package com.obsavio.litb.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.bitmap.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Loads network pictures into views through Glide. The listener may be null.
 */
public class ImageLoader {
	private Context mContext;

	public ImageLoader(Context context) {
		mContext = context;
	}

	public void loadImage(String url, ImageView imageView, RequestListener<String> listener) {
		loadImage(url, imageView, listener, null, false);
	}

	/**
	 * @param placeholder shown until the picture arrives, may be null
	 * @param skipDiskCache true to bypass the disk cache
	 */
	public void loadImage(String url, ImageView imageView, RequestListener<String> listener,
						  Drawable placeholder, boolean skipDiskCache) {
		request(url, listener, placeholder, skipDiskCache).into(imageView);
	}

	/**
	 * Shows the picture in imageView and also hands the bitmap to target.
	 */
	public void loadImageWithBitmap(String url, final ImageView imageView, RequestListener<String> listener,
									Drawable placeholder, boolean skipDiskCache, final SimpleTarget target) {
		if (placeholder != null) {
			imageView.setImageDrawable(placeholder);
		}
		// The request gets no placeholder here. It is set on the view beforehand, and this target
		// only handles the finished bitmap.
		request(url, listener, null, skipDiskCache).into(new Target() {
			@Override
			public void onResourceReady(Object resource) {
				// The resource is a Bitmap because request always uses asBitmap.
				imageView.setImageBitmap((Bitmap) resource);
				// target must not be null. It gets the same bitmap after the view does.
				target.onResourceReady(resource);
			}
		});
	}

	private GenericRequestBuilder request(String url, RequestListener<String> listener,
										  Drawable placeholder, boolean skipDiskCache) {
		GenericRequestBuilder builder = Glide.with(mContext).load(url).asBitmap()
				.skipDiskCache(skipDiskCache).listener(listener);
		// A null placeholder is left off the builder.
		if (placeholder != null) {
			builder.placeholder(placeholder);
		}
		return builder;
	}
}
