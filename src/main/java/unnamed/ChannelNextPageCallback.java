package unnamed;

import com.zalbevex.tubevideo.model.ChannelObject;

import java.util.ArrayList;

/**
 * Stores the page on the task and the next token on the fragment. The task's onPostExecute then
 * appends that page.
 */
class ChannelNextPageCallback implements PlaylistApi.ChannelCallback {
    final ChannelNextPageTask task;

    ChannelNextPageCallback(ChannelNextPageTask task) {
        this.task = task;
    }

    @Override
    public void onResult(ArrayList<ChannelObject> result, String token) {
        task.results = result;
        task.fragment.nextPageToken = token;
    }
}
