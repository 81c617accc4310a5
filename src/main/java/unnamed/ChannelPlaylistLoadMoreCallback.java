/*
 * Receives one page of channel playlists, puts it into the task's loaded list, and stores the
 * returned token on the fragment for the next request.
 */
package unnamed;

import com.zalbevex.tubevideo.model.PlaylistObject;

import java.util.ArrayList;

class ChannelPlaylistLoadMoreCallback implements PlaylistApi.PlaylistsCallback {

    final ChannelPlaylistLoadMoreTask task;

    ChannelPlaylistLoadMoreCallback(ChannelPlaylistLoadMoreTask task) {
        this.task = task;
    }

    @Override
    public void onResult(ArrayList<PlaylistObject> loaded, String token) {
        task.loaded = loaded;
        task.fragment.nextPageToken = token;
    }
}
