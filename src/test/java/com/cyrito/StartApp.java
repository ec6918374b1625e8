/*
 * Launches the app through its launcher activity and prints the shown activity's class name and
 * screen text. It also writes a PNG of the window's decor view and prints the file's absolute
 * path. It makes no assertions, and the native graphics mode makes drawing produce real pixels.
 */
package com.cyrito;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, from the manifest's launcher, under Robolectric as host:
 * mvn -q test -Dtest=StartApp. Prints what the screen shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity shown = Pad.launch();
		System.out.println("== " + shown.getClass().getSimpleName() + " ==");
		System.out.print(Pad.screenText(shown.getWindow().getDecorView()));
		System.out.println("screenshot: " + screenshot(shown.getWindow().getDecorView(), "target/screenshot.png"));
	}

	static String screenshot(View view, String path) throws Exception {
		// The bitmap takes the view's laid-out size. A zero width or height would make
		// createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		File png = new File(path);
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png.getAbsolutePath();
	}
}
