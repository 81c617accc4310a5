/*
 * Fills FooterListAdapter rows with channel data. It supplies the row factory, the binder and the
 * tap handler, and passes list changes to the base class's setList and appendList. Subscriber and
 * video counts are shortened through CountFormatter and hidden when not positive.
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
import com.zalbevex.tubevideo.model.ChannelObject;

import java.util.ArrayList;

/**
 * Channel rows (avatar, name, subscriber and video counts). Keeps the list handed to setChannels;
 * a null item is the loading footer.
 */
public class ChannelAdapter extends FooterListAdapter<ChannelObject> {

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ChannelAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<ChannelObject> getChannels() {
        // Returns the base adapter's own list, not a copy.
        return items;
    }

    public void setChannels(ArrayList<ChannelObject> channels) {
        setList(channels);
    }

    public void appendChannels(ArrayList<ChannelObject> more) {
        appendList(more);
    }

    @Override
    RecyclerView.ViewHolder createRow(LayoutInflater inflater, ViewGroup parent) {
        return new ChannelHolder(inflater.inflate(R.layout.row_channel_adapter, parent, false));
    }

    @Override
    void onRowClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    @Override
    void bindRow(RecyclerView.ViewHolder viewHolder, ChannelObject channel) {
        ChannelHolder holder = (ChannelHolder) viewHolder;
        holder.nameText.setText(channel.getName());
        long subscribers = channel.getSubscriberCount();
        // Counts of zero or below hide the line. The text is still set below, so a recycled row
        // never shows an old value once it is visible.
        holder.subscriberText.setVisibility(subscribers > 0 ? View.VISIBLE : View.GONE);
        // The plural applies above 1, so 1 gives "1 subscriber" and 2500 gives a shortened count
        // followed by " subscribers".
        holder.subscriberText.setText(CountFormatter.format(subscribers) + (subscribers > 1 ? " subscribers" : " subscriber"));
        int count = channel.getVideoCount();
        holder.videoCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // The same rule as the subscriber line, so 1 gives "1 video".
        holder.videoCountText.setText(CountFormatter.format(count) + (count > 1 ? " videos" : " video"));
        // Passes the default avatar resource along with the channel's image address.
        loadImage(context, channel.getAvatarUrl(), R.drawable.default_user_avatar, holder.avatarImage);
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        final ImageView avatarImage;
        final TextView nameText;
        final TextView subscriberText;
        final TextView videoCountText;

        /**
         * Every id must exist in row_channel_adapter. findViewById returns null for a missing one,
         * and bindRow would then fail.
         */
        ChannelHolder(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.img_avatar);
            nameText = view.findViewById(R.id.txt_name);
            subscriberText = view.findViewById(R.id.txt_subscriber);
            videoCountText = view.findViewById(R.id.txt_video_count);
        }
    }
}
