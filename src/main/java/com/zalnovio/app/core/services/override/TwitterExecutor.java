/*
 * Handles only the service "CMS_TWITTER_QUERY_GET" and returns without calling the callback for
 * any other name. The search runs in an AsyncTask's background thread through a twitter4j client
 * built once in the constructor. Each tweet becomes a model holding the author's image URL,
 * HTML-formatted text and a relative time. The background step records the outcome in a "success"
 * flag, and onPostExecute turns that flag into success or fail on the main thread.
 */
package com.zalnovio.app.core.services.override;

import android.content.Context;
import android.os.AsyncTask;

import com.zalnovio.app.Utils;
import com.zalnovio.app.core.services.CallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.URLEntity;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterExecutor extends ServiceExecutor {

	Twitter mTwitter = null;

	/**
	 * Builds one client from fixed OAuth settings, and every search by this executor reuses it.
	 */
	public TwitterExecutor() {
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey("YOUR_CONSUMER_KEY").setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
		builder.setOAuthAccessToken("YOUR_ACCESS_TOKEN").setOAuthAccessTokenSecret("YOUR_ACCESS_TOKEN_SECRET");
		Configuration config = builder.build();
		TwitterFactory factory = new TwitterFactory(config);
		mTwitter = factory.getInstance();
	}

	@Override
	public void executeService(Context context, String name,
			JSONObject params, CallBack<JSONObject> resultCb,
			JSONObject postParams, int executeType, boolean forceNoCache) {
		if (name.equals("CMS_TWITTER_QUERY_GET")) {
			try {
				AsyncTask<JSONObject, Integer, JSONObject> task = new AsyncTask<JSONObject, Integer, JSONObject>() {
					@Override
					protected JSONObject doInBackground(JSONObject... params) {
						// "success" is always written. On failure "models" and "metaData" are left
						// out.
						JSONObject result = new JSONObject();
						JSONArray tweetsArr = new JSONArray();
						try {
							Query query = new Query(params[0].getString("query"));
							QueryResult queryResult = mTwitter.search(query);
							JSONObject tweetObj;
							for ( twitter4j.Status tweet: queryResult.getTweets() ) {
								tweetObj = new JSONObject();
								tweetObj.put("icon", tweet.getUser().getProfileImageURL());
								tweetObj.put("formattedDescription", formatTweetText(tweet.getText(), tweet.getURLEntities()));
								tweetObj.put("formattedDatetime", Utils.DateTime.toTimeAgo(tweet.getCreatedAt()));
								tweetsArr.put(tweetObj);
							}
							result.put("success", true);
							result.put("models", tweetsArr);
							// Echoes the query text so the caller can match results to its
							// request.
							result.put("metaData", new JSONObject().put("query", query.getQuery()));
						} catch (JSONException e) {
							// A JSON error and a search error both end as success false. The inner
							// catch only drops a failure to write that flag.
							try {
								result.put("success", false);
							} catch (JSONException e1) {
							}
						} catch (TwitterException e) {
							try {
								result.put("success", false);
							} catch (JSONException e1) {
							}
						}
						return result;
					}

					@Override
					protected void onPostExecute(JSONObject jsonObject) {
						try {
							// If "success" were missing, getBoolean would throw and no callback
							// would fire.
							if (jsonObject.getBoolean("success")) {
								resultCb.success(jsonObject);
							} else {
								resultCb.fail("Failed");
							}
						} catch (JSONException e) {
						}
					}
				};
				
				// fails before starting the search when no query is given
				params.getString("query");
				// The params object becomes the single vararg that doInBackground reads as
				// params[0].
				task.execute(params);
				
			} catch (JSONException e) {
				resultCb.fail(e.toString());
			}
		}
	}

	private String formatTweetText(String text, URLEntity[] urlEntities) {
		String regExp = "([@#]\\w*)";
		String replaceStr = "<a href=\"$1\">$1</a>";
		// the tweet's own markup characters are shown as text, not read as HTML
		String s = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replaceAll(regExp, replaceStr);
		for (URLEntity urlEntity: urlEntities) {
			// Each URL entity is wrapped the same way, with the href equal to the URL text itself.
			regExp = "(" + urlEntity.getURL() + ")";
			s = s.replaceAll(regExp, replaceStr);
		}
		return s;
	}

}
