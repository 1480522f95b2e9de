/*
 * Base fragment for home page widgets that carries a widget's linked page and refresh timings
 * through fragment arguments. createArgs maps the widget JSON with Gson and writes these values
 * into a Bundle. onCreateView reads them back into fields and makes a new Timer, which onPause
 * cancels. Clicking the widget's view selects the linked page through the activity's controller
 * for that page index.
 */
package com.zalnovio.app.pages.homepage.widgets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.ItemData;
import com.zalnovio.app.pages.homepage.HomePageData;
import com.google.gson.Gson;

import java.util.Timer;

import org.json.JSONObject;

public class BaseWidget extends Fragment
{
	protected AQuery mAq;
	protected Timer mRefreshTimer;
	protected ItemData mListData;
	protected int mSelectedItemIndex;
	protected int mPageIndex;
	protected String mPageId;
	protected int mGetInitialInterval;
	protected int mGetInterval;
	protected int mGetRefreshRate;
	
	public static Bundle createArgs(JSONObject json)
	{
		Bundle args = new Bundle();
		Gson gson = new Gson();
		HomePageData.HomePageWidget widget = gson.fromJson(json.toString(),HomePageData.HomePageWidget.class);
		args.putString("tabText", widget.getTitle());
		// Only the first linked page is used, so when pages is present it must hold at least one
		// entry.
		if(widget.getPages() != null)
		{
			String pageId = widget.getPages().get(0).getPageId();
			args.putString("pageId", pageId);
			args.putInt("pageIndex", AppData.getInstance().getPageIndexById(pageId));
			args.putInt("selectedItemIndex", widget.getPages().get(0).getSelectedItemIndex());
			// Without params the interval reads in onCreateView fall back to 0 too.
			if(widget.getParams() != null)
			{
				args.putInt("initialInterval", widget.getParams().getInitialInterval());
				args.putInt("interval", widget.getParams().getInterval());
				args.putInt("refreshRate", widget.getParams().getRefreshRate());
			}
		}
		
		return args;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		mPageId = args.getString("pageId");
		mPageIndex = args.getInt("pageIndex");
		mSelectedItemIndex = args.getInt("selectedItemIndex");
		// Keys that createArgs never wrote read as 0 here, and a missing pageId reads as null.
		mGetInitialInterval = args.getInt("initialInterval");
		mGetInterval = args.getInt("interval");
		mGetRefreshRate = args.getInt("refreshRate");
		mRefreshTimer = new Timer();
		return null;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// A cancelled Timer takes no new tasks; a fresh one is made only in onCreateView.
		mRefreshTimer.cancel();
	}

	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		mAq.clicked(new View.OnClickListener(){

			public void onClick(View v) {
				((ConduitFragAct)getActivity()).getController(mPageIndex).selectPage(getActivity());
			}
		});
	}

}
