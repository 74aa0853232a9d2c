/*
 * Starts the launcher activity against the local servers and lets it run for 8 s of wall time. It
 * then prints the visible texts and saves the screen's drawing as a PNG.
 */
package cn.ellelia.yboxclient;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import cn.ellelia.yboxclient.activity.MainTabActivity;

/**
 * The app's start on this machine (README, "Starting the app"): the cloud replacement and the
 * stand-in box run on 127.0.0.1, the launcher activity starts under Robolectric, start-up runs for a
 * few seconds, then the screen's texts are printed and a picture is saved as target/app-start.png.
 * Not a test (surefire does not pick the name up); run it with -Dtest=AppStart.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		final MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The wait ends on the clock rather than on any screen state; 8 s stays under the 10 s
		// limit of waitFor, which would otherwise fail the run.
		final long end = System.currentTimeMillis() + 8000;
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
		View root = activity.getWindow().getDecorView();
		System.out.println("=== The screen shows ===\n" + screenText(root) + "========================");
		// The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw produce
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target/app-start.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
