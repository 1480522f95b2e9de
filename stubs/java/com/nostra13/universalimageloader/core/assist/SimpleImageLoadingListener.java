/*
 * Stand-in for Universal Image Loader 1.7's SimpleImageLoadingListener: a listener whose callbacks
 * do nothing until overridden.
 */
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;

public class SimpleImageLoadingListener {

	public void onLoadingComplete(Bitmap loadedImage) {
	}

	public void onLoadingFailed(FailReason failReason) {
	}

}
