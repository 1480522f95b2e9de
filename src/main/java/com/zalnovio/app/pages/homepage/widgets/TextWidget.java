package com.zalnovio.app.pages.homepage.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalnovio.app.R;

/**
 * A widget that shows its title; a click opens the page it links to.
 */
public class TextWidget extends BaseWidget {

	public static final String TYPE = "text";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The super call runs only for its side effects. This widget inflates and returns its own
		// view instead.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.text_widget, container, false);
		mAq = new AQuery(getActivity(), view);
		// The text comes from the "tabText" argument that createArgs built from the widget's JSON.
		mAq.text(getArguments().getString("tabText"));
		return view;
	}

}
