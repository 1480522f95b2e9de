/*
 * Stand-in for the old Facebook SDK's Facebook object, a sign-in service that is not rebuilt here:
 * authorize starts the stand-in LoginActivity for a result, and authorizeCallback takes that result,
 * an access token making the session.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

public class Facebook {

	public static final String TOKEN = "access_token";
	public static final String EXPIRES = "expires_in";
	public static final int AUTHORIZE_REQUEST_CODE = 32665;

	public static interface DialogListener {
		public void onComplete(android.os.Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;
	private DialogListener mAuthListener;

	public Facebook(String appId) {
		mAppId = appId;
	}

	/**
	 * A token that has not expired; an expiry of 0 never expires.
	 */
	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		mAuthListener = listener;
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("app_id", mAppId);
		intent.putExtra("scope", TextUtils.join(",", permissions));
		activity.startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		if (requestCode != AUTHORIZE_REQUEST_CODE || mAuthListener == null) {
			return;
		}
		DialogListener listener = mAuthListener;
		mAuthListener = null;
		// Any result but RESULT_OK with a token gives onCancel here. The SDK's own callback sends
		// error results to onError or onFacebookError.
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(TOKEN) != null) {
			long expiresIn = data.getLongExtra(EXPIRES, 0);
			setAccessToken(data.getStringExtra(TOKEN));
			setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000);
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}

}
