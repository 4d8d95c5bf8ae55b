/*
 * Builds YouTube Data API query strings, fetches each one as a single JSON object and maps its
 * items to PlaylistObject or VideoObject lists. A video list takes two requests. The search or
 * playlistItems page gives ids, titles, thumbnails and dates, and one videos request then fills in
 * duration and view count for all ids. Every item carries its page's nextPageToken for asking for
 * the next page. All calls block on the network, so they must run off the main thread.
 */
package com.selvevan.tipsgaine.net;

import android.content.Context;
import android.text.TextUtils;

import com.dobao.net.task.IDBConstantURL;
import com.dobao.utils.DBLog;
import com.dobao.utils.StringUtils;
import com.selvevan.tipsgaine.constanst.IYoutubePlaylistConstants;
import com.selvevan.tipsgaine.object.PlaylistObject;
import com.selvevan.tipsgaine.object.VideoObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * Reads the channel's videos and playlists from the YouTube Data API v3. Each call returns null on
 * any failure and an empty list for an empty page.
 */
public class YoutubeNetUtils implements IDBConstantURL, IYoutubePlaylistConstants {
	public static final String TAG = YoutubeNetUtils.class.getSimpleName();

	public static ArrayList<VideoObject> getListVideoObjects(Context mContext, String channelId,
			String apiKey, int maxResults, String pageToken) {
		// Returns the channel's videos, newest first. A null or empty pageToken asks for the first
		// page.
		return getListVideoObjects(mContext, apiKey, "search?part=snippet&type=video&order=date&channelId="
				+ channelId + pageQuery(apiKey, maxResults, pageToken));
	}

	public static ArrayList<VideoObject> getListPlaylistVideoObjects(Context mContext,
			String playlistId, String apiKey, int maxResults) {
		// Always asks for the first page, because no token is passed.
		return getListVideoObjects(mContext, apiKey, "playlistItems?part=snippet&playlistId="
				+ playlistId + pageQuery(apiKey, maxResults, null));
	}

	public static ArrayList<PlaylistObject> getListPlaylistObjects(Context mContext,
			String channelId, String apiKey, int maxResults, String pageToken) {
		try {
			JSONObject mPage = getJSONObject(mContext, "playlists?part=snippet,contentDetails&channelId="
					+ channelId + pageQuery(apiKey, maxResults, pageToken));
			// The last page has no token, and the value then falls back to null.
			String nextPageToken = mPage.optString("nextPageToken", null);
			JSONArray mItems = mPage.getJSONArray("items");
			ArrayList<PlaylistObject> mListObjects = new ArrayList<PlaylistObject>();
			for (int i = 0; i < mItems.length(); i++) {
				JSONObject mItem = mItems.getJSONObject(i);
				JSONObject mSnippet = mItem.getJSONObject("snippet");
				// itemCount comes from contentDetails, which is why that part is requested.
				mListObjects.add(new PlaylistObject(mItem.getString("id"), mSnippet.getString("title"),
						mItem.getJSONObject("contentDetails").getInt("itemCount"),
						getLinkThumb(mSnippet), nextPageToken));
			}
			return mListObjects;
		} catch (Exception e) {
			// Logged only in debug builds; callers just get null.
			DBLog.d(TAG, "playlists failed: " + e);
			return null;
		}
	}

