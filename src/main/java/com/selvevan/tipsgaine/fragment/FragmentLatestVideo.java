/*
 * Shows a channel's latest videos in a pull-to-refresh grid. Pages are fetched through
 * YoutubeNetUtils inside a DBTask and cached in the TotalDataManager singleton, so the fragment
 * can render again without a network call. findView either renders the cache or starts the first
 * load. A pull refresh replaces the whole list through renderGridView, while reaching the last
 * item runs onLoadNextVideo, which appends a page in place using a token carried on every item.
 * The isStartAddingPage flag keeps a refresh, a delayed search filter and a page load from
 * overlapping.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selvevan.tipsgaine.DirectionUtils;
import com.selvevan.tipsgaine.ListPlaylistActivity;
import com.selvevan.tipsgaine.MainActivity;
import com.selvevan.tipsgaine.R;
import com.selvevan.tipsgaine.adapter.LastestVideoAdapter;
import com.selvevan.tipsgaine.constanst.IYoutubePlaylistConstants;
import com.selvevan.tipsgaine.data.TotalDataManager;
import com.selvevan.tipsgaine.net.YoutubeNetUtils;
import com.selvevan.tipsgaine.object.VideoObject;
import com.peldevia.abtractclass.fragment.DBFragment;

import java.util.ArrayList;

public class FragmentLatestVideo extends DBFragment implements
		IYoutubePlaylistConstants, IDBConstantURL, OnLastItemVisibleListener {
	public static final String TAG = FragmentLatestVideo.class.getSimpleName();

	private MainActivity mContext;
	private PullToRefreshGridView mGridView;
	private TextView mTvNoResult;
	private RelativeLayout mFooterView;
	/**
	 * The list bound to the adapter; it can be the very object held in the TotalDataManager cache,
	 * and page loads append to it in place.
	 */
	private ArrayList<VideoObject> mListVideoObjects;
	private LastestVideoAdapter mListVideoAdapter;

	private DBTask mDbTask;
	private Handler mHandler = new Handler();

	/**
	 * True from the start of a next-page load until its result arrives or it stops offline;
	 * renderGridView also resets it, and while it is set, refreshes and new search filters are
	 * skipped.
	 */
	private boolean isStartAddingPage;
	/**
	 * Whether reaching the last item may fetch another page; set from the page size in
	 * renderGridView, then from the returned token after each page load.
	 */
	private boolean isAllowAddPage;

	@Override
	public View onInflateLayout(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_lastest_video, container,
				false);
	}

	@Override
	public void findView() {
		mContext = (MainActivity) getActivity();
		mGridView = (PullToRefreshGridView) mRootView
				.findViewById(R.id.list_videos);
		mTvNoResult = (TextView) mRootView.findViewById(R.id.tv_no_result);
		mFooterView = (RelativeLayout) mRootView
				.findViewById(R.id.layout_footer);

		mGridView.setOnRefreshListener(new OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				mContext.hiddenVirtualKeyBoard();
				startLoadListVideo(false);
			}
		});

		// A cached non-empty list is shown without a network call, and only a null or empty cache
		// triggers a load.
		ArrayList<VideoObject> mListObjects = TotalDataManager
				.getInstance().getListLastestVideoObjects();
		if (mListObjects != null && mListObjects.size() > 0) {
			renderGridView(mListObjects);
		} else {
			startLoadListVideo(true);
		}
	}

	/**
	 * isShowDialog is true only for the first load from findView; a pull refresh passes false
	 * because the grid's own spinner shows progress. Offline, the spinner is stopped and nothing
	 * is fetched.
	 */
	private void startLoadListVideo(final boolean isShowDialog) {
		if (!ApplicationUtils.isOnline(mContext)) {
			mContext.showToast(R.string.info_lose_internet);
			mGridView.onRefreshComplete();
			return;
		}

		// A refresh is ignored, and its spinner stopped, while a next-page load is running, so both
		// requests never write to the list at once.
		if (isStartAddingPage) {
			mGridView.onRefreshComplete();
			return;
		}

		// Drops a pending delayed filter, since the adapter it would act on is about to be
		// replaced.
		mHandler.removeCallbacksAndMessages(null);

		final String channelId = TotalDataManager.getInstance().getChannelId();

		mDbTask = new DBTask(new IDBTaskListener() {
			private ArrayList<VideoObject> mListObjects;

			@Override
			public void onPreExcute() {
				if (isShowDialog) {
					mContext.showProgressDialog();
				}
			}

			@Override
			public void onDoInBackground() {
				// A null token asks for the first page; 25 matches the count renderGridView
				// compares against when deciding whether to page.
				mListObjects = YoutubeNetUtils.getListVideoObjects(mContext,
						channelId, "YOUR_YOUTUBE_API_KEY", 25, null);
				// Only a non-empty result replaces the cache, so an empty or failed refresh keeps
				// the earlier list cached while the grid shows the no-result text.
				if (mListObjects != null && mListObjects.size() > 0) {
					TotalDataManager.getInstance().setListLastestVideoObjects(
							mListObjects);
				}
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
	 * Rebuilds the grid for a new list: the old adapter is detached, then a fresh adapter and
	 * click listener are built and paging is decided again. A null or empty list leaves no adapter
	 * and shows the no-result text.
	 */
	public void renderGridView(ArrayList<VideoObject> mListVideoObjects) {
		// The cached list is kept, so it survives a failed refresh.
		if (this.mListVideoObjects != null && this.mListVideoObjects != TotalDataManager
				.getInstance().getListLastestVideoObjects()) {
			this.mListVideoObjects.clear();
			this.mListVideoObjects = null;
		}

		mGridView.setAdapter(null);
		mListVideoAdapter = null;
		this.mListVideoObjects = mListVideoObjects;

		isStartAddingPage = false;

		if (mListVideoObjects != null && mListVideoObjects.size() > 0) {
			mTvNoResult.setVisibility(View.GONE);
			mListVideoAdapter = new LastestVideoAdapter(mContext,
					mListVideoObjects, mContext.mImgFetcher);
			mGridView.setAdapter(mListVideoAdapter);
			mGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final VideoObject mVideoObject = (VideoObject) mListVideoAdapter
							.getItem(position);
					if (mVideoObject != null) {
						mContext
								.showAdMob(new IDBCallback() {

									@Override
									public void onAction() {
										Intent mIt = new Intent(mContext,
												ListPlaylistActivity.class);
										// The item is looked up in the full list rather than taken
										// from its position, since the adapter may hold a filtered
										// subset after startSearch.
										mIt.putExtra(KEY_INDEX,
												FragmentLatestVideo.this.mListVideoObjects
														.indexOf(mVideoObject));
										mIt.putExtra("lastest", true);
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

			// A full first page may have more behind it: 25 items turns paging on, while 18
			// removes the last-item listener.
			isAllowAddPage = mListVideoObjects.size() >= 25;
			if (isAllowAddPage) {
				mGridView.setOnLastItemVisibleListener(this);
			} else {
				mGridView.setOnLastItemVisibleListener(null);
			}
		} else {
			mTvNoResult.setVisibility(View.VISIBLE);
		}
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDbTask != null) {
			mDbTask.cancel(true);
			mDbTask = null;
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Does nothing before an adapter exists, and hides the footer while refreshing or when paging
	 * is off. Offline it returns quietly, so a later scroll can try again. The footer may be shown
	 * on every call, but the flag lets only the first call start a request.
	 */
	@Override
	public void onLastItemVisible() {
		if (mListVideoAdapter == null) {
			return;
		}

		if (isAllowAddPage && !mGridView.isRefreshing()) {
			if (!ApplicationUtils.isOnline(mContext)) {
				return;
			}

			showFooterView();

			if (!isStartAddingPage) {
				isStartAddingPage = true;

				onLoadNextVideo();
			}
		} else {
			hideFooterView();
		}
	}

	/**
	 * A non-empty query is applied 500 ms after the last call, and is skipped while a refresh or
	 * page load runs; an empty query puts the full list back into the adapter at once.
	 */
	public void startSearch(final String query) {
		// Drops a filter still waiting, so only the latest query is applied.
		mHandler.removeCallbacksAndMessages(null);
		if (!StringUtils.isStringEmpty(query)) {
			if (!mGridView.isRefreshing() && !isStartAddingPage) {

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mListVideoAdapter != null) {
							mListVideoAdapter.getFilter().filter(query);
						}
					}
				}, 500);
			}
		} else {
			if (mListVideoAdapter != null) {
				mListVideoAdapter.setListObjects(mListVideoObjects, false);
			}
		}
	}

	private void onLoadNextVideo() {
		if (!ApplicationUtils.isOnline(mContext)) {
			mContext.showToast(R.string.info_lose_internet);
			isStartAddingPage = false;
			hideFooterView();
			return;
		}

		final String channelId = TotalDataManager.getInstance().getChannelId();
		// Every item carries the same token, stamped by the previous page load, so the first item
		// is enough.
		final String nextPageToken = mListVideoObjects.get(0).getNextPageToken();

		mDbTask = new DBTask(new IDBTaskListener() {
			private ArrayList<VideoObject> mListObjects;

			@Override
			public void onPreExcute() {
			}

			@Override
			public void onDoInBackground() {
				mListObjects = YoutubeNetUtils.getListVideoObjects(mContext,
						channelId, "YOUR_YOUTUBE_API_KEY", 25,
						nextPageToken);
			}

			@Override
			public void onPostExcute() {
				mContext.dimissProgressDialog();
				// The flag and footer are reset before the result is checked, so a failed request
				// can be retried by scrolling to the end again. A null result leaves
				// isAllowAddPage as it was.
				isStartAddingPage = false;
				hideFooterView();
				if (mListObjects == null) {
					mContext.showToast(R.string.info_server_error);
				} else {
					if (mListObjects.size() > 0) {
						String newToken = mListObjects.get(0)
								.getNextPageToken();

						// The new token is stamped on the existing items before the new ones are
						// appended, so the first item yields it next time. For example, 25 items
						// with token A fetch a page whose first item holds B; those 25 get B and
						// the list grows to 50.
						for (VideoObject mVideoObject : mListVideoObjects) {
							mVideoObject.setNextPageToken(newToken);
						}

						for (VideoObject mVideoObject : mListObjects) {
							mListVideoObjects.add(mVideoObject);
						}

						mListVideoAdapter.notifyDataSetChanged();

						TotalDataManager.getInstance()
								.setListLastestVideoObjects(mListVideoObjects);

						// An empty token, or an empty page, ends paging; the listener stays set,
						// but onLastItemVisible then only hides the footer.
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
