/*
 * Page controller for audio pages that forwards tracks and play requests to AudioService through
 * its local binder. The service is started and bound with the application context. Tracks set
 * before the binding completes are kept and handed over once it connects. Play requests are
 * ignored while no binder is held.
 */
package com.zalnovio.app.pages.audio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.pages.BasePageController;

/**
 * The audio page: plays its tracks through the bound AudioService.
 */
public class AudioController extends BasePageController {

	private AudioService.LocalBinder mBinder;
	private AudioService.Track[] mTracks;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBinder = (AudioService.LocalBinder) service;
			// Delivers tracks that setTracks received before the connection existed.
			if (mTracks != null) {
				mBinder.setTracks(mTracks);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so later play calls do nothing until the service is bound again.
			mBinder = null;
		}
	};

	public AudioController(BasePageData pageData, Context context) {
		super(pageData, context);
	}

	public boolean bindAudioService(Context context) {
		Context appContext = context.getApplicationContext();
		Intent intent = new Intent(appContext, AudioService.class);
		// Started as well as bound, so the service can keep running while nothing is bound to it.
		appContext.startService(intent);
		return appContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Kept until the service is bound, then handed on.
	 */
	public void setTracks(AudioService.Track[] tracks) {
		mTracks = tracks;
		if (mBinder != null) {
			mBinder.setTracks(tracks);
		}
	}

	public void onTrackSelected(Activity activity, int index) {
		// An index before the binding exists is dropped, not queued.
		if (mBinder != null) {
			mBinder.play(index);
		}
	}

}
