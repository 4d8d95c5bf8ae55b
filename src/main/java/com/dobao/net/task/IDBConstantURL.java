/*
 * The default base URL of the YouTube Data API v3, ending in a slash.
 */
package com.dobao.net.task;

public interface IDBConstantURL {
	String URL_YOUTUBE_API = "https://www.googleapis.com/youtube/v3/";
}
