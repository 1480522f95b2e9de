/*
 * Holds the app parsed from the CMS_APP_GET answer: label, rtl flag and one page data object per
 * entry of "pages". setData also hands the translations to LocalizationManager. Each page's class
 * is chosen by its "type"; the page then fills itself from its JSON. Controllers and fragments
 * find pages by position in getPages() or by id.
 */
package com.zalnovio.app.data;

import com.zalnovio.app.LocalizationManager;
import com.zalnovio.app.pages.aboutus.AboutUsPageData;
import com.zalnovio.app.pages.audio.AudioPageData;
import com.zalnovio.app.pages.facebook.FacebookPageData;
import com.zalnovio.app.pages.homepage.HomePageData;
import com.zalnovio.app.pages.link.LinkPageData;
import com.zalnovio.app.pages.reports.ReportsPageData;
import com.zalnovio.app.pages.twitter.TwitterPageData;
import com.zalnovio.app.pages.webmodule.WebModulePageData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app as the CMS_APP_GET service gives it: {"label", "rtl", "translations", "pages": [...]}.
 */
public class AppData {

	/**
	 * Page types without an entry here, or with no "type", are built as plain BasePageData.
	 */
	private static final HashMap<String, Class<? extends BasePageData>> PAGE_TYPES = new HashMap<String, Class<? extends BasePageData>>();
	static {
		PAGE_TYPES.put("homepage", HomePageData.class);
		PAGE_TYPES.put("twitter", TwitterPageData.class);
		PAGE_TYPES.put("facebook", FacebookPageData.class);
		PAGE_TYPES.put("audio", AudioPageData.class);
		PAGE_TYPES.put("link", LinkPageData.class);
		PAGE_TYPES.put("aboutus", AboutUsPageData.class);
		PAGE_TYPES.put("reports", ReportsPageData.class);
		PAGE_TYPES.put("webmodule", WebModulePageData.class);
	}

	private static AppData sInstance;

	private String mAppLabel;
	private boolean mIsRtl;
	private ArrayList<BasePageData> mPages = new ArrayList<BasePageData>();

	public static AppData getInstance() {
		if (sInstance == null) {
			sInstance = new AppData();
		}
		return sInstance;
	}

	public void setData(JSONObject app) throws JSONException {
		mAppLabel = app.optString("label");
		mIsRtl = app.optBoolean("rtl");
		// Set before the pages are parsed; a missing object clears the translations.
		LocalizationManager.getInstance().setTranslations(app.optJSONObject("translations"));
		mPages.clear();
		// Throws when "pages" is missing; the list has already been cleared, so it is left empty.
		JSONArray pages = app.getJSONArray("pages");
		for (int i = 0; i < pages.length(); i++) {
			JSONObject pageJson = pages.getJSONObject(i);
			Class<? extends BasePageData> pageClass = PAGE_TYPES.get(pageJson.optString("type"));
			BasePageData page;
			try {
				// The class needs a public no-argument constructor; a failure is rethrown as
				// JSONException so callers handle it with the parse errors.
				page = pageClass != null ? pageClass.newInstance() : new BasePageData();
			} catch (Exception e) {
				throw new JSONException(e.toString());
			}
			// Request type 0 is REQUEST_TYPE_INITIAL.
			page.setData(0, pageJson);
			mPages.add(page);
		}
	}

	public String getAppLabel() {
		return mAppLabel;
	}

	public boolean isRtl() {
		return mIsRtl;
	}

	public ArrayList<BasePageData> getPages() {
		return mPages;
	}

	/**
	 * @return the index of the page with this id, or -1
	 */
	public int getPageIndexById(String id) {
		for (int i = 0; i < mPages.size(); i++) {
			// Returns the first page with a matching id.
			if (mPages.get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

}
