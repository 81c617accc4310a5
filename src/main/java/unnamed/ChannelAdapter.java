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
import com.zalbevex.tubevideo.model.ChannelObject;

import java.util.ArrayList;

/**
 * Channel rows (avatar, name, subscriber and video counts). Keeps the list handed to setChannels;
 * a null item is the loading footer.
 */
public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_CHANNEL = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private ArrayList<ChannelObject> channels = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public ChannelAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<ChannelObject> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<ChannelObject> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    public void appendChannels(ArrayList<ChannelObject> more) {
        int start = channels.size();
        channels.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public int getItemViewType(int position) {
        return channels.get(position) == null ? TYPE_FOOTER : TYPE_CHANNEL;
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_loading_footer, parent, false)) {
            };
        }
        final ChannelHolder holder = new ChannelHolder(inflater.inflate(R.layout.row_channel_adapter, parent, false));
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
        if (!(viewHolder instanceof ChannelHolder)) {
            return;
        }
        ChannelHolder holder = (ChannelHolder) viewHolder;
        ChannelObject channel = channels.get(position);
        holder.nameText.setText(channel.getName());
        long subscribers = channel.getSubscriberCount();
        holder.subscriberText.setVisibility(subscribers > 0 ? View.VISIBLE : View.GONE);
        holder.subscriberText.setText(CountFormatter.format(subscribers) + (subscribers > 1 ? " subscribers" : " subscriber"));
        int count = channel.getVideoCount();
        holder.videoCountText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        holder.videoCountText.setText(CountFormatter.format((long) count) + (count > 1 ? " videos" : " video"));
        if (TextUtils.isEmpty(channel.getAvatarUrl())) {
            holder.avatarImage.setImageResource(R.drawable.default_user_avatar);
        } else {
            Picasso.with(context).load(channel.getAvatarUrl()).placeholder(R.drawable.default_user_avatar)
                    .error(R.drawable.default_user_avatar).into(holder.avatarImage);
        }
    }

    static class ChannelHolder extends RecyclerView.ViewHolder {
        final ImageView avatarImage;
        final TextView nameText;
        final TextView subscriberText;
        final TextView videoCountText;

        ChannelHolder(View view) {
            super(view);
            avatarImage = (ImageView) view.findViewById(R.id.img_avatar);
            nameText = (TextView) view.findViewById(R.id.txt_name);
            subscriberText = (TextView) view.findViewById(R.id.txt_subscriber);
            videoCountText = (TextView) view.findViewById(R.id.txt_video_count);
        }
    }
}
