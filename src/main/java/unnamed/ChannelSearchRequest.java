/*
 * Builds the OkHttp request for a channel search, or uses a given url, and reports it or the
 * failure to the callback before build returns.
 */
package unnamed;

import java.net.URLEncoder;

import okhttp3.Request;

public class ChannelSearchRequest implements HttpRequester.RequestBuilder {

    private String query;
    private String url;

    public ChannelSearchRequest(String query, String url) {
        this.query = query;
        this.url = url;
    }

    @Override
    public void build(RequestCallback callback) {
        Exception error = null;
        Request request = null;
        try {
            // The query is URL-encoded as UTF-8, so "a b" becomes "a+b", then the already-encoded
            // ", channel" (%2C+channel) is appended; a null query makes encode throw, which is
            // reported as the error.
            if (url == null) {
                request = new Request.Builder().url(AppUtils.getYoutubeUrl("results?search_query=") + URLEncoder.encode(this.query, "UTF-8") + "%2C+channel").build();
            } else {
                request = new Request.Builder().url(url).build();
            }
        } catch (Exception e) {
            error = e;
        }
        callback.onRequest(error, request);
    }

}
