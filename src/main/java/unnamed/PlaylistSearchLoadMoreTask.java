/*
 * Requests the next page of a playlist search using the fragment's stored token, and
 * PlaylistSearchLoadMoreCallback fills loaded and the new token. onPostExecute then clears
 * isLoading, removes the trailing null loading row and appends loaded to the adapter.
 */
package unnamed;

import android.app.Activity;

import com.zalbevex.tubevideo.model.PlaylistObject;

import java.util.ArrayList;

class PlaylistSearchLoadMoreTask extends BackgroundTask {

    final PlaylistSearchFragment fragment;
    ArrayList<PlaylistObject> loaded = new ArrayList<>();

    PlaylistSearchLoadMoreTask(PlaylistSearchFragment fragment, Activity activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    protected void doInBackground() {
        PlaylistApi.searchPlaylistsNextPage(fragment.nextPageToken, new PlaylistSearchLoadMoreCallback(this));
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();

        fragment.isLoading = false;

        fragment.playlists.remove(fragment.playlists.size() - 1);
        fragment.playlistAdapter.notifyItemRemoved(fragment.playlists.size());

        fragment.playlistAdapter.addItems(loaded);
    }
}
