/*
 * Drives the app under Robolectric against mServer, advancing the paused main looper by hand so
 * that loads, scrolls, delayed searches and posted images complete. Each test starts MainActivity,
 * waits for a grid to fill, acts through real views or touch events, and checks rows, toasts,
 * started intents and mApiRequests. mApiRequests pins down how many API calls each flow may cost.
 */
package com.selvevan.tipsgaine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selvevan.tipsgaine.data.TotalDataManager;
import com.selvevan.tipsgaine.net.YoutubeNetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest extends AppTestBase {

	/**
	 * Runs main-looper tasks due within the given time and moves the clock forward. Posted work,
	 * such as image results, runs only when this is called.
	 */
	private static void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// The grid fires its last-item listener when a scroll to the end stops.
	private static void scrollToEnd(GridView grid) {
		// Scrolling to the top first makes the second scroll a real movement even at the end of
		// the list, so the listener fires again.
		grid.smoothScrollToPosition(0);
		idle(2000);
		grid.smoothScrollToPosition(grid.getAdapter().getCount() - 1);
		idle(2000);
	}

	// A real pull down, released far enough to refresh.
	private static void pull(View view) {
		// The gesture moves in 20 steps of 20 px, from y 10 to 410 over 400 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 20; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 16 * i, MotionEvent.ACTION_MOVE, 10, 10 + 20 * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 10, 410, 0));
		idle(1000);
	}

	private static void search(MainActivity activity, String query) {
		((EditText) activity.findViewById(R.id.edit_search)).setText(query);
		// setText fires onTextChanged, and the 500 ms idle lets the delayed search run.
		idle(500);
	}

	private static void goOffline() {
		// With no active network, ApplicationUtils.isOnline returns false.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void startShowsNewestVideosAndSwitchesToPlaylistsAndBack() throws Exception {
		MainActivity activity = start();
		GridView videos = waitForGrid(activity, R.id.list_videos, 25);
		// The latest dialog, the loading one, must be closed by now.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Saving money on groceries", text(videos, 0, R.id.tv_title));
		assertEquals("19892 views", text(videos, 0, R.id.tv_numberviews));
		assertEquals("11:48", text(videos, 0, R.id.tv_duration));
		assertFalse(text(videos, 0, R.id.tv_date).isEmpty());
		assertEquals("Cutting phone bills", text(videos, 24, R.id.tv_title));
		// Thumbnails arrive through ImageFetcher's posted result, so the wait lets the main looper
		// set them.
		waitFor(() -> ((ImageView) videos.getChildAt(0).findViewById(R.id.img_thumb)).getDrawable() != null);

		activity.findViewById(R.id.btn_playlists).performClick();
		GridView playlists = waitForGrid(activity, R.id.list_playlists, 4);
		assertEquals("Money basics", text(playlists, 1, R.id.tv_title));
		assertEquals("5 videos", text(playlists, 1, R.id.tv_number_videos));

		activity.findViewById(R.id.btn_videos).performClick();
		waitForGrid(activity, R.id.list_videos, 25);
		// Returning to videos adds no request. The count stays at 3: one search page, its details
		// and one playlists page.
		assertEquals(3, mServer.mApiRequests.get());
	}

	@Test
	public void failedLoadShowsNoResultText() throws Exception {
		// With the server stopped, the first load gets null and shows the no-result text.
		mServer.stop();
		MainActivity activity = start();
		waitFor(() -> activity.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
	}

	@Test
	public void pagingAppendsNextPageRetriesAfterAnErrorAndEnds() throws Exception {
		MainActivity activity = start();
		GridView videos = waitForGrid(activity, R.id.list_videos, 25);
		mServer.stop();
		scrollToEnd(videos);
		// A failed next page shows the server-error toast and hides the footer, so paging can be
		// tried again.
		waitFor(() -> activity.getString(R.string.info_server_error).equals(latestToast()));
		assertEquals(View.GONE, activity.findViewById(R.id.layout_footer).getVisibility());

		startServer();
		scrollToEnd(videos);
		// The second page adds 5 rows, 30 in all.
		waitFor(() -> videos.getAdapter().getCount() == 30);
		assertEquals("Money mistakes to avoid", text(videos, 29, R.id.tv_title));
		scrollToEnd(videos);
		// Counts only the restarted server: page two and its details. Scrolling at the last page
		// sends nothing.
		assertEquals(2, mServer.mApiRequests.get());
	}

	@Test
	public void pullReloadsPageOneAndStopsWhenOffline() throws Exception {
		MainActivity activity = start();
		GridView videos = waitForGrid(activity, R.id.list_videos, 25);
		PullToRefreshGridView grid = (PullToRefreshGridView) activity.findViewById(R.id.list_videos);
		pull(grid);
		// A pull reloads page one, a search and a details request, on top of the two from the
		// start.
		waitFor(() -> mServer.mApiRequests.get() == 4 && !grid.isRefreshing());

		// A pull while the next page loads, from a server that answers late, is skipped and stops.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The socket accepts connections but never answers, so the page load hangs.
			setApiUrl("http://127.0.0.1:" + silent.getLocalPort() + "/");
			scrollToEnd(videos);
			pull(grid);
			assertFalse(grid.isRefreshing());
		}
		// Once the socket closes, the hung load fails and the footer hides.
		waitFor(() -> activity.findViewById(R.id.layout_footer).getVisibility() == View.GONE);
		// A failed pull keeps the cached list.
		pull(grid);
		waitFor(() -> !grid.isRefreshing());
		// Still the 25 rows from the earlier reload.
		assertEquals(25, TotalDataManager.getInstance().getListLastestVideoObjects().size());

		goOffline();
		pull(grid);
		// When offline, the pull stops at once with the lost-connection toast.
		assertFalse(grid.isRefreshing());
		assertEquals(activity.getString(R.string.info_lose_internet), latestToast());
	}

	@Test
	public void searchNarrowsByTitlePrefixAfterHalfASecond() throws Exception {
		MainActivity activity = start();
		GridView videos = waitForGrid(activity, R.id.list_videos, 25);
		// Matching ignores case: "SAV" finds the two titles that start with "Sav".
		search(activity, "SAV");
		waitFor(() -> videos.getAdapter().getCount() == 2);
		assertEquals("Saving energy in winter", text(videos, 1, R.id.tv_title));
		search(activity, "");
		// An empty query brings back all 25 rows.
		assertEquals(25, videos.getAdapter().getCount());
	}

	@Test
	public void playlistsPageByTokenUntilNoneIsLeft() throws Exception {
		// A channel with 27 playlists: a full page of 25 and a second page of 2.
		StringBuilder data = new StringBuilder("channel\tUCtipsgaine0channel00001\n");
		for (int i = 1; i <= 27; i++) {
			data.append("playlist\tPL" + i + "\tList " + i + "\n");
		}
		mServer.stop();
		startServer(Files.writeString(Files.createTempFile("channel", ".tsv"), data));
		MainActivity activity = start();
		activity.findViewById(R.id.btn_playlists).performClick();
		GridView playlists = waitForGrid(activity, R.id.list_playlists, 25);
		scrollToEnd(playlists);
		waitFor(() -> playlists.getAdapter().getCount() == 27);
		scrollToEnd(playlists);
		// Three requests in all: the video search, which is empty so no details request follows,
		// and two playlist pages. The last scroll sends none.
		assertEquals(3, mServer.mApiRequests.get());
	}

	@Test
	public void openSearchedVideoAtItsIndexInTheFullList() throws Exception {
		MainActivity activity = start();
		GridView videos = waitForGrid(activity, R.id.list_videos, 25);
		// "q" matches one title. Row 0 of the filtered grid is index 16 in the full list, and that
		// is what the intent must carry.
		search(activity, "q");
		waitFor(() -> videos.getAdapter().getCount() == 1);
		videos.performItemClick(null, 0, 0);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(16, intent.getIntExtra("index", -1));
		assertTrue(intent.getBooleanExtra("lastest", false));
		assertEquals(R.anim.slide_in_from_right, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		ListPlaylistActivity list = Robolectric.buildActivity(ListPlaylistActivity.class, intent).setup().get();
		// The selection is posted, so the looper must run before the grid starts at 16.
		idle(100);
		assertEquals(16, ((GridView) list.findViewById(R.id.list_videos)).getFirstVisiblePosition());
	}

	@Test
	public void openPlaylistListsItsVideosUnlessItHasNone() throws Exception {
		MainActivity activity = start();
		waitForGrid(activity, R.id.list_videos, 25);
		activity.findViewById(R.id.btn_playlists).performClick();
		GridView playlists = waitForGrid(activity, R.id.list_playlists, 4);
		playlists.performItemClick(null, 0, 0);
		// The first playlist has no videos, so opening it shows only a toast.
		assertEquals(activity.getString(R.string.info_no_video), latestToast());

		// A query cleared within 500 ms is not applied.
		((EditText) activity.findViewById(R.id.edit_search)).setText("m");
		search(activity, "");
		// The sleep lets a filter on its worker thread finish, and idle(0) then runs anything it
		// posted. The grid must still show all 4 playlists.
		Thread.sleep(200);
		idle(0);
		assertEquals(4, playlists.getAdapter().getCount());
		search(activity, "coo");
		waitFor(() -> playlists.getAdapter().getCount() == 1);
		playlists.performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ListPlaylistActivity list = Robolectric.buildActivity(ListPlaylistActivity.class, intent).setup().get();
		assertEquals("Cooking on a budget", list.getTitle());
		GridView videos = (GridView) list.findViewById(R.id.list_videos);
		waitFor(() -> videos.getAdapter() != null);
		// The chosen playlist lists its 3 videos, with duration and views from the details
		// request.
		assertEquals(3, videos.getAdapter().getCount());
		assertEquals("Budget meal prep for a week", text(videos, 0, R.id.tv_title));
		assertEquals("19:02", text(videos, 0, R.id.tv_duration));
		assertEquals("12457 views", text(videos, 0, R.id.tv_numberviews));

		int requests = mServer.mApiRequests.get();
		list.onBackPressed();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		waitForGrid(main, R.id.list_videos, 25);
		// Back finishes the list and starts the main screen again, which fills its 25 rows without
		// a new request.
		assertEquals(requests, mServer.mApiRequests.get());
	}

	@Test
	public void offlineLoadShowsToastAndSendsNoRequest() throws Exception {
		goOffline();
		MainActivity activity = start();
		assertEquals(activity.getString(R.string.info_lose_internet), latestToast());
		// When offline, nothing reaches the server.
		assertEquals(0, mServer.mApiRequests.get());
	}

	@Test
	public void backOnMainScreenDropsTheCache() throws Exception {
		MainActivity activity = start();
		waitForGrid(activity, R.id.list_videos, 25);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// Back on the main screen leaves the latest list null in TotalDataManager.
		assertNull(TotalDataManager.getInstance().getListLastestVideoObjects());
	}

	@Test
	public void apiCallsReturnNullOnFailureAndEmptyForAnEmptyPage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A channel with no videos gives an empty list, not null.
		assertEquals(0, YoutubeNetUtils.getListVideoObjects(context, "UCother", "KEY", 25, null).size());
		// A page token the server rejects makes both calls return null.
		assertNull(YoutubeNetUtils.getListVideoObjects(context, "UCtipsgaine0channel00001", "KEY", 25, "bad"));
		assertNull(YoutubeNetUtils.getListPlaylistObjects(context, "UCtipsgaine0channel00001", "KEY", 25, "bad"));
	}
}
