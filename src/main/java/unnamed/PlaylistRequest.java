package unnamed;

import okhttp3.Request;

/**
 * A non-null url overrides the playlist URL built from playlistId.
 */
public class PlaylistRequest implements HttpRequester.RequestBuilder {

    private String playlistId;
    private String url;

    public PlaylistRequest(String playlistId,String url){
        this.playlistId = playlistId;
        this.url = url;
    }

    @Override
    public void build(final RequestCallback callback) {

        Request request = null;
        Exception error = null;
        try {
            if (url !=null){
                request = new Request.Builder().url(url).build();
            }else {
                // playlistId is appended unencoded as the list query value.
                request = new Request.Builder().url(AppUtils.getYoutubeUrl("playlist?list=") + this.playlistId).build();

            }
        }catch (Exception e){
            error =e;
            e.printStackTrace();
        }
        callback.onRequest(error, request);

    }
}
