/*
 * Base for list adapters that keep an activity and a list of items. Count, item lookup and ids
 * come from that list here, and subclasses build the rows. setListObjects swaps the backing list
 * and notifies the view, which is how filters replace what is shown.
 */
package com.peldevia.abtractclass;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * BaseAdapter over mListObjects. Rows come from getNormalView.
 */
public abstract class DBBaseAdapter extends BaseAdapter {
	protected Activity mContext;
	protected ArrayList<? extends Object> mListObjects;

	public DBBaseAdapter(Activity mContext, ArrayList<? extends Object> listObjects) {
		this.mContext = mContext;
		this.mListObjects = listObjects;
	}

	public abstract View getNormalView(int position, View convertView, ViewGroup parent);

	public abstract View getAnimatedView(int position, View convertView, ViewGroup parent);

	/**
	 * Shows another list. With isDestroyOldData the old list is cleared first.
	 */
	public void setListObjects(ArrayList<? extends Object> listObjects, boolean isDestroyOldData) {
		// The identity check keeps a call that passes the current list from clearing the very list
		// it is about to show.
		if (isDestroyOldData && mListObjects != null && mListObjects != listObjects) {
			mListObjects.clear();
		}
		mListObjects = listObjects;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows zero rows, so the view never asks getItem for one.
		return mListObjects != null ? mListObjects.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is swapped.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getNormalView(position, convertView, parent);
	}
}
