/*
 * Sends the service requests that fill a page tab's data object, either from the start or from the
 * end of what a list already holds. It runs one request per result the data asks for and passes
 * each answer to data.setData with the request type. The data then tells its observers. init must
 * be called first, since each request uses the stored context.
 */
package com.zalnovio.app;

import android.content.Context;

import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.Services;
import com.zalnovio.app.data.BaseListData;
import com.zalnovio.app.data.ItemData;
import com.zalnovio.app.pages.twitter.TwitterPageData.TweetsListData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the CMS for the data of a page's tab: one CMS_PAGE_GET per result the data needs.
 */
public class PagesManager {

	public static final int REQUEST_TYPE_INITIAL = 0;
	public static final int REQUEST_TYPE_NEXT_PAGE = 1;

	private static final String TAG = PagesManager.class.getSimpleName();

	private static PagesManager sInstance;

	private Context mContext;

	public static PagesManager getInstance() {
		if (sInstance == null) {
			sInstance = new PagesManager();
		}
		return sInstance;
	}

	public void init(Context context) {
		// The application context is kept so this singleton holds no activity.
		mContext = context.getApplicationContext();
	}

	public void requestPageInitialData(int tabIndex, String pageId, ItemData data) {
		// Offset 0 and REQUEST_TYPE_INITIAL, so a list replaces its items with the answer.
		requestPageData(tabIndex, pageId, data, 0, REQUEST_TYPE_INITIAL);
	}

	/**
	 * The next page of a list: the same request, from the items it holds on.
	 */
	public void requestPageNextData(int tabIndex, String pageId, BaseListData data) {
		// The offset is the number of items already held: with 20 items the CMS is asked for
		// entries from 20 on, and the answer is appended.
		requestPageData(tabIndex, pageId, data, data.getItems().size(), REQUEST_TYPE_NEXT_PAGE);
	}

	private void requestPageData(int tabIndex, String pageId, final ItemData data, int offset, final int requestType) {
		// A Twitter query feed is searched through its own service.
		String service = (data instanceof TweetsListData && ((TweetsListData) data).getType() == TweetsListData.TYPE_QUERY)
				? "CMS_TWITTER_QUERY_GET" : "CMS_PAGE_GET";
		try {
			// Results 0 to n-1 are requested separately, and each answer calls setData on its own
			// as it arrives, in no set order.
			for (int result = 0; result < data.getNumberOfResultsNeeded(); result++) {
				JSONObject params = new JSONObject();
				params.put("pageId", pageId);
				params.put("tabIndex", tabIndex);
				params.put("result", result);
				params.put("offset", offset);
				Services.getInstance().executeService(mContext, service, params, new CallBack<JSONObject>() {
					@Override
					public void success(JSONObject result) {
						data.setData(requestType, result);
					}

					@Override
					public void fail(String errorMsg) {
						Utils.Log.d(TAG, "page data failed: " + errorMsg);
					}
				}, null, Services.EXEC_TYPE_HIT_ON_NETWORK_FAIL);
			}
		} catch (JSONException e) {
			// A failing put stops the loop, so the remaining results are not requested.
			Utils.Log.d(TAG, e.toString());
		}
	}

}
