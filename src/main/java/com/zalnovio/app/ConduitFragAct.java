/*
 * Loads the app at startup and then hosts its pages. onCreate fetches the service map and installs
 * its override services, then loadApp runs CMS_APP_GET and fills AppData, and showApp builds one
 * page controller per page, starts the Ads and Connect plugins and selects a first page. Any
 * failure on that path stops it and shows the load-failed message instead. The activity also
 * serves the plugins as their CordovaInterface: it shows the ad bar and full-screen ads, opens
 * urls in an in-page browser and forwards activity results to the Facebook login.
 */
package com.zalnovio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.ServiceMap;
import com.zalnovio.app.core.services.Services;
import com.zalnovio.app.cplugins.Ads;
import com.zalnovio.app.cplugins.ConnectPlugin;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.BasePageData;
import com.zalnovio.app.pages.BasePageController;
import com.zalnovio.app.pages.audio.AudioController;
import com.zalnovio.app.pages.audio.AudioService;
import com.zalnovio.app.pages.facebook.FacebookRequest;
import com.zalnovio.app.pages.link.LinkController;

import java.util.ArrayList;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's one activity: loads the service map and the app, shows its pages, and hosts the Cordova
 * plugins.
 */
public class ConduitFragAct extends FragmentActivity implements CordovaInterface {

	private ArrayList<BasePageController> mControllers = new ArrayList<BasePageController>();
	private AQuery mAq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mAq = new AQuery(this);
		PagesManager.getInstance().init(this);
		// The service map must arrive before any service can run, so loadApp is only reached from
		// its success callback, after the override services are installed.
		ServiceMap.getInstance().getServiceMap(this, getString(R.string.service_map_url), new CallBack<JSONObject>() {
			@Override
			public void success(JSONObject serviceMap) {
				Services.getInstance().setOverrideServices(serviceMap.optJSONArray("overrideServices"));
				loadApp();
			}

			@Override
			public void fail(String errorMsg) {
				showLoadFailure(errorMsg);
			}
		});
	}

	private void loadApp() {
		try {
			// With EXEC_TYPE_HIT_ON_NETWORK_FAIL the executor always goes to the network first;
			// only when that fails does it answer with the cached app, so an offline start still
			// shows the last app it loaded.
			Services.getInstance().executeService(this, "CMS_APP_GET", null, new CallBack<JSONObject>() {
				@Override
				public void success(JSONObject app) {
					try {
						// setData throws when the answer has no "pages" array or a page class
						// cannot be created; the failure message is shown and showApp is not
						// reached.
						AppData.getInstance().setData(app);
					} catch (JSONException e) {
						showLoadFailure(e.toString());
						return;
					}
					showApp();
				}

				@Override
				public void fail(String errorMsg) {
					showLoadFailure(errorMsg);
				}
			}, null, Services.EXEC_TYPE_HIT_ON_NETWORK_FAIL);
		} catch (JSONException e) {
			showLoadFailure(e.toString());
		}
	}

	private void showApp() {
		// Cleared so a second call rebuilds the list instead of appending, which keeps controller
		// i matching page i of AppData.
		mControllers.clear();
		int selectedPage = 0;
		ArrayList<BasePageData> pages = AppData.getInstance().getPages();
		for (int i = 0; i < pages.size(); i++) {
			BasePageData page = pages.get(i);
			if ("link".equals(page.getType())) {
				mControllers.add(new LinkController(page, this));
			} else if ("audio".equals(page.getType())) {
				mControllers.add(new AudioController(page, this));
				// For pages [homepage, audio, link] and an intent with the music extra,
				// selectedPage becomes 1 and the audio page opens first; without the extra it
				// stays 0. With several audio pages, the last one wins.
				if (getIntent().hasExtra(AudioService.MUSIC_INTENT)) {
					selectedPage = i;
				}
			} else {
				mControllers.add(new BasePageController(page, this));
			}
		}
		// Both plugins get this activity as their CordovaInterface and no web view;
		// ConnectPlugin.getInstance returns null until this line has run.
		new Ads().initialize(this, null);
		new ConnectPlugin().initialize(this, null);
		setTitle(AppData.getInstance().getAppLabel());
		// At least one page is expected here, since get(0) on an empty list throws.
		mControllers.get(selectedPage).selectPage(this);
	}

	private void showLoadFailure(String errorMsg) {
		Utils.Log.d(getClass().getSimpleName(), "load failed: " + errorMsg);
		mAq.id(R.id.main_message).text(R.string.load_failed).visible();
	}

	/**
	 * The index is the page's position in AppData.getPages(), because showApp adds exactly one
	 * controller per page, in order.
	 */
	public BasePageController getController(int pageIndex) {
		return mControllers.get(pageIndex);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Shows a text or an image ad in the ad bar; a click on the bar is reported to the Ads plugin.
	 */
	public Ads.AdsListener getAdsListener() {
		return new Ads.AdsListener() {
			@Override
			public void onNewAd(int adType, String adsContent) {
				// The text view shows only for a text ad, the image view only for an image ad, and
				// the whole bar hides for DISPLAY_TYPE_NONE.
				mAq.id(R.id.main_ad_text).text(adsContent).visibility(adType == Ads.DISPLAY_TYPE_TEXT ? View.VISIBLE : View.GONE);
				mAq.id(R.id.main_ad_image).visibility(adType == Ads.DISPLAY_TYPE_IMG ? View.VISIBLE : View.GONE);
				if (adType == Ads.DISPLAY_TYPE_IMG) {
					// AQuery acts on the view last chosen with id(), which is main_ad_image from
					// the line above, so for an image ad adsContent is used as the image url.
					mAq.image(adsContent);
				}
				mAq.id(R.id.main_ad_bar).visibility(adType == Ads.DISPLAY_TYPE_NONE ? View.GONE : View.VISIBLE)
						.clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Ads.getInstance().onAdClicked();
							}
						});
			}
		};
	}

	/**
	 * Shows the image over the page for the duration, then hides it and answers success.
	 */
	public void showFullScreenAd(String imageUrl, long durationMs, final CallbackContext callbackContext) {
		mAq.id(R.id.main_full_ad).image(imageUrl).visible();
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, such as the main thread, where the hiding also happens.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mAq.id(R.id.main_full_ad).gone();
				callbackContext.success();
			}
		}, durationMs);
	}

	/**
	 * Opens the url in a WebView in the page area; Back returns to the page.
	 */
	public void openInternalBrowser(String url, boolean showControls) {
		Fragment browser = new InternalBrowserFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		browser.setArguments(args);
		// Added to the back stack so Back removes the browser and shows the page fragment again.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_page_container, browser).addToBackStack(null).commit();
	}

	public static class InternalBrowserFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			WebView webView = new WebView(getActivity());
			// With a WebViewClient set, links clicked in the page load in this WebView rather than
			// in an outside browser.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(getArguments().getString("url"));
			return webView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on, whatever its request code; FacebookRequest must ignore
		// results that are not its own.
		FacebookRequest.getInstance().onAuthrizationDone(requestCode, resultCode, data);
	}

}
