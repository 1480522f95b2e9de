package com.zalnovio.app.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.app.R;

/**
 * Gives a view the app's colours: the page background, and the text colour on every TextView in it.
 */
public class LayoutApplier {

	private static LayoutApplier sInstance;

	public static LayoutApplier getInstance() {
		if (sInstance == null) {
			sInstance = new LayoutApplier();
		}
		return sInstance;
	}

	public void applyColors(View view) {
		// The background goes only on the root view.
		view.setBackgroundColor(view.getResources().getColor(R.color.page_background));
		applyTextColor(view);
	}

	/**
	 * Walks the whole tree; TextView and its subclasses, such as Button, get the text colour.
	 */
	private void applyTextColor(View view) {
		if (view instanceof TextView) {
			((TextView) view).setTextColor(view.getResources().getColor(R.color.page_text));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				applyTextColor(group.getChildAt(i));
			}
		}
	}

}
