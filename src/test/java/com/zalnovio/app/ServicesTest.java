/*
 * Robolectric tests for the service map and for running services against a stub server. Before
 * each test the server is started, the service map is fetched and waited for, and the override
 * services are reset from its "overrideServices" array. The tests cover parsing and caching of the
 * map, refusal of a map that reports an error, a named service fetch, an overridden service run by
 * its executor, an unknown name, and how each execute type uses the cache.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zalnovio.app.core.network.cache.CacheManager.CacheItem;
import com.zalnovio.app.core.network.cache.SharedPreferencesCacheManager;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.ServiceMap;
import com.zalnovio.app.core.services.Services;
import com.zalnovio.app.core.services.override.ServiceExecutor;
import com.zalnovio.app.stubs.Host;
import com.zalnovio.app.stubs.StubServer;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private Context mContext;

	/**
	 * Answer records whichever outcome arrives first. call() turns true once either success or
	 * fail has been called, which lets Host.waitFor poll it.
	 */
	public static class Answer implements CallBack<JSONObject>, Callable<Boolean> {
		JSONObject result;
		String error;

		public void success(JSONObject result) {
			this.result = result;
		}

		public void fail(String errorMsg) {
			error = errorMsg;
		}

		public Boolean call() {
			return result != null || error != null;
		}
	}

	public static class RecordingExecutor extends ServiceExecutor {
		/**
		 * The executor is named only by its class in the override JSON, so the test reads the
		 * params it received from this static field.
		 */
		static JSONObject sParams;

		public void executeService(Context context, String name, JSONObject params, CallBack<JSONObject> resultCb,
				JSONObject postParams, int executeType, boolean forceNoCache) {
			sParams = params;
		}
	}

	@Before
	public void loadServiceMap() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		StubServer.start(Host.serviceMapUrl());
		Answer answer = new Answer();
		ServiceMap.getInstance().getServiceMap(mContext, Host.serviceMapUrl(), answer);
		Host.waitFor(answer);
		// The overrides are reset before every test because one test replaces them on the shared
		// Services singleton.
		Services.getInstance().setOverrideServices(answer.result.getJSONArray("overrideServices"));
	}

	private Answer execute(String name, JSONObject params, int executeType) throws Exception {
		Answer answer = new Answer();
		// No post params are sent, and the answer is returned without waiting, so each test
		// decides whether and when to wait.
		Services.getInstance().executeService(mContext, name, params, answer, null, executeType);
		return answer;
	}

	@Test
	public void serviceMapIsParsedThenServedFromCacheUntilItExpires() throws Exception {
		assertEquals("http://127.0.0.1:8089/app.json", ServiceMap.getInstance().getServiceEntry("CMS_APP_GET").getUrl());
		assertEquals(300, ServiceMap.getInstance().getServiceEntry("CMS_PAGE_GET").getReloadInterval());

		Answer cached = new Answer();
		ServiceMap.getInstance().getServiceMap(mContext, Host.serviceMapUrl(), cached);
		// A second request for a url that was already fetched is answered before the call returns,
		// straight from the cache.
		assertNotNull("answered at once, from the cache", cached.result);

		// The cached map is overwritten with 1 as its third argument, which the test treats as
		// expired. The next request is then not answered at once (call() is false) but refetched,
		// and the server's map has two services.
		new SharedPreferencesCacheManager(mContext).setItem(new CacheItem(Host.serviceMapUrl(), "{}", 1));
		Answer refetched = new Answer();
		ServiceMap.getInstance().getServiceMap(mContext, Host.serviceMapUrl(), refetched);
		assertFalse("answered from the expired cache", refetched.call());
		Host.waitFor(refetched);
		assertEquals(2, refetched.result.getJSONArray("services").length());
	}

	@Test
	public void serviceMapThatSaysErrorIsRefused() throws Exception {
		Answer answer = new Answer();
		// Replacing "servicemap" with "servicemap-refused" reaches a map that is refused: fail
		// gets "ERROR" and success is never called.
		ServiceMap.getInstance().getServiceMap(mContext, Host.serviceMapUrl().replace("servicemap", "servicemap-refused"), answer);
		Host.waitFor(answer);
		assertNull(answer.result);
		assertEquals("ERROR", answer.error);
	}

	@Test
	public void namedServiceIsFetchedWithItsParamsInTheUrl() throws Exception {
		// Forcing the network skips the cache. The params fill CMS_PAGE_GET's url, and the stub
		// server answers with JSON that holds a "link".
		Answer answer = execute("CMS_PAGE_GET", new JSONObject("{pageId: 'portal', tabIndex: 0, result: 0, offset: 0}"),
				Services.EXEC_TYPE_FORCE_NETWORK);
		Host.waitFor(answer);
		assertEquals("http://127.0.0.1:8089/portal.html", answer.result.getString("link"));
	}

	@Test
	public void overriddenServiceRunsItsExecutorWithMergedParams() throws Exception {
		// The override gives CMS_X the RecordingExecutor and its own params {query: 'q'}. After
		// the call with {pageId: 'p'}, the executor receives both keys merged into one object, and
		// it does so before execute returns.
		Services.getInstance().setOverrideServices(new JSONArray("[{name: 'CMS_X', executor: '"
				+ RecordingExecutor.class.getName() + "', params: {query: 'q'}}]"));
		execute("CMS_X", new JSONObject("{pageId: 'p'}"), Services.EXEC_TYPE_HIT_AND_RUN);
		assertEquals("p", RecordingExecutor.sParams.getString("pageId"));
		assertEquals("q", RecordingExecutor.sParams.getString("query"));
	}

	@Test
	public void unknownServiceFails() throws Exception {
		// An unknown name fails at once with its name in the message, so no wait is needed.
		Answer answer = execute("CMS_NONE", null, Services.EXEC_TYPE_HIT_AND_RUN);
		assertEquals("unknown service: CMS_NONE", answer.error);
	}

	@Test
	public void cacheIsUsedAsEachExecuteTypeSays() throws Exception {
		// This is the cache key that CMS_PAGE_GET is expected to use for page "gone", tab 0,
		// result 0, offset 0, a page the stub server does not serve.
		String missingUrl = "http://127.0.0.1:8089/pages/gone/0/0.json?offset=0";
		JSONObject missingPage = new JSONObject("{pageId: 'gone', tabIndex: 0, result: 0, offset: 0}");
		SharedPreferencesCacheManager cache = new SharedPreferencesCacheManager(mContext);
		cache.setItem(new CacheItem(missingUrl, "{from: 'cache'}", Long.MAX_VALUE));

		// With a fresh cache entry, hit-and-run answers from the cache before the call returns.
		Answer hitAndRun = execute("CMS_PAGE_GET", missingPage, Services.EXEC_TYPE_HIT_AND_RUN);
		assertEquals("cache", hitAndRun.result.getString("from"));

		// Forcing the network ignores the cache, so the failed fetch leaves result null.
		Answer forced = execute("CMS_PAGE_GET", missingPage, Services.EXEC_TYPE_FORCE_NETWORK);
		Host.waitFor(forced);
		assertNull(forced.result);

		cache.setItem(new CacheItem(missingUrl, "{from: 'old cache'}", 1));
		// With a stale entry, hit-on-network-fail gives nothing at first and falls back to the
		// cached copy once the network fails.
		Answer onFail = execute("CMS_PAGE_GET", missingPage, Services.EXEC_TYPE_HIT_ON_NETWORK_FAIL);
		assertNull(onFail.result);
		Host.waitFor(onFail);
		assertEquals("old cache", onFail.result.getString("from"));
	}

}
