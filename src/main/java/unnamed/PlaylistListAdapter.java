/*
 * Shows remote playlists as paged RecyclerView rows. The base FooterListAdapter holds the list,
 * adds footer rows for null items and routes taps by adapter position to one
 * PlaylistItemClickListener. This class supplies the row layout and binds the title, count and
 * thumbnail. setItems swaps in a caller's list, and addItems appends the next page with an
 * inserted-range notify.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.PlaylistObject;

import java.util.ArrayList;

/**
 * Remote playlist rows (thumbnail, title, video count). Keeps the list handed to setItems; a null
 * item is the loading footer.
 */
public class PlaylistListAdapter extends FooterListAdapter<PlaylistObject> {

    private PlaylistItemClickListener listener;

    public interface PlaylistItemClickListener {
        void onItemClick(View view, int position);
    }

    public PlaylistListAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(PlaylistItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the held list itself, so edits made through it need a notify call before they show.
     */
    public ArrayList<PlaylistObject> getItems() {
        return items;
    }

    public void setItems(ArrayList<PlaylistObject> items) {
        setList(items);
    }

    public void addItems(ArrayList<PlaylistObject> more) {
        appendList(more);
    }

    @Override
    RecyclerView.ViewHolder createRow(LayoutInflater inflater, ViewGroup parent) {
        return new PlaylistHolder(inflater.inflate(R.layout.row_playlist_list_adapter, parent, false));
    }

    @Override
    void onRowClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    @Override
    void bindRow(RecyclerView.ViewHolder viewHolder, PlaylistObject playlist) {
        PlaylistHolder holder = (PlaylistHolder) viewHolder;
        holder.titleText.setText(playlist.getTitle());
        int count = playlist.getVideoCount();
        // The text below is written whether or not the view is hidden, so a recycled row never
        // keeps an old count.
        holder.countText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // A count of 1 reads "1 video" and a count of 5 reads "5 videos"; a count of 0 is hidden
        // above, so its text is never seen.
        holder.countText.setText(count + (count > 1 ? " videos" : " video"));
        loadImage(context, playlist.getImage(), R.drawable.thumb_no_fill_image, holder.thumbImage);
    }

    static class PlaylistHolder extends RecyclerView.ViewHolder {
        final ImageView thumbImage;
        final TextView titleText;
        final TextView countText;

        PlaylistHolder(View view) {
            super(view);
            thumbImage = view.findViewById(R.id.img_thumb);
            titleText = view.findViewById(R.id.txt_name);
            countText = view.findViewById(R.id.txt_video_count);
        }
    }
}
