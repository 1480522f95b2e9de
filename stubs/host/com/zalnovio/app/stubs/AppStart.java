/*
 * The app's start under Robolectric, its host here: starts the stand-in server and ConduitFragAct,
 * lets the loads finish, prints what the screen shows and saves a screenshot as target/start.png.
 * Run by the README's start command; it is not one of the tests.
 */
package com.zalnovio.app.stubs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.zalnovio.app.ConduitFragAct;
import com.zalnovio.app.R;
import com.zalnovio.app.data.AppData;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		final ConduitFragAct activity = Host.startApp(new Intent());
		Host.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ViewGroup widgets = (ViewGroup) activity.findViewById(R.id.home_page_widgets_container);
				return activity.findViewById(R.id.main_message).getVisibility() == View.VISIBLE
						|| (widgets != null && widgets.getChildCount() > 0);
			}
		});
		View screen = activity.getWindow().getDecorView();
		System.out.println("=== " + AppData.getInstance().getAppLabel() + " ===");
		System.out.println(Host.shownTexts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/start.png");
	}

}
