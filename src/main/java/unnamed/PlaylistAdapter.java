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
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.Holder> {

    public interface PlaylistClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private ArrayList<PlaylistItem> items = new ArrayList<>();
    private PlaylistClickListener listener;

    public PlaylistAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<PlaylistItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ArrayList<PlaylistItem> getItems() {
        return items;
    }

    public void setOnItemClickListener(PlaylistClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        PlaylistItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.count.setText(context.getString(R.string.playlist_video_count, item.getCount()));
        VideoDetailsAdapter.loadThumbnail(context, item.getImage(), holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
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
