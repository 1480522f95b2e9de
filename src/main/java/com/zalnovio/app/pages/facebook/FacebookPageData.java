/*
 * Exposes a page description held in meta, which has a layout number and a list of channels, as
 * per-channel list data, tab titles and the fragment that shows them. Each channel is a FeedData
 * that turns JSON results into rows: a result holding a "models" array becomes FacebookEntry
 * objects through Gson, and a result without one fills the page header. CommentsListData parses
 * comment lists the same way into FacebookCommentsEntry objects. The entry classes keep local like
 * and comment counters that callers adjust after actions.
 */
package com.zalnovio.app.pages.facebook;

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

public class FacebookPageData extends BasePageData {
	private static final String TAG = FacebookPageData.class.getName();
	
	/**
	 * Nothing in this class assigns these fields or meta, so every accessor below needs meta to be
	 * set first, or it throws NullPointerException.
	 */
	private class Meta {
		private int pageLayout;
		private List<FeedData> channels;
	}

	private Meta meta;
	
	@Override
	public BaseListData getBaseList(int position) {
		// position indexes channels directly; a value outside 0..size-1 throws
		// IndexOutOfBoundsException.
		return meta.channels.get(position);
	}

	@Override
	public Fragment getPageFragment() {
		return new FacebookListFragment();
	}

	@Override
	public ArrayList<String> getPageTabsTitles() {
		ArrayList<String> titles = new ArrayList<String>();
		// Titles are added in list order, so tab i matches getBaseList(i).
		for (BaseListData channel : meta.channels) {
			titles.add(channel.getTitle());
		}
		return titles;
	}

	public static class FeedData extends BaseListData{
		private FacebookHeaderEntry mFacebookHeaderEntry ;

		@Override
		protected ArrayList<?> parseData(JSONObject results, int type) {
			// A null result returns null before super.parseData runs.
			if(results ==null){
				return null;
			}
			
			Gson gson = new Gson();
			JSONArray models = results.optJSONArray("models");
			if(models !=null){
				ArrayList<FacebookEntry> parsedEntries = null;
				// The base parse runs only for results that carry models, never for the header
				// result.
				super.parseData(results, type);
				parsedEntries= new ArrayList<FacebookEntry>();
				try {
					// A JSONException stops the loop and is logged; entries parsed before it are
					// still returned, so the list may be partial.
					for (int i = 0; i < models.length(); ++i) {
						JSONObject entryObject =models.getJSONObject(i);
						FacebookEntry fbEntry = gson.fromJson(entryObject.toString(), FacebookEntry.class);
						parsedEntries.add(fbEntry);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
					Log.e(TAG, Log.getStackTraceString(e));
				}
				return parsedEntries;
			}else{
				// A result without "models" carries the page header
				mFacebookHeaderEntry = gson.fromJson(results.toString(), FacebookPageData.FacebookHeaderEntry.class);
				
				return null;
			}
		}

		@Override
		public int getNumberOfResultsNeeded() {
			// Two results, matching the two branches of parseData: one with models for the posts,
			// one without for the header.
			return 2;
		}

		/**
		 * Stays null until a result without "models" has been parsed.
		 */
		public FacebookHeaderEntry getFacebookHeaderEntry() {
			return mFacebookHeaderEntry;
		}
	}
	public static class CommentsListData extends BaseListData {

		@Override
		protected ArrayList<?> parseData(JSONObject results, int type) {
			Gson gson = new Gson();
			JSONArray models = results.optJSONArray("models");
			super.parseData(results, type);
			// Each element of models becomes one FacebookCommentsEntry, in array order.
			ArrayList<FacebookCommentsEntry> parsedEntries = new ArrayList<FacebookCommentsEntry>();
				try {
					for (int i = 0; i < models.length(); ++i) {
						JSONObject entryObject =models.getJSONObject(i);
						FacebookCommentsEntry fbEntry = gson.fromJson(entryObject.toString(), FacebookCommentsEntry.class);
						parsedEntries.add(fbEntry);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
					Log.e(TAG, Log.getStackTraceString(e));
				}
			return parsedEntries;
		}
	}
	public class FacebookHeaderEntry {
		
		private String category;
		private String picture;
		private String title;
		private int likesCount;

		
		public FacebookHeaderEntry() {
			
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getPicture() {
			return picture;
		}

		public String getCategory() {
			return category;
		}

		public int getLikesCount() {
			return likesCount;
		}
		
	}
	/**
	 * Adds post fields to the comment fields it inherits, so id, message, likes and wasLike come
	 * from FacebookCommentsEntry.
	 */
	public class FacebookEntry extends FacebookCommentsEntry{
		private String name; 
		private String picture;
		private String videoUrl;
		private SocialInfo shareInfo;
		private boolean commentable;
		private boolean likeable;
		private int commentsCount;
		
		
		public FacebookEntry() {
			super();
		}

		public String getName() {
			return name;
		}
		
		public String getPicture() {
			return picture;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public SocialInfo getShareInfo() {
			return shareInfo;
		}

		public boolean getIscommentable() {
			return commentable;
		}

		public boolean getIslikeable() {
			return likeable;
		}

		public int getCommentsCount() {
			return commentsCount;
		}
		
		@Override
		public void updateComment(){
			commentsCount++;
		}

	}
	public class FacebookCommentsEntry{
		protected String fromName;
		protected String fromPicture;
		protected String id;
		protected String message;
		protected long createdTime;
		protected int likesCount;
		protected boolean wasLike;
		
		public FacebookCommentsEntry() {
			super();
		}
		
		public String getMessage() {
			return message;
		}
		
		public String getFromPicture() {
			return fromPicture;
		}

		public String getFromName() {
			return fromName;
		}

		public int getLikeCount() {
			return likesCount;
		}

		public String getObjectId() {
			return id;
		}
		
		public long getTime() {
			return createdTime;
		}
		
		public boolean getWasLike() {
			return wasLike;
		}
		
		/**
		 * Each call moves likesCount by one, for example 5 becomes 6 on true and goes back to 5 on
		 * false; two true calls in a row count twice.
		 */
		public void setWasLike(boolean waslike){
			wasLike = waslike;
			if(waslike){
				likesCount++;
				
			}
			else{
				likesCount--;
			}
		}
		
		public void updateComment(){
			
		}
	}

	public int getPageLayout() {
		return meta.pageLayout;
	}	

}
