/*
 * Runs the whole app in Robolectric as a single test. It waits until the latest-videos grid holds
 * 25 cells and prints each cell's title, views, date and duration on a numbered line. It then
 * idles the main looper once more and draws the whole window into a PNG.
 */
package com.selvevan.tipsgaine;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command: launches MainActivity on the API stand-in, prints what the latest-videos
 * grid shows and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestBase {

	@Test
	public void run() throws Exception {
		MainActivity activity = start();
		GridView grid = waitForGrid(activity, R.id.list_videos, 25);
		for (int i = 0; i < 25; i++) {
			System.out.println((i + 1) + ". " + text(grid, i, R.id.tv_title) + " | " + text(grid, i, R.id.tv_numberviews)
					+ " | " + text(grid, i, R.id.tv_date) + " | " + text(grid, i, R.id.tv_duration));
		}
		// Lets the thumbnails arrive.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		// The draw gives real pixels only because the class runs in native graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, since FileOutputStream does not create missing
		// folders.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}
}
