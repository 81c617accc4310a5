/*
 * Stores one PlaylistApi page for a PlaylistLoadTask: the results go to the task and the next-page
 * token goes to its fragment.
 */
package unnamed;

import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

class PlaylistLoadCallback implements PlaylistApi.ResultCallback {

    final PlaylistLoadTask task;

    PlaylistLoadCallback(PlaylistLoadTask task) {
        this.task = task;
    }

    @Override
    public void onResult(ArrayList<VideoObject> searchResults, String nextPageToken) {
        task.results = searchResults;
        task.fragment.continuationToken = nextPageToken;
    }
}
