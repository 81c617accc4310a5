/*
 * Fetches video, playlist and channel listings and turns each JSON reply into a list of
 * VideoObject, PlaylistObject or ChannelObject, which goes to a callback together with a
 * continuation token. There are two families. The overloads without a Context post form fields
 * with OkHttp to the address from AppUtils.getUrl and block until the reply arrives. The overloads
 * taking a Context give HttpRequester a request object and a parser, then parse the string it
 * delivers. Both expect a results array plus an optional nextPageUrl, and each first-page method
 * has a NextPage twin that parses the same way but sends a token instead of a search term or id.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.zalbevex.tubevideo.model.ChannelObject;
import com.zalbevex.tubevideo.model.PlaylistObject;
import com.zalbevex.tubevideo.model.VideoObject;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, and each method builds its own OkHttpClient or HttpRequester and its own
 * result list, so concurrent calls share nothing held in this class.
 */
public class PlaylistApi {

    /**
     * Blocking keyword search for videos that always answers through the callback rather than a
     * return value. The callback runs on the calling thread, once for a normal reply and once
     * after an IOException or JSONException. Any other exception escapes and the callback is never
     * reached. Because execute() waits for the network, an Android caller has to run this off the
     * main thread.
     */
    public static void searchVideos(final String text,String sort, final ResultCallback callback) {
        String nextPage = null;
        ArrayList<VideoObject> l = new ArrayList<VideoObject>();
        try {
            // Every synchronous method in this class calls AppUtils.getUrl with the same empty
            // argument, so the backend can only tell a video search from a paging request,
            // playlist listing or channel listing by the form field names (keyword, sort,
            // nextpage, playlistId, channelId).
            String url = AppUtils.getUrl("");

            OkHttpClient client = new OkHttpClient();
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("keyword", text);
            // TextUtils.isEmpty treats null and "" alike, so a caller who passes either gets a
            // body holding only keyword. Any non-empty sort value is sent verbatim, with no check
            // against a known set of values.
            if(! TextUtils.isEmpty(sort))
                formBody.add("sort", sort);
            FormBody requestBody =  formBody.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            // The HTTP status code is never checked. An error page goes through the same path as a
            // normal reply, and if its body is not the expected JSON, the JSONException branch
            // below delivers whatever was collected, which here is nothing.
            okhttp3.Response response = client.newCall(request).execute();
            // string() reads the whole body into memory at once. An empty body fails the isEmpty
            // test, so parsing is skipped and the callback receives an empty list and a null
            // token.
            String ress = response.body().string();
            if(!TextUtils.isEmpty(ress))
            {
                // The reply must be a JSON object whose results key holds an array. If the body is
                // not an object, or results is missing or not an array, a JSONException jumps
                // straight to the catch with the list still empty.
                JSONObject data = new JSONObject(ress);
                JSONArray results = data.getJSONArray("results");
                if(results.length() > 0) {
                    // The loop stops at the first item that lacks one of the eight keys read below
                    // or holds an unconvertible value, and items after it are dropped. For
                    // example, if the third of five results has no view key, two VideoObjects
                    // reach the callback. nextPage also stays null in that case, because the token
                    // is read only after the loop.
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        String id = result.getString("id");
                        String title = result.getString("title");
                        String user__ = result.getString("user");
                        String image = result.getString("image");
                        // Duration is read as a plain int and decides live status a few lines
                        // down. A fractional number in the reply is truncated by getInt, so 0.5
                        // becomes 0 and counts as live.
                        int duration = result.getInt("duration");
                        String date = result.getString("date");
                        String description = result.getString("description");
                        // The view count is read with getLong, so counts above the int range
                        // survive, unlike duration, subCount and videoCount elsewhere in this
                        // class, which are read with getInt.
                        long view = result.getLong("view");
                        VideoObject obj_vid = new VideoObject();
                        obj_vid.setId(id);
                        obj_vid.setUser(user__);
                        obj_vid.setDuration(duration);
                        // The image value goes through sanitizeImageUrl before it is stored, the
                        // same step applied to the image field of every item this class builds.
                        obj_vid.setImage(sanitizeImageUrl(image));
                        obj_vid.setTitle(title);
                        obj_vid.setDate(date);
                        obj_vid.setDescription(description);
                        obj_vid.setViewCount(view);
                        // A duration of zero or less marks the item live. For example, 0 or -1
                        // sets status "live", while 212 leaves status at whatever VideoObject
                        // holds by default. This overload, its NextPage twin and the Context-based
                        // channel video methods apply this rule; the playlist and the synchronous
                        // channel video listings do not.
                        if (duration <= 0) {
                            obj_vid.setStatus("live");
                        }
                        l.add(obj_vid);
                    }
                }
                // The token is optional. The broad catch means a missing key, or any other failure
                // reading it, simply leaves nextPage null, and a null token is how the callback
                // learns that there is no further page. A present value is passed on unchanged,
                // and it is the kind of string the NextPage methods expect as their url argument.
                try {
                    nextPage = data.getString("nextPageUrl");
                } catch (Exception ignore) {
                }
            }
        }
        catch (IOException e) {
            // An IOException can only come from execute() or from reading the body, and both
            // happen before any JSON is parsed. When this branch runs, the list is therefore
            // always empty and the token null.
            e.printStackTrace();
        }catch (JSONException e) {
            // Items added before the failing result are kept and still delivered, with a null
            // token. searchVideosNextPage is the one method that discards them instead.
            e.printStackTrace();
        }

