/*
 * Lists the user's own playlists on the More tab. Each row shows a PlaylistItem's name, a counted
 * string and its stored image, and taps go to one PlaylistClickListener by adapter position.
 * getItems returns the held list itself, so a caller can change it and then notify.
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

import java.util.ArrayList;

/**
 * The user's own playlists on the More tab: thumbnail of the last added video, name, video count.
 */
public class PlaylistAdapter extends FooterListAdapter<PlaylistItem> {

    public interface PlaylistClickListener {
        void onItemClick(View view, int position);
    }

    private PlaylistClickListener listener;

    public PlaylistAdapter(Context context) {
        super(context);
    }

    /**
     * The given list is kept, not copied, so later edits to it show after a notify call.
     */
    public void setItems(ArrayList<PlaylistItem> items) {
        setList(items);
    }

    public ArrayList<PlaylistItem> getItems() {
        return items;
    }

    public void setOnItemClickListener(PlaylistClickListener listener) {
        this.listener = listener;
    }

    @Override
    RecyclerView.ViewHolder createRow(LayoutInflater inflater, ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.row_playlist, parent, false));
    }

    @Override
    void onRowClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    @Override
    void bindRow(RecyclerView.ViewHolder viewHolder, PlaylistItem item) {
        Holder holder = (Holder) viewHolder;
        holder.name.setText(item.getName());
        // The playlist_video_count string takes the count as its format argument.
        holder.count.setText(context.getString(R.string.playlist_video_count, item.getCount()));
        // A playlist made by addPlaylist has an empty image until its first video is added, so it
        // shows thumb_no_fill_image without a download.
        loadImage(context, item.getImage(), R.drawable.thumb_no_fill_image, holder.thumbnail);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final TextView count;

        Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.img_thumbnail);
            name = view.findViewById(R.id.txt_name);
            count = view.findViewById(R.id.txt_count);
        }
    }
}
