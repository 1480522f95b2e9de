/*
 * Cordova plugin that makes the last initialized instance reachable through a static getter. It
 * lazily creates one Facebook object from the app id resource and restores the access token and
 * expiry saved in the default SharedPreferences.
 */
package com.zalnovio.app.cplugins;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.android.Facebook;
import com.zalnovio.app.R;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

/**
 * Holds the app's Facebook object, with the session saved by the last login.
 */
public class ConnectPlugin extends CordovaPlugin {

	private static ConnectPlugin sInstance;

	private Facebook mFacebook;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Each initialize replaces the instance; getInstance returns null until the first one.
		sInstance = this;
	}

	public static ConnectPlugin getInstance() {
		return sInstance;
	}

	public Facebook getFacebookObject() {
		// Created on first use and then reused, which requires cordova to be set by initialize.
		if (mFacebook == null) {
			Activity activity = cordova.getActivity();
			mFacebook = new Facebook(activity.getString(R.string.facebook_app_id));
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			// Keys missing from the preferences give a null token and an expiry of 0.
			mFacebook.setAccessToken(prefs.getString("access_token", null));
			mFacebook.setAccessExpires(prefs.getLong("access_expires", 0));
		}
		return mFacebook;
	}

}
