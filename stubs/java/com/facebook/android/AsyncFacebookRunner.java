/*
 * Stand-in for the old Facebook SDK's AsyncFacebookRunner, a sign-in service's Graph API that is not
 * rebuilt here: requests are answered on a background thread from an in-memory graph of the likes
 * (by user token) and comments of each object id.
 */
package com.facebook.android;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class AsyncFacebookRunner {

	public static interface RequestListener {
		public void onComplete(String response, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}

	private static final HashMap<String, HashSet<String>> sLikes = new HashMap<String, HashSet<String>>();
	private static final HashMap<String, ArrayList<String>> sComments = new HashMap<String, ArrayList<String>>();

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	/**
	 * @param graphPath "/{object id}/likes" or "/{object id}/comments"
	 * @param httpMethod "post", or "delete" for an unlike
	 */
	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				String response;
				try {
					String[] path = graphPath.split("/");
					response = answer(path[1], path[2], parameters, httpMethod);
				} catch (FacebookError e) {
					listener.onFacebookError(e, state);
					return;
				}
				listener.onComplete(response, state);
			}
		}.start();
	}

	/**
	 * This answers from the in-memory graph with no network call. The SDK's runner sends the
	 * request to the Graph API over HTTP.
	 */
	private String answer(String objectId, String edge, Bundle parameters, String httpMethod) {
		String user = mFacebook.getAccessToken();
		synchronized (sLikes) {
			if (edge.equals("likes")) {
				if (!sLikes.containsKey(objectId)) {
					sLikes.put(objectId, new HashSet<String>());
				}
				boolean delete = httpMethod.equals("delete");
				boolean changed = delete ? sLikes.get(objectId).remove(user) : sLikes.get(objectId).add(user);
				if (!changed) {
					throw new FacebookError(delete ? "not liked" : "already liked");
				}
				return "true";
			} else if (edge.equals("comments") && httpMethod.equals("post")) {
				if (!sComments.containsKey(objectId)) {
					sComments.put(objectId, new ArrayList<String>());
				}
				sComments.get(objectId).add(parameters.getString("message"));
				return "{\"id\":\"" + objectId + "_" + sComments.get(objectId).size() + "\"}";
			}
		}
		throw new FacebookError("unsupported request: " + httpMethod + " /" + objectId + "/" + edge);
	}

}
