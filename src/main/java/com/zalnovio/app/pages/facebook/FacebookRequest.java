/*
 * Sends like, unlike and comment actions to the Facebook Graph API through one shared instance
 * that wraps the Facebook object taken from ConnectPlugin. Each action builds a graph path,
 * "/id/likes" or "/id/comments", and passes it to makeAsyncRequest, which runs it on
 * AsyncFacebookRunner when the session is valid. Without a valid session it saves the call in a
 * PendingRequest and starts authorization on the UI thread, asking for publish_actions.
 * AuthorizeListener stores the new token in shared preferences and replays the saved call.
 * showDialog collects comment text first, and RequestEntry travels as the state object back to the
 * listener.
 */
package com.zalnovio.app.pages.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnovio.app.LocalizationManager;
import com.zalnovio.app.cplugins.ConnectPlugin;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

public class FacebookRequest {
	
	/**
	 * Passed as the state argument so the listener learns the object id, the action type and, for
	 * comments, the text; showDialog casts state to this type.
	 */
	public static class RequestEntry {
		public static final int TYPE_LIKE 	 = 0;
		public static final int TYPE_COMMENT = 1;
		public static final int TYPE_UNLIKE = 2;

		/**
		 * Indexed by the TYPE_ constants, so POST_ACTIONS_TEXT[TYPE_UNLIKE] is "unlike".
		 */
		public static String[] POST_ACTIONS_TEXT = {"like", "comment" ,"unlike"};
		private final String mObjectId;
		private final int mRequestType;
		private String mComment;
		
		public RequestEntry(String objectId, int requestType) {
			mObjectId = objectId;
			mRequestType = requestType;
		}
		
		public String getObjectId() {
			return mObjectId;
		}
		
		public int getRequestType() {
			return mRequestType;
		}
		
		public String getComment() {
			return mComment;
		}
		
		public void setComment(String comment) {
			mComment = comment;
		}
	}
		
	private final static String[] FACEBOOK_PREMISSIONS = new String[] {"publish_actions"};
	
	/**
	 * Created on the first getInstance call; the Facebook object is captured then and never
	 * fetched again.
	 */
	private static FacebookRequest sInstance;
	private Facebook mFacebook;
	
	private FacebookRequest() {
		mFacebook = ConnectPlugin.getInstance().getFacebookObject();
	}
		
	public static FacebookRequest getInstance() {
		if (sInstance == null) {
			sInstance = new FacebookRequest();
		}
		return sInstance;
	}
	
	public void likeItem(final String objectId, final RequestListener requestListener, final Object state, final Activity activity) {
		// For objectId "123" the path is "/123/likes", sent as a POST with no parameters.
		String graphPath = "/" + objectId + "/likes";
		Bundle params = new Bundle();
		makeAsyncRequest(graphPath, params, "post", requestListener, objectId, state, activity);
	}
	
	public void commentItem(final String objectId , final RequestListener requestListener, final Object state, final String message, final Activity activity) {
		String graphPath = "/" + objectId + "/comments";
		Bundle params = new Bundle();
		params.putString("message", message);
		makeAsyncRequest(graphPath, params, "post", requestListener, objectId, state, activity);
	}
	
	public void unlikeItem(final String objectId, final RequestListener requestListener, final Object state, final Activity activity) {
		// Same path as likeItem, but the HTTP DELETE removes the like.
		String graphPath = "/" + objectId + "/likes";
		Bundle params = new Bundle();
		makeAsyncRequest(graphPath, params, "delete", requestListener, objectId, state, activity);
	}
	
