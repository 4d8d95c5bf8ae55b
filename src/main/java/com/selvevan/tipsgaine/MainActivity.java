/*
 * Hosts the two tabs. Each button press replaces the content fragment, and each edit in the search
 * field goes to whichever fragment is shown. It also offers public helpers: a shared ImageFetcher,
 * a single progress dialog, hiding the keyboard, toasts and an interstitial ad gate. onCreate
 * stores the channel id in TotalDataManager before it opens the videos tab.
 */
package com.selvevan.tipsgaine;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dobao.bitmap.ImageFetcher;
import com.dobao.net.task.IDBCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.selvevan.tipsgaine.data.TotalDataManager;
import com.selvevan.tipsgaine.fragment.FragmentLatestVideo;
import com.selvevan.tipsgaine.fragment.FragmentPlaylist;

/**
 * Main screen: the latest-videos grid or the playlists grid, and a search field for the one shown.
 */
public class MainActivity extends Activity implements OnClickListener, TextWatcher {
	public static final String TAG = MainActivity.class.getSimpleName();

	public ImageFetcher mImgFetcher = new ImageFetcher();

	private Button mBtnVideos;
	private Button mBtnPlaylists;
	private EditText mEdSearch;
	private ProgressDialog mProgressDialog;
	private InterstitialAd mInterstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		TotalDataManager.getInstance().setChannelId(getString(R.string.channel_id));
		// Until this ad reports itself loaded, showAdMob runs its callback at once.
		mInterstitial = new InterstitialAd(this);

		mBtnVideos = (Button) findViewById(R.id.btn_videos);
		mBtnPlaylists = (Button) findViewById(R.id.btn_playlists);
		mEdSearch = (EditText) findViewById(R.id.edit_search);
		mBtnVideos.setOnClickListener(this);
		mBtnPlaylists.setOnClickListener(this);
		mEdSearch.addTextChangedListener(this);
		// Opens the videos tab as if it were pressed, which also disables that button.
		onClick(mBtnVideos);
	}

	/**
	 * Shows the grid of the pressed tab. The pressed tab is disabled, which marks it as the one
	 * shown.
	 */
	@Override
	public void onClick(View v) {
		// Any view other than mBtnVideos selects the playlists tab.
		boolean isVideos = v == mBtnVideos;
		mBtnVideos.setEnabled(!isVideos);
		mBtnPlaylists.setEnabled(isVideos);
		// Swapped out with the grid, so the search of the old grid is not kept.
		mEdSearch.getText().clear();
		// commitNow finishes the replacement before returning. findFragmentById in onTextChanged
		// therefore finds the new fragment from the next keystroke on.
		getFragmentManager().beginTransaction()
				.replace(R.id.layout_content, isVideos ? new FragmentLatestVideo() : new FragmentPlaylist())
				.commitNow();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Looks up the fragment on every change, so text goes to the current tab. A fragment of
		// any other type gets nothing.
		Fragment mFragment = getFragmentManager().findFragmentById(R.id.layout_content);
		if (mFragment instanceof FragmentLatestVideo) {
			((FragmentLatestVideo) mFragment).startSearch(s.toString());
		} else if (mFragment instanceof FragmentPlaylist) {
			((FragmentPlaylist) mFragment).startSearch(s.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Back on the main screen drops the cache, which outlives this activity while a list screen is
	 * open.
	 */
	@Override
	public void onBackPressed() {
		TotalDataManager.getInstance().onDestroy();
		super.onBackPressed();
	}

	public void hiddenVirtualKeyBoard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				mEdSearch.getWindowToken(), 0);
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog() {
		// Closes any earlier dialog first, so no dialog stays open after its reference is lost.
		dimissProgressDialog();
		// Shows an indeterminate dialog with no title.
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.info_loading), true);
	}

	public void dimissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Runs the callback once a loaded interstitial ad closes, or at once when none is loaded.
	 */
	public void showAdMob(final IDBCallback mCallback) {
		if (!mInterstitial.isLoaded()) {
			mCallback.onAction();
			return;
		}
		// Sets the listener on every show, replacing any earlier callback.
		mInterstitial.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				mCallback.onAction();
			}
		});
		mInterstitial.show();
	}
}
