/*
 * Robolectric tests of page data parsed from the stub app after start: about-us details, the
 * reports form and its wrapper, and the web module's tabs. Pages are read by index from AppData's
 * list, so the tests depend on the order of pages in the stub app.
 */
package com.zalnovio.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalnovio.app.PagesManager;
import com.zalnovio.app.pages.aboutus.AboutUsPageData;
import com.zalnovio.app.pages.reports.ReportsPageData;
import com.zalnovio.app.pages.webmodule.WebModulePageData;
import com.zalnovio.app.stubs.Host;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataPagesTest {

	@Before
	public void loadApp() throws Exception {
		Host.startApp(new Intent());
	}

	private Object page(int index) {
		return AppData.getInstance().getPages().get(index);
	}

	private void waitForData(final ItemData data) throws Exception {
		// Polls until the asynchronous request has set the item's mData.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return data.mData != null;
			}
		});
	}

	@Test
	public void aboutUsGivesItsFirstEntryOrNullWithoutItems() throws Exception {
		AboutUsPageData.AboutUsDetails details = ((AboutUsPageData) page(5)).getInfoDetails();
		assertEquals("Music", details.getGenere());
		assertEquals("hello@zalnovio.test", details.getButtons().getEmail());
		assertEquals("09:00", details.getList().get(0).getData().getHours().get(0).getStartHour());
		assertEquals("1 Main Street", details.getList().get(1).getData().getText());

		// Replacing the app data with an about-us page that has no items makes getInfoDetails
		// return null.
		AppData.getInstance().setData(new JSONObject("{pages: [{id: 'about', type: 'aboutus', title: 'About'}]}"));
		assertNull(((AboutUsPageData) page(0)).getInfoDetails());
	}

	@Test
	public void reportsGiveTheirFormAndTheWrapperKeepsItsTabWhenASendIsAnswered() throws Exception {
		ReportsPageData.ReportsPageTab form = ((ReportsPageData) page(6)).getTab(0);
		assertEquals("Report a problem", form.getName());
		assertEquals("Send", form.getSendButton().getCaption());
		assertEquals("Litter", form.getControls().get(0).getItems().get(1).getCaption());

		ReportsPageData.ReportsPageTabWrapper wrapper = new ReportsPageData.ReportsPageTabWrapper();
		PagesManager.getInstance().requestPageInitialData(0, "reports", wrapper);
		waitForData(wrapper);
		ReportsPageData.ReportsPageTab tab = (ReportsPageData.ReportsPageTab) wrapper.mData;
		assertEquals("Where", tab.getControls().get(0).getCaption());

		JSONObject sent = new JSONObject("{sent: true}");
		// A later setData carrying the send answer leaves mData as the same tab object and keeps
		// the answer separately, where getReportResponse returns it.
		wrapper.setData(20, sent);
		assertSame(tab, wrapper.mData);
		assertSame(sent, wrapper.getReportResponse());
	}

	@Test
	public void webModuleGivesItsTabsAndParsesATabAnswer() throws Exception {
		WebModulePageData webModule = (WebModulePageData) page(7);
		assertEquals("http://127.0.0.1:8089/portal.html", webModule.getTab(0).getLink());
		assertEquals(WebModulePageData.TYPE_MENU_LINK, webModule.getTab(0).getType());
		assertTrue(webModule.getTab(0).getOpenInExternalBrowser());
		// The module has one tab, so asking for index 1 gives null.
		assertNull(webModule.getTab(1));

		WebModulePageData.WebModuleTab tab = new WebModulePageData.WebModuleTab();
		PagesManager.getInstance().requestPageInitialData(0, "portal", tab);
		waitForData(tab);
		// The tab's own answer is parsed into a WebModuleTab that carries the same
		// external-browser flag.
		assertTrue(((WebModulePageData.WebModuleTab) tab.mData).getOpenInExternalBrowser());
	}

}
