/*
 * Shows recent videos as thumbnail-and-title rows on top of FooterListAdapter, which calls
 * createRow to build a row, bindRow to fill it from one VideoObject and onRowClick on a tap.
 * setVideos hands the list to the base class, getVideos returns its items field, and taps go to
 * the one listener set by setOnItemClickListener.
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
 * The horizontal strip of recently played videos on the More tab: thumbnail and title.
 */
public class RecentVideosAdapter extends FooterListAdapter<VideoObject> {

    public interface RecentItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until setOnItemClickListener is called, so taps before then do nothing.
     */
    private RecentItemClickListener listener;

    public RecentVideosAdapter(Context context) {
        super(context);
    }

    public void setVideos(ArrayList<VideoObject> videos) {
        setList(videos);
    }

    public ArrayList<VideoObject> getVideos() {
        return items;
    }

    public void setOnItemClickListener(RecentItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    RecyclerView.ViewHolder createRow(LayoutInflater inflater, ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.row_recent_video, parent, false));
    }

    @Override
    void onRowClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    @Override
    void bindRow(RecyclerView.ViewHolder viewHolder, VideoObject video) {
        // The cast relies on createRow returning a Holder for every item row.
        Holder holder = (Holder) viewHolder;
        holder.title.setText(video.getTitle());
        loadImage(context, video.getThumbnailUrl(), R.drawable.thumb_no_fill_image, holder.thumbnail);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;

        Holder(View view) {
            super(view);
            // Both views are looked up once per holder, so rebinding a recycled row needs no
            // lookups.
            thumbnail = view.findViewById(R.id.img_thumbnail);
            title = view.findViewById(R.id.txt_title);
        }
    }
}
