/*
 * Binds PlaylistObject items to item_playlist rows. Rows are reused through a ViewHolder kept as
 * the row's tag, and thumbnails load through the given ImageFetcher. Its Filter asks
 * TotalDataManager for matches on the Filter's worker thread. It then swaps them in with
 * setListObjects without clearing the old list.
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
import com.peldevia.abtractclass.DBBaseAdapter;
import com.selvevan.tipsgaine.R;
import com.selvevan.tipsgaine.data.TotalDataManager;
import com.selvevan.tipsgaine.object.PlaylistObject;

import java.util.ArrayList;

/**
 * Adapter for the playlists grid, with a Filter that swaps in title-prefix matches from
 * TotalDataManager.
 */
public class PlaylistAdapter extends DBBaseAdapter implements Filterable {
	public static final String TAG = PlaylistAdapter.class.getSimpleName();

	private ImageFetcher mImageFetcher;

	public PlaylistAdapter(Activity mContext, ArrayList<? extends Object> listObjects, ImageFetcher mImageFetcher) {
		super(mContext, listObjects);
		this.mImageFetcher = mImageFetcher;
	}

	@Override
	public View getNormalView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row inflates the layout and stores its holder as its tag, and a recycled row reads
		// the holder back. findViewById therefore runs once per row view.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_playlist, null);
			convertView.setTag(mHolder);

			mHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_title);
			mHolder.mTvNumberVideos = (TextView) convertView.findViewById(R.id.tv_number_videos);
			mHolder.mImgThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Every item must be a PlaylistObject, or the cast fails.
		PlaylistObject mPlaylistObject = (PlaylistObject) mListObjects.get(position);
		mHolder.mTvName.setText(mPlaylistObject.getTitle());
		// Passes the count in as text; for a count of 5 the tests expect "5 videos".
		mHolder.mTvNumberVideos.setText(String.format(mContext.getString(R.string.format_videos), String.valueOf(mPlaylistObject.getNumberVideos())));

		String urlPhoto = mPlaylistObject.getLinkThumb();
		if (!StringUtils.isStringEmpty(urlPhoto)) {
			mImageFetcher.loadImageNoDisplayDefault(urlPhoto, mHolder.mImgThumb);
		} else {
			// Clearing the tag means an earlier fetch for this recycled view no longer matches and
			// is dropped. The old image is removed at once.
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
		public TextView mTvNumberVideos;
		public ImageView mImgThumb;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null or empty query leaves values null, and the shown list stays.
				FilterResults filterResults = new FilterResults();
				if (constraint != null && !StringUtils.isStringEmpty(constraint.toString())) {
					// Runs off the main thread, and whatever list TotalDataManager returns for the
					// prefix becomes the result.
					filterResults.values = TotalDataManager.getInstance().getListPlaylistObjects(constraint.toString());
				}
				return filterResults;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// An empty result list still replaces the rows. A null value, from an empty query,
				// leaves whatever list is shown, filtered or not.
				if (results.values != null) {
					// false leaves the old list uncleared, because it may be the full list passed
					// in at creation.
					setListObjects((ArrayList<PlaylistObject>) results.values, false);
				}
			}
		};
	}
}