	public void onAuthrizationDone(int requestCode, int resultCode, Intent data)
	{
		// Called from the activity result so the SDK can finish the login that makeAsyncRequest
		// started.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
		 
	}
	private void makeAsyncRequest(final String graphPath, final Bundle params, final String httpMethod, final RequestListener requestListener, final String objectId, final Object state, final Activity activity)
	{
		// With no Facebook object, the listener gets onFacebookError with a null error and the
		// caller's state.
		if (mFacebook != null)
		{
			if (mFacebook.isSessionValid())
			{
				AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook); 
				// AsyncFacebookRunner makes the call on a worker thread, so listener callbacks
				// arrive off the UI thread.
				asyncRunner.request(graphPath, params, httpMethod,
						requestListener, state);
			}
			else
			{
				// Log in first; the request is replayed once authorization completes
				final PendingRequest pendingRequest = new PendingRequest(
						graphPath, params, httpMethod, requestListener,
						objectId, state);

				Runnable runnable = new Runnable() {
					public void run() {
						mFacebook.authorize(activity, FACEBOOK_PREMISSIONS,
								new AuthorizeListener(FacebookRequest.this,
										pendingRequest, activity));

					}
				};
				
				// authorize opens login UI, so it is posted to the UI thread.
				activity.runOnUiThread(runnable);
			}	
		}
		else
		{
			requestListener.onFacebookError(null, state);
		}
	}
	
	public void showDialog(final String objectId,final RequestListener requestListener, final Object state, final Activity activity) {
		final EditText postMessage = new EditText(activity);
		postMessage.setMinLines(3);
		postMessage.setGravity(Gravity.TOP);
		postMessage.setHint(LocalizationManager.getInstance().getTranslatedString("HtmlTextCommentDialogPlaceholder", null));
		Builder builder = new AlertDialog.Builder(activity);
		builder.setView(postMessage);
		builder.setPositiveButton(LocalizationManager.getInstance().getTranslatedString("HtmlTextCommentDialogButtonOk", null), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String message = postMessage.getText().toString();
				((RequestEntry)state).setComment(message);
				FacebookRequest.getInstance()
						.commentItem(objectId,
								requestListener, state, postMessage
										.getText().toString(), activity);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(LocalizationManager.getInstance().getTranslatedString("HtmlTextCommentDialogButtonCancel", null), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	class AuthorizeListener implements DialogListener {
		final FacebookRequest mFacebookRequest;
		final PendingRequest mPendingRequest;
		final Activity mActivity;
		
        public AuthorizeListener(FacebookRequest facebookRequest, PendingRequest pendingRequest, Activity activity) {
      	  this.mFacebookRequest = facebookRequest;
      	  this.mPendingRequest = pendingRequest;
      	  this.mActivity = activity;
        }
        
		@Override
        public void onComplete(Bundle values) {
          String token = mFacebookRequest.mFacebook.getAccessToken();
          long token_expires = mFacebookRequest.mFacebook.getAccessExpires();
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
          // Two separate edits, each committed at once; the token and expiry come from the
          // Facebook object after login.
          prefs.edit().putLong("access_expires", token_expires).commit();
          prefs.edit().putString("access_token", token).commit();
          
          // The replay goes through makeAsyncRequest again, so the session is checked anew and, if
          // still invalid, login starts again.
          makeAsyncRequest(mPendingRequest.pendingGraphPath, mPendingRequest.pendingParams, mPendingRequest.pendingHttpMethod, mPendingRequest.pendingRequestListener, mPendingRequest.pendingObjectId, mPendingRequest.pendingState, mActivity);
        }
        
		/**
		 * Errors and cancel do nothing, so the pending request is dropped and its listener is
		 * never called.
		 */
		@Override
		public void onFacebookError(FacebookError e) {
		}
		@Override
		public void onError(DialogError e) {
		}
		@Override
		public void onCancel() {
		}
	} 

	/**
	 * Holds the arguments of a call made before login so AuthorizeListener can send it unchanged.
	 */
	public class PendingRequest {
		String pendingGraphPath;
	    Bundle pendingParams;
	    String pendingHttpMethod;
	    RequestListener pendingRequestListener;
	    String pendingObjectId;
	    Object pendingState;
	      
	      PendingRequest(final String graphPath, final Bundle params, final String httpMethod, final RequestListener requestListener, final String objectId, final Object state) {
	    	  pendingGraphPath = graphPath;
	    	  pendingParams = params;
	    	  pendingHttpMethod = httpMethod;
	    	  pendingRequestListener = requestListener;
	    	  pendingObjectId = objectId;
	    	  pendingState = state;
	      }
	}

	public void showResultToast(FragmentActivity activity, String message) {
		// Any exception from building or showing the toast is swallowed, so callers never see a
		// failure here.
		try {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {}
	}
	
}
