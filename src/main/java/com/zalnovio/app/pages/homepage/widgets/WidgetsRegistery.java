package com.zalnovio.app.pages.homepage.widgets;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

/**
 * Makes the widget fragment of a home page widget's type.
 */
public class WidgetsRegistery {

	private static WidgetsRegistery sInstance;

	/**
	 * The lazy creation is not synchronized, so this must be called from one thread.
	 */
	public static WidgetsRegistery getInstance() {
		if (sInstance == null) {
			sInstance = new WidgetsRegistery();
		}
		return sInstance;
	}

	/**
	 * @return the widget with its arguments, or null for an unknown type
	 */
	public Fragment getWidgetFragment(String type, JSONObject json) {
		BaseWidget widget;
		if (TextWidget.TYPE.equals(type)) {
			widget = new TextWidget();
		} else {
			// Unknown types give null, and callers must leave such widgets out.
			return null;
		}
		widget.setArguments(BaseWidget.createArgs(json));
		return widget;
	}

}
