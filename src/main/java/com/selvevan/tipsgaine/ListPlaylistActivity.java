/*
 * Shows a grid of videos in one of two modes chosen by the intent. With the lastest extra it
 * reuses the cached latest-videos list and can scroll to an index. Otherwise it loads the playlist
 * at KEY_INDEX through a DBTask, whose listener fetches off the main thread and renders on it.
 * renderGridView either sets an adapter or shows the no-result text, and onDestroy cancels a load
 * still running.
 */
package com.selvevan.tipsgaine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dobao.bitmap.ImageFetcher;
import com.dobao.net.task.DBTask;
import com.dobao.net.task.IDBTaskListener;
import com.dobao.utils.ApplicationUtils;
import com.peldevia.abtractclass.fragment.IDBFragmentConstants;
import com.selvevan.tipsgaine.adapter.LastestVideoAdapter;
import com.selvevan.tipsgaine.data.TotalDataManager;
import com.selvevan.tipsgaine.net.YoutubeNetUtils;
import com.selvevan.tipsgaine.object.PlaylistObject;
import com.selvevan.tipsgaine.object.VideoObject;

import java.util.ArrayList;

/**
 * Lists the latest videos from the chosen one on ("lastest"), or the videos of the playlist at
 * KEY_INDEX.
 */
public class ListPlaylistActivity extends Activity implements IDBFragmentConstants {
	public static final String TAG = ListPlaylistActivity.class.getSimpleName();

	private GridView mGridView;
	private TextView mTvNoResult;
	private DBTask mDbTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_playlist);
		mGridView = (GridView) findViewById(R.id.list_videos);
		mTvNoResult = (TextView) findViewById(R.id.tv_no_result);

		// Gives -1 when the extra is absent, which the lastest branch treats as no selection.
		final int index = getIntent().getIntExtra(KEY_INDEX, -1);
		if (getIntent().getBooleanExtra("lastest", false)) {
			renderGridView(TotalDataManager.getInstance().getListLastestVideoObjects());
			// -1: the video is no longer in the list, so the list starts from the top. The selection
			// waits for the first layout, which would reset it.
			if (index >= 0) {
				mGridView.post(new Runnable() {

					@Override
					public void run() {
						mGridView.setSelection(index);
					}
				});
			}
			return;
		}

		// Uses KEY_INDEX as a position in the cached playlist list, so that list must already be
		// loaded and still hold the entry.
		final PlaylistObject mPlaylistObject = TotalDataManager.getInstance()
				.getListPlaylistObjects().get(index);
		setTitle(mPlaylistObject.getTitle());
		// When offline, no request is sent and the empty state shows at once.
		if (!ApplicationUtils.isOnline(this)) {
			Toast.makeText(this, R.string.info_lose_internet, Toast.LENGTH_SHORT).show();
			renderGridView(null);
			return;
		}
		mDbTask = new DBTask(new IDBTaskListener() {
			// Written on the worker thread and read in onPostExcute on the main thread, in the
			// order AsyncTask keeps.
			private ArrayList<VideoObject> mListObjects;

			@Override
			public void onPreExcute() {
			}

			@Override
			public void onDoInBackground() {
				// Loads one page of at most 25 videos with no page token. A failure returns null,
				// which renderGridView treats like an empty list.
				mListObjects = YoutubeNetUtils.getListPlaylistVideoObjects(ListPlaylistActivity.this,
						mPlaylistObject.getId(), "YOUR_YOUTUBE_API_KEY", 25);
			}

			@Override
			public void onPostExcute() {
				renderGridView(mListObjects);
			}
		});
		mDbTask.execute();
	}

	private void renderGridView(ArrayList<VideoObject> mListObjects) {
		// Null and empty lists both lead to the no-result text. Nothing here hides that text
		// again, so each screen renders once.
		if (mListObjects != null && mListObjects.size() > 0) {
			// Each call creates its own ImageFetcher, but the download threads behind it are
			// shared.
			mGridView.setAdapter(new LastestVideoAdapter(this, mListObjects, new ImageFetcher()));
		} else {
			mTvNoResult.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDbTask != null) {
			// Interrupts a fetch still running and keeps onPostExcute from touching the destroyed
			// views.
			mDbTask.cancel(true);
		}
	}

	/**
	 * Back returns to the main screen, which finished when this one opened.
	 */
	@Override
	public void onBackPressed() {
		DirectionUtils.changeActivity(this, android.R.anim.slide_in_left,
				android.R.anim.slide_out_right, true, new Intent(this, MainActivity.class));
	}
}
