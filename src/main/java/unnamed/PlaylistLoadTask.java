package unnamed;

import android.app.Activity;

import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

/**
 * Loads the next source-1 page for PlaylistFragment. results starts empty, so if the callback has
 * not run, onPostExecute only removes the footer.
 */
class PlaylistLoadTask extends BackgroundTask {

    final PlaylistFragment fragment;
    ArrayList<VideoObject> results = new ArrayList<>();

    PlaylistLoadTask(PlaylistFragment fragment, Activity context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected void doInBackground() {
        PlaylistApi.playlistVideosNextPage(fragment.continuationToken, new PlaylistLoadCallback(this));
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        fragment.loadingMore = false;
        fragment.videos.remove(fragment.videos.size() - 1);
        fragment.videoAdapter.notifyItemRemoved(fragment.videos.size());
        fragment.videoAdapter.addVideos(results);
    }
}
