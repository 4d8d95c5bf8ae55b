/*
 * Splits fragment view setup into two steps. The view from onInflateLayout is kept in mRootView,
 * and findView runs in onViewCreated, when subclasses can look up children from that view.
 */
package com.peldevia.abtractclass.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: mRootView is the view that onInflateLayout returns, and findView runs once it
 * exists.
 */
public abstract class DBFragment extends Fragment implements IDBFragmentConstants {
	protected View mRootView;

	public abstract View onInflateLayout(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);

	public abstract void findView();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = onInflateLayout(inflater, container, savedInstanceState);
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fragment calls this only when onCreateView returned a view, so findView never runs with
		// a null mRootView.
		findView();
	}
}