        // This is the single point where results leave the method for both success and the two
        // caught failures. The list handed over is the one filled above, never null, and possibly
        // empty.
        callback.onResult(l, nextPage);
    }


    /**
     * Fetches a follow-up page of a video search, parsing exactly like searchVideos. The only
     * request field is the token, so the search term and sort option are not resent. Unlike every
     * other synchronous method here, it answers from inside each catch block and returns early,
     * which throws away any partly built list.
     */
    public static void searchVideosNextPage(final String url, final ResultCallback callback) {
        String nextPage = null;
        ArrayList<VideoObject> l = new ArrayList<VideoObject>();
        try {
            String backendUrl = AppUtils.getUrl("");

            OkHttpClient client = new OkHttpClient();
            FormBody.Builder formBody = new FormBody.Builder();
            // The token is not requested directly. It is posted as a form value to the same
            // backend address as a first-page search, and the backend is left to resolve it.
            formBody.add("nextpage", url);
            FormBody requestBody =  formBody.build();

            Request request = new Request.Builder()
                    .url(backendUrl)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = client.newCall(request).execute();
            String ress = response.body().string();
            if(!TextUtils.isEmpty(ress))
            {
                JSONObject data = new JSONObject(ress);
                JSONArray results = data.getJSONArray("results");
                if(results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        String id = result.getString("id");
                        String title = result.getString("title");
                        String user__ = result.getString("user");
                        String image = result.getString("image");
                        int duration = result.getInt("duration");
                        String date = result.getString("date");
                        String description = result.getString("description");
                        long view = result.getLong("view");
                        VideoObject obj_vid = new VideoObject();
                        obj_vid.setId(id);
                        obj_vid.setUser(user__);
                        obj_vid.setDuration(duration);
                        obj_vid.setImage(sanitizeImageUrl(image));
                        obj_vid.setTitle(title);
                        obj_vid.setDate(date);
                        obj_vid.setDescription(description);
                        obj_vid.setViewCount(view);
                        if (duration <= 0) {
                            obj_vid.setStatus("live");
                        }
                        l.add(obj_vid);
                    }
                }
                try {
                    nextPage = data.getString("nextPageUrl");
                } catch (Exception ignore) {
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            // A fresh empty list goes out instead of l. The early return is needed because
            // otherwise the final onResult would run as well and the caller would be notified
            // twice.
            callback.onResult(new ArrayList<VideoObject>(), null);
            return;
        }catch (JSONException e) {
            e.printStackTrace();
            // Partial results are dropped on a parse failure. For example, with five results where
            // the fourth lacks a field, the caller gets zero items here, whereas searchVideos
            // would deliver the first three.
            callback.onResult(new ArrayList<VideoObject>(), null);
            return;
        }

        // This line is reached only when neither exception occurred, so the list here is complete
        // for the page and the token is whatever nextPageUrl held.
        callback.onResult(l, nextPage);
    }

    /**
     * Blocking playlist search that reports through the callback on the calling thread. Each
     * result has to carry id, title, user, image and videoCount. As with searchVideos, an
     * IOException yields an empty list, while a JSONException keeps the playlists parsed before
     * the bad item and drops the token.
     */
    public static void searchPlaylists(final String search_query, final PlaylistsCallback callback) {
        String nextPage = null;
        ArrayList<PlaylistObject> l = new ArrayList<PlaylistObject>();
        try {
            String url = AppUtils.getUrl("");
            OkHttpClient client = new OkHttpClient();
            FormBody.Builder formBody = new FormBody.Builder();
            // The raw query is not sent. It first goes through AppUtils.toPlaylistKeyword and is
            // then placed in the same keyword field that searchVideos uses, so that conversion is
            // the only thing in the request that differs from a video search without sort.
            formBody.add("keyword", AppUtils.toPlaylistKeyword(search_query));
            FormBody requestBody =  formBody.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = client.newCall(request).execute();
            String ress = response.body().string();
            if(!TextUtils.isEmpty(ress)) {
                JSONObject data = new JSONObject(ress);
                JSONArray results = data.getJSONArray("results");
                if (results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        // Playlist items have no duration, date, description or view fields, and
                        // nothing here sets a live status. The videoCount key is required, and an
                        // item without it ends the loop.
                        JSONObject result = results.getJSONObject(i);
                        String id = result.getString("id");
                        String title = result.getString("title");
                        String user__ = result.getString("user");
                        String image = result.getString("image");
                        int videoCount = result.getInt("videoCount");
                        PlaylistObject p_obj = new PlaylistObject();
                        p_obj.setId(id);
                        p_obj.setUser(user__);
                        p_obj.setVideoCount(videoCount);
                        p_obj.setImage(sanitizeImageUrl(image));
                        p_obj.setTitle(title);
                        l.add(p_obj);
                    }
                }
                try {
                    nextPage = data.getString("nextPageUrl");
                } catch (Exception ignore) {
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Like the other first-page methods, it answers once, after the try, with whatever was
        // collected and a token that is null unless the whole results array parsed.
        callback.onResult(l, nextPage);
    }



    /**
     * Follow-up page of a playlist search, with parsing identical to searchPlaylists. On a
     * JSONException it keeps the playlists parsed so far, unlike searchVideosNextPage, which
     * returns an empty list on any caught failure.
     */
    public static void searchPlaylistsNextPage(final String url, final PlaylistsCallback callback) {
        String nextPage = null;
        ArrayList<PlaylistObject> l = new ArrayList<PlaylistObject>();
        try {
            String backendUrl = AppUtils.getUrl("");

            OkHttpClient client = new OkHttpClient();
            FormBody.Builder formBody = new FormBody.Builder();
            // Only the token is posted. The keyword conversion used by searchPlaylists is not
            // applied again, so the token has to carry whatever the backend needs to continue the
            // same search.
            formBody.add("nextpage", url);
            FormBody requestBody =  formBody.build();

            Request request = new Request.Builder()
                    .url(backendUrl)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = client.newCall(request).execute();
            String ress = response.body().string();
            if(!TextUtils.isEmpty(ress)) {
                JSONObject data = new JSONObject(ress);
                JSONArray results = data.getJSONArray("results");
                if (results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        String id = result.getString("id");
                        String title = result.getString("title");
                        String user__ = result.getString("user");
                        String image = result.getString("image");
                        int videoCount = result.getInt("videoCount");
                        PlaylistObject p_obj = new PlaylistObject();
                        p_obj.setId(id);
                        p_obj.setUser(user__);
                        p_obj.setVideoCount(videoCount);
                        p_obj.setImage(sanitizeImageUrl(image));
                        p_obj.setTitle(title);
                        l.add(p_obj);
                    }
                }
                try {
                    nextPage = data.getString("nextPageUrl");
                } catch (Exception ignore) {
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback fires once after either the success path or a caught exception, with a null
        // token whenever results did not parse fully or nextPageUrl was absent.
        callback.onResult(l, nextPage);
    }


    /**
     * Blocking channel search that delivers ChannelObjects through the callback on the calling
     * thread. Each result needs id, user, title, subCount, image and videoCount. Failure handling
     * follows searchPlaylists: empty on IOException, partial on JSONException.
     */
    public static void searchChannels(final String search_query, final ChannelCallback callback) {
        String nextPage = null;
        ArrayList<ChannelObject> l = new ArrayList<ChannelObject>();
        try {
            String url = AppUtils.getUrl("");
            OkHttpClient client = new OkHttpClient();
            FormBody.Builder formBody = new FormBody.Builder();
            // This builds exactly the same body as searchPlaylists: a single keyword field holding
            // the converted query, posted to the same address. Nothing in the request itself marks
            // it as a channel search, so the difference has to come from the backend side.
            formBody.add("keyword", AppUtils.toPlaylistKeyword(search_query));
            FormBody requestBody =  formBody.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = client.newCall(request).execute();
            String ress = response.body().string();
            if(!TextUtils.isEmpty(ress))
            {
                JSONObject data = new JSONObject(ress);
                JSONArray results = data.getJSONArray("results");
                if (results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        // The keys are read in a different order than in the playlist parser, but
                        // all six are required, and a missing one ends the loop at that item.
                        JSONObject result = results.getJSONObject(i);
                        String id = result.getString("id");
                        String user__ = result.getString("user");
                        String title = result.getString("title");
                        // Subscriber counts are read with getInt, unlike the getLong used for
                        // video view counts, so this path expects values that fit in an int.
                        int subCount = result.getInt("subCount");
                        String image = result.getString("image");
                        int videoCount = result.getInt("videoCount");
                        ChannelObject c_obj = new ChannelObject();
                        c_obj.setId(id);
                        c_obj.setSubscriberCount(subCount);
                        c_obj.setImage(sanitizeImageUrl(image));
                        c_obj.setTitle(title);
                        c_obj.setUser(user__);
                        c_obj.setVideoCount(videoCount);
                        l.add(c_obj);
                    }
                }
                try {
                    nextPage = data.getString("nextPageUrl");
                } catch (Exception ignore) {
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs exactly once for the success path and for both caught exceptions. The list may hold
        // fewer channels than the reply contained if one of them failed to parse.
        callback.onResult(l, nextPage);
    }


    /**
     * Follow-up page of a channel search. Its request is indistinguishable from
     * searchPlaylistsNextPage and searchVideosNextPage, since all three send only the nextpage
     * field, so the token itself must identify what kind of page comes next.
     */
    public static void searchChannelsNextPage(final String url, final ChannelCallback callback) {
        String nextPage = null;
        ArrayList<ChannelObject> l = new ArrayList<ChannelObject>();
        try {
            String backendUrl = AppUtils.getUrl("");

            OkHttpClient client = new OkHttpClient();
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("nextpage", url);
            FormBody requestBody =  formBody.build();

            Request request = new Request.Builder()
                    .url(backendUrl)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = client.newCall(request).execute();
            String ress = response.body().string();
            if(!TextUtils.isEmpty(ress))
            {
                JSONObject data = new JSONObject(ress);
                JSONArray results = data.getJSONArray("results");
                if (results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        String id = result.getString("id");
                        String user__ = result.getString("user");
                        String title = result.getString("title");
                        int subCount = result.getInt("subCount");
                        String image = result.getString("image");
                        int videoCount = result.getInt("videoCount");
                        ChannelObject c_obj = new ChannelObject();
                        c_obj.setId(id);
                        c_obj.setSubscriberCount(subCount);
                        c_obj.setImage(sanitizeImageUrl(image));
                        c_obj.setTitle(title);
                        c_obj.setUser(user__);
                        c_obj.setVideoCount(videoCount);
                        l.add(c_obj);
                    }
                }
                try {
                    nextPage = data.getString("nextPageUrl");
                } catch (Exception ignore) {
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // As in the other first-page methods, the answer comes after the try. Partial channels
        // survive a JSONException, and the token is null in that case.
        callback.onResult(l, nextPage);
    }



    /**
     * Lists the videos of one playlist by posting its id in the playlistId field. Items need only
     * id, title, user, image and duration. Date, description and view count are not read, so those
     * VideoObject fields keep their defaults.
     */
    public static void playlistVideos(final String playlistId, final ResultCallback callback) {
        String nextPage = null;
        ArrayList<VideoObject> l = new ArrayList<VideoObject>();
        try {
            String url = AppUtils.getUrl("");
            OkHttpClient client = new OkHttpClient();
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("playlistId", playlistId);
            FormBody requestBody =  formBody.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = client.newCall(request).execute();
            String ress = response.body().string();
            if(!TextUtils.isEmpty(ress)) {
                JSONObject data = new JSONObject(ress);
                JSONArray results = data.getJSONArray("results");
                if (results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        String id = result.getString("id");
                        String title = result.getString("title");
                        String user__ = result.getString("user");
                        String image = result.getString("image");
                        // Duration is stored as received, and there is no live check here. An item
                        // with duration 0 gets no "live" status from this method, unlike the same
                        // value coming through searchVideos.
                        int duration = result.getInt("duration");
                        VideoObject obj_vid = new VideoObject();
                        obj_vid.setId(id);
                        obj_vid.setUser(user__);
                        obj_vid.setDuration(duration);
                        obj_vid.setImage(sanitizeImageUrl(image));
                        obj_vid.setTitle(title);
                        l.add(obj_vid);
                    }
                }
                try {
                    nextPage = data.getString("nextPageUrl");
                } catch (Exception ignore) {
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // This is the only answer point, reached after success or after either caught exception,
        // with the usual rule: partial list on a parse failure, empty list on an IOException.
        callback.onResult(l, nextPage);
    }


    /**
     * Follow-up page of a playlist listing, reading the same five fields as playlistVideos and
     * likewise setting no live status. The playlist id is not resent, only the token.
     */
    public static void playlistVideosNextPage(final String url, final ResultCallback callback) {
        String nextPage = null;
        ArrayList<VideoObject> l = new ArrayList<VideoObject>();
        try {
            String backendUrl = AppUtils.getUrl("");
            OkHttpClient client = new OkHttpClient();
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("nextpage", url);
            FormBody requestBody =  formBody.build();

            Request request = new Request.Builder()
                    .url(backendUrl)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = client.newCall(request).execute();
            String ress = response.body().string();
            if(!TextUtils.isEmpty(ress)) {
                JSONObject data = new JSONObject(ress);
                JSONArray results = data.getJSONArray("results");
                if (results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        String id = result.getString("id");
                        String title = result.getString("title");
                        String user__ = result.getString("user");
                        String image = result.getString("image");
                        int duration = result.getInt("duration");
                        VideoObject obj_vid = new VideoObject();
                        obj_vid.setId(id);
                        obj_vid.setUser(user__);
                        obj_vid.setDuration(duration);
                        obj_vid.setImage(sanitizeImageUrl(image));
                        obj_vid.setTitle(title);
                        l.add(obj_vid);
                    }
                }
                try {
                    nextPage = data.getString("nextPageUrl");
                } catch (Exception ignore) {
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Partial results survive a JSONException here, unlike searchVideosNextPage, so callers
        // see the items that parsed before the bad one.
        callback.onResult(l, nextPage);
    }


    /**
     * Lists the videos of one channel by posting its id as channelId. Items are parsed like
     * playlistVideos: five fields, and no date, view count or live status.
     */
    public static void channelVideos(final String channelId, final ResultCallback callback) {
        String nextPage = null;
        ArrayList<VideoObject> l = new ArrayList<VideoObject>();
        try {
            String url = AppUtils.getUrl("");
            OkHttpClient client = new OkHttpClient();
            FormBody.Builder formBody = new FormBody.Builder();
            // The body built here, a single channelId field, is byte-for-byte what
            // channelPlaylists sends for the same id to the same address. The two requests differ
            // only in which fields the code below expects in the reply.
            formBody.add("channelId", channelId);
            FormBody requestBody =  formBody.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = client.newCall(request).execute();
            String ress = response.body().string();
            if(!TextUtils.isEmpty(ress))
            {
                JSONObject data = new JSONObject(ress);
                JSONArray results = data.getJSONArray("results");
                if(results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        String id = result.getString("id");
                        String title = result.getString("title");
                        String user__ = result.getString("user");
                        String image = result.getString("image");
                        int duration = result.getInt("duration");
                        VideoObject obj_vid = new VideoObject();
                        obj_vid.setId(id);
                        obj_vid.setUser(user__);
                        obj_vid.setDuration(duration);
                        obj_vid.setImage(sanitizeImageUrl(image));
                        obj_vid.setTitle(title);
                        l.add(obj_vid);
                    }
                }
                try {
                    nextPage = data.getString("nextPageUrl");
                } catch (Exception ignore) {
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // A single answer point. The list is empty after an IOException and partial after a
        // JSONException, and the token is null in both cases.
        callback.onResult(l, nextPage);
    }



    /**
     * Follow-up page of a channel's videos. It parses the same five fields as channelVideos and
     * sends only the nextpage token.
     */
    public static void channelVideosNextPage(final String url, final ResultCallback callback) {
        String nextPage = null;
        ArrayList<VideoObject> l = new ArrayList<VideoObject>();
        try {
            String backendUrl = AppUtils.getUrl("");

            OkHttpClient client = new OkHttpClient();
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("nextpage", url);
            FormBody requestBody =  formBody.build();

            Request request = new Request.Builder()
                    .url(backendUrl)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = client.newCall(request).execute();
            String ress = response.body().string();
            if(!TextUtils.isEmpty(ress))
            {
                JSONObject data = new JSONObject(ress);
                JSONArray results = data.getJSONArray("results");
                if(results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        String id = result.getString("id");
                        String title = result.getString("title");
                        String user__ = result.getString("user");
                        String image = result.getString("image");
                        int duration = result.getInt("duration");
                        VideoObject obj_vid = new VideoObject();
                        obj_vid.setId(id);
                        obj_vid.setUser(user__);
                        obj_vid.setDuration(duration);
                        obj_vid.setImage(sanitizeImageUrl(image));
                        obj_vid.setTitle(title);
                        l.add(obj_vid);
                    }
                }
                try {
                    nextPage = data.getString("nextPageUrl");
                } catch (Exception ignore) {
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // Same answer rule as the other synchronous methods: exactly one callback after a checked
        // failure or a success, with a non-null list.
        callback.onResult(l, nextPage);
    }

    /**
     * Lists a channel's playlists by posting channelId. Items need id, title, user, image and
     * videoCount, as in searchPlaylists.
     */
    public static void channelPlaylists(final String channelId, final PlaylistsCallback callback) {
        String nextPage = null;
        ArrayList<PlaylistObject> l = new ArrayList<PlaylistObject>();
        try {
            String url = AppUtils.getUrl("");
            OkHttpClient client = new OkHttpClient();
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("channelId", channelId);
            FormBody requestBody =  formBody.build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = client.newCall(request).execute();
            String ress = response.body().string();
            if(!TextUtils.isEmpty(ress)) {
                JSONObject data = new JSONObject(ress);
                JSONArray results = data.getJSONArray("results");
                if (results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        String id = result.getString("id");
                        String title = result.getString("title");
                        String user__ = result.getString("user");
                        String image = result.getString("image");
                        int videoCount = result.getInt("videoCount");
                        PlaylistObject p_obj = new PlaylistObject();
                        p_obj.setId(id);
                        p_obj.setUser(user__);
                        p_obj.setVideoCount(videoCount);
                        p_obj.setImage(sanitizeImageUrl(image));
                        p_obj.setTitle(title);
                        l.add(p_obj);
                    }
                }
                try {
                    nextPage = data.getString("nextPageUrl");
                } catch (Exception ignore) {
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Partial playlists are kept on a JSONException, and the token is read only once every
        // item parsed.
        callback.onResult(l, nextPage);
    }

    /**
     * Follow-up page of a channel's playlists, with the same five required fields as
     * channelPlaylists and only the token in the request.
     */
    public static void channelPlaylistsNextPage(final String url,final PlaylistsCallback callback) {
        String nextPage = null;
        ArrayList<PlaylistObject> l = new ArrayList<PlaylistObject>();
        try {
            String backendUrl = AppUtils.getUrl("");

            OkHttpClient client = new OkHttpClient();
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("nextpage", url);
            FormBody requestBody =  formBody.build();

            Request request = new Request.Builder()
                    .url(backendUrl)
                    .post(requestBody)
                    .build();

            okhttp3.Response response = client.newCall(request).execute();
            String ress = response.body().string();
            if(!TextUtils.isEmpty(ress)) {
                JSONObject data = new JSONObject(ress);
                JSONArray results = data.getJSONArray("results");
                if (results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        String id = result.getString("id");
                        String title = result.getString("title");
                        String user__ = result.getString("user");
                        String image = result.getString("image");
                        int videoCount = result.getInt("videoCount");
                        PlaylistObject p_obj = new PlaylistObject();
                        p_obj.setId(id);
                        p_obj.setUser(user__);
                        p_obj.setVideoCount(videoCount);
                        p_obj.setImage(sanitizeImageUrl(image));
                        p_obj.setTitle(title);
                        l.add(p_obj);
                    }
                }
                try {
                    nextPage = data.getString("nextPageUrl");
                } catch (Exception ignore) {
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Delivers once per call with a non-null list. It is empty if the request or the body read
        // failed, or if results was missing.
        callback.onResult(l, nextPage);
    }

    /**
     * Receives video results from both the blocking and the Context-based methods. Every onResult
     * call in this class passes a non-null list. nextPageUrl is null when the reply had no token
     * or when parsing stopped early, and otherwise it is the reply's nextPageUrl string as is.
     */
    public interface ResultCallback {
        void onResult(ArrayList<VideoObject> searchResult, String nextPageUrl);
    }

    /**
     * Channel counterpart of ResultCallback, with the same promises: a non-null list and a token
     * that is null when no further page was reported or the results did not fully parse.
     */
    public interface ChannelCallback {
        void onResult(ArrayList<ChannelObject> searchResult, String nextPageUrl);
    }

    /**
     * Playlist counterpart of ResultCallback. The list is never null and may be empty, and the
     * token follows the same null rule as the other callbacks.
     */
    public interface PlaylistsCallback {
        void onResult(ArrayList<PlaylistObject> searchResult, String nextPageUrl);
    }

    /**
     * Context-based video search. Fetching and first-stage parsing happen inside HttpRequester,
     * driven by a SearchRequest built with the query and a null token, and this method only
     * converts the resulting JSON string into VideoObjects. There is no sort parameter in this
     * overload. The caller's callback is invoked from inside onResponse, so it runs on whatever
     * thread HttpRequester uses for its response callback.
     */
    public static void searchVideos(Context context, String search_query, final ResultCallback callback) {
        HttpRequester httpRequester = new HttpRequester(context);
        // The int passed to SearchPageParser differs between the video, playlist and channel
        // overloads, and the keys read in onResponse differ with it. A change to that argument has
        // to stay in step with the fields expected below.
        httpRequester.fetchParsed(new SearchRequest(search_query,null), new SearchPageParser(context, 0), new HttpRequester.ResponseCallback() {
            @Override
            public void onResponse(HttpRequester requester, Exception error, Object data) {
                // The cast requires data to be a String or null. Any other type throws
                // ClassCastException out of onResponse before the callback runs. The error
                // argument is never consulted, so a failed fetch that delivers null data reaches
                // the caller as an empty list with a null token, indistinguishable from a search
                // with no hits.
                String ress=(String)data;
                ArrayList<VideoObject> l = new ArrayList<VideoObject>();
                String nextPage = null;
            try {

                if(!TextUtils.isEmpty(ress))
                {
                    // The expected JSON has the same shape as the backend replies in the
                    // synchronous overload: a results array of items with eight keys, plus an
                    // optional nextPageUrl.
                    JSONObject data_ = new JSONObject(ress);
                    JSONArray results = data_.getJSONArray("results");
                    if(results.length() > 0) {
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject result = results.getJSONObject(i);
                            String id = result.getString("id");
                            String title = result.getString("title");
                            String user__ = result.getString("user");
                            String image = result.getString("image");
                            int duration = result.getInt("duration");
                            String date = result.getString("date");
                            String description = result.getString("description");
                            long view = result.getLong("view");
                            VideoObject obj_vid = new VideoObject();
                            obj_vid.setId(id);
                            obj_vid.setUser(user__);
                            obj_vid.setDuration(duration);
                            obj_vid.setImage(sanitizeImageUrl(image));
                            obj_vid.setTitle(title);
                            obj_vid.setDate(date);
                            obj_vid.setDescription(description);
                            obj_vid.setViewCount(view);
                            // Same live rule as the synchronous search: a duration of 0 or less
                            // sets status "live", and a positive one leaves status unset.
                            if (duration <= 0) {
                                obj_vid.setStatus("live");
                            }
                            l.add(obj_vid);
                        }
                    }
                    try {
                        nextPage = data_.getString("nextPageUrl");
                    } catch (Exception ignore) {
                    }
                }
            }
            catch (JSONException e) {
                // Only JSONException can arise in this block, since no I/O happens here. As in
                // searchVideos, items built before the failure are still delivered, and the token
                // stays null.
                e.printStackTrace();
            }

        // Exactly one onResult per onResponse, provided the cast succeeded. If HttpRequester
        // called onResponse more than once, the caller would be notified once for each call.
        callback.onResult(l, nextPage);
            }});
    }


    /**
     * Context-based follow-up page of a video search. It reuses SearchRequest, with the query left
     * null and the token filled in, and the same parser argument as the first page, so the parsed
     * string must match the first page's format. Unlike the synchronous searchVideosNextPage, it
     * keeps partial results on a JSON failure.
     */
    public static void searchVideosNextPage(Context context, final String url, final ResultCallback callback) {
        HttpRequester httpRequester = new HttpRequester(context);
        httpRequester.fetchParsed(new SearchRequest(null,url), new SearchPageParser(context, 0), new HttpRequester.ResponseCallback() {
            @Override
            public void onResponse(HttpRequester requester, Exception error, Object data) {
                // As in the first-page overload, a null or empty string yields an empty list and a
                // null token, and the error parameter plays no part.
                String ress=(String)data;
                ArrayList<VideoObject> l = new ArrayList<VideoObject>();
                String nextPage = null;
                try {

                    if(!TextUtils.isEmpty(ress))
                    {
                        JSONObject data_ = new JSONObject(ress);
                        JSONArray results = data_.getJSONArray("results");
                        if(results.length() > 0) {
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject result = results.getJSONObject(i);
                                String id = result.getString("id");
                                String title = result.getString("title");
                                String user__ = result.getString("user");
                                String image = result.getString("image");
                                int duration = result.getInt("duration");
                                String date = result.getString("date");
                                String description = result.getString("description");
                                long view = result.getLong("view");
                                VideoObject obj_vid = new VideoObject();
                                obj_vid.setId(id);
                                obj_vid.setUser(user__);
                                obj_vid.setDuration(duration);
                                obj_vid.setImage(sanitizeImageUrl(image));
                                obj_vid.setTitle(title);
                                obj_vid.setDate(date);
                                obj_vid.setDescription(description);
                                obj_vid.setViewCount(view);
                                if (duration <= 0) {
                                    obj_vid.setStatus("live");
                                }
                                l.add(obj_vid);
                            }
                        }
                        try {
                            nextPage = data_.getString("nextPageUrl");
                        } catch (Exception ignore) {
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs once per response, with items parsed up to any failure and a token only if
                // the whole array was read.
                callback.onResult(l, nextPage);
            }});
    }




    /**
     * Context-based playlist search. Here the query goes into a PlaylistSearchQuery, not through
     * AppUtils.toPlaylistKeyword as in the blocking overload, and the parser gets its own int
     * argument. Each item must provide the same five keys as in the synchronous playlist parsing.
     */
    public static void searchPlaylists(Context context, final String search_query, final PlaylistsCallback callback) {
        HttpRequester httpRequester = new HttpRequester(context);
        httpRequester.fetchParsed(new PlaylistSearchQuery(search_query,null), new SearchPageParser(context, 1), new HttpRequester.ResponseCallback() {
            @Override
            public void onResponse(HttpRequester requester, Exception error, Object data) {
                // data must be a String or null; a null or empty value produces an empty list and
                // a null token, and error is never checked.
                String ress=(String)data;
                ArrayList<PlaylistObject> l = new ArrayList<PlaylistObject>();
                String nextPage = null;
                try {

                    if(!TextUtils.isEmpty(ress)) {
                        JSONObject data_ = new JSONObject(ress);
                        JSONArray results = data_.getJSONArray("results");
                        if (results.length() > 0) {
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject result = results.getJSONObject(i);
                                String id = result.getString("id");
                                String title = result.getString("title");
                                String user__ = result.getString("user");
                                String image = result.getString("image");
                                int videoCount = result.getInt("videoCount");
                                PlaylistObject p_obj = new PlaylistObject();
                                p_obj.setId(id);
                                p_obj.setUser(user__);
                                p_obj.setVideoCount(videoCount);
                                p_obj.setImage(sanitizeImageUrl(image));
                                p_obj.setTitle(title);
                                l.add(p_obj);
                            }
                        }
                        try {
                            nextPage = data_.getString("nextPageUrl");
                        } catch (Exception ignore) {
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

        // Answers once per response with a non-null list; a mid-array JSON failure leaves the
        // earlier playlists in it.
        callback.onResult(l, nextPage);
            }});
    }




    /**
     * Context-based follow-up page of a playlist search. It builds PlaylistSearchQuery with a null
     * query and the token, and parses the same playlist fields as the first page.
     */
    public static void searchPlaylistsNextPage(Context context, final String url,final PlaylistsCallback callback) {
        HttpRequester httpRequester = new HttpRequester(context);
        httpRequester.fetchParsed(new PlaylistSearchQuery(null,url), new SearchPageParser(context, 1), new HttpRequester.ResponseCallback() {
            @Override
            public void onResponse(HttpRequester requester, Exception error, Object data) {
                String ress=(String)data;
                ArrayList<PlaylistObject> l = new ArrayList<PlaylistObject>();
                String nextPage = null;
                try {

                    if(!TextUtils.isEmpty(ress)) {
                        JSONObject data_ = new JSONObject(ress);
                        JSONArray results = data_.getJSONArray("results");
                        if (results.length() > 0) {
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject result = results.getJSONObject(i);
                                String id = result.getString("id");
                                String title = result.getString("title");
                                String user__ = result.getString("user");
                                String image = result.getString("image");
                                int videoCount = result.getInt("videoCount");
                                PlaylistObject p_obj = new PlaylistObject();
                                p_obj.setId(id);
                                p_obj.setUser(user__);
                                p_obj.setVideoCount(videoCount);
                                p_obj.setImage(sanitizeImageUrl(image));
                                p_obj.setTitle(title);
                                l.add(p_obj);
                            }
                        }
                        try {
                            nextPage = data_.getString("nextPageUrl");
                        } catch (Exception ignore) {
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                // Single answer per response, following the same partial-list and null-token rules
                // as searchPlaylists.
                callback.onResult(l, nextPage);
            }});
    }

    /**
     * Context-based channel search through ChannelSearchRequest, with a parser argument distinct
     * from the video and playlist searches. Items must carry id, user, title, subCount, image and
     * videoCount, read with the same types as in the synchronous channel parsing.
     */
    public static void searchChannels(Context context, final String search_query, final ChannelCallback callback) {
        HttpRequester httpRequester = new HttpRequester(context);
        httpRequester.fetchParsed(new ChannelSearchRequest(search_query,null), new SearchPageParser(context, 2), new HttpRequester.ResponseCallback() {
            @Override
            public void onResponse(HttpRequester requester, Exception error, Object data) {
                // A non-String data value throws before the callback. A null or empty one produces
                // an empty list, whatever error holds.
                String ress=(String)data;
                ArrayList<ChannelObject> l = new ArrayList<ChannelObject>();
                String nextPage = null;
                try {

                    if(!TextUtils.isEmpty(ress))
                    {
                        JSONObject data_ = new JSONObject(ress);
                        JSONArray results = data_.getJSONArray("results");
                        if (results.length() > 0) {
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject result = results.getJSONObject(i);
                                String id = result.getString("id");
                                String user__ = result.getString("user");
                                String title = result.getString("title");
                                int subCount = result.getInt("subCount");
                                String image = result.getString("image");
                                int videoCount = result.getInt("videoCount");
                                ChannelObject c_obj = new ChannelObject();
                                c_obj.setId(id);
                                c_obj.setSubscriberCount(subCount);
                                c_obj.setImage(sanitizeImageUrl(image));
                                c_obj.setTitle(title);
                                c_obj.setUser(user__);
                                c_obj.setVideoCount(videoCount);
                                l.add(c_obj);
                            }
                        }
                        try {
                            nextPage = data_.getString("nextPageUrl");
                        } catch (Exception ignore) {
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                // Exactly one answer per response, with the partial list kept if a channel item
                // lacked a key.
                callback.onResult(l, nextPage);
            }});
    }




    /**
     * Context-based follow-up page of a channel search. ChannelSearchRequest gets a null query and
     * the token, and the parser argument matches the first page's, so both pages are read with the
     * same six-key layout.
     */
    public static void searchChannelsNextPage(Context context, final String url, final ChannelCallback callback) {
        HttpRequester httpRequester = new HttpRequester(context);
        httpRequester.fetchParsed(new ChannelSearchRequest(null,url), new SearchPageParser(context, 2), new HttpRequester.ResponseCallback() {
            @Override
            public void onResponse(HttpRequester requester, Exception error, Object data) {
                String ress=(String)data;
                ArrayList<ChannelObject> l = new ArrayList<ChannelObject>();
                String nextPage = null;
                try {

                    if(!TextUtils.isEmpty(ress))
                    {
                        JSONObject data_ = new JSONObject(ress);
                        JSONArray results = data_.getJSONArray("results");
                        if (results.length() > 0) {
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject result = results.getJSONObject(i);
                                String id = result.getString("id");
                                String user__ = result.getString("user");
                                String title = result.getString("title");
                                int subCount = result.getInt("subCount");
                                String image = result.getString("image");
                                int videoCount = result.getInt("videoCount");
                                ChannelObject c_obj = new ChannelObject();
                                c_obj.setId(id);
                                c_obj.setSubscriberCount(subCount);
                                c_obj.setImage(sanitizeImageUrl(image));
                                c_obj.setTitle(title);
                                c_obj.setUser(user__);
                                c_obj.setVideoCount(videoCount);
                                l.add(c_obj);
                            }
                        }
                        try {
                            nextPage = data_.getString("nextPageUrl");
                        } catch (Exception ignore) {
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same delivery rule: a non-null list and a token only when the whole results
                // array parsed.
                callback.onResult(l, nextPage);
            }});
    }



    /**
     * Context-based playlist listing. PlaylistRequest carries the id, and PlaylistParser takes no
     * extra argument. Items need id, title, user, image and duration, and like the synchronous
     * playlistVideos this sets no date, view count or live status.
     */
    public static void playlistVideos(Context context, final String playlistId, final ResultCallback callback) {
        HttpRequester httpRequester = new HttpRequester(context);
        httpRequester.fetchParsed(new PlaylistRequest(playlistId,null), new PlaylistParser(context), new HttpRequester.ResponseCallback() {
            @Override
            public void onResponse(HttpRequester requester, Exception error, Object data) {
                // The error argument is ignored, and a null or empty string leads to an empty list
                // and a null token.
                String ress=(String)data;
                ArrayList<VideoObject> l = new ArrayList<VideoObject>();
                String nextPage = null;
            try {
                if(!TextUtils.isEmpty(ress)) {
                    JSONObject data_ = new JSONObject(ress);
                    JSONArray results = data_.getJSONArray("results");
                    if (results.length() > 0) {
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject result = results.getJSONObject(i);
                            String id = result.getString("id");
                            String title = result.getString("title");
                            String user__ = result.getString("user");
                            String image = result.getString("image");
                            int duration = result.getInt("duration");
                            VideoObject obj_vid = new VideoObject();
                            obj_vid.setId(id);
                            obj_vid.setUser(user__);
                            obj_vid.setDuration(duration);
                            obj_vid.setImage(sanitizeImageUrl(image));
                            obj_vid.setTitle(title);
                            l.add(obj_vid);
                        }
                    }
                    try {
                        nextPage = data_.getString("nextPageUrl");
                    } catch (Exception ignore) {
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            // Exactly one answer per response, holding the videos parsed before any failing item.
            callback.onResult(l, nextPage);
        }});
    }

    /**
     * Context-based follow-up page of a playlist listing. It builds PlaylistRequest with a null id
     * and the token, and parses the same five keys as the first page.
     */
    public static void playlistVideosNextPage(Context context, final String url, final ResultCallback callback) {
        HttpRequester httpRequester = new HttpRequester(context);
        httpRequester.fetchParsed(new PlaylistRequest(null,url), new PlaylistParser(context), new HttpRequester.ResponseCallback() {
            @Override
            public void onResponse(HttpRequester requester, Exception error, Object data) {
                String ress=(String)data;
                ArrayList<VideoObject> l = new ArrayList<VideoObject>();
                String nextPage = null;
                try {
                    if(!TextUtils.isEmpty(ress))
                    {JSONObject data_ = new JSONObject(ress);
                        JSONArray results = data_.getJSONArray("results");
                        if(results.length() > 0) {
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject result = results.getJSONObject(i);
                                String id = result.getString("id");
                                String title = result.getString("title");
                                String user__ = result.getString("user");
                                String image = result.getString("image");
                                int duration = result.getInt("duration");
                                VideoObject obj_vid = new VideoObject();
                                obj_vid.setId(id);
                                obj_vid.setUser(user__);
                                obj_vid.setDuration(duration);
                                obj_vid.setImage(sanitizeImageUrl(image));
                                obj_vid.setTitle(title);
                                l.add(obj_vid);
                            }
                        }
                        try {
                            nextPage = data_.getString("nextPageUrl");
                        } catch (Exception ignore) {
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                // Same delivery rule as the first page: a partial list on a JSON failure and a
                // null token unless nextPageUrl was read.
                callback.onResult(l, nextPage);
            }});
    }

    /**
     * Context-based channel video listing keyed by a channel name, not the id taken by the
     * synchronous overload. Items must carry id, title, image, duration, date and view. User and
     * description are not read, so those VideoObject fields keep their defaults. Unlike the
     * synchronous channelVideos, a duration of 0 or less does mark the item live here.
     */
    public static void channelVideos(Context context, final String channelName, final ResultCallback callback) {
        HttpRequester httpRequester = new HttpRequester(context);
        httpRequester.fetchParsed(new ChannelVideosRequest(channelName,null), new ChannelParser(context, 0), new HttpRequester.ResponseCallback() {
            @Override
            public void onResponse(HttpRequester requester, Exception error, Object data) {
                // As elsewhere, the cast accepts only a String or null, and a null or empty value
                // ends in an empty list without consulting error.
                String ress=(String)data;
                ArrayList<VideoObject> l = new ArrayList<VideoObject>();
                String nextPage = null;
                try {
                    if(!TextUtils.isEmpty(ress))
                    {
                        JSONObject data_ = new JSONObject(ress);
                        JSONArray results = data_.getJSONArray("results");
                        if(results.length() > 0) {
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject result = results.getJSONObject(i);
                                String id = result.getString("id");
                                String title = result.getString("title");
                                String image = result.getString("image");
                                int duration = result.getInt("duration");
                                String date = result.getString("date");
                                long view = result.getLong("view");
                                VideoObject obj_vid = new VideoObject();
                                obj_vid.setId(id);
                                obj_vid.setDuration(duration);
                                obj_vid.setImage(sanitizeImageUrl(image));
                                obj_vid.setTitle(title);
                                obj_vid.setDate(date);
                                obj_vid.setViewCount(view);
                                // For example, a channel item with duration 0 is reported live
                                // here, while the same item from the synchronous channelVideos
                                // would not be, because that path reads neither date nor view and
                                // has no live check.
                                if (duration <= 0) {
                                    obj_vid.setStatus("live");
                                }
                                l.add(obj_vid);
                            }
                        }
                        try {
                            nextPage = data_.getString("nextPageUrl");
                        } catch (Exception ignore) {
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                // Delivers once per response. Videos parsed before a failing item are kept, and
                // the token stays null in that case.
                callback.onResult(l, nextPage);
            }});
    }



    /**
     * Follow-up page of a channel's videos. Later pages go through SearchParser, while the first
     * page uses ChannelParser, yet the loop below reads the same six keys, so both parsers must
     * emit that layout for paging to yield items.
     */
    public static void channelVideosNextPage(Context context, final String url, final ResultCallback callback) {
        HttpRequester httpRequester = new HttpRequester(context);
        httpRequester.fetchParsed(new ChannelVideosRequest(null,url), new SearchParser(context, 0), new HttpRequester.ResponseCallback() {
            @Override
            public void onResponse(HttpRequester requester, Exception error, Object data) {
                // A null or empty parsed string gives an empty list and a null token, and error is
                // not inspected.
                String ress=(String)data;
                ArrayList<VideoObject> l = new ArrayList<VideoObject>();
                String nextPage = null;
                try {
                    if(!TextUtils.isEmpty(ress))
                    { JSONObject data_ = new JSONObject(ress);
                        JSONArray results = data_.getJSONArray("results");
                        if(results.length() > 0) {
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject result = results.getJSONObject(i);
                                String id = result.getString("id");
                                String title = result.getString("title");
                                String image = result.getString("image");
                                int duration = result.getInt("duration");
                                String date = result.getString("date");
                                long view = result.getLong("view");
                                VideoObject obj_vid = new VideoObject();
                                obj_vid.setId(id);
                                obj_vid.setDuration(duration);
                                obj_vid.setImage(sanitizeImageUrl(image));
                                obj_vid.setTitle(title);
                                obj_vid.setDate(date);
                                obj_vid.setViewCount(view);
                                if (duration <= 0) {
                                    obj_vid.setStatus("live");
                                }
                                l.add(obj_vid);
                            }
                        }
                        try {
                            nextPage = data_.getString("nextPageUrl");
                        } catch (Exception ignore) {
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                // Exactly one answer per response, with the usual partial-list rule on a
                // JSONException.
                callback.onResult(l, nextPage);
            }});
    }

    /**
     * Context-based listing of a channel's playlists by channel name. Items need id, title, image
     * and videoCount, but not user, so the PlaylistObjects built here keep their default user.
     */
    public static void channelPlaylists(Context context, final String channelName, final PlaylistsCallback callback) {
        HttpRequester httpRequester = new HttpRequester(context);
        httpRequester.fetchParsed(new ChannelPlaylistsRequest(channelName,null), new ChannelParser(context, 1), new HttpRequester.ResponseCallback() {
            @Override
            public void onResponse(HttpRequester requester, Exception error, Object data) {
                // data must be a String or null. The empty case yields an empty list with a null
                // token, regardless of error.
                String ress=(String)data;
                ArrayList<PlaylistObject> l = new ArrayList<PlaylistObject>();
                String nextPage = null;
                try {
                    if(!TextUtils.isEmpty(ress)) {
                        JSONObject data_ = new JSONObject(ress);
                        JSONArray results = data_.getJSONArray("results");
                        if (results.length() > 0) {
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject result = results.getJSONObject(i);
                                String id = result.getString("id");
                                String title = result.getString("title");
                                String image = result.getString("image");
                                int videoCount = result.getInt("videoCount");
                                PlaylistObject p_obj = new PlaylistObject();
                                p_obj.setId(id);
                                p_obj.setVideoCount(videoCount);
                                p_obj.setImage(sanitizeImageUrl(image));
                                p_obj.setTitle(title);
                                l.add(p_obj);
                            }
                        }
                        try {
                            nextPage = data_.getString("nextPageUrl");
                        } catch (Exception ignore) {
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                // Answers once per response, with playlists parsed before any failing item.
                callback.onResult(l, nextPage);
            }});
    }

    /**
     * Follow-up page of a channel's playlists. It uses SearchParser, while the first page uses
     * ChannelParser, and it expects the same four keys per item, so both parsers must agree on
     * that layout.
     */
    public static void channelPlaylistsNextPage(Context context, final String url,final PlaylistsCallback callback) {
        HttpRequester httpRequester = new HttpRequester(context);
        httpRequester.fetchParsed(new ChannelPlaylistsRequest(null,url), new SearchParser(context, 1), new HttpRequester.ResponseCallback() {
            @Override
            public void onResponse(HttpRequester requester, Exception error, Object data) {
                // As in the other Context-based methods, only a String or null is accepted, and
                // the error argument never changes the outcome.
                String ress=(String)data;
                ArrayList<PlaylistObject> l = new ArrayList<PlaylistObject>();
                String nextPage = null;
                try {

                if(!TextUtils.isEmpty(ress)) {
                    JSONObject data_ = new JSONObject(ress);
                    JSONArray results = data_.getJSONArray("results");
                    if (results.length() > 0) {
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject result = results.getJSONObject(i);
                            String id = result.getString("id");
                            String title = result.getString("title");
                            String image = result.getString("image");
                            int videoCount = result.getInt("videoCount");
                            PlaylistObject p_obj = new PlaylistObject();
                            p_obj.setId(id);
                            p_obj.setVideoCount(videoCount);
                            p_obj.setImage(sanitizeImageUrl(image));
                            p_obj.setTitle(title);
                            l.add(p_obj);
                        }
                    }
                    try {
                        nextPage = data_.getString("nextPageUrl");
                    } catch (Exception ignore) {
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            // Delivers once per response, with a token only when every playlist item parsed and
            // nextPageUrl was present.
            callback.onResult(l, nextPage);
        }});
    }


    /**
     * Every image value that reaches a VideoObject, PlaylistObject or ChannelObject in this class
     * passes through here first. A null url is returned unchanged, so the model objects receive
     * null rather than an exception.
     */
    public static String sanitizeImageUrl(String url) {
        if (url != null && url.contains("")) {
            return url.replace("", "");
        }
        return url;
    }
}
