/*
 * Page data for the home page, whose page fragment is a new HomePageFragment each time it is asked
 * for. Nested types describe a tab and its widgets. HomPageTabData keeps the tab's whole JSON
 * object as its only item, and HomePageWidget, WidgetPage and WidgetParams are holders read
 * through their getters.
 */
package com.zalnovio.app.pages.homepage;

import android.support.v4.app.Fragment;

import com.zalnovio.app.data.BaseListData;
import com.zalnovio.app.data.BasePageData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePageData extends BasePageData {

	@Override
	public Fragment getPageFragment() {
		return new HomePageFragment();
	}

	/**
	 * A home page tab: its one item is the tab JSON object, with its "widgets".
	 */
	public static class HomPageTabData extends BaseListData {
		@Override
		protected ArrayList<?> parseData(JSONObject data, int requestType) {
			// The base parse still runs, but its result is discarded: the returned list always
			// holds exactly the one object received, so each tab yields a single item.
			super.parseData(data, requestType);
			ArrayList<JSONObject> items = new ArrayList<JSONObject>();
			items.add(data);
			return items;
		}
	}

	public static class HomePageWidget {
		private String title;
		private List<WidgetPage> pages;
		private WidgetParams params;

		public String getTitle() {
			return title;
		}

		public List<WidgetPage> getPages() {
			return pages;
		}

		public WidgetParams getParams() {
			return params;
		}
	}

	public static class WidgetPage {
		private String pageId;
		private int selectedItemIndex;

		public String getPageId() {
			return pageId;
		}

		public int getSelectedItemIndex() {
			return selectedItemIndex;
		}
	}

	public static class WidgetParams {
		private int initialInterval;
		private int interval;
		private int refreshRate;

		public int getInitialInterval() {
			return initialInterval;
		}

		public int getInterval() {
			return interval;
		}

		public int getRefreshRate() {
			return refreshRate;
		}
	}

}
