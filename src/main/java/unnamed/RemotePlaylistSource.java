/*
 * Fetches pages of videos, playlists, channels and comments from the YouTube Data API, and posts
 * comments, ratings and subscriptions, all through one shared OkHttpClient. A list opens through
 * startList, which stores its request in listUrl and resets the paging state. page then records
 * nextPageToken and totalResults from each answer, and nextUrl rebuilds the stored request with
 * that token for the "more" methods. Search and playlist-item pages hold little more than ids, so
 * videoPage, playlistPage and channelPage send a second videos, playlists or channels request for
 * the full records. Because listUrl and nextPageToken are shared, starting any list ends the
 * previous list's paging.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.zalbevex.tubevideo.model.ChannelObject;
import com.zalbevex.tubevideo.model.PlaylistObject;
import com.zalbevex.tubevideo.model.VideoObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * YouTube Data API v3 client. One instance serves one list: the first call of a list keeps its
 * request, and the "more" calls fetch the page named by the kept next-page token. A failed call
 * gives an empty list. All calls block, so they run off the main thread. The writes (comment, rate,
 * subscribe) act for the viewer's account, which the server at the address setting stands for.
 */
public class RemotePlaylistSource {

    /**
     * Sent as maxResults on every list request; the per-page detail requests carry no maxResults.
     */
    private static final String PAGE_SIZE = "20";
    /**
     * Static, so every instance and fetchSuggestions share one client and its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The current list's first-page request, without pageToken; while it is null every "more" call
     * returns an empty list without a request.
     */
    private HttpUrl listUrl;
    /**
     * Null after startList and after a page whose answer has no nextPageToken; nextUrl takes null
     * as the end of the list.
     */
    private String nextPageToken;
    /**
     * pageInfo.totalResults of the last page read; 0 from startList until a first page is read.
     */
    private int totalResults;

