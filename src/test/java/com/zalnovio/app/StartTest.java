/*
 * Robolectric tests of starting the app from the stub server's data. They check the home page and
 * its widgets, that two quick data changes add the widgets only once, opening a widget's link page
 * and coming back, a second start served from the cache with the server stopped, and the message
 * shown when the first load fails. The server is restarted after each test because some tests stop
 * it.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.zalnovio.app.data.AppData;
import com.zalnovio.app.pages.audio.AudioController;
import com.zalnovio.app.pages.homepage.HomePageFragment;
import com.zalnovio.app.pages.link.LinkController;
import com.zalnovio.app.pages.twitter.TwitterPageData;
import com.zalnovio.app.stubs.Host;
import com.zalnovio.app.stubs.StubServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private ConduitFragAct mActivity;

	@After
	public void restartServer() throws Exception {
		StubServer.start(Host.serviceMapUrl());
	}

	private ViewGroup widgets() {
		return (ViewGroup) mActivity.findViewById(R.id.home_page_widgets_container);
	}

	private void startAndWaitForWidgets() throws Exception {
		// Starts the activity and polls until the widget container exists and holds at least one
		// child.
		mActivity = Host.startApp(new Intent());
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return widgets() != null && widgets().getChildCount() > 0;
			}
		});
	}

	@Test
	public void startShowsTheHomePageWithItsWidgets() throws Exception {
		startAndWaitForWidgets();
		assertEquals("Zalnovio", AppData.getInstance().getAppLabel());
		// The stub app has eight pages: page 1 is Twitter, and the controllers at positions 3 and
		// 4 are the audio and link ones.
		assertEquals(8, AppData.getInstance().getPages().size());
		assertTrue(AppData.getInstance().getPages().get(1) instanceof TwitterPageData);
		assertTrue(mActivity.getController(3) instanceof AudioController);
		assertTrue(mActivity.getController(4) instanceof LinkController);
		assertEquals("Buy", LocalizationManager.getInstance().getTranslatedString("HtmlTextPurchaseItemBuy", null));

		ViewGroup tabs = (ViewGroup) mActivity.findViewById(R.id.main_tabs);
		assertEquals(1, tabs.getChildCount());
		assertEquals("Home", ((Button) tabs.getChildAt(0)).getText().toString());
		// the widget of an unknown type is left out
		assertEquals("Our site\nMusic\n", Host.shownTexts(widgets()));
	}

	@Test
	public void aSecondDataChangeBeforeTheWidgetsAreInAddsThemOnce() throws Exception {
		startAndWaitForWidgets();
		HomePageFragment home = (HomePageFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.main_page_container);
		// back to the container as it is before the first data change
		FragmentTransaction removal = home.getChildFragmentManager().beginTransaction();
		for (Fragment widget : home.getChildFragmentManager().getFragments()) {
			removal.remove(widget);
		}
		removal.commit();
		// Running the pending transactions completes the removal now, so the container is empty
		// again before the data changes arrive.
		home.getChildFragmentManager().executePendingTransactions();
		home.onDataChanged(0, 0);
		// Both changes arrive before the main looper runs anything they posted. Idling then runs
		// that work, and each widget must still appear exactly once.
		home.onDataChanged(0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Our site\nMusic\n", Host.shownTexts(widgets()));
	}

	@Test
	public void widgetClickOpensTheLinkPageInTheInternalBrowserAndBackReturns() throws Exception {
		startAndWaitForWidgets();
		// each fragment's view stands in a frame of the fragment manager's
		((ViewGroup) widgets().getChildAt(0)).getChildAt(0).performClick();
		// Clicking the first widget replaces the home page, so the test polls until the widget
		// container is gone.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return widgets() == null;
			}
		});
		ViewGroup pageArea = (ViewGroup) mActivity.findViewById(R.id.main_page_container);
		// The internal browser's WebView is the first child of the page's view, and the url it
		// last loaded is the link of the widget's page.
		WebView browser = (WebView) ((ViewGroup) pageArea.getChildAt(0)).getChildAt(0);
		assertEquals("http://127.0.0.1:8089/site.html", shadowOf(browser).getLastLoadedUrl());

		// Going back restores the home page, which builds its two widgets again.
		mActivity.onBackPressed();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return widgets() != null && widgets().getChildCount() == 2;
			}
		});
	}

	@Test
	public void secondStartWorksFromTheCacheWithoutTheServer() throws Exception {
		startAndWaitForWidgets();
		// With the server stopped after the first start, the second start must still show the
		// widgets from cached data and keep the message hidden.
		StubServer.stop();
		startAndWaitForWidgets();
		assertEquals(View.GONE, mActivity.findViewById(R.id.main_message).getVisibility());
	}

	@Test
	public void failedLoadShowsAMessage() throws Exception {
		StubServer.stop();
		// With the server stopped and nothing cached, the test waits for the message view to
		// become visible and then checks that it shows the load_failed string.
		mActivity = Robolectric.buildActivity(ConduitFragAct.class).setup().get();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mActivity.findViewById(R.id.main_message).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(mActivity.getString(R.string.load_failed), Host.shownTexts(mActivity.findViewById(R.id.main_message)).trim());
	}

}
