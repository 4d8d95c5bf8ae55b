/*
 * Holds the app's channel id, playlist list and latest-video list in one lazily created shared
 * instance, and searches those lists by title prefix. The setters store lists by reference, so
 * callers and this class share the same objects. onDestroy empties and drops the lists and
 * discards the instance. The next getInstance then starts with nothing set.
 */
package com.selvevan.tipsgaine.data;

import com.dobao.utils.DBLog;
import com.dobao.utils.StringUtils;
import com.selvevan.tipsgaine.object.PlaylistObject;
import com.selvevan.tipsgaine.object.VideoObject;

import java.util.ArrayList;
import java.util.Locale;

public class TotalDataManager {
	public static final String TAG = TotalDataManager.class.getSimpleName();
	private static TotalDataManager totalDataManager;
	private String channelId;
	
	private ArrayList<PlaylistObject> listPlaylistObjects;
	private ArrayList<VideoObject> listLastestVideoObjects;

	/**
	 * Creates the instance on the first call, and again after onDestroy has cleared the static
	 * reference.
	 */
	public static TotalDataManager getInstance() {
		if (totalDataManager == null) {
			totalDataManager = new TotalDataManager();
		}
		return totalDataManager;
	}

	private TotalDataManager() {
	}

	public void onDestroy() {
		// clear() empties the very list that was given to the setter, so any other holder of that
		// reference also sees it empty; lists returned by the searches are separate and keep their
		// items.
		if (listPlaylistObjects != null) {
			listPlaylistObjects.clear();
			listPlaylistObjects = null;
		}
		if (listLastestVideoObjects != null) {
			listLastestVideoObjects.clear();
			listLastestVideoObjects = null;
		}
		channelId = null;
		totalDataManager = null;
	}
	
	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public ArrayList<PlaylistObject> getListPlaylistObjects() {
		return listPlaylistObjects;
	}

	public void setListPlaylistObjects(ArrayList<PlaylistObject> listPlaylistObjects) {
		this.listPlaylistObjects = listPlaylistObjects;
	}

	public ArrayList<VideoObject> getListLastestVideoObjects() {
		return listLastestVideoObjects;
	}

	public void setListLastestVideoObjects(ArrayList<VideoObject> listLastestVideoObjects) {
		this.listLastestVideoObjects = listLastestVideoObjects;
	}
	
	/**
	 * Returns a new list, which is empty when no videos are stored or the keyword is empty.
	 * Matching is a case-insensitive prefix test under Locale.US: the keyword Tip matches "tips
	 * for beginners" but not "best tips".
	 */
	public ArrayList<VideoObject> getListVideoObjects(String keyword) {
		DBLog.d(TAG, "=============>start search video keyword=" + keyword);
		ArrayList<VideoObject> listVideoObjects = new ArrayList<VideoObject>();
		if(listLastestVideoObjects != null && listLastestVideoObjects.size() > 0 && !StringUtils.isStringEmpty(keyword)){
			for (VideoObject mItemObject : listLastestVideoObjects) {
				if (mItemObject.getTitle().toLowerCase(Locale.US).startsWith(keyword.toLowerCase(Locale.US))) {
					listVideoObjects.add(mItemObject);
				}
			}
		}
		return listVideoObjects;
	}
	
	/**
	 * Applies the same prefix search as getListVideoObjects to the stored playlists, again
	 * returning a new list.
	 */
	public ArrayList<PlaylistObject> getListPlaylistObjects(String keyword) {
		DBLog.d(TAG, "=============>start search playlist keyword=" + keyword);
		ArrayList<PlaylistObject> listObjects = new ArrayList<PlaylistObject>();
		if(listPlaylistObjects != null && listPlaylistObjects.size() > 0 && !StringUtils.isStringEmpty(keyword)){
			for (PlaylistObject mItemObject : listPlaylistObjects) {
				if (mItemObject.getTitle().toLowerCase(Locale.US).startsWith(keyword.toLowerCase(Locale.US))) {
					listObjects.add(mItemObject);
				}
			}
		}
		return listObjects;
	}
}
