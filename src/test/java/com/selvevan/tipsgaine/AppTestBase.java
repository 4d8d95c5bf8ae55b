package com.selvevan.tipsgaine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selvevan.tipsgaine.data.TotalDataManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import youtube.YoutubeApiStub;

/**
 * Starts the YouTube API stand-in, on the shipped channel data unless a test gives other data, and
 * points the app's API URL setting at it.
 */
public abstract class AppTestBase {
	protected YoutubeApiStub mServer;

	@Before
	public void startServer() throws Exception {
		// The path is relative to the working directory, so tests must run from the project root.
		startServer(Path.of("stubs/youtube/channel.tsv"));
	}

	protected void startServer(Path data) throws Exception {
		// Port 0 lets the system pick a free port, so the URL is read back from the server rather
		// than fixed.
		mServer = new YoutubeApiStub(0, data);
		setApiUrl(mServer.getBaseUrl());
	}

	protected static void setApiUrl(String url) {
		// commit() writes synchronously, so the setting is stored before any activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
				.putString("api_url", url).commit();
	}

	@After
	public void stopServer() {
		mServer.stop();
		TotalDataManager.getInstance().onDestroy();
	}

	protected static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// Lets background work and the main looper run until the condition holds, for 10 s at most.
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// The condition is checked first, so one that already holds returns at once without idling
		// the looper.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static GridView waitForGrid(MainActivity activity, int id, int count) throws Exception {
		GridView grid = ((PullToRefreshGridView) activity.findViewById(id)).getRefreshableView();
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
		return grid;
	}

	protected static String text(GridView grid, int position, int id) {
		// Passing a null convertView makes the adapter build a fresh cell on every call.
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(id)).getText().toString();
	}
}
