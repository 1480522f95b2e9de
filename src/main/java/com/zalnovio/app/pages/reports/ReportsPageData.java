/*
 * Holds report page data mapped from JSON with Gson. A meta list holds report tabs, each with a
 * name, logo, send button and a list of input controls whose choices are value and caption pairs.
 * ReportsPageTabWrapper is the ItemData for a single report. It turns normal responses into a
 * ReportsPageTab and keeps the raw JSON of report send responses aside.
 */
package com.zalnovio.app.pages.reports;

import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.data.ItemData;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class ReportsPageData extends BasePageData {

	private Meta meta;
	
	public ReportsPageTab getTab(int index)
	{
		// The index must lie within the tab list that Gson fills from meta.items.
		return meta.items.get(index);
	}
	
	private class Meta
	{
		private List<ReportsPageTab> items;
	}
	
	public static class ReportsPageTab
	{
		private String reportId;
		private String reportVersion;
		private String name;
		private String desc;
		private String logoImgUrl;
		private ReportPageBtn sendButton;
		private List<ReportsPageControl> controls;
		
		
		public String getReportId() {
			return reportId;
		}
		public String getReportVersion() {
			return reportVersion;
		}
		public String getName() {
			return name;
		}
		public String getDesc() {
			return desc;
		}
		public String getLogoImgUrl() {
			return logoImgUrl;
		}
		
		public ReportPageBtn getSendButton() {
			return sendButton;
		}
		public List<ReportsPageControl> getControls() {
			return controls;
		}

		public static class ControlItem
		{
			private String value;
			private String caption;

			public String getValue() {
				return value;
			}
			public String getCaption() {
				return caption;
			}
		}
		
		public static class ReportPageBtn
		{
			private String caption;
			
			public String getCaption() {
				return caption;
			}
		}
	}
	
	public static class ReportsPageTabWrapper extends ItemData
	{
		
		private JSONObject mReportResponse;
		
		@Override
		protected Object parseData(JSONObject data, int requestId) 
		{
			Object ret = null;
			// report send responses keep the current data
			if(requestId == 20 || requestId == 21)
			{
				mReportResponse = data;
				ret = mData;
			}
			else
			{
				Gson gson = new Gson();
				// Any other request id replaces the data with a new ReportsPageTab parsed from the
				// whole reply.
				ret = gson.fromJson(data.toString(), ReportsPageTab.class);
			}
			return ret;
		
		}

		public JSONObject getReportResponse() 
		{
			// Null until a reply to request 20 or 21 has been parsed.
			return mReportResponse;
		}
		
	}
	
	 public static class ReportsPageControl
	 {
		 private String id;
		 private String type;
		 private String subType;
		 private String caption;
		 private boolean isMandatory;
		 private boolean isActive;
		 /**
		  * Choices for this control, as value and caption pairs.
		  */
		 private List<ReportsPageTab.ControlItem> items;
		 private String selected; //selected item value
	
		 public String getCaption() {
			 return caption;
		 }
		 public String getType() {
			 return type;
		 }
		 public String getSelected() {
			 return selected;
		 }
		 public String getId() {
			 return id;
		 }
		 public List<ReportsPageTab.ControlItem> getItems() {
			 return items;
		 }
		 public String getSubType() {
			return subType;
		}
		 
		 public boolean isMandatory() {
			return isMandatory;
		}
	}

	 
}
