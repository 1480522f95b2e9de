/*
 * A Cordova plugin that passes JavaScript ad requests to the hosting activity, which it casts to
 * ConduitFragAct. execute dispatches three actions: banner ads go to the activity's AdsListener on
 * the UI thread, and full-screen images are preloaded through Universal Image Loader and then
 * shown by the activity. The callback from the latest displayAd is kept, so onAdClicked and
 * sendNoResult reply to that same JavaScript callback and keep it open. A static instance set in
 * initialize lets native code reach the plugin.
 */
package com.zalnovio.app.cplugins;

import android.graphics.Bitmap;
import android.util.Log;

import com.zalnovio.app.ConduitFragAct;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ads extends CordovaPlugin{

	private static final String DISPLAY_AD = "displayAd";
	private static final String DISPLAY_FULL_AD = "displayFullAd";
	private static final String LOAD_FULL_AD = "loadFullScreenAd";
	public static final String ARG_ADS_CONTENT = "content";
	public static final int DISPLAY_TYPE_NONE = 0;
	public static final int DISPLAY_TYPE_TEXT = 1;
	public static final int DISPLAY_TYPE_IMG = 2;
	private static final String KEY_IMAGE_URL = "imageUrl";
	private static final String KEY_DURATION = "duration";
	private static final String KEY_TEXT = "text";
	private static final String TAG = Ads.class.getName();
	public static String DISPLAY_TYPE = "displayType";
	/**
	 * Null until initialize runs, and replaced by each later initialization.
	 */
	private static Ads instance;
	/**
	 * Set by each displayAd that gets past the finishing check. onAdClicked and sendNoResult
	 * dereference it, so displayAd must have run first.
	 */
	private CallbackContext mAdClickedCallbackCtx;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		instance = this;
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// An unknown action returns false so Cordova treats it as unsupported. Any exception
		// thrown while handling a known action reports "Illegal arguments" and still returns true.
		boolean ret = false;
		
		try {
			if (action.equals(DISPLAY_AD)) {
				displayAd(args.getJSONObject(0), callbackContext);
			} else if (action.equals(LOAD_FULL_AD)) {
				loadFullAd(args.getString(0), callbackContext);
			} else if (action.equals(DISPLAY_FULL_AD)) {
				displayFullAd(args.getJSONObject(0), callbackContext);
			} else {
				return false;
			}
			ret = true;
		} catch (Exception e) {
			callbackContext.error("Illegal arguments");
			ret = true;
		}
		
		return ret;
	}

	/**
	 * Both keys are required, and a missing one throws before any UI work. The duration is passed
	 * on unchanged, so showFullScreenAd decides its units.
	 */
	private void displayFullAd(JSONObject adJson, final CallbackContext callbackContext) throws JSONException {
		final long duration = adJson.getLong(KEY_DURATION);
		final String imageUrl = adJson.getString(KEY_IMAGE_URL);
		
		this.cordova.getActivity().runOnUiThread(new Runnable() { 
			public void run() {
				((ConduitFragAct)cordova.getActivity()).showFullScreenAd(imageUrl, duration, callbackContext);
			}
		});
	}

	private void loadFullAd(String adUrl, final CallbackContext callbackContext) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Success only tells JavaScript the image finished loading. Showing it is left to a later
		// displayFullAd.
		imageLoader.loadImage(this.cordova.getActivity().getApplicationContext(), adUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(Bitmap loadedImage) {
				callbackContext.success();
			}

			@Override
			public void onLoadingFailed(FailReason failReason) {
				callbackContext.error(failReason.toString());
			}
		});
	}

	public static Ads getInstance() {
		return instance;
	}

	private void displayAd(JSONObject adInfo, final CallbackContext callbackContext) {

		try {
			// Returns before the callback is stored, so clicks keep going to the previous ad's
			// callback.
			if (this.cordova.getActivity().isFinishing()) {
				return;
			}
			// Stored before the type check, so even a type-0 request becomes the click target.
			mAdClickedCallbackCtx = callbackContext;
			final int adType = adInfo.getInt(DISPLAY_TYPE);
			if (adType == DISPLAY_TYPE_NONE) {
				callbackContext.success();
				return;
			}
			final String adsContent;
			
			// Type 1 reads "text" and every other non-zero type reads "imageUrl".
			if (adType == DISPLAY_TYPE_TEXT) {
				adsContent = adInfo.getString(KEY_TEXT);
			} else {
				adsContent = adInfo.getString(KEY_IMAGE_URL);
			}
			
			final AdsListener adsListener = ((ConduitFragAct) this.cordova.getActivity()).getAdsListener();
			
			if (adsListener != null) {
				
				this.cordova.getActivity().runOnUiThread(new Runnable() { 
					public void run() {
						adsListener.onNewAd(adType, adsContent);
					}
				});
			} else {
				callbackContext.error("no ads listener");
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
		// Sends NO_RESULT with keepCallback so the JavaScript callback stays open for later
		// onAdClicked results. It runs after dispatch, after the "no ads listener" error and after
		// a logged exception, but not on either early return.
		sendNoResult();
	}

	public interface AdsListener {
		public void onNewAd(int adType, String adsContent);
	}

	public void onAdClicked() {
		PluginResult result = new PluginResult(PluginResult.Status.OK);
		// keepCallback lets every click reach the same callback instead of only the first.
		result.setKeepCallback(true);
		mAdClickedCallbackCtx.sendPluginResult(result);
	}
	
	private void sendNoResult() {
		PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
		result.setKeepCallback(true);
		mAdClickedCallbackCtx.sendPluginResult(result);
	}
}
