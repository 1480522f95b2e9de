/*
 * Shows one home page tab as a scrolling column of widget fragments built from JSON. On resume it
 * reads the page and tab indexes from its arguments and looks up that page in AppData. It then
 * makes a fresh tab data holder, listens to it and asks PagesManager to load the tab's initial
 * data into it. When the holder reports a change, the widgets array of its first item becomes
 * child fragments, but only while the container is empty. The listener is removed on pause.
 */
package com.zalnovio.app.pages.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.androidquery.AQuery;
import com.zalnovio.app.PagesManager;
import com.zalnovio.app.R;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.fragments.DataObserver;
import com.zalnovio.app.pages.homepage.widgets.WidgetsRegistery;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageFragment extends Fragment implements DataObserver {

	private HomePageData.HomPageTabData mTabData;
	private AQuery mRootAq;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated with no parent; the fragment framework attaches the returned view itself.
		ScrollView root = (ScrollView)inflater.inflate(R.layout.home_page, null);
		mRootAq = new AQuery(getActivity(), root);
		return root;
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		int pageIndex = getArguments().getInt("page_index");
		int tabIndex = getArguments().getInt("tab_index");
		// The page at pageIndex must be a HomePageData, or this cast fails.
		HomePageData pageData= (HomePageData)AppData.getInstance().getPages().get(pageIndex);
		mTabData = new HomePageData.HomPageTabData();
		mTabData.addListener(this);
		PagesManager.getInstance().requestPageInitialData(tabIndex, pageData.getId(), mTabData);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		mTabData.removeListener(this);
	}

	public void addWidgets(JSONArray widgets)
	{
		FragmentTransaction ft;
		// Each entry gets its own transaction, and two kinds are skipped: entries that are not
		// objects, and types the registry maps to no fragment.
		for(int i=0;i<widgets.length();i++)
		{
			JSONObject widgetData = widgets.optJSONObject(i);
			if(widgetData != null)
			{
				Fragment widgetFrag = WidgetsRegistery.getInstance().getWidgetFragment(widgetData.optString("type"),widgetData);
				if(widgetFrag != null)
				{
					ft = getChildFragmentManager().beginTransaction();
					ft.add(R.id.home_page_widgets_container, widgetFrag).commit();
				}
			}
		}
		// Commits run later; executing them now fills the container before another data change is seen.
		getChildFragmentManager().executePendingTransactions();
	}
	
	public void onDataChanged(int requestId, int status)
	{
		// The views are touched below, so the work is posted to the UI thread; requestId and
		// status are not read.
		getActivity().runOnUiThread(new Runnable(){

			public void run() {
				
				JSONArray widgetArr = ((JSONObject) mTabData.getItem(0)).optJSONArray("widgets");
				if(widgetArr != null)
				{
					LinearLayout rootContainer = (LinearLayout)mRootAq.id(R.id.home_page_widgets_container).getView();
					// widgets are added only once
					if(rootContainer.getChildCount() == 0)
					{
						addWidgets(widgetArr);
					}
				}
				
			}});
	}



}