	/**
	 * Reads a page of search or playlistItems, then the duration and views of its videos.
	 */
	private static ArrayList<VideoObject> getListVideoObjects(Context mContext, String apiKey,
			String query) {
		try {
			JSONObject mPage = getJSONObject(mContext, query);
			String nextPageToken = mPage.optString("nextPageToken", null);
			JSONArray mItems = mPage.getJSONArray("items");
			// The map finds each video again by id, because the details come back in their own
			// order; the list keeps page order. If an id appears twice on a page, the map keeps
			// only the later object, so the earlier copy gets no details.
			HashMap<String, VideoObject> mVideoById = new HashMap<String, VideoObject>();
			ArrayList<VideoObject> mListObjects = new ArrayList<VideoObject>();
			// Parses publishedAt as UTC up to the seconds. parse stops there, so a trailing
			// fraction or Z is ignored.
			SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			for (int i = 0; i < mItems.length(); i++) {
				JSONObject mItem = mItems.getJSONObject(i);
				JSONObject mSnippet = mItem.getJSONObject("snippet");
				// A playlist item names its video in resourceId, a search result in id.
				JSONObject mIdObject = mSnippet.has("resourceId") ? mSnippet
						.getJSONObject("resourceId") : mItem.getJSONObject("id");
				VideoObject mVideoObject = new VideoObject(mIdObject.getString("videoId"),
						mSnippet.getString("title"), getLinkThumb(mSnippet),
						mDateFormat.parse(mSnippet.getString("publishedAt")), nextPageToken);
				mVideoById.put(mVideoObject.getId(), mVideoObject);
				mListObjects.add(mVideoObject);
			}
			// An empty page returns an empty list and skips the details request, which would have
			// no ids to send.
			if (mListObjects.isEmpty()) {
				return mListObjects;
			}

			// Sends every id of the page, comma-joined, in one request.
			JSONArray mDetails = getJSONObject(mContext, "videos?part=contentDetails,statistics&id="
					+ TextUtils.join(",", mVideoById.keySet()) + "&key=" + apiKey)
					.getJSONArray("items");
			for (int i = 0; i < mDetails.length(); i++) {
				JSONObject mItem = mDetails.getJSONObject(i);
				// A video the details response leaves out keeps 0 for duration and views.
				VideoObject mVideoObject = mVideoById.get(mItem.getString("id"));
				mVideoObject.setDuration(parseDuration(mItem.getJSONObject("contentDetails")
						.getString("duration")));
				// optLong gives 0 when viewCount is absent.
				mVideoObject.setViewCount(mItem.getJSONObject("statistics").optLong("viewCount"));
			}
			return mListObjects;
		} catch (Exception e) {
			DBLog.d(TAG, "videos failed: " + e);
			return null;
		}
	}

	/**
	 * Seconds of an ISO 8601 duration such as PT1H2M3S (3723) or P1DT5S (86405).
	 */
	public static long parseDuration(String duration) {
		long seconds = 0;
		long number = 0;
		for (char c : duration.toCharArray()) {
			if (Character.isDigit(c)) {
				number = number * 10 + (c - '0');
			} else {
				// Digits build up number, and each letter adds number times its unit, then resets
				// it. For PT11M48S, P and T add 0, then 11×60 + 48 = 708, which the tests show as
				// 11:48. Any other letter, such as W, adds nothing.
				seconds += number * (c == 'D' ? 86400 : c == 'H' ? 3600 : c == 'M' ? 60 : c == 'S' ? 1 : 0);
				number = 0;
			}
		}
		return seconds;
	}

	private static String getLinkThumb(JSONObject mSnippet) throws Exception {
		// Always uses the high size; a snippet without it throws, and the whole call returns null.
		return mSnippet.getJSONObject("thumbnails").getJSONObject("high").getString("url");
	}

	private static String pageQuery(String apiKey, int maxResults, String pageToken) {
		// For example, 25 with no token gives "&maxResults=25&key=KEY".
		String query = "&maxResults=" + maxResults + "&key=" + apiKey;
		if (!StringUtils.isStringEmpty(pageToken)) {
			query += "&pageToken=" + pageToken;
		}
		return query;
	}

	/**
	 * The base URL is read from the settings on each request, the real API by default. An error
	 * status throws.
	 */
	private static JSONObject getJSONObject(Context mContext, String query) throws Exception {
		// The stored base URL must end in a slash, because each query starts with a resource name.
		String baseUrl = mContext.getSharedPreferences(PREF_SETTINGS, Context.MODE_PRIVATE)
				.getString(KEY_API_URL, URL_YOUTUBE_API);
		try (InputStream mInputStream = new URL(baseUrl + query).openStream()) {
			// The \\A delimiter makes next() return the whole body as one token. An empty body
			// throws, and callers turn that into null.
			return new JSONObject(new Scanner(mInputStream, "UTF-8").useDelimiter("\\A").next());
		}
	}
}
