/*
 * Builds the OkHttp request for a channel's playlists page and hands it, or the error from
 * building it, to the callback before build returns.
 */
package unnamed;

import okhttp3.Request;

public class ChannelPlaylistsRequest implements HttpRequester.RequestBuilder {

    private String channelName;
    private String url;

    public ChannelPlaylistsRequest(String channelName,String url){
        this.channelName = channelName;
        this.url = url;
    }


    @Override
    public void build(final RequestCallback callback) {
        Request request = null;
        Exception error = null;
        try {
            // A non-null url is used as is and channelName is ignored; otherwise channelName plus
            // /playlists and fixed list-view parameters are appended to the
            // AppUtils.getYoutubeUrl("") prefix.
            if (url!=null){
                request = new Request.Builder().url(url).build();
            }else {
                request = new Request.Builder().url(AppUtils.getYoutubeUrl("")+channelName+"/playlists?view=1&flow=list").build();
            }
        }catch (Exception e){
            error = e;
            e.printStackTrace();
        }
        // Exactly one of error and request is non-null here: a URL that Request.Builder rejects
        // leaves request null.
        callback.onRequest(error, request);
    }
}
