package com.zalnovio.app.data;

import android.support.v4.app.Fragment;

import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One page of the app; its fields, and those of each page type, are filled by Gson from the page
 * JSON.
 */
public class BasePageData {

	private String id;
	private String type;
	private String title;

	public void setData(int requestType, JSONObject response) {
		// The InstanceCreator hands Gson this object, so the fields of this instance are filled in
		// place; getClass() covers the fields of a subclass too. The object Gson returns is not
		// used.
		new GsonBuilder().registerTypeAdapter(getClass(), new InstanceCreator<BasePageData>() {
			@Override
			public BasePageData createInstance(Type type) {
				return BasePageData.this;
			}
		}).create().fromJson(response.toString(), getClass());
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * One tab, titled with the page's title.
	 */
	public ArrayList<String> getPageTabsTitles() {
		ArrayList<String> titles = new ArrayList<String>();
		titles.add(title);
		return titles;
	}

	/**
	 * Null means the page has no list for that tab.
	 */
	public BaseListData getBaseList(int index) {
		return null;
	}

	/**
	 * Null means renderUI shows nothing for this page.
	 */
	public Fragment getPageFragment() {
		return null;
	}

}
