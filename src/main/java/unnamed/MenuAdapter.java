package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;

import java.util.ArrayList;

/**
 * The History (type 5000) and Favorite (type 5001) rows of the More tab. Counts are read on every
 * bind, so notifyDataSetChanged shows the current numbers.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {

    public interface MenuItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final VideoManager videoManager;
    private ArrayList<PlaylistItem> items = new ArrayList<>();
    private MenuItemClickListener listener;

    public MenuAdapter(Context context) {
        this.context = context;
        this.videoManager = new VideoManager(context);
    }

    public void setItems(ArrayList<PlaylistItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        PlaylistItem item = items.get(position);
        holder.name.setText(item.getName());
        int count = item.getType() == 5000 ? videoManager.getHistoryCount() : videoManager.getFavoriteCount();
        holder.count.setText(String.valueOf(count));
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
        final TextView name;
        final TextView count;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.txt_name);
            count = view.findViewById(R.id.txt_count);
        }
    }
}
