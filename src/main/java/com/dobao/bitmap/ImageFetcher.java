/*
 * Fetches a bitmap on one of two worker threads shared by every instance, then posts it to the
 * main thread through mHandler. loadImageNoDisplayDefault tags the view with the URL at once and
 * compares the tag again when the bitmap arrives. A recycled row therefore shows only its latest
 * request.
 */
package com.dobao.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images over HTTP off the main thread. A view keeps the URL last asked for it as its tag,
 * so a late answer for an older URL is dropped.
 */
public class ImageFetcher {
	/**
	 * Static, so all ImageFetcher instances share these two threads, and further requests wait in
	 * its queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * No default image is shown while the image loads.
	 */
	public void loadImageNoDisplayDefault(final String url, final ImageView mImageView) {
		mImageView.setTag(url);
		EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap mBitmap;
				// Any failure, such as a bad URL or an I/O error, returns without touching the
				// view. A stream BitmapFactory can't decode gives a null bitmap, which is still
				// posted and clears the image.
				try (InputStream mInputStream = new URL(url).openStream()) {
					mBitmap = BitmapFactory.decodeStream(mInputStream);
				} catch (Exception e) {
					return;
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (url.equals(mImageView.getTag())) {
							mImageView.setImageBitmap(mBitmap);
						}
					}
				});
			}
		});
	}
}
