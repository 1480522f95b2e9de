/*
 * Checks the Twitter page against StubServer, which answers twitter4j's searches from tweets.json.
 * The first test opens page 1, reads the user feed, then taps the second tab for the "#android"
 * query feed and checks how a tweet's text, links and time are shown. The other tests call
 * TwitterExecutor with no query and parse a feed without metadata.
 */
package com.zalnovio.app.pages.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.PagesManager;
import com.zalnovio.app.R;
import com.zalnovio.app.ServicesTest;
import com.zalnovio.app.core.services.override.TwitterExecutor;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.pages.twitter.TwitterPageData.TweetsListData;
import com.zalnovio.app.stubs.Host;
import com.zalnovio.app.stubs.StubServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TwitterPageTest {

	private ConduitFragAct mActivity;

	private ListView list() {
		return (ListView) mActivity.findViewById(android.R.id.list);
	}

	private void waitForRows() throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Loading is done once the adapter has a first item.
				return list() != null && list().getAdapter() != null && list().getAdapter().getItem(0) != null;
			}
		});
	}

	private View row(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	@Test
	public void pageShowsTheUserFeedThenTheQueryFeedThroughTwitter() throws Exception {
		mActivity = Host.startApp(new Intent());
		mActivity.getController(1).selectPage(mActivity);
		waitForRows();
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("New album out, listen on our site\n2h ago\n", Host.shownTexts(row(0)));
		// The page data at index 1 holds one list per tab; list 0 is the user feed.
		TwitterPageData page = (TwitterPageData) AppData.getInstance().getPages().get(1);
		TweetsListData userFeed = (TweetsListData) page.getBaseList(0);
		assertEquals("zalnovio", userFeed.getUserMetaData().getUser().getUserName());

		ViewGroup tabs = (ViewGroup) mActivity.findViewById(R.id.main_tabs);
		assertEquals("#android", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		// The user feed has two rows, so one TwitterEntry row shows that the query feed has
		// replaced it.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list() != null && list().getAdapter() != null && list().getAdapter().getItem(0) instanceof TwitterPageData.TwitterEntry
						&& list().getAdapter().getCount() == 1;
			}
		});
		TextView description = (TextView) row(0).findViewById(R.id.twitter_list_item_description);
		// the tweet's markup is shown as it was written
		assertEquals("Our #android app is <b>out</b>: http://t.co/app1 thanks @zalnovio", description.getText().toString());
		// The description carries three links, the second of them the shortened URL.
		URLSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class);
		assertEquals(3, links.length);
		assertEquals("http://t.co/app1", links[1].getURL());
		String time = ((TextView) row(0).findViewById(R.id.twitter_list_item_time)).getText().toString();
		// The time is relative to now, so only its form is checked: digits, one of s, m, h or d,
		// then " ago".
		assertTrue(time, time.matches("\\d+[smhd] ago"));
		assertEquals("#android", ((TweetsListData) page.getBaseList(1)).getQueryMetaData().getQuery());
	}

	@Test
	public void queryMissingFromTheParamsMakesNoCallToTwitter() throws Exception {
		// Starting the server is a no-op if it already runs; it is needed here so the search count
		// has a baseline.
		StubServer.start(Host.serviceMapUrl());
		int searches = StubServer.sSearches;
		// Empty params give the executor no query to search for.
		new TwitterExecutor().executeService(RuntimeEnvironment.getApplication(), "CMS_TWITTER_QUERY_GET",
				new JSONObject(), new ServicesTest.Answer(), null, 0, false);
		// Gives any request started in the background time to reach the server before the counts
		// are compared.
		Thread.sleep(300);
		assertEquals(searches, StubServer.sSearches);
	}

	@Test
	public void feedWithoutMetaDataStillListsItsEntries() throws Exception {
		TweetsListData feed = new TweetsListData();
		// The answer has only models, with no user or query metadata.
		feed.setData(PagesManager.REQUEST_TYPE_INITIAL, new JSONObject("{models: [{formattedDescription: 'Tour dates announced'}]}"));
		assertEquals(1, feed.getItems().size());
	}

}
