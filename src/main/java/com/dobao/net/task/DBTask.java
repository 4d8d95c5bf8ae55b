/*
 * Adapts an IDBTaskListener to AsyncTask and forwards the three steps in order. The task takes no
 * input and returns no result, so data passes only through the listener's own fields.
 */
package com.dobao.net.task;

import android.os.AsyncTask;

/**
 * Runs onPreExcute, then onDoInBackground off the main thread, then onPostExcute on it. A
 * cancelled task skips onPostExcute.
 */
public class DBTask extends AsyncTask<Void, Void, Void> {
	private IDBTaskListener mListener;

	public DBTask(IDBTaskListener mListener) {
		this.mListener = mListener;
	}

	@Override
	protected void onPreExecute() {
		mListener.onPreExcute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		mListener.onDoInBackground();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mListener.onPostExcute();
	}
}