    public RemotePlaylistSource(Context context) {
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public ArrayList<VideoObject> searchVideos(String query) {
        // Search results carry only snippets, so videoPage fetches durations and counts with a
        // follow-up videos request.
        return videoPage(startList("search", "part", "snippet", "type", "video", "q", query));
    }

    public ArrayList<VideoObject> loadMoreSearchResults() {
        // Every "more" method uses nextUrl, so each continues whichever list was started last, not
        // only the one its name suggests.
        return videoPage(nextUrl());
    }

    public ArrayList<VideoObject> getRelatedVideos(String videoId) {
        return videoPage(startList("search", "part", "snippet", "type", "video", "relatedToVideoId", videoId));
    }

    public ArrayList<VideoObject> getMoreRelatedVideos() {
        return videoPage(nextUrl());
    }

    public ArrayList<VideoObject> getPlaylistVideos(String playlistId) {
        // Only contentDetails is asked for, since that is where videoPage reads each item's
        // videoId.
        return videoPage(startList("playlistItems", "part", "contentDetails", "playlistId", playlistId));
    }

    public ArrayList<VideoObject> getMorePlaylistVideos() {
        return videoPage(nextUrl());
    }

    /** uploadsPlaylistId: the channel's uploads playlist ("UU…", see AppUtils.toUploadsPlaylistId). */
    public ArrayList<VideoObject> getChannelVideos(String uploadsPlaylistId) {
        return videoPage(startList("playlistItems", "part", "contentDetails", "playlistId", uploadsPlaylistId));
    }

    public ArrayList<VideoObject> loadMoreChannelVideos() {
        return videoPage(nextUrl());
    }

    public ArrayList<PlaylistObject> searchPlaylists(String query) {
        return playlistPage(startList("search", "part", "snippet", "type", "playlist", "q", query));
    }

    public ArrayList<PlaylistObject> getNextSearchPlaylists() {
        return playlistPage(nextUrl());
    }

    /** channelQuery: the query part naming the channel ("channelId=…", see AppUtils.buildChannelQuery). */
    public ArrayList<PlaylistObject> getChannelPlaylists(String channelQuery) {
        // The channel query is joined onto the path after "?", and url() appends part, maxResults'
        // sibling parameters and the key after it as further query parameters.
        return playlistPage(startList("playlists?" + channelQuery, "part", "snippet,contentDetails"));
    }

    public ArrayList<PlaylistObject> getNextChannelPlaylists() {
        return playlistPage(nextUrl());
    }

    public ArrayList<ChannelObject> searchChannels(String query) {
        return channelPage(startList("search", "part", "snippet", "type", "channel", "q", query));
    }

    public ArrayList<ChannelObject> getMoreChannels() {
        return channelPage(nextUrl());
    }

    /** order: "relevance" or "time". */
    public ArrayList<Comment> getComments(String videoId, String order) {
        // textFormat plainText asks for comment text without markup; comment() reads it from
        // textDisplay.
        return commentPage(startList("commentThreads", "part", "snippet", "videoId", videoId, "order", order,
                "textFormat", "plainText"));
    }

    public ArrayList<Comment> getMoreComments() {
        return commentPage(nextUrl());
    }

    /** Posts a top-level comment on the video; returns it as a comment row, or null when that failed. */
    public Comment postComment(String videoId, String text) {
        try {
            // The body has the commentThreads resource shape {snippet:{videoId,
            // topLevelComment:{snippet:{textOriginal}}}}, so the answer can be read by the same
            // comment() helper as a listed thread.
            JSONObject snippet = new JSONObject().put("videoId", videoId).put("topLevelComment",
                    new JSONObject().put("snippet", new JSONObject().put("textOriginal", text)));
            String answer = post(url("commentThreads", "part", "snippet"), new JSONObject().put("snippet", snippet));
            // A failed post gives null; a successful answer missing the snippet fields comment()
            // needs throws JSONException, which also ends in null.
            return answer == null ? null : comment(new JSONObject(answer));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** rating: "like", "dislike" or "none". Returns whether the rating was taken. */
    public boolean rateVideo(String videoId, String rating) {
        // Only the outcome matters here: post returns the answer text on a 2xx status and null
        // otherwise, so any non-null answer counts as success.
        return post(url("videos/rate", "id", videoId, "rating", rating), new JSONObject()) != null;
    }

    /** Subscribes the viewer to the channel. Returns whether the subscription was made. */
    public boolean subscribe(String channelId) {
        try {
            // The resourceId names the channel to follow inside the subscription's snippet.
            JSONObject resource = new JSONObject().put("kind", "youtube#channel").put("channelId", channelId);
            return post(url("subscriptions", "part", "snippet"),
                    new JSONObject().put("snippet", new JSONObject().put("resourceId", resource))) != null;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills the video with its details, its channel's thumbnail and subscribers, its category
     * name and the viewer's rating ("none" when none is given). Returns null when the details
     * could not be read.
     */
    public VideoObject getVideoDetails(Activity activity, VideoObject video) {
        try {
            // get throws on an unreadable answer and getJSONArray throws when items is absent;
            // both land in the catch below and give null.
            JSONArray items = get(url("videos", "part", "snippet,contentDetails,statistics", "id", video.getVideoId()))
                    .getJSONArray("items");
            // An id the API does not return gives an empty items array, and the video is left
            // unfilled.
            if (items.length() == 0) {
                return null;
            }
            // The returned snippet supplies the channelId and categoryId used by the next two
            // requests.
            JSONObject snippet = fillVideo(video, items.getJSONObject(0));
            JSONArray channels = get(url("channels", "part", "snippet,statistics", "id", snippet.getString("channelId")))
                    .getJSONArray("items");
            // A missing channel or category only leaves those fields unset; the video is still
            // returned.
            if (channels.length() > 0) {
                JSONObject channel = channels.getJSONObject(0);
                video.setChannelThumbnailUrl(thumbnail(channel.getJSONObject("snippet")));
                // optLong gives 0 when the statistics hold no subscriberCount.
                video.setSubscriberCount(channel.getJSONObject("statistics").optLong("subscriberCount"));
            }
            JSONArray categories = get(url("videoCategories", "part", "snippet", "id", snippet.optString("categoryId")))
                    .getJSONArray("items");
            if (categories.length() > 0) {
                video.setCategory(categories.getJSONObject(0).getJSONObject("snippet").getString("title"));
            }
            // Read with optJSONArray, so an answer without items falls back to "none" instead of
            // failing the whole call.
            JSONArray ratings = get(url("videos/getRating", "id", video.getVideoId())).optJSONArray("items");
            video.setRating(ratings != null && ratings.length() > 0 ? ratings.getJSONObject(0).getString("rating") : "none");
            return video;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Suggestions for the typed text, from the suggest endpoint's [query, [suggestions…]] answer. */
    public static List<SuggestionItem> fetchSuggestions(String query) {
        List<SuggestionItem> items = new ArrayList<>();
        try {
            // The endpoint can be replaced through the tubevideo.suggest.url system property.
            HttpUrl url = HttpUrl.parse(System.getProperty("tubevideo.suggest.url",
                    "https://suggestqueries.google.com/complete/search")).newBuilder()
                    .addQueryParameter("client", "firefox")
                    .addQueryParameter("ds", "yt")
                    .addQueryParameter("q", query)
                    .build();
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            // Element 1 of the answer is the suggestion array; for example ["cat",["cat
            // videos","cats"]] gives two items. On any failure the method returns whatever was
            // added before it, often nothing.
            JSONArray suggestions = new JSONArray(response.body().string()).getJSONArray(1);
            for (int i = 0; i < suggestions.length(); i++) {
                items.add(new SuggestionItem(suggestions.getString(i)));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /** Starts a new list: forgets the old one's token and total and keeps the new request. */
    private HttpUrl startList(String path, String... params) {
        // Resetting first keeps a "more" call from pairing the new list's request with the
        // previous list's token.
        nextPageToken = null;
        totalResults = 0;
        // maxResults is part of the kept request, so every later page asks for the same size.
        listUrl = url(path, params).newBuilder().addQueryParameter("maxResults", PAGE_SIZE).build();
        return listUrl;
    }

    /** The current list's next page, or null when there is none. */
    private HttpUrl nextUrl() {
        // With no list started, or after a last page, callers get an empty list and no request is
        // made.
        if (listUrl == null || nextPageToken == null) {
            return null;
        }
        // For example a kept search?part=snippet&q=cats&maxResults=20 becomes the same URL with
        // &pageToken=T appended, where T is the stored token.
        return listUrl.newBuilder().addQueryParameter("pageToken", nextPageToken).build();
    }

    /** Reads one page of the current list, keeping its next-page token and total. */
    private JSONArray page(HttpUrl url) throws IOException, JSONException {
        JSONObject json = get(url);
        JSONArray items = json.getJSONArray("items");
        // The null fallback makes a last page clear the token, which ends paging in nextUrl.
        nextPageToken = json.optString("nextPageToken", null);
        // An answer without pageInfo throws here, after the token was already updated, so the page
        // fails as a whole.
        totalResults = json.getJSONObject("pageInfo").getInt("totalResults");
        return items;
    }

    private ArrayList<VideoObject> videoPage(HttpUrl url) {
        // Returned as is for a null url; on a failure it holds the videos added before the
        // exception, usually none.
        ArrayList<VideoObject> videos = new ArrayList<>();
        if (url == null) {
            return videos;
        }
        try {
            JSONArray items = page(url);
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // a search result names the video in id.videoId, a playlist item in contentDetails
                JSONObject ref = item.optJSONObject("id") != null ? item.getJSONObject("id") : item.getJSONObject("contentDetails");
                // Ids are comma-joined, e.g. a, b, c becomes "a,b,c", so one videos request
                // fetches the whole page.
                ids.append(i > 0 ? "," : "").append(ref.getString("videoId"));
            }
            // An empty page skips the detail request and returns an empty list.
            if (ids.length() > 0) {
                JSONArray details = get(url("videos", "part", "snippet,contentDetails,statistics", "id", ids.toString()))
                        .getJSONArray("items");
                // One video is built per entry of the detail answer, not per page item, so the
                // result can be shorter than the page.
                for (int i = 0; i < details.length(); i++) {
                    VideoObject video = new VideoObject();
                    fillVideo(video, details.getJSONObject(i));
                    videos.add(video);
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return videos;
    }

    private ArrayList<PlaylistObject> playlistPage(HttpUrl url) {
        ArrayList<PlaylistObject> playlists = new ArrayList<>();
        if (url == null) {
            return playlists;
        }
        try {
            JSONArray items = page(url);
            // search results hold only the ids; the playlists themselves carry the video counts
            if (items.length() > 0 && items.getJSONObject(0).optJSONObject("id") != null) {
                // Only the first item was checked, so a page is taken to be either all search
                // results or all playlists resources.
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < items.length(); i++) {
                    ids.append(i > 0 ? "," : "").append(items.getJSONObject(i).getJSONObject("id").getString("playlistId"));
                }
                // items is replaced, so the loop below reads playlists resources, whose id is a
                // plain string.
                items = get(url("playlists", "part", "snippet,contentDetails", "id", ids.toString())).getJSONArray("items");
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject snippet = item.getJSONObject("snippet");
                PlaylistObject playlist = new PlaylistObject();
                playlist.setId(item.getString("id"));
                playlist.setTitle(snippet.getString("title"));
                playlist.setUser(snippet.optString("channelTitle"));
                playlist.setImage(thumbnail(snippet));
                // optInt gives 0 when contentDetails has no itemCount.
                playlist.setVideoCount(item.getJSONObject("contentDetails").optInt("itemCount"));
                playlists.add(playlist);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return playlists;
    }

    private ArrayList<ChannelObject> channelPage(HttpUrl url) {
        ArrayList<ChannelObject> channels = new ArrayList<>();
        if (url == null) {
            return channels;
        }
        try {
            JSONArray items = page(url);
            StringBuilder ids = new StringBuilder();
            for (int i = 0; i < items.length(); i++) {
                // Each item must carry id.channelId; one without it throws, and since nothing was
                // added yet the page returns empty.
                ids.append(i > 0 ? "," : "").append(items.getJSONObject(i).getJSONObject("id").getString("channelId"));
            }
            if (ids.length() > 0) {
                JSONArray details = get(url("channels", "part", "snippet,statistics", "id", ids.toString())).getJSONArray("items");
                for (int i = 0; i < details.length(); i++) {
                    JSONObject item = details.getJSONObject(i);
                    JSONObject statistics = item.getJSONObject("statistics");
                    ChannelObject channel = new ChannelObject();
                    channel.setId(item.getString("id"));
                    channel.setTitle(item.getJSONObject("snippet").getString("title"));
                    channel.setImage(thumbnail(item.getJSONObject("snippet")));
                    // Counts absent from statistics read as 0 through optLong and optInt.
                    channel.setSubscriberCount(statistics.optLong("subscriberCount"));
                    channel.setVideoCount(statistics.optInt("videoCount"));
                    channels.add(channel);
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return channels;
    }

    private ArrayList<Comment> commentPage(HttpUrl url) {
        ArrayList<Comment> comments = new ArrayList<>();
        if (url == null) {
            return comments;
        }
        try {
            JSONArray items = page(url);
            for (int i = 0; i < items.length(); i++) {
                // A thread lacking snippet.topLevelComment.snippet throws and stops the page,
                // keeping the comments added before it.
                comments.add(comment(items.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return comments;
    }

    /** A comment row from a commentThreads resource. */
    private static Comment comment(JSONObject thread) throws JSONException {
        // Only the thread's top-level comment is read; its replies are not.
        JSONObject snippet = thread.getJSONObject("snippet").getJSONObject("topLevelComment").getJSONObject("snippet");
        Comment comment = new Comment();
        comment.setAuthor(snippet.optString("authorDisplayName"));
        comment.setAuthorImage(snippet.optString("authorProfileImageUrl"));
        comment.setText(snippet.optString("textDisplay"));
        comment.setPublishedAt(snippet.optString("publishedAt"));
        return comment;
    }

    /** Sets the video's fields from a videos resource and returns its snippet. */
    private static JSONObject fillVideo(VideoObject video, JSONObject item) throws JSONException {
        JSONObject snippet = item.getJSONObject("snippet");
        // A resource without statistics reads every count below as 0 through the empty object.
        JSONObject statistics = item.optJSONObject("statistics") != null ? item.getJSONObject("statistics") : new JSONObject();
        video.setId(item.getString("id"));
        video.setTitle(snippet.getString("title"));
        video.setUser(snippet.optString("channelTitle"));
        video.setChannelId(snippet.optString("channelId"));
        video.setImage(thumbnail(snippet));
        video.setDate(snippet.optString("publishedAt"));
        video.setDescription(snippet.optString("description"));
        // contentDetails is required and throws when absent; a missing duration reads as "" and so
        // as 0 seconds.
        video.setDuration(seconds(item.getJSONObject("contentDetails").optString("duration")));
        video.setViewCount(statistics.optLong("viewCount"));
        video.setLikeCount(statistics.optLong("likeCount"));
        video.setDislikeCount(statistics.optLong("dislikeCount"));
        // Only the value live sets a status; any other value leaves the video's status untouched.
        if ("live".equals(snippet.optString("liveBroadcastContent"))) {
            video.setStatus("live");
        }
        return snippet;
    }

    /** The largest of the snippet's thumbnails, or "". */
    private static String thumbnail(JSONObject snippet) throws JSONException {
        JSONObject thumbnails = snippet.optJSONObject("thumbnails");
        // Sizes are tried from largest to smallest; a snippet with only medium and default returns
        // the medium url.
        for (String size : new String[]{"high", "medium", "default"}) {
            if (thumbnails != null && thumbnails.optJSONObject(size) != null) {
                return thumbnails.getJSONObject(size).getString("url");
            }
        }
        return "";
    }

    /** An ISO 8601 duration such as PT1H2M3S in seconds. */
    private static int seconds(String duration) {
        int total = 0;
        int number = 0;
        // Digits build a number until a letter adds it by unit: PT1H2M3S gives 3600 + 120 + 3 =
        // 3723. Letters other than D, H, M and S, such as P and T, add 0 and just reset the
        // number.
        for (char c : duration.toCharArray()) {
            if (Character.isDigit(c)) {
                number = number * 10 + (c - '0');
                continue;
            }
            total += c == 'D' ? number * 86400 : c == 'H' ? number * 3600 : c == 'M' ? number * 60 : c == 'S' ? number : 0;
            number = 0;
        }
        return total;
    }

    private static HttpUrl url(String path, String... params) {
        // The base URL can be replaced through the tubevideo.dataapi.url system property; path is
        // appended as given, so it may carry its own query string.
        HttpUrl.Builder builder = HttpUrl.parse(System.getProperty("tubevideo.dataapi.url",
                "https://www.googleapis.com/youtube/v3/") + path).newBuilder();
        // Parameters come as name, value pairs; a trailing name without a value, as in ("part",
        // "snippet", "id"), is skipped.
        for (int i = 0; i + 1 < params.length; i += 2) {
            builder.addQueryParameter(params[i], params[i + 1]);
        }
        // The key from the tubevideo.dataapi.key system property is added after all the given
        // parameters.
        return builder.addQueryParameter("key", System.getProperty("tubevideo.dataapi.key", "")).build();
    }

    /** POSTs the JSON body; returns the answer's text, or null when the call failed. */
    private static String post(HttpUrl url, JSONObject body) {
        RequestBody content = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
        try {
            Response response = client.newCall(new Request.Builder().url(url).post(content).build()).execute();
            try {
                // The body is read before the finally block closes the response; a non-2xx status
                // returns null without reading it.
                return response.isSuccessful() ? response.body().string() : null;
            } finally {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static JSONObject get(HttpUrl url) throws IOException, JSONException {
        // The status is not checked here; any answer is parsed as JSON and the callers decide by
        // the fields they read.
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            return new JSONObject(response.body().string());
        } finally {
            response.close();
        }
    }
}
