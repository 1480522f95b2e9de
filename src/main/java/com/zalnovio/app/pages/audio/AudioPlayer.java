package com.zalnovio.app.pages.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A MediaPlayer that streams one url at a time and reports its state changes.
 */
public class AudioPlayer {

	/**
	 * These are the states passed to the listener. STARTING lasts from prepareAsync until
	 * onPrepared; pause, seek, position and duration all refuse it.
	 */
	public static final int MEDIA_STARTING = 0;
	public static final int MEDIA_RUNNING = 1;
	public static final int MEDIA_PAUSED = 2;
	public static final int MEDIA_STOPPED = 3;

	public static interface PlayerStateListener {
		public void onPlayerState(int state);
	}

	private Context mContext;
	private PlayerStateListener mListener;
	private MediaPlayer mPlayer;
	private String mUrl;
	private int mState = MEDIA_STOPPED;

	public AudioPlayer(Context context, PlayerStateListener listener) {
		mContext = context;
		mListener = listener;
	}

	/**
	 * Resumes the url if it is the paused one, else streams it from the start.
	 */
	public boolean startPlaying(String url) {
		// Resuming reuses the paused player and keeps its position. The url must not be null here,
		// since equals is called on it.
		if (mState == MEDIA_PAUSED && url.equals(mUrl)) {
			mPlayer.start();
			setState(MEDIA_RUNNING);
			return true;
		}
		// Any previous player is released before a new one is built, so at most one is held.
		release();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					setState(MEDIA_RUNNING);
				}
			});
			// also reached after an error, which the player does not handle itself
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					release();
					setState(MEDIA_STOPPED);
				}
			});
			mPlayer.setDataSource(mContext, android.net.Uri.parse(url));
			// mUrl is set only after setDataSource accepted the url, so a url that failed never
			// becomes the current one.
			mUrl = url;
			setState(MEDIA_STARTING);
			// This returns at once; playback begins in onPrepared, which moves the state to
			// RUNNING.
			mPlayer.prepareAsync();
			return true;
		} catch (IOException e) {
			// The partly built player is dropped and the listener is not told.
			release();
			return false;
		}
	}

	public boolean pausePlaying() {
		if (mState != MEDIA_RUNNING) {
			return false;
		}
		mPlayer.pause();
		setState(MEDIA_PAUSED);
		return true;
	}

	/**
	 * Stops without telling the listener, which takes MEDIA_STOPPED for a track that ended on its
	 * own.
	 */
	public boolean stopPlaying() {
		if (mPlayer == null) {
			return false;
		}
		release();
		// This is set directly rather than through setState, so the listener is not called.
		mState = MEDIA_STOPPED;
		return true;
	}

	public boolean seekToPlaying(int positionMs) {
		if (mState != MEDIA_RUNNING && mState != MEDIA_PAUSED) {
			return false;
		}
		// Seeking is allowed while paused as well as while running.
		mPlayer.seekTo(positionMs);
		return true;
	}

	public int getState() {
		return mState;
	}

	public int getCurrentPosition() {
		return (mState == MEDIA_RUNNING || mState == MEDIA_PAUSED) ? mPlayer.getCurrentPosition() : 0;
	}

	/**
	 * @param url the track, or null for the current one
	 * @return its duration in ms, or -1 when it is not the prepared track
	 */
	public int getDuration(String url) {
		boolean prepared = mState == MEDIA_RUNNING || mState == MEDIA_PAUSED;
		return (prepared && (url == null || url.equals(mUrl))) ? mPlayer.getDuration() : -1;
	}

	public void destroy() {
		// The listener is cleared first, so a state change from a late callback reaches no one.
		mListener = null;
		release();
		mState = MEDIA_STOPPED;
	}

	private void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * This is the only place the listener is called; every state it should hear must go through
	 * here.
	 */
	private void setState(int state) {
		mState = state;
		if (mListener != null) {
			mListener.onPlayerState(state);
		}
	}

}
