/*
 * Holds one playlist as read from the API: id, title, video count, thumbnail URL, and the token of
 * the page after the one it came from. Every playlist on a page shares that token. Only the token
 * can change after construction.
 */
package com.selvevan.tipsgaine.object;

public class PlaylistObject {
	private String id;
	private String title;
	private int numberVideos;
	private String linkThumb;
	private String nextPageToken;

	public PlaylistObject(String id, String title, int numberVideos, String linkThumb,
			String nextPageToken) {
		this.id = id;
		this.title = title;
		this.numberVideos = numberVideos;
		this.linkThumb = linkThumb;
		this.nextPageToken = nextPageToken;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getNumberVideos() {
		return numberVideos;
	}

	public String getLinkThumb() {
		return linkThumb;
	}

	public String getNextPageToken() {
		return nextPageToken;
	}

	public void setNextPageToken(String nextPageToken) {
		this.nextPageToken = nextPageToken;
	}
}
