/*
 * Binds VideoObjects to row_video_adapter rows inside FooterListAdapter, which calls createRow,
 * bindRow and onRowClick. setVideos and addVideos pass lists to the base class's setList and
 * appendList, getVideos returns its items field, and taps reach the single OnVideoClickListener by
 * position.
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
import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

/**
 * Video rows (thumbnail, title, author, views, duration or live mark). Keeps the list handed to
 * setVideos; a null item is the loading footer.
 */
public class VideoAdapter extends FooterListAdapter<VideoObject> {

    /**
     * Null until setOnVideoClickListener is called, so taps before then do nothing.
     */
    private OnVideoClickListener listener;

    public interface OnVideoClickListener {
        void onVideoClick(View view, int position);
    }

    public VideoAdapter(Context context) {
        super(context);
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<VideoObject> getVideos() {
        return items;
    }

    public void setVideos(ArrayList<VideoObject> videos) {
        setList(videos);
    }

    public void addVideos(ArrayList<VideoObject> more) {
        appendList(more);
    }

    @Override
    RecyclerView.ViewHolder createRow(LayoutInflater inflater, ViewGroup parent) {
        return new VideoHolder(inflater.inflate(R.layout.row_video_adapter, parent, false));
    }

    @Override
    void onRowClick(View view, int position) {
        if (listener != null) {
            listener.onVideoClick(view, position);
        }
    }

    @Override
    void bindRow(RecyclerView.ViewHolder viewHolder, VideoObject video) {
        VideoHolder holder = (VideoHolder) viewHolder;
        holder.titleText.setText(video.getTitle());
        holder.authorText.setText(video.getAuthor());
        long views = video.getViewCount();
        // A count of 0 hides the views line, though its text is still set below.
        holder.viewText.setVisibility(views > 0 ? View.VISIBLE : View.GONE);
        // The plural is chosen on the raw count: 1 gives " view", 2 or more give " views".
        holder.viewText.setText(AppUtils.formatViews(views) + (views > 1 ? " views" : " view"));
        // Any status containing live, such as live itself, shows the live label on the live
        // background instead of a duration.
        if (video.getLiveStatus().contains("live")) {
            holder.durationText.setText(R.string.adapter_live);
            holder.durationText.setBackgroundResource(R.color.adapter_live_background);
        } else {
            // Both branches set text and background, so a recycled row keeps nothing of the video
            // it showed before.
            holder.durationText.setText(CountFormatter.formatDuration(video.getDuration()));
            holder.durationText.setBackgroundResource(R.color.adapter_duration_background);
        }
        loadImage(context, video.getThumbnailUrl(), R.drawable.thumb_no_fill_image, holder.thumbImage);
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView thumbImage;
        final TextView titleText;
        final TextView authorText;
        final TextView viewText;
        final TextView durationText;

        VideoHolder(View view) {
            // Views are found once per holder and reused whenever the row is rebound.
            super(view);
            thumbImage = view.findViewById(R.id.img_thumb);
            titleText = view.findViewById(R.id.txt_name);
            authorText = view.findViewById(R.id.txt_author);
            viewText = view.findViewById(R.id.txt_view);
            durationText = view.findViewById(R.id.txt_duration);
        }
    }
}
