/*
 * Twitter page data mapped by Gson: a meta block holds the page layout code and a list of feeds,
 * each a TweetsListData that backs one tab. Tab titles, list data and item types are all read from
 * that feeds list by index. Each feed parses its server reply into TwitterEntry objects from the
 * models array. When a metaData block is present, the feed reads it as user or query details
 * depending on its type.
 */
package com.zalnovio.app.pages.twitter;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.zalnovio.app.data.BaseListData;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.data.SocialInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwitterPageData extends BasePageData 
{
	private static final String TAG = TwitterPageData.class.getName();
	
	private Meta meta;

	 public ArrayList<String> getPageTabsTitles()
	 {
		 ArrayList<String> titles = new ArrayList<String>();
		 // Titles follow the order of meta.feeds, so title i matches getBaseList(i).
		 for(TwitterPageData.TweetsListData feed: meta.feeds)
		 {
			 titles.add(feed.getTitle());
		 }
		 return titles;
	 }
	 
	@Override
	public Fragment getPageFragment() {
		
		// A new fragment is made on every call.
		return new TwitterListFragment();
	}

	@Override
	public BaseListData getBaseList(int index) {
		return meta.feeds.get(index);
	}
	 
	public int getPageLayout()
	{
		return meta.pageLayout;
	}
	
	public int getItemType(int position)
	{
		// Reads the type of the feed at that position, not of a single tweet.
		return meta.feeds.get(position).type;
	}
	
	@SuppressWarnings("unchecked")
	public static class TweetsListData extends BaseListData
	{
		
		public static final int TYPE_USER = 0; //user type
		public static final int TYPE_QUERY = 2; //query type
		
		private UserMetaData mUserMetaData;
		private QueryMetaData mQueryMetaData;
		/**
		 * Set by setType or by Gson from the feed's JSON; an unset int stays 0, which is
		 * TYPE_USER.
		 */
		private int type;
				
		public class UserMetaData
		{
			class User
			{
				private String userName;
				private String displayName;
				private String imageUrl;
				private int totalStatuses;
				private int totalFollowers;
				
				public String getUserName() {
					return userName;
				}
				public String getDisplayName() {
					return displayName;
				}
				public String getImageUrl() {
					return imageUrl;
				}	
				public int getTotalStatuses() {
					return totalStatuses;
				}
				public int getTotalFollowers() {
					return totalFollowers;
				}
			}
			
			private User user;

			public User getUser() {
				return user;
			}
		}
		
		public class QueryMetaData
		{
			private String query;

			public String getQuery() {
				return query;
			}
		}
		
		@Override
		protected ArrayList<?> parseData(JSONObject json, int requestId)
		{
			super.parseData(json,requestId);
			ArrayList<TwitterEntry> feeds = null;
			// A null json returns null rather than an empty list.
			if(json != null)
			{
				Gson gson = new Gson();
				feeds = new ArrayList<TwitterEntry>();
				try
				{
					// A missing models array throws here, so the result is an empty list and
					// metaData is not read.
					JSONArray models = json.getJSONArray("models");
			
					for(int i=0;i<models.length();i++)
					{
						JSONObject entryJson = models.getJSONObject(i);
						TwitterEntry entry = gson.fromJson(entryJson.toString(), TwitterEntry.class);
						feeds.add(entry);
					}
					
					// optJSONObject returns null when metaData is absent; the entries then stand
					// without it.
					JSONObject metaData = json.optJSONObject("metaData");
					if(metaData != null)
					{
						// Any type other than TYPE_USER, such as TYPE_QUERY (2), reads the block
						// as query details.
						if(type == TYPE_USER)
						{
							mUserMetaData = gson.fromJson(metaData.toString(), UserMetaData.class);
						}
						else
						{
							mQueryMetaData = gson.fromJson(metaData.toString(), QueryMetaData.class);
						}
					}
				}
				catch(JSONException e)
				{
					// On a JSON error the entries parsed so far are still returned; if the model
					// at index 2 is not an object, only entries 0 and 1 come back.
					Log.e(TAG, e.toString());
					Log.e(TAG, Log.getStackTraceString(e));
				}
			}
		
			return feeds;
			
		}

		public void setType(int type) {
			this.type = type;
		}

		public UserMetaData getUserMetaData() {
			return mUserMetaData;
		}

		public QueryMetaData getQueryMetaData() {
			return mQueryMetaData;
		}
		
		public int getType()
		{
			return type;
		}
	}
	
	public class TwitterEntry
	{
		private String icon;
		private String formattedDescription;
		private String formattedDatetime;
		private String formattedRetweeterName;
		private Retweeter retweeter;
		private User user;
		/**
		 * Returned by getSocialInfo; the JSON key is shareInfo.
		 */
		private SocialInfo shareInfo;
		
		public SocialInfo getSocialInfo() {
			return shareInfo;
		}
		
		public class User
		{
			private String userName;
			private String displayName;
			private String imageUrl;
			private int totalStatuses;
			private int totalFollowers;
			
			public String getUserName() {
				return userName;
			}
			public String getDisplayName() {
				return displayName;
			}
			public String getImageUrl() {
				return imageUrl;
			}	
			public int getTotalStatuses() {
				return totalStatuses;
			}
			public int getTotalFollowers() {
				return totalFollowers;
			}
			
		}
		
		public User getUser() 
		{
			return user;
		}
		
		public String getIcon() 
		{
			return icon;
		}
		
		/**
		 * The getters below return the preformatted strings from the reply, read from
		 * formattedDescription and formattedDatetime.
		 */
		public String getDescription() 
		{
			return formattedDescription;
		}
		
		public String getTime() 
		{
			return formattedDatetime;
		}
		
		public String getFormattedRetweeterName() 
		{
			return formattedRetweeterName;
		}
		
		public Retweeter getRetweeter() 
		{
			return retweeter;
		}
	}
	
	public class Retweeter
	{
		private String name;
		public String getName() {
			return name;
		}
	}
	
	private class Meta
	{
		private int pageLayout;
		private List<TweetsListData> feeds;
	}
}
