/*
 * The app's start under Robolectric, its host here: starts the stand-in server and ConduitFragAct,
 * lets the loads finish, prints what the screen shows and saves a screenshot as target/start.png.
 * Optional, as a user would go on: -Dpage=N selects page N, -Dtab=T taps its tab T, -Dclick=R taps
 * row R of its list (an audio track plays: the device's media and AudioService's binder are set
 * up here). Run by the README's start command; it is not one of the tests.
 */
package com.zalnovio.app.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.pages.audio.AudioService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo(180000, 0);
			}
		});
		AudioService.LocalBinder audio = (AudioService.LocalBinder) Robolectric.buildService(AudioService.class).create().get().onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio);

		ConduitFragAct activity = Host.startApp(new Intent());
		Host.settle(2500);
		if (System.getProperty("page") != null) {
			activity.getController(Integer.parseInt(System.getProperty("page"))).selectPage(activity);
			Host.settle(2500);
		}
		if (System.getProperty("tab") != null) {
			((ViewGroup) activity.findViewById(R.id.main_tabs)).getChildAt(Integer.parseInt(System.getProperty("tab"))).performClick();
			Host.settle(2500);
		}
		if (System.getProperty("click") != null) {
			ListView list = (ListView) activity.findViewById(android.R.id.list);
			int row = Integer.parseInt(System.getProperty("click"));
			list.performItemClick(list.getChildAt(row), row, row);
			Host.settle(2500);
		}

		View screen = activity.getWindow().getDecorView();
		System.out.println("=== " + AppData.getInstance().getAppLabel() + " ===");
		System.out.println(Host.shownTexts(screen));
		if (audio.getCurrentTrackName().length() > 0) {
			System.out.println("audio: " + audio.getCurrentTrackName() + " (state " + audio.getState() + ")");
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
	}

}
