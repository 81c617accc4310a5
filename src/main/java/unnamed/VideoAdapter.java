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
 * Video rows (thumbnail, title, author, views, duration or live mark). Keeps the list handed to
 * setVideos; a null item is the loading footer.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private ArrayList<VideoObject> videos = new ArrayList<>();
    private OnVideoClickListener listener;

    public interface OnVideoClickListener {
        void onVideoClick(View view, int position);
    }

    public VideoAdapter(Context context) {
        this.context = context;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoObject> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void addVideos(ArrayList<VideoObject> more) {
        int start = videos.size();
        videos.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public int getItemViewType(int position) {
        return videos.get(position) == null ? TYPE_FOOTER : TYPE_VIDEO;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_loading_footer, parent, false)) {
            };
        }
        final VideoHolder holder = new VideoHolder(inflater.inflate(R.layout.row_video_adapter, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onVideoClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof VideoHolder)) {
            return;
        }
        VideoHolder holder = (VideoHolder) viewHolder;
        VideoObject video = videos.get(position);
        holder.titleText.setText(video.getTitle());
        holder.authorText.setText(video.getAuthor());
        long views = video.getViewCount();
        holder.viewText.setVisibility(views > 0 ? View.VISIBLE : View.GONE);
        holder.viewText.setText(AppUtils.formatViews(views) + (views > 1 ? " views" : " view"));
        if (video.getTags().contains("live")) {
            holder.durationText.setText(R.string.adapter_live);
            holder.durationText.setBackgroundResource(R.color.adapter_live_background);
        } else {
            holder.durationText.setText(CountFormatter.formatDuration(video.getDuration()));
            holder.durationText.setBackgroundResource(R.color.adapter_duration_background);
        }
        if (TextUtils.isEmpty(video.getThumbnailUrl())) {
            holder.thumbImage.setImageResource(R.drawable.thumb_no_fill_image);
        } else {
            Picasso.with(context).load(video.getThumbnailUrl()).placeholder(R.drawable.thumb_no_fill_image)
                    .error(R.drawable.thumb_no_fill_image).into(holder.thumbImage);
        }
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView thumbImage;
        final TextView titleText;
        final TextView authorText;
        final TextView viewText;
        final TextView durationText;

        VideoHolder(View view) {
            super(view);
            thumbImage = (ImageView) view.findViewById(R.id.img_thumb);
            titleText = (TextView) view.findViewById(R.id.txt_name);
            authorText = (TextView) view.findViewById(R.id.txt_author);
            viewText = (TextView) view.findViewById(R.id.txt_view);
            durationText = (TextView) view.findViewById(R.id.txt_duration);
        }
    }
}
