package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.PlaylistObject;

import java.util.ArrayList;

/**
 * Remote playlist rows (thumbnail, title, video count). Keeps the list handed to setItems; a null
 * item is the loading footer.
 */
public class PlaylistListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PLAYLIST = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private ArrayList<PlaylistObject> items = new ArrayList<>();
    private PlaylistItemClickListener listener;

    public interface PlaylistItemClickListener {
        void onItemClick(View view, int position);
    }

    public PlaylistListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(PlaylistItemClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<PlaylistObject> getItems() {
        return items;
    }

    public void setItems(ArrayList<PlaylistObject> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<PlaylistObject> more) {
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? TYPE_FOOTER : TYPE_PLAYLIST;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_loading_footer, parent, false)) {
            };
        }
        final PlaylistHolder holder = new PlaylistHolder(inflater.inflate(R.layout.row_playlist_list_adapter, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof PlaylistHolder)) {
            return;
        }
        PlaylistHolder holder = (PlaylistHolder) viewHolder;
        PlaylistObject playlist = items.get(position);
        holder.titleText.setText(playlist.getTitle());
        int count = playlist.getVideoCount();
        holder.countText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        holder.countText.setText(count + (count > 1 ? " videos" : " video"));
        if (TextUtils.isEmpty(playlist.getImage())) {
            holder.thumbImage.setImageResource(R.drawable.thumb_no_fill_image);
        } else {
            Picasso.with(context).load(playlist.getImage()).placeholder(R.drawable.thumb_no_fill_image)
                    .error(R.drawable.thumb_no_fill_image).into(holder.thumbImage);
        }
    }

    static class PlaylistHolder extends RecyclerView.ViewHolder {
        final ImageView thumbImage;
        final TextView titleText;
        final TextView countText;

        PlaylistHolder(View view) {
            super(view);
            thumbImage = (ImageView) view.findViewById(R.id.img_thumb);
            titleText = (TextView) view.findViewById(R.id.txt_name);
            countText = (TextView) view.findViewById(R.id.txt_video_count);
        }
    }
}
