/*
 * Lists a channel's playlists in a pull-to-refresh grid. Pages are loaded through YoutubeNetUtils
 * in a DBTask and kept in the TotalDataManager singleton. findView renders the cached list or
 * starts the first load. A pull refresh replaces the list via renderGridView, and reaching the
 * last item appends the next page through onLoadNextPlaylist, reading the next-page token from the
 * first item. isStartAddingPage keeps refreshes, delayed search filters and page loads apart, and
 * isAllowAddPage gates further paging. Tapping a playlist that has videos calls showAdMob with a
 * callback that opens ListPlaylistActivity at that playlist's index.
 */
package com.selvevan.tipsgaine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dobao.net.task.DBTask;
import com.dobao.net.task.IDBCallback;
import com.dobao.net.task.IDBConstantURL;
import com.dobao.net.task.IDBTaskListener;
import com.dobao.utils.ApplicationUtils;
import com.dobao.utils.StringUtils;
import com.google.android.gms.ads.InterstitialAd;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selvevan.tipsgaine.DirectionUtils;
import com.selvevan.tipsgaine.ListPlaylistActivity;
import com.selvevan.tipsgaine.MainActivity;
import com.selvevan.tipsgaine.R;
import com.selvevan.tipsgaine.adapter.PlaylistAdapter;
import com.selvevan.tipsgaine.constanst.IYoutubePlaylistConstants;
import com.selvevan.tipsgaine.data.TotalDataManager;
import com.selvevan.tipsgaine.net.YoutubeNetUtils;
import com.selvevan.tipsgaine.object.PlaylistObject;
import com.peldevia.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

