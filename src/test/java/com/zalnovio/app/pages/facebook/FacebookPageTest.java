package com.zalnovio.app.pages.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.android.LoginActivity;
import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.pages.facebook.FacebookPageData.FacebookEntry;
import com.zalnovio.app.stubs.Host;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookPageTest {

	private ConduitFragAct mActivity;

	@Before
	public void openFacebookPage() throws Exception {
		// a new app run: FacebookRequest takes the Facebook object of this run's ConnectPlugin
		Field instance = FacebookRequest.class.getDeclaredField("sInstance");
		// Lets the reflective write work even when the field is not public; the null target works
		// because the field is static.
		instance.setAccessible(true);
		instance.set(null, null);
		mActivity = Host.startApp(new Intent());
		mActivity.getController(2).selectPage(mActivity);
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than one row with item 1 present means the first post has loaded, and a
				// non-empty row 0 means the header is filled.
				return list() != null && list().getAdapter().getCount() > 1 && list().getAdapter().getItem(1) != null
						&& !Host.shownTexts(row(0)).isEmpty();
			}
		});
	}

	private ListView list() {
		return (ListView) mActivity.findViewById(android.R.id.list);
	}

	private View row(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	private FacebookEntry post(int position) {
		return (FacebookEntry) list().getAdapter().getItem(position);
	}

	private void waitForLikes(final int likes) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The count changes only after the background request answers and the page
				// updates.
				return post(1).getLikeCount() == likes;
			}
		});
	}

	private Intent logIn(int resultCode) throws Exception {
		// The next activity started for a result is the login that Facebook.authorize starts.
		ShadowActivity.IntentForResult login = shadowOf(mActivity).getNextStartedActivityForResult();
		Activity loginActivity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		// RESULT_OK clicks the first view of the login screen; any other code presses back
		// instead.
		if (resultCode == Activity.RESULT_OK) {
			((ViewGroup) loginActivity.findViewById(android.R.id.content)).getChildAt(0).performClick();
		} else {
			loginActivity.onBackPressed();
		}
		Intent result = shadowOf(loginActivity).getResultIntent();
		// Delivers the login's result and code to the page's activity as the answer to the login
		// intent.
		shadowOf(mActivity).receiveResult(login.intent, shadowOf(loginActivity).getResultCode(), result);
		return result;
	}

	@Test
	public void pageShowsHeaderAndPostsThatCanBeLikedUnlikedAndCommentedAfterLogin() throws Exception {
		// Row 0 is the page header, row 1 the first post.
		assertEquals("Zalnovio\nMusician/band\n120 likes\n", Host.shownTexts(row(0)));
		assertEquals("Zalnovio\nThanks for coming tonight!\n10 likes\n2 comments\nLike\nComment\n", Host.shownTexts(row(1)));

		row(1).findViewById(R.id.facebook_item_like_button).performClick();
		Intent login = logIn(Activity.RESULT_OK);
		// The token from the login answer is saved in the default preferences under
		// "access_token".
		assertEquals(login.getStringExtra("access_token"),
				PreferenceManager.getDefaultSharedPreferences(mActivity).getString("access_token", null));
		// The like raises the post's count from 10 to 11.
		waitForLikes(11);
		assertEquals("like: done", ShadowToast.getTextOfLatestToast());

		// With the session already open, the second click unlikes without another login.
		row(1).findViewById(R.id.facebook_item_like_button).performClick();
		waitForLikes(10);

		row(1).findViewById(R.id.facebook_item_comment_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Great show");
		// Posting the comment raises the count from 2 to 3.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return post(1).getCommentsCount() == 3;
			}
		});
	}

	@Test
	public void failedLoginDropsTheRequest() throws Exception {
		row(2).findViewById(R.id.facebook_item_like_button).performClick();
		logIn(Activity.RESULT_CANCELED);
		// Gives a background request time to start before the looper runs; the like count stays at
		// 4, no toast is shown and no token is saved.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, post(2).getLikeCount());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(PreferenceManager.getDefaultSharedPreferences(mActivity).getString("access_token", null));
	}

	@Test
	public void commentsAnswerIsParsed() throws Exception {
		FacebookPageData.CommentsListData comments = new FacebookPageData.CommentsListData();
		comments.setData(0, new JSONObject("{eof: true, models: [{id: 'c1', fromName: 'Ann', message: 'Hi'}]}"));
		FacebookPageData.FacebookCommentsEntry comment = (FacebookPageData.FacebookCommentsEntry) comments.getItem(0);
		assertEquals("Ann: Hi", comment.getFromName() + ": " + comment.getMessage());
	}

}
