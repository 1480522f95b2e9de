/*
 * Shows one page in the activity: one button per tab title in the tab bar and the chosen tab's
 * fragment in the page area. selectPage builds the buttons and shows tab 0, and each button click
 * renders its own tab. Page types that supply no fragment leave the page area unchanged.
 */
package com.zalnovio.app.pages;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalnovio.app.R;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.BasePageData;

import java.util.ArrayList;

/**
 * Shows a page: a tab button per tab title, and the selected tab's fragment in the page area.
 */
public class BasePageController {

	protected BasePageData mPageData;
	protected Context mContext;

	public BasePageController(BasePageData pageData, Context context) {
		mPageData = pageData;
		mContext = context;
	}

	public void selectPage(final FragmentActivity activity) {
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.main_tabs);
		// The previous page's buttons are removed first, so only this page's tabs remain.
		tabs.removeAllViews();
		ArrayList<String> titles = mPageData.getPageTabsTitles();
		for (int i = 0; i < titles.size(); i++) {
			final int tabPosition = i;
			Button tabButton = new Button(activity);
			tabButton.setText(titles.get(i));
			tabButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// tabPosition is a per-iteration copy, so each button renders its own tab.
					renderUI(activity, tabPosition);
				}
			});
			tabs.addView(tabButton);
		}
		renderUI(activity, 0);
	}

	protected void renderUI(FragmentActivity activity, int tabPosition) {
		// Each call asks the page data for its fragment before adding arguments to it.
		Fragment fragment = mPageData.getPageFragment();
		if (fragment == null) {
			return;
		}
		Bundle args = new Bundle();
		// PageListFragment reads "page_index" and "tab_index" to find the page in AppData and its
		// list for the tab; an id not in AppData gives -1.
		args.putInt("page_index", AppData.getInstance().getPageIndexById(mPageData.getId()));
		args.putInt("tab_index", tabPosition);
		fragment.setArguments(args);
		// On the back stack, so Back returns to the previously shown tab or page.
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_page_container, fragment).addToBackStack(null).commit();
	}

}
