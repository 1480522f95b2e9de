/*
 * Exercises the audio page and AudioService under Robolectric. setUpDevice registers sixty-second
 * media for the three track URLs and routes bindService for AudioService to a binder made here, so
 * the page and the tests drive the same service. Tests either click rows of the page's list or
 * call the binder directly after setTracks, and move playback on by advancing the main looper's
 * clock with idle. The phone helper sends call-state broadcasts, and the last test parses an
 * albums answer on its own.
 */
package com.zalnovio.app.pages.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.stubs.Host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPageTest {

	/**
	 * NAMES and URLS pair by index; setTracks builds track i from NAMES[i] and URLS[i].
	 */
	private static final String[] NAMES = {"Opening", "Second song", "Closing"};
	private static final String[] URLS = {"http://127.0.0.1:8089/audio/opening.mp3",
			"http://127.0.0.1:8089/audio/second.mp3", "http://127.0.0.1:8089/audio/closing.mp3"};

	private Application mApp;
	/**
	 * The same binder is handed to bindService, so the state read through it is the state of the
	 * service the page binds.
	 */
	private AudioService.LocalBinder mBinder;

	/**
	 * The device's part: the tracks' media, and the service's binder handed to bindService.
	 */
	@Before
	public void setUpDevice() {
		mApp = RuntimeEnvironment.getApplication();
		for (String url : URLS) {
			// MediaInfo(60000, 0) gives each track a 60000 ms duration and no preparation delay,
			// so a track ends after sixty seconds of looper time.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		AudioService service = Robolectric.buildService(AudioService.class).create().get();
		mBinder = (AudioService.LocalBinder) service.onBind(null);
		// Without this, a bindService from the page would not reach the binder the tests read.
		shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, AudioService.class), mBinder);
	}

	private void idle(int seconds) {
		// idleFor advances the main looper's clock and runs what becomes due; idle(0) runs only
		// what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private void playing(String name) {
		assertEquals(name, mBinder.getCurrentTrackName());
		assertEquals(AudioPlayer.MEDIA_RUNNING, mBinder.getState());
	}

	private void setTracks() {
		AudioService.Track[] tracks = new AudioService.Track[3];
		for (int i = 0; i < 3; i++) {
			tracks[i] = new AudioService.Track();
			tracks[i].name = NAMES[i];
			tracks[i].url = URLS[i];
		}
		mBinder.setTracks(tracks);
	}

	private void phone(String state) {
		mApp.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
		// Runs the receiver before the caller checks the state.
		idle(0);
	}

	@Test
	public void pageListsTheAlbumAndPlaysTheClickedTrack() throws Exception {
		final ConduitFragAct activity = Host.startApp(new Intent());
		// Selects the page at index 3, the audio page here.
		activity.getController(3).selectPage(activity);
		final ListView[] list = new ListView[1];
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				list[0] = (ListView) activity.findViewById(android.R.id.list);
				// Four rows with row 3 present means the album header and its three tracks have
				// loaded.
				return list[0] != null && list[0].getAdapter().getCount() == 4 && list[0].getAdapter().getItem(3) != null;
			}
		});
		assertEquals("First album\nZalnovio\n", Host.shownTexts(list[0].getAdapter().getView(0, null, list[0])));
		assertEquals("Opening\nBuy\n", Host.shownTexts(list[0].getAdapter().getView(1, null, list[0])));
		assertEquals("Second song\n", Host.shownTexts(list[0].getAdapter().getView(2, null, list[0])));

		// Row 0 is the album header, so position 2 is the second track, "Second song".
		list[0].performItemClick(null, 2, 2);
		idle(1);
		playing("Second song");
		// Clicking the row that is already playing leaves that track running.
		list[0].performItemClick(null, 2, 2);
		idle(1);
		playing("Second song");
		list[0].performItemClick(null, 1, 1);
		idle(1);
		playing("Opening");
	}

	@Test
	public void binderPausesResumesMovesSeeksAndGoesOnAtTheEndOfATrack() {
		setTracks();
		// play takes an index into the tracks, so 2 is "Closing", the last one; nextTrack then
		// returns false.
		assertTrue(mBinder.play(2));
		idle(1);
		playing("Closing");
		assertFalse(mBinder.nextTrack());
		assertTrue(mBinder.pause());
		assertEquals(AudioPlayer.MEDIA_PAUSED, mBinder.getState());
		// resume takes effect at once, with no looper time needed before the check.
		assertTrue(mBinder.resume());
		playing("Closing");
		assertTrue(mBinder.prevTrack());
		idle(1);
		playing("Second song");
		// The position is set in seconds but read back in milliseconds: 30 becomes 30000.
		assertTrue(mBinder.setCurrentTrackPosition(30));
		idle(0);
		assertEquals(30000, mBinder.getCurrentTrackPosition());
		// 30 s in plus 31 s of play passes the 60 s end, so the service goes on to the next track,
		// "Closing".
		idle(31);
		playing("Closing");
	}

	@Test
	public void ringingPhonePausesARunningTrackOnly() {
		setTracks();
		mBinder.play(0);
		idle(1);
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertEquals(AudioPlayer.MEDIA_PAUSED, mBinder.getState());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		playing("Opening");

		// A track paused before the call stays paused once the phone is idle again.
		mBinder.pause();
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertEquals(AudioPlayer.MEDIA_PAUSED, mBinder.getState());
	}

	@Test
	public void nowPlayingIsShownWhileRunningAndClearedWhenStopped() {
		NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		setTracks();
		mBinder.play(2);
		idle(1);
		assertEquals("Now playing: Closing",
				shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
		// Sixty seconds finish the last track; with no next track the service stops and the
		// notification is removed.
		idle(60);
		assertEquals(AudioPlayer.MEDIA_STOPPED, mBinder.getState());
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void albumsAnswerIsParsed() throws Exception {
		AudioPageData.AlbumsData albums = new AudioPageData.AlbumsData();
		// The keys are unquoted and the strings single-quoted, which org.json accepts.
		albums.setData(0, new JSONObject("{albumsData: [{title: 'First album', imageUrl: 'http://127.0.0.1:8089/icon.png'}]}"));
		AudioPageData.AudioItemData album = ((ArrayList<AudioPageData.AudioItemData>) albums.getData()).get(0);
		assertEquals("First album", album.getTitle());
	}

}
