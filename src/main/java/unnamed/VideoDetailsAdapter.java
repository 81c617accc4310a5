/*
 * Feeds a RecyclerView with saved VideoObject rows through the hooks it overrides from
 * FooterListAdapter. createRow inflates row_video_details into a Holder, which looks up its four
 * views once. bindRow fills those views from one video. onRowClick passes taps on to whatever
 * listener setOnVideoClickListener stored. setVideos and getVideos read and replace the inherited
 * list.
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
 * Rows of saved videos (an own playlist, history, favorites): thumbnail, title, author, duration.
 */
public class VideoDetailsAdapter extends FooterListAdapter<VideoObject> {

    /**
     * Called from onRowClick with the tapped row view and the position that onRowClick received.
     */
    public interface OnVideoClickListener {
        void onVideoClick(View v, int position);
    }

    /**
     * Stays null until setOnVideoClickListener is called; until then onRowClick drops taps without
     * effect.
     */
    private OnVideoClickListener listener;

    public VideoDetailsAdapter(Context context) {
        super(context);
    }

    public void setVideos(ArrayList<VideoObject> videos) {
        setList(videos);
    }

    public ArrayList<VideoObject> getVideos() {
        // Returns the inherited items field itself, so a caller that edits the returned list edits
        // the same list object; PlayerTest appends a null loading row through it.
        return items;
    }

    public void setOnVideoClickListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    RecyclerView.ViewHolder createRow(LayoutInflater inflater, ViewGroup parent) {
        // Passing false lets the RecyclerView attach the row itself, and inflate then returns the
        // row rather than parent.
        return new Holder(inflater.inflate(R.layout.row_video_details, parent, false));
    }

    @Override
    void onRowClick(View view, int position) {
        if (listener != null) {
            listener.onVideoClick(view, position);
        }
    }

    @Override
    void bindRow(RecyclerView.ViewHolder viewHolder, VideoObject video) {
        // The cast assumes the holder was made by createRow, which only ever builds Holder.
        Holder holder = (Holder) viewHolder;
        holder.title.setText(video.getTitle());
        holder.author.setText(video.getAuthor());
        holder.duration.setText(CountFormatter.formatDuration(video.getDuration()));
        loadImage(context, video.getThumbnailUrl(), R.drawable.thumb_no_fill_image, holder.thumbnail);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final TextView author;
        final TextView duration;

        Holder(View view) {
            super(view);
            // Each view is looked up once per holder, so bindRow does no findViewById on every
            // rebind.
            thumbnail = view.findViewById(R.id.img_thumbnail);
            title = view.findViewById(R.id.txt_title);
            author = view.findViewById(R.id.txt_author);
            duration = view.findViewById(R.id.txt_duration);
        }
    }
}
