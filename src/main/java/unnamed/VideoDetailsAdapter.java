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
import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

/**
 * Rows of saved videos (an own playlist, history, favorites): thumbnail, title, author, duration.
 */
public class VideoDetailsAdapter extends RecyclerView.Adapter<VideoDetailsAdapter.Holder> {

    public interface OnVideoClickListener {
        void onVideoClick(View v, int position);
    }

    private final Context context;
    private ArrayList<VideoObject> videos = new ArrayList<>();
    private OnVideoClickListener listener;

    public VideoDetailsAdapter(Context context) {
        this.context = context;
    }

    public void setVideos(ArrayList<VideoObject> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    /** Picasso rejects an empty path, so an empty url shows the placeholder directly. */
    static void loadThumbnail(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.thumb_no_fill_image);
        } else {
            Picasso.with(context).load(url).placeholder(R.drawable.thumb_no_fill_image)
                    .error(R.drawable.thumb_no_fill_image).into(imageView);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_video_details, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        VideoObject video = videos.get(position);
        holder.title.setText(video.getTitle());
        holder.author.setText(video.getAuthor());
        holder.duration.setText(CountFormatter.formatDuration(video.getDuration()));
        loadThumbnail(context, video.getThumbnailUrl(), holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoClick(v, holder.getAdapterPosition());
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
        final TextView author;
        final TextView duration;

        Holder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.img_thumbnail);
            title = view.findViewById(R.id.txt_title);
            author = view.findViewById(R.id.txt_author);
            duration = view.findViewById(R.id.txt_duration);
        }
    }
}
