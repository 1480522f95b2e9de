/*
 * The host's part under Robolectric, for the start and the tests: starts the stand-in server and
 * the app's activity, runs the main looper while the loads arrive, and reads what the screen shows.
 */
package com.zalnovio.app.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class Host {

	public static String serviceMapUrl() {
		return RuntimeEnvironment.getApplication().getString(R.string.service_map_url);
	}

	/**
	 * Starts the server and the activity, and waits until a page is selected or the load failure is shown.
	 */
	public static ConduitFragAct startApp(Intent intent) throws Exception {
		StubServer.start(serviceMapUrl());
		final ConduitFragAct activity = Robolectric.buildActivity(ConduitFragAct.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewGroup) activity.findViewById(R.id.main_tabs)).getChildCount() > 0
						|| activity.findViewById(R.id.main_message).getVisibility() == View.VISIBLE;
			}
		});
		return activity;
	}

	/**
	 * Runs the main looper until the condition holds; fails after ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the main looper for a while, so that the loads that were asked for arrive.
	 */
	public static void settle(long ms) throws Exception {
		final long end = System.currentTimeMillis() + ms;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}

	/**
	 * The texts of the shown TextViews (buttons too) under the view, one a line.
	 */
	public static String shownTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			return text.length() > 0 ? text + "\n" : "";
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.append(shownTexts(group.getChildAt(i)));
			}
		}
		return texts.toString();
	}

}
