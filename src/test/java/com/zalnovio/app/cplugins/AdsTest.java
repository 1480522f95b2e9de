/*
 * Robolectric tests of the Ads plugin on a running app. They cover text and image ads in the ad
 * bar and their click answer, a full-screen ad that hides itself after its duration, preloading an
 * image that exists or is missing, and refusal of bad arguments and unknown actions. The execute
 * helper asserts that the plugin accepts the action, then idles the main looper so that posted UI
 * work has finished before the checks.
 */
package com.zalnovio.app.cplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.stubs.Host;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private ConduitFragAct mActivity;

	@Before
	public void startApp() throws Exception {
		mActivity = Host.startApp(new Intent());
	}

	private CallbackContext execute(String action, String args) throws Exception {
		CallbackContext callback = new CallbackContext();
		assertTrue(Ads.getInstance().execute(action, new JSONArray(args), callback));
		shadowOf(Looper.getMainLooper()).idle();
		return callback;
	}

	private void answered(CallbackContext callback, PluginResult.Status status, String message) {
		// Checks only the last result sent to the callback, both its status and its message.
		assertEquals(status, callback.getLastResult().getStatus());
		assertEquals(message, callback.getLastResult().getMessage());
	}

	private int visibility(int id) {
		return mActivity.findViewById(id).getVisibility();
	}

	@Test
	public void textAndImageAdsAreShownAndTheirClickAnswered() throws Exception {
		CallbackContext callback = execute("displayAd", "[{displayType: 1, text: 'Concert on Friday'}]");
		// Showing a text ad answers NO_RESULT, which keeps the callback waiting for a later click.
		answered(callback, PluginResult.Status.NO_RESULT, null);
		assertEquals("Concert on Friday\n", Host.shownTexts(mActivity.findViewById(R.id.main_ad_bar)));

		callback = execute("displayAd", "[{displayType: 2, imageUrl: 'http://127.0.0.1:8089/icon.png'}]");
		// displayType 2 shows the image view and hides the text view.
		assertEquals(View.VISIBLE, visibility(R.id.main_ad_image));
		assertEquals(View.GONE, visibility(R.id.main_ad_text));
		mActivity.findViewById(R.id.main_ad_bar).performClick();
		answered(callback, PluginResult.Status.OK, null);
		// The click answers OK with keepCallback set, so the same callback can also answer later
		// clicks.
		assertTrue(callback.getLastResult().getKeepCallback());
	}

	@Test
	public void fullScreenAdIsHiddenAfterItsDurationWithSuccess() throws Exception {
		final ImageView ad = (ImageView) mActivity.findViewById(R.id.main_full_ad);
		// The placeholder drawable is kept so that the wait below can tell when the loaded image
		// has replaced it.
		final Drawable placeholder = ad.getDrawable();
		CallbackContext callback = execute("displayFullAd", "[{duration: 3000, imageUrl: 'http://127.0.0.1:8089/icon.png'}]");
		assertEquals(View.VISIBLE, visibility(R.id.main_full_ad));
		// the image arrives before the duration runs out, as it would on a device
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ad.getDrawable() != null && ad.getDrawable() != placeholder;
			}
		});
		// After 2900 of the 3000 ms there is still no answer. Another 200 ms carries the clock
		// past 3000, which hides the ad and answers OK.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertEquals(null, callback.getLastResult());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, visibility(R.id.main_full_ad));
		answered(callback, PluginResult.Status.OK, null);
	}

	@Test
	public void preloadAnswersSuccessForAServedImageAndAnErrorForAMissingOne() throws Exception {
		final CallbackContext served = execute("loadFullScreenAd", "['http://127.0.0.1:8089/icon.png']");
		final CallbackContext missing = execute("loadFullScreenAd", "['http://127.0.0.1:8089/missing.png']");
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return served.getLastResult() != null && missing.getLastResult() != null;
			}
		});
		answered(served, PluginResult.Status.OK, null);
		// A url the stub server does not serve is answered with ERROR and the message "IO_ERROR".
		answered(missing, PluginResult.Status.ERROR, "IO_ERROR");
	}

	@Test
	public void badArgumentsAndUnknownActionsAreRefused() throws Exception {
		// displayFullAd without a duration is refused through the callback, whereas an unknown
		// action makes execute itself return false.
		answered(execute("displayFullAd", "[{imageUrl: 'http://127.0.0.1:8089/icon.png'}]"), PluginResult.Status.ERROR, "Illegal arguments");
		assertFalse(Ads.getInstance().execute("playVideo", new JSONArray(), new CallbackContext()));
	}

}
