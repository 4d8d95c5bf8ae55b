/*
 * Holds one video. Id, title, thumbnail URL and publish time come from the list page. Duration and
 * view count are filled in later from the details request and stay 0 until then. nextPageToken
 * names the page after the one this video came from and is the same for every video on that page.
 */
package com.selvevan.tipsgaine.object;

import java.util.Date;

public class VideoObject {
	private String id;
	private String title;
	private String linkThumb;
	private Date timeUpdate;
	private String nextPageToken;
	// In seconds.
	private long duration;
	private long viewCount;

	public VideoObject(String id, String title, String linkThumb, Date timeUpdate,
			String nextPageToken) {
		this.id = id;
		this.title = title;
		this.linkThumb = linkThumb;
		this.timeUpdate = timeUpdate;
		this.nextPageToken = nextPageToken;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLinkThumb() {
		return linkThumb;
	}

	public Date getTimeUpdate() {
		return timeUpdate;
	}

	public String getNextPageToken() {
		return nextPageToken;
	}

	public void setNextPageToken(String nextPageToken) {
		this.nextPageToken = nextPageToken;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getViewCount() {
		return viewCount;
	}

	public void setViewCount(long viewCount) {
		this.viewCount = viewCount;
	}
}
