/*
 * Stand-in for Universal Image Loader 1.7's ImageLoader: loadImage hands the download to AQuery and
 * tells the listener whether a bitmap came of it.
 */
package com.nostra13.universalimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class ImageLoader {

	private static ImageLoader sInstance;

	public static ImageLoader getInstance() {
		if (sInstance == null) {
			sInstance = new ImageLoader();
		}
		return sInstance;
	}

	/**
	 * Every failed load is reported as IO_ERROR, unlike Universal Image Loader, which also gives
	 * other reasons.
	 */
	public void loadImage(Context context, String uri, final SimpleImageLoadingListener listener) {
		new AQuery(context).ajax(uri, Bitmap.class, new AjaxCallback<Bitmap>() {
			@Override
			public void callback(String url, Bitmap bitmap, AjaxStatus status) {
				if (bitmap != null) {
					listener.onLoadingComplete(bitmap);
				} else {
					listener.onLoadingFailed(FailReason.IO_ERROR);
				}
			}
		});
	}

}
