/*
 * Stand-in for the YouTube Data API v3, which this machine can't reach. It answers search, videos,
 * playlists and playlistItems with the real API's field names, computing each answer from a
 * channel data file (see channel.tsv beside it), and serves one solid-colour PNG for every
 * thumbnail URL it hands out. A missing required parameter or a bad page token gives status 400.
 * Run alone: java stubs/youtube/YoutubeApiStub.java 8089 stubs/youtube/channel.tsv
 */
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class YoutubeApiStub {
	private static final Map<String, String> FILTERS = Map.of("search", "channelId", "videos", "id",
			"playlists", "channelId", "playlistItems", "playlistId");
	// Data lines: "channel id", "playlist id title",
	// "video id publishedAt duration viewCount playlistIds|- title", tab-separated.
	private final List<String[]> mVideos = new ArrayList<>();
	private final List<String[]> mPlaylists = new ArrayList<>();
	private String mChannelId;
	private final byte[] mThumb;
	private final HttpServer mServer;
	// Requests answered so far, thumbnails left out.
	public final AtomicInteger mApiRequests = new AtomicInteger();

	public YoutubeApiStub(int port, Path data) throws IOException {
		for (String line : Files.readAllLines(data)) {
			String[] fields = line.split("\t");
			if (fields[0].equals("channel")) {
				mChannelId = fields[1];
			} else if (fields[0].equals("playlist")) {
				mPlaylists.add(fields);
			} else if (fields[0].equals("video")) {
				mVideos.add(fields);
			}
		}
		// Newest first, as search with order=date answers.
		mVideos.sort((a, b) -> b[2].compareTo(a[2]));

		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((java.awt.image.DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0x2E7D32);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		mThumb = png.toByteArray();

		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		int status = 200;
		byte[] body = mThumb;
		if (!path.startsWith("thumb/")) {
			mApiRequests.incrementAndGet();
			Map<String, String> query = new HashMap<>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
			}
			String json;
			try {
				json = answer(path, query);
			} catch (RuntimeException e) {
				json = null;
			}
			if (json == null) {
				status = 400;
				// This error body lacks the errors array and status field that the real API sends.
				json = "{\"error\":{\"code\":400,\"message\":\"Bad request: " + path + "\"}}";
			}
			body = json.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/**
	 * The answer's JSON, or null for a bad request: an unknown call, or part, key or the call's
	 * filter (channelId, id or playlistId) missing.
	 */
	private String answer(String api, Map<String, String> query) {
		String filter = query.get(FILTERS.getOrDefault(api, "none"));
		// Any key is accepted, and part only has to be present, whereas the real API rejects an
		// invalid key and returns only the parts asked for.
		if (filter == null || query.get("part") == null || query.get("key") == null) {
			return null;
		}
		List<String> items = new ArrayList<>();
		// Search ignores order, q, type and all other parameters, and always gives the channel's
		// videos newest first.
		for (String[] video : api.equals("search") && filter.equals(mChannelId) ? mVideos : List.<String[]>of()) {
			items.add("{\"id\":{\"videoId\":\"" + video[1] + "\"},\"snippet\":" + snippet(video[1], video[6], video[2], "") + "}");
		}
		for (String[] video : api.equals("videos") ? mVideos : List.<String[]>of()) {
			if (Arrays.asList(filter.split(",")).contains(video[1])) {
				items.add("{\"id\":\"" + video[1] + "\",\"contentDetails\":{\"duration\":\"" + video[3]
						+ "\"},\"statistics\":{\"viewCount\":\"" + video[4] + "\"}}");
			}
		}
		for (String[] playlist : api.equals("playlists") && filter.equals(mChannelId) ? mPlaylists : List.<String[]>of()) {
			items.add("{\"id\":\"" + playlist[1] + "\",\"snippet\":" + snippet(playlist[1], playlist[2], "2026-01-01T00:00:00Z", "")
					+ ",\"contentDetails\":{\"itemCount\":" + videosOf(playlist[1]).size() + "}}");
		}
		for (String[] video : api.equals("playlistItems") ? videosOf(filter) : List.<String[]>of()) {
			items.add("{\"id\":\"" + filter + video[1] + "\",\"snippet\":"
					+ snippet(video[1], video[6], video[2], ",\"resourceId\":{\"videoId\":\"" + video[1] + "\"}") + "}");
		}

		// The page token is the offset of the page's first item. Videos asked by id come all at once.
		int start = Integer.parseInt(query.getOrDefault("pageToken", "0"));
		// maxResults has no upper bound here, whereas the API allows at most 50.
		int max = api.equals("videos") ? items.size() : Integer.parseInt(query.getOrDefault("maxResults", "5"));
		int end = Math.min(items.size(), start + max);
		String next = end < items.size() ? "\"nextPageToken\":\"" + end + "\"," : "";
		// No kind, etag or pageInfo fields are sent, though real responses carry them.
		return "{" + next + "\"items\":[" + String.join(",", items.subList(start, end)) + "]}";
	}

	private List<String[]> videosOf(String playlistId) {
		List<String[]> videos = new ArrayList<>();
		for (String[] video : mVideos) {
			if (Arrays.asList(video[5].split(",")).contains(playlistId)) {
				videos.add(video);
			}
		}
		return videos;
	}

	private String snippet(String id, String title, String publishedAt, String more) {
		// Only a high thumbnail is listed, whereas the API also lists default and medium.
		return "{\"publishedAt\":\"" + publishedAt + "\",\"title\":\""
				+ title.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"thumbnails\":{\"high\":{\"url\":\"" + getBaseUrl()
				+ "thumb/" + id + ".png\"}}" + more + "}";
	}

	public static void main(String[] args) throws IOException {
		YoutubeApiStub stub = new YoutubeApiStub(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("YouTube API stand-in on " + stub.getBaseUrl());
	}
}
