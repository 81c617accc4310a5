/*
 * Builds an OkHttp GET request for a playlist search: with no url, it builds a search page URL
 * from the URL-encoded query plus a fixed suffix; otherwise it uses the given url as it is. Any
 * exception from encoding or building reaches the callback with a null request instead of being
 * thrown.
 */
package unnamed;

import java.net.URLEncoder;

import okhttp3.Request;

public class PlaylistSearchQuery implements HttpRequester.RequestBuilder {

    private String query;
    private String url;

    public PlaylistSearchQuery(String query, String url) {
        this.query = query;
        this.url = url;
    }

    @Override
    public void build(RequestCallback callback) {
        Exception exception = null;
        Request request = null;
        try {
            if (url == null) {
                request = new Request.Builder()
                        .url(AppUtils.getYoutubeUrl("results?search_query=") +
                                URLEncoder.encode(query, "UTF-8") + "%2C+playlist")
                        .build();
            } else {
                request = new Request.Builder()
                        .url(url)
                        .build();
            }

        } catch (Exception e) {
            exception = e;
        }
        callback.onRequest(exception, request);
    }
}
