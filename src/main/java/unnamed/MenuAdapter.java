/*
 * Shows the fixed History and Favorite entries of the More tab. Each row takes its name from the
 * PlaylistItem and its number from a VideoManager that is made once in the constructor. The base
 * adapter handles holder creation, click routing and footer items.
 */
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
public class MenuAdapter extends FooterListAdapter<PlaylistItem> {

    public interface MenuItemClickListener {
        void onItemClick(View view, int position);
    }

    private final VideoManager videoManager;
    private MenuItemClickListener listener;

    public MenuAdapter(Context context) {
        super(context);
        // One VideoManager, created with the adapter's context, serves every bind.
        this.videoManager = new VideoManager(context);
    }

    public void setItems(ArrayList<PlaylistItem> items) {
        setList(items);
    }

    public void setOnItemClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    RecyclerView.ViewHolder createRow(LayoutInflater inflater, ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.row_menu, parent, false));
    }

    @Override
    void onRowClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    @Override
    void bindRow(RecyclerView.ViewHolder viewHolder, PlaylistItem item) {
        Holder holder = (Holder) viewHolder;
        holder.name.setText(item.getName());
        // Only type 5000 asks for the history count; any other type, 5001 or not, shows the
        // favorite count.
        int count = item.getType() == 5000 ? videoManager.getHistoryCount() : videoManager.getFavoriteCount();
        // The count is an int, so it goes through String.valueOf, because setText given a bare int
        // would treat it as a resource id.
        holder.count.setText(String.valueOf(count));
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
