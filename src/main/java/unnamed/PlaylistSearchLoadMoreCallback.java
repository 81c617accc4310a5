/*
 * Takes one page of search results into the task's loaded list and stores the returned token on
 * the fragment for the next page request.
 */
package unnamed;

import com.zalbevex.tubevideo.model.PlaylistObject;

import java.util.ArrayList;

class PlaylistSearchLoadMoreCallback implements PlaylistApi.PlaylistsCallback {

    final PlaylistSearchLoadMoreTask task;

    PlaylistSearchLoadMoreCallback(PlaylistSearchLoadMoreTask task) {
        this.task = task;
    }

    @Override
    public void onResult(ArrayList<PlaylistObject> loaded, String token) {
        task.loaded = loaded;
        task.fragment.nextPageToken = token;
    }
}