public class FragmentPlaylist extends DBFragment implements
		IYoutubePlaylistConstants, IDBConstantURL, OnLastItemVisibleListener {
	public static final String TAG = FragmentPlaylist.class.getSimpleName();

	private MainActivity mContext;
	private PullToRefreshGridView mGridView;
	private TextView mTvNoResult;
	private RelativeLayout mFooterView;

	/**
	 * The list bound to the adapter; it can be the same object as the TotalDataManager cache, and
	 * page loads append to it in place.
	 */
	private ArrayList<PlaylistObject> mListPlaylistObjects;
	private PlaylistAdapter mListPlaylistAdapter;

	private DBTask mDbTask;
	private Handler mHandler = new Handler();
	/**
	 * Set when a next-page load starts and cleared when it finishes, stops offline, or
	 * renderGridView runs; while set, refreshes and new search filters are skipped.
	 */
	private boolean isStartAddingPage;
	/**
	 * Whether reaching the last item may fetch another page, derived each time from the first
	 * item's token.
	 */
	private boolean isAllowAddPage;
	private InterstitialAd mInterstitial;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_playlist, container, false);
	}

	@Override
	public void findView() {
		mContext = (MainActivity) getActivity();
		mGridView = (PullToRefreshGridView) mRootView
				.findViewById(R.id.list_playlists);
		mTvNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
		mFooterView = (RelativeLayout) mRootView
				.findViewById(R.id.layout_footer);

		mGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				mContext.hiddenVirtualKeyBoard();
				startLoadPlaylist(false);
			}
		});

		ArrayList<PlaylistObject> mListObjects = TotalDataManager
				.getInstance().getListPlaylistObjects();
		if (mListObjects != null && mListObjects.size() > 0) {
			renderGridView(mListObjects);
		} else {
			startLoadPlaylist(true);
		}
	}

	/**
	 * isShowDialog is true only for the first load from findView; a pull refresh passes false
	 * since the grid shows its own spinner. Offline, the spinner is stopped and nothing is
	 * fetched.
	 */
	private void startLoadPlaylist(final boolean isShowDialog) {
		if (!ApplicationUtils.isOnline(mContext)) {
			mContext.showToast(R.string.info_lose_internet);
			mGridView.onRefreshComplete();
			return;
		}

		// A refresh is skipped, and its spinner stopped, while a next page is loading, keeping one
		// writer on the list.
		if (isStartAddingPage) {
			mGridView.onRefreshComplete();
			return;
		}

		// Cancels a pending delayed filter, because its adapter is about to be replaced.
		mHandler.removeCallbacksAndMessages(null);

		final String channelId = TotalDataManager.getInstance().getChannelId();

		mDbTask = new DBTask(new IDBTaskListener() {
			private ArrayList<PlaylistObject> mListObjects;

			@Override
			public void onPreExcute() {
				if (isShowDialog) {
					mContext.showProgressDialog();
				}
			}

			@Override
			public void onDoInBackground() {
				mListObjects = YoutubeNetUtils.getListPlaylistObjects(
						mContext, channelId, "YOUR_YOUTUBE_API_KEY", 25, null);
				// The result is stored whatever it is, so a null or empty refresh also empties the
				// cache, and the next findView then loads from the network.
				TotalDataManager.getInstance().setListPlaylistObjects(
						mListObjects);
			}

			@Override
			public void onPostExcute() {
				mContext.dimissProgressDialog();
				mGridView.onRefreshComplete();
				renderGridView(mListObjects);
			}
		});
		mDbTask.execute();
	}

	/**
	 * Rebuilds the grid for a new list: the old adapter is detached, then a fresh adapter, click
	 * listener and paging state are set up. A null or empty list shows the no-result text instead.
	 */
	public void renderGridView(ArrayList<PlaylistObject> mListObjects) {
		// The cached list is kept, as it may be the list passed in again.
		if (mListPlaylistObjects != null && mListPlaylistObjects != TotalDataManager
				.getInstance().getListPlaylistObjects()) {
			mListPlaylistObjects.clear();
			mListPlaylistObjects = null;
		}

		mGridView.setAdapter(null);
		mListPlaylistAdapter = null;
		mListPlaylistObjects = mListObjects;
		isStartAddingPage = false;

		if (mListObjects != null && mListObjects.size() > 0) {

			mTvNoResult.setVisibility(View.GONE);

			mListPlaylistAdapter = new PlaylistAdapter(mContext,
					mListPlaylistObjects, mContext.mImgFetcher);
			mGridView.setAdapter(mListPlaylistAdapter);
			mGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					final PlaylistObject mPlaylistObject = (PlaylistObject) mListPlaylistAdapter
							.getItem(position);
					// A playlist reporting zero videos only shows a toast and opens nothing.
					if (mPlaylistObject.getNumberVideos() <= 0) {
						mContext.showToast(R.string.info_no_video);
					} else {
						mContext
								.showAdMob(new IDBCallback() {

									@Override
									public void onAction() {
										Intent mIt = new Intent(mContext,
												ListPlaylistActivity.class);
										// The adapter may hold a filtered subset, so the item is
										// mapped back to its place in the full list.
										mIt.putExtra(KEY_INDEX,
												mListPlaylistObjects.indexOf(mPlaylistObject));
										DirectionUtils
												.changeActivity(
														mContext,
														R.anim.slide_in_from_right,
														R.anim.slide_out_to_left,
														true, mIt);
									}
								});
					}
				}
			});

			// Paging follows the first item's token: a non-empty token attaches the last-item
			// listener, and an empty one removes it.
			String nextPageToken = mListPlaylistObjects.get(0)
					.getNextPageToken();
			isAllowAddPage = !StringUtils.isStringEmpty(nextPageToken);
			if (isAllowAddPage) {
				mGridView.setOnLastItemVisibleListener(this);
			} else {
				mGridView.setOnLastItemVisibleListener(null);
			}
		} else {
			mTvNoResult.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDbTask != null) {
			mDbTask.cancel(true);
			mDbTask = null;
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	private void showFooterView() {
		if (mFooterView.getVisibility() != View.VISIBLE) {
			mFooterView.setVisibility(View.VISIBLE);
		}
	}

	private void hideFooterView() {
		if (mFooterView.getVisibility() == View.VISIBLE) {
			mFooterView.setVisibility(View.GONE);
		}
	}

	/**
	 * Ignored until an adapter exists; the footer is hidden during a refresh or when paging is
	 * off. Offline it returns quietly, leaving the flag clear for a later try. Repeated calls may
	 * show the footer again, but the flag lets only the first call start a request.
	 */
	@Override
	public void onLastItemVisible() {
		if (mListPlaylistAdapter == null) {
			return;
		}

		if (isAllowAddPage && !mGridView.isRefreshing()) {
			if (!ApplicationUtils.isOnline(mContext)) {
				return;
			}

			showFooterView();

			if (!isStartAddingPage) {
				isStartAddingPage = true;
				onLoadNextPlaylist();
			}
		} else {
			hideFooterView();
		}
	}

	/**
	 * A non-empty query filters the adapter 500 ms after the last call, unless a refresh or page
	 * load is running; an empty query restores the full list immediately.
	 */
	public void startSearch(final String query) {
		// Drops a filter still waiting, so only the latest query is applied.
		mHandler.removeCallbacksAndMessages(null);
		if (!StringUtils.isStringEmpty(query)) {
			if (!mGridView.isRefreshing() && !isStartAddingPage) {

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mListPlaylistAdapter != null) {
							mListPlaylistAdapter.getFilter().filter(query);
						}
					}
				}, 500);
			}
		} else {
			if (mListPlaylistAdapter != null) {
				mListPlaylistAdapter.setListObjects(mListPlaylistObjects,
						false);
			}
		}
	}

	private void onLoadNextPlaylist() {
		if (!ApplicationUtils.isOnline(mContext)) {
			mContext.showToast(R.string.info_lose_internet);
			isStartAddingPage = false;
			hideFooterView();
			return;
		}

		final String channelId = TotalDataManager.getInstance().getChannelId();
		// All items hold the same token, stamped by the previous page load, so the first one is
		// read.
		final String nextPageToken = mListPlaylistObjects.get(0)
				.getNextPageToken();

		mDbTask = new DBTask(new IDBTaskListener() {
			private ArrayList<PlaylistObject> mListObjects;

			@Override
			public void onPreExcute() {

			}

			@Override
			public void onDoInBackground() {
				mListObjects = YoutubeNetUtils.getListPlaylistObjects(
						mContext, channelId, "YOUR_YOUTUBE_API_KEY", 25,
						nextPageToken);
			}

			@Override
			public void onPostExcute() {
				mContext.dimissProgressDialog();
				// The flag and footer are reset before checking the result, so scrolling to the
				// end again can retry a failed request. A null result leaves isAllowAddPage
				// unchanged.
				isStartAddingPage = false;
				hideFooterView();
				if (mListObjects == null) {
					mContext.showToast(R.string.info_server_error);
				} else {
					if (mListObjects.size() > 0) {
						String newToken = mListObjects.get(0)
								.getNextPageToken();

						// The new token is stamped on existing items before appending, so the
						// first item yields it on the next call. For example, 25 playlists
						// carrying token A fetch a page whose first item holds B; those 25 get B
						// and the list grows to 50.
						for (PlaylistObject mPlaylistObject : mListPlaylistObjects) {
							mPlaylistObject.setNextPageToken(newToken);
						}

						for (PlaylistObject mPlaylistObject : mListObjects) {
							mListPlaylistObjects.add(mPlaylistObject);
						}

						mListPlaylistAdapter.notifyDataSetChanged();

						// The grown list goes back into the cache so a later findView renders
						// every page loaded so far.
						TotalDataManager.getInstance().setListPlaylistObjects(
								mListPlaylistObjects);

						// An empty token, or an empty page, ends paging; onLastItemVisible then
						// only hides the footer.
						isAllowAddPage = !StringUtils
								.isStringEmpty(newToken);
					} else {
						isAllowAddPage = false;
					}
				}
			}
		});
		mDbTask.execute();
	}
}
