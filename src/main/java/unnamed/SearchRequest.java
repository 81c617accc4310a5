/*
 * Builds the OkHttp request for a plain search, or uses a given url, and reports it or the
 * building error to the callback before build returns.
 */
package unnamed;

import okhttp3.Request;

public class SearchRequest implements HttpRequester.RequestBuilder {

    private String query;
    private String url;

    public SearchRequest(String query,String url){
        this.query = query;
        this.url = url;
    }


    @Override
    public void build(final HttpRequester.RequestBuilder.RequestCallback callback) {
        Exception error = null;
        Request request = null;
        try {
            if (this.url == null) {
                // Unlike ChannelSearchRequest, the query is appended with no URL encoding, so
                // callers pass already-encoded text; a raw '&' in it would start a new query
                // parameter.
                request = new Request.Builder().url(AppUtils.getYoutubeUrl("results?search_query=") + this.query).build();
            } else {
                request = new Request.Builder().url(this.url).build();
            }
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        }
        // If building failed, the error is passed on with a null request.
        callback.onRequest(error, request);
    }




}
