/*
 * Constants for the base-URL setting that YoutubeNetUtils reads on every request.
 */
package com.selvevan.tipsgaine.constanst;

public interface IYoutubePlaylistConstants {
	// The settings file and the key of the API's base URL in it.
	String PREF_SETTINGS = "settings";
	String KEY_API_URL = "api_url";
}
