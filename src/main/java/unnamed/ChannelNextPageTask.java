/*
 * Loads the next page of channel search results for a ChannelSearchFragment in the background,
 * using the fragment's nextPageToken, while ChannelNextPageCallback fills results and the new
 * token. When it finishes, it clears the loading flag, removes the trailing null loading row that
 * loadNextPage added, and appends the page to the adapter.
 */
package unnamed;

import android.app.Activity;

import com.zalbevex.tubevideo.model.ChannelObject;

import java.util.ArrayList;

class ChannelNextPageTask extends BackgroundTask {
    final ChannelSearchFragment fragment;

    ArrayList<ChannelObject> results = new ArrayList<>();

    ChannelNextPageTask(ChannelSearchFragment fragment, Activity activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    protected void doInBackground() {
        PlaylistApi.searchChannelsNextPage(fragment.nextPageToken, new ChannelNextPageCallback(this));
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        fragment.loading = false;
        // The last entry is the null placeholder added before this task started; the removal
        // notice uses the size after removal, which is that row's old index.
        fragment.channels.remove(fragment.channels.size() - 1);
        fragment.adapter.notifyItemRemoved(fragment.channels.size());
        fragment.adapter.appendChannels(results);
    }
}
