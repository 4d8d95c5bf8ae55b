/*
 * Moves to another activity with a custom transition. overridePendingTransition follows
 * startActivity so that it applies to that start, and finish comes last.
 */
package com.selvevan.tipsgaine;

import android.app.Activity;
import android.content.Intent;

public class DirectionUtils {
	/**
	 * Starts the intent with the two animations, and finishes the current activity when isFinish
	 * is true.
	 */
	public static void changeActivity(Activity mActivity, int enterAnim, int exitAnim,
			boolean isFinish, Intent mIntent) {
		mActivity.startActivity(mIntent);
		mActivity.overridePendingTransition(enterAnim, exitAnim);
		if (isFinish) {
			mActivity.finish();
		}
	}
}
