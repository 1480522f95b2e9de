/*
 * Page controller for link pages: rendering a tab opens that tab's link in the app's internal
 * browser.
 */
package com.zalnovio.app.pages.link;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.pages.BasePageController;

public class LinkController extends BasePageController {

	public LinkController(BasePageData pageData, Context context)
	{
		super(pageData, context);
	}
	
	@Override
	protected void renderUI(FragmentActivity activity, int tabPosition) {
		// mPageData must be a LinkPageData, and a tab with a null link renders nothing.
		LinkPageData d = (LinkPageData) mPageData;
		String link = d.getTab(tabPosition).getLink();
		if(link != null)
		{
			((ConduitFragAct)activity).openInternalBrowser(link, false);
		}
	}
	
	
}
