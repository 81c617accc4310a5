package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

/**
 * The horizontal strip of recently played videos on the More tab: thumbnail and title.
 */
public class RecentVideosAdapter extends RecyclerView.Adapter<RecentVideosAdapter.Holder> {

    public interface RecentItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private ArrayList<VideoObject> videos = new ArrayList<>();
    private RecentItemClickListener listener;

    public RecentVideosAdapter(Context context) {
        this.context = context;
    }

    public void setVideos(ArrayList<VideoObject> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    public void setOnItemClickListener(RecentItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_recent_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        VideoObject video = videos.get(position);
        holder.title.setText(video.getTitle());
        VideoDetailsAdapter.loadThumbnail(context, video.getThumbnailUrl(), holder.thumbnail);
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
        return videos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;

        Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.img_thumbnail);
            title = view.findViewById(R.id.txt_title);
        }
    }
}
