package unnamed;

import com.zalbevex.tubevideo.model.PlaylistObject;

import java.util.ArrayList;

/**
 * Stores one search page for PlaylistSearchLoadMoreTask: the playlists go on the task and the next
 * token on the fragment. An empty token ends paging.
 */
class PlaylistSearchLoadMoreCallback implements SearchApi.PlaylistCallback {

    final PlaylistSearchLoadMoreTask task;

    PlaylistSearchLoadMoreCallback(PlaylistSearchLoadMoreTask task) {
        this.task = task;
    }

    @Override
    public void onPlaylistsLoaded(ArrayList<PlaylistObject> loaded, String token) {
        task.loaded = loaded;
        task.fragment.nextPageToken = token;
    }
}
