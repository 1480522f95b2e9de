/*
 * An example that does the part of Cordova's JavaScript bridge for the Ads plugin: it starts the
 * app, calls execute for each action with JSON arguments, clicks the ad, and prints what each
 * callback received. Run by the README's command; it is not one of the tests.
 */
package com.zalnovio.app.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.cplugins.Ads;

import java.time.Duration;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsBridge {

	private static final String[][] CALLS = {
			{"displayAd", "[{\"displayType\": 1, \"text\": \"Concert on Friday\"}]"},
			{"loadFullScreenAd", "[\"http://127.0.0.1:8089/icon.png\"]"},
			{"loadFullScreenAd", "[\"http://127.0.0.1:8089/missing.png\"]"},
			{"displayFullAd", "[{\"duration\": 500, \"imageUrl\": \"http://127.0.0.1:8089/icon.png\"}]"},
			{"displayAd", "[]"},
			{"playVideo", "[]"}};

	@Test
	public void bridge() throws Exception {
		ConduitFragAct activity = Host.startApp(new Intent());
		CallbackContext[] callbacks = new CallbackContext[CALLS.length];
		for (int i = 0; i < CALLS.length; i++) {
			callbacks[i] = new CallbackContext();
			boolean handled = Ads.getInstance().execute(CALLS[i][0], new JSONArray(CALLS[i][1]), callbacks[i]);
			System.out.println("execute " + CALLS[i][0] + " " + CALLS[i][1] + " -> " + handled);
		}
		Host.settle(2000);
		// the full-screen ad's time passes on the main looper's clock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		print("before the click", callbacks);
		activity.findViewById(R.id.main_ad_bar).performClick();
		print("after the ad click", callbacks);
	}

	private void print(String when, CallbackContext[] callbacks) {
		System.out.println("--- callbacks " + when);
		for (int i = 0; i < CALLS.length; i++) {
			PluginResult result = callbacks[i].getLastResult();
			System.out.println(CALLS[i][0] + ": " + (result == null ? "nothing"
					: result.getStatus() + (result.getMessage() != null ? " \"" + result.getMessage() + "\"" : "")
							+ (result.getKeepCallback() ? " (keep callback)" : "")));
		}
	}

}
