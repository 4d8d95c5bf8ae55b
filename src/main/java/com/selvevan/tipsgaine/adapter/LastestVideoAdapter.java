/*
 * Binds a list of VideoObject rows into item views and narrows that list through a Filter. Each
 * row shows the title, view count, a relative age, an mm:ss duration and a thumbnail. The filter
 * asks TotalDataManager for videos whose titles start with the typed text and stores the answer in
 * resultList while filtering. When results are published, it hands resultList to setListObjects.
 * Ages are measured against mCurrentDate, which is taken once when the adapter is built.
 */
package com.selvevan.tipsgaine.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dobao.bitmap.ImageFetcher;
import com.dobao.utils.StringUtils;
import com.selvevan.tipsgaine.R;
import com.selvevan.tipsgaine.constanst.IYoutubePlaylistConstants;
import com.selvevan.tipsgaine.data.TotalDataManager;
import com.selvevan.tipsgaine.object.VideoObject;
import com.peldevia.abtractclass.DBBaseAdapter;

import java.util.ArrayList;
import java.util.Date;

public class LastestVideoAdapter extends DBBaseAdapter implements IYoutubePlaylistConstants, Filterable {
	public static final String TAG = LastestVideoAdapter.class.getSimpleName();
	
	private ImageFetcher mImageFetcher;
	/**
	 * Fixed at construction, so every row's age is counted from when the adapter was created, not
	 * from when the row is drawn; a long-lived adapter shows ages that fall behind the clock.
	 */
	private Date mCurrentDate;
	/**
	 * Written by performFiltering and read by publishResults, which uses this field rather than
	 * results.values; it stays null until a search with non-empty text has run.
	 */
	protected ArrayList<VideoObject> resultList;

	public LastestVideoAdapter(Activity mContext, ArrayList<? extends Object> listObjects, ImageFetcher mImageFetcher) {
		super(mContext, listObjects);
		this.mImageFetcher = mImageFetcher;
		mCurrentDate = new Date();
	}

	@Override
	public View getNormalView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A view is inflated only when no recycled view is offered, and its child views are cached
		// in a ViewHolder tag, so scrolling reuses rows without repeating findViewById.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_lastest_video, null);
			convertView.setTag(mHolder);

			mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_title);
			mHolder.mTvNumberViews = (TextView) convertView.findViewById(R.id.tv_numberviews);
			mHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
			mHolder.mTvDuration = (TextView) convertView.findViewById(R.id.tv_duration);
			mHolder.mImgThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		VideoObject mVideoObject = (VideoObject) mListObjects.get(position);
		mHolder.mTvName.setText(mVideoObject.getTitle());
		mHolder.mTvNumberViews.setText(String.format(mContext.getString(R.string.format_views), String.valueOf(mVideoObject.getViewCount())));
		Date mDate = mVideoObject.getTimeUpdate();
		if (mDate != null) {
			mHolder.mTvDate.setVisibility(View.VISIBLE);
			// Milliseconds between the adapter's creation and the video's update, cut to whole
			// seconds; an update later than mCurrentDate gives a negative value, which
			// getStringTimeAgo shows as Just now.
			long deltaSecond = (mCurrentDate.getTime() - mDate.getTime()) / 1000;
			mHolder.mTvDate.setText(getStringTimeAgo(deltaSecond));
		} else {
			mHolder.mTvDate.setVisibility(View.GONE);
		}

		long duration = mVideoObject.getDuration();
		String mStrDuration = "00:00";
		// Zero or negative durations keep 00:00; otherwise minutes and seconds are padded to two
		// digits, so 125 gives 02:05, while 6000 gives 100:00 because minutes are never split into
		// hours.
		if (duration > 0) {
			String mStrMinute = String.valueOf(duration / 60);
			if (mStrMinute.length() == 1) {
				mStrMinute = "0" + mStrMinute;
			}
			String mStrSeconds = String.valueOf(duration % 60);
			if (mStrSeconds.length() == 1) {
				mStrSeconds = "0" + mStrSeconds;
			}
			mStrDuration = mStrMinute + ":" + mStrSeconds;
		}
		mHolder.mTvDuration.setText(mStrDuration);

		String urlPhoto = mVideoObject.getLinkThumb();
		// With an empty URL, no image load is started for this row, and a recycled row drops the
		// image it showed and any load still under way for it.
		if (!StringUtils.isStringEmpty(urlPhoto)) {
			mImageFetcher.loadImageNoDisplayDefault(urlPhoto, mHolder.mImgThumb);
		} else {
			mHolder.mImgThumb.setTag(null);
			mHolder.mImgThumb.setImageDrawable(null);
		}

		return convertView;
	}

	@Override
	public View getAnimatedView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	private static class ViewHolder {
		public TextView mTvName;
		public TextView mTvNumberViews;
		public TextView mTvDate;
		public TextView mTvDuration;
		public ImageView mImgThumb;
	}
	
	/**
	 * Picks a phrase by testing the age against thresholds, first in seconds, then in minutes.
	 * Counted buckets divide and floor: 7200 seconds is 120 minutes, which is not under 120, so "A
	 * hour ago" is skipped, but it is under 1440, so floor(120/60) gives "2 hours ago". Months
	 * divide by 43200 minutes (30 days) and years by 525600 (365 days).
	 */
	public static String getStringTimeAgo(long second) {

		double roundSecond = second;
		double roundMinute = second / 60.0F;

		String strdate = "Unknown";

		if (roundSecond < 5) {
			strdate = "Just now";
		} else if (roundSecond < 60) {
			strdate = String.valueOf(second) + " seconds ago";
		} else if (roundSecond < 120) {
			strdate = "A minute ago";
		}

		else if (roundMinute < 60) {
			strdate = String.valueOf((int) roundMinute) + " minutes ago";
		} else if (roundMinute < 120) {
			strdate = "A hour ago";
		} else if (roundMinute < 1440) {
			roundMinute = Math.floor(roundMinute / 60);
			strdate = String.valueOf((int) roundMinute) + " hours ago";
		}

		else if (roundMinute < 2880) {
			strdate = "Yesterday";
		} else if (roundMinute < 10080) {
			roundMinute = Math.floor(roundMinute / 1440);
			strdate = String.valueOf((int) roundMinute) + " days ago";
		} else if (roundMinute < 20160) {
			strdate = "Last week";
		} else if (roundMinute < 44640) {
			roundMinute = Math.floor(roundMinute / 10080);
			strdate = String.valueOf((int) roundMinute) + " weeks ago";
		}

		else if (roundMinute < 87840) {
			strdate = "Last Month";
		} else if (roundMinute < 525960) {
			roundMinute = Math.floor(roundMinute / 43200);
			strdate = String.valueOf((int) roundMinute) + " months ago";
		}

		else if (roundMinute < 1052640) {
			strdate = "Last year";
		} else if (roundMinute > 1052640) {
			roundMinute = Math.floor(roundMinute / 525600);
			strdate = String.valueOf((int) roundMinute) + " years ago";
		}

		return strdate;
	}
	
	@Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint leaves filterResults empty and does not touch
                // resultList.
                if (constraint != null) {
                	String data = constraint.toString();
                	if(!StringUtils.isStringEmpty(data)){
                		resultList = TotalDataManager.getInstance().getListVideoObjects(data);
	                    if (resultList != null) {
	                        filterResults.values = resultList;
	                        filterResults.count = resultList.size();
	                    }
                	}
                }
                return filterResults;
            }

            @Override
            protected void publishResults(
                    CharSequence constraint, FilterResults results) {
                if (results != null) {
                	// Because resultList is passed here instead of results.values, a search with
                	// no text republishes the list from the previous search.
                	setListObjects(resultList, false);
                }
            }
        };
    }


}
