/*
 * Builds the OkHttp request for a channel's videos page and passes it, or the building error, to
 * the callback before build returns.
 */
package unnamed;

import okhttp3.Request;

public class ChannelVideosRequest implements HttpRequester.RequestBuilder {


    private String channelName;
    private String url;

    public ChannelVideosRequest(String channelName, String url) {
        this.channelName = channelName;
        this.url = url;
    }

    @Override
    public void build(final RequestCallback callback) {

        Request request = null;
        Exception error = null;
        try {
            // A given url, such as a follow-up page, wins over channelName; without one,
            // channelName plus /videos and fixed list, sort and live parameters follow the
            // AppUtils.getYoutubeUrl("") prefix.
            if (url != null) {
                request = new Request.Builder().url(url).build();
            } else {
                request = new Request.Builder().url(AppUtils.getYoutubeUrl("") + this.channelName + "/videos?view=0&flow=list&sort=dd&live_view=10000").build();
            }
        } catch (Exception e) {
            error = e;
            e.printStackTrace();
        }
        // Either error or request is set, never both, depending on whether Request.Builder
        // accepted the URL.
        callback.onRequest(error, request);


    }
}
