/*
 * Bound service that plays an array of tracks through AudioPlayer, driven by clients through
 * LocalBinder. Clients register a listener, set the Track array, then play by index. play stops
 * the player only when the requested URL differs from the current one, and resume starts the
 * current index, records its name and URL, and posts an ongoing notification. The player state
 * callback clears notifications whenever the player is not running, advances to the next track on
 * MEDIA_STOPPED and forwards events to the listener. A phone-state receiver pauses playback on
 * ringing or off-hook and resumes on idle only if it was the one that paused.
 */
package com.zalnovio.app.pages.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.data.AppData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AudioService extends Service {

    /**
     * The system phone-state broadcast action. The receiver reads TelephonyManager.EXTRA_STATE
     * from it.
     */
    private static final String INCOMING_CALL_ACTION = "android.intent.action.PHONE_STATE";

    public static interface AudioEventListener {
        /**
         * Called whenever an event happens on the player
         */
        public void onAudioEvent();
    }

    /**
     * Public fields set directly by callers. play compares url to decide whether to restart, and
     * resume shows name in the notification.
     */
    public static class Track {
        public String name;
        public String url;
    }

    /**
     * Extra key set to true on the intent that the notification opens.
     */
    public static final String MUSIC_INTENT = "some";

    public class LocalBinder extends Binder {
        public void registerEventListener(AudioEventListener listener) {
            // Only one listener is kept, so registering a new one replaces the previous one.
            mListener = listener;
        }

        public void setTracks(Track[] t) {
            // The array is stored as given. Current index and URL are left unchanged.
            mTracks = t;
        }

        public boolean play(int index) {
            return AudioService.this.play(index);
        }

        public boolean resume() {
            return AudioService.this.resume();
        }

        public boolean pause() {

            // The listener is told only when pausePlaying reports success.
            if(mAudioPlayer.pausePlaying()) {
                if(mListener != null) {
                    mListener.onAudioEvent();
                }
                return true;
            }

            return false;
        }

        public int getState() {
            return mAudioPlayer.getState();
        }

        public String getCurrentTrackName() {
            return mCurrentTrackName;
        }

        public long getCurrentTrackPosition() {
            return mAudioPlayer.getCurrentPosition();
        }

        public boolean setCurrentTrackPosition(int posInSec) {
            // Seconds are converted to milliseconds, for example 30 becomes 30000.
            return mAudioPlayer.seekToPlaying(posInSec * 1000);
        }

        public float getCurrentTrackDuration() {
            return mAudioPlayer.getDuration(null);
        }

        public boolean prevTrack() {
        	// Returns false at index 0 or when unselected (-1). It returns true once a play has
        	// been attempted, regardless of play's own result.
        	if (mTracks != null && mCurrentTrackIdx > 0) {
        		play(mCurrentTrackIdx - 1);
                return true;
        	}
            return false;
        }

        public boolean nextTrack() {

        	// Example with 3 tracks: index 0 moves to 1, index 1 moves to 2, and index 2 or -1
        	// returns false.
        	if (mTracks != null && mCurrentTrackIdx >= 0 && mCurrentTrackIdx < mTracks.length - 1) {
        		play(mCurrentTrackIdx + 1);
                return true;
        	}

            return false;
        }

        public void stop() {
            mAudioPlayer.stopPlaying();
        }
    }

    /**
     * A fixed id, so each notify replaces the previous playback notification.
     */
    private static final int NOTIFICATION_ID = 1;

    private final IBinder mBinder = new LocalBinder();
    private BroadcastReceiver mCallReceiver;
    private AudioPlayer mAudioPlayer;
    private NotificationManager mNotificationManager;
    private Track[] mTracks;
    /**
     * Set to TRACK_IDX_UNSELECTED (-1) until play picks a track.
     */
    private int mCurrentTrackIdx;
    private String mCurrentTrackUrl;
    private String mCurrentTrackName;
    private AudioEventListener mListener;

    private static final int TRACK_IDX_UNSELECTED = -1;
    /**
     * Set only when the call receiver pauses playback and cleared on idle. While it is set, player
     * events are not forwarded to the listener.
     */
    private boolean isMusicPausedForCall = false;

    @Override
    public void onCreate()  {
        super.onCreate();
        mNotificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs before mAudioPlayer is created, so here the destroy branch in initState is skipped.
        initState();

        IntentFilter filter = new IntentFilter();
        filter.addAction(INCOMING_CALL_ACTION);

        mCallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // Ringing or off-hook pauses playback only if it is running or starting, so a
                // track the user had already paused is not resumed when the call ends.
                if (state != null
                        && (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || state
                                .equals(TelephonyManager.EXTRA_STATE_RINGING))) {
                    int audioState = mAudioPlayer.getState();
                    if (audioState == AudioPlayer.MEDIA_RUNNING
                            || audioState == AudioPlayer.MEDIA_STARTING) {
                        isMusicPausedForCall = true;
                        mAudioPlayer.pausePlaying();
                    }
                }
                else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && isMusicPausedForCall) {
                    isMusicPausedForCall = false;
                    resume();
                }

            }
        };

        mAudioPlayer = new AudioPlayer(this, new AudioPlayer.PlayerStateListener() {
            @Override
            public void onPlayerState(int state) {
                // cancelAll removes every notification this app posted, including the one that
                // FLAG_NO_CLEAR keeps from a user clear-all.
                if (state != AudioPlayer.MEDIA_RUNNING) {
                    mNotificationManager.cancelAll();
                }

                // Handle "continuous play" mode
                if (state == AudioPlayer.MEDIA_STOPPED) {
                	// Continuous play example: with 3 tracks, a stop at index 1 plays index 2,
                	// while a stop at index 2 or with nothing selected ends playback.
                	final boolean hasSelectedTrack = (mTracks != null && mCurrentTrackIdx < (mTracks.length - 1) && mCurrentTrackIdx >= 0);
                    if (hasSelectedTrack) {
                        AudioService.this.play(mCurrentTrackIdx + 1);
                    }
                }

                // Suppressed while a call holds the pause, so the pause made for the call is not
                // reported.
                if (mListener != null && !isMusicPausedForCall) {
                    mListener.onAudioEvent();
                }
            }
        });

        // Registered only after mAudioPlayer exists, because onReceive reads the player state.
        registerReceiver(mCallReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is removed before the player is destroyed, so no phone event can reach a
        // destroyed player.
        unregisterReceiver(mCallReceiver);
        mAudioPlayer.destroy();
    }

    private void initState() {
        mCurrentTrackIdx = TRACK_IDX_UNSELECTED;
        mCurrentTrackUrl = "";
        mCurrentTrackName = "";
        if (mAudioPlayer != null) {
            mAudioPlayer.destroy();
            mAudioPlayer = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    protected void notify(String msg) {

        // Tapping the notification reopens ConduitFragAct with CLEAR_TOP and the MUSIC_INTENT
        // extra set.
        Intent notificationIntent = new Intent(this, ConduitFragAct.class);
        notificationIntent.putExtra(MUSIC_INTENT, true);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Notification notification = new Notification.Builder(getApplicationContext())
                .setContentTitle(AppData.getInstance().getAppLabel()).setContentText(msg)
                .setSmallIcon(getResources().getIdentifier("drawable/icon", null,
                        getPackageName()))
                .setContentIntent(intent).setWhen(System.currentTimeMillis())
                .getNotification();

        // FLAG_NO_CLEAR keeps the notification through a user clear-all. It is removed by
        // cancelAll in the player state callback.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returns true without doing anything while the player is running or starting. Otherwise it
     * starts mTracks[mCurrentTrackIdx], so tracks must be set and the index valid before it is
     * called.
     */
    public boolean resume() {
        boolean res = true;
        int state = mAudioPlayer.getState();
        boolean isMediaRunning = (state == AudioPlayer.MEDIA_RUNNING || state == AudioPlayer.MEDIA_STARTING);
        // audio was resumed from pause - the mCurrentTrackIdx properties though
        // points to the current resumed track.
        if (!isMediaRunning) {

            // The resolved URL goes only to the player. mCurrentTrackUrl keeps the original, so
            // play compares unresolved URLs.
            String trackUrl = resolveSoundCloudUrl(mTracks[mCurrentTrackIdx].url);

            if (mAudioPlayer.startPlaying(trackUrl)) {
                mCurrentTrackName = mTracks[mCurrentTrackIdx].name;
                mCurrentTrackUrl = mTracks[mCurrentTrackIdx].url;
                notify("Now playing: " + mCurrentTrackName); // TODO: localize
                if (mListener != null) {
                    mListener.onAudioEvent();
                }
            }
            else {
                res = false; // failed to start playing
            }
        }

        return res;
    }

    /**
     * Applies only on SDK ECLAIR_MR1 or older and only to URLs containing the soundcloud
     * transformStream path. It reads the Location header without following the redirect, and
     * returns the original URL on a null header or an IOException.
     */
    private String resolveSoundCloudUrl(String originalTrackUrl) {
        // On old platforms, resolve the soundcloud redirect manually via the Location header
        // and hand the resolved url to the player.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1 && originalTrackUrl.contains("soundcloud/transformStream")) {
            try {
                URL url = new URL(originalTrackUrl);
                HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
                ucon.setInstanceFollowRedirects(false);
                String trackUrl = ucon.getHeaderField("Location");
                ucon.disconnect();
                return (trackUrl != null) ? trackUrl : originalTrackUrl;
            }
            catch (IOException e) {
                // simply return the original url on error
            }
        }
        return originalTrackUrl;
    }

    /**
     * Example: if index 0 with URL A is current, play(0) does not stop the player and just calls
     * resume, while play(1) with URL B sets the index to 1, stops any running, paused or starting
     * playback, then starts B. Two tracks with the same URL leave the index unchanged.
     */
    public boolean play(int idx) {
        boolean success = false;

        // An out-of-range index or a null track array returns false and leaves all state
        // untouched.
        if (idx >= 0 && mTracks != null && idx < mTracks.length) {
            int state = mAudioPlayer.getState();
            boolean isPlaying = (state == AudioPlayer.MEDIA_RUNNING
                    || state == AudioPlayer.MEDIA_PAUSED || state == AudioPlayer.MEDIA_STARTING);

            // we should only stop current playback in case we stream a different audio url.
            if (!mCurrentTrackUrl.equals(mTracks[idx].url)) {
                mCurrentTrackIdx = idx;
                if (isPlaying) {
                    mAudioPlayer.stopPlaying();
                }
            }

            success = resume();
        }

        return success;
    }
}
