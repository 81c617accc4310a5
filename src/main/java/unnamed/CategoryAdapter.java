/*
 * Binds a list of playlists to text chips and tracks one selected index. Both setters replace
 * state and redraw every row. The click handler reads the holder's current adapter position, so
 * the listener gets the row's live index. The highlight colour is read from preferences on each
 * bind, so a theme change shows on the next refresh.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.PlaylistObject;

import java.util.ArrayList;

/**
 * Category chips of the Top tab, one per playlist; the selected chip takes the theme's primary
 * colour.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final AppPreferences prefs;
    private ArrayList<PlaylistObject> playlists = new ArrayList<>();
    /**
     * -1 means no chip is selected, because no adapter position equals it.
     */
    private int selectedPosition = -1;
    private CategoryClickListener listener;

    public interface CategoryClickListener {
        void onCategoryClick(View view, int pos);
    }

    public CategoryAdapter(Context context) {
        this.context = context;
        this.prefs = new AppPreferences(context);
    }

    public void setCategoryClickListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<PlaylistObject> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<PlaylistObject> playlists) {
        // The list is kept by reference, so changes made to it elsewhere need another notify call
        // to show.
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full refresh rebinds both the previously selected chip and the newly selected one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_category_adapter, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than bind time, so rows moved by later changes report
                // their current index. NO_POSITION, seen during a pending layout change, is
                // skipped.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onCategoryClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row layout's root view must be a TextView, or this cast throws.
        TextView chip = (TextView) holder.itemView;
        chip.setText(playlists.get(position).getTitle());
        if (position == selectedPosition) {
            chip.setBackgroundColor(prefs.getThemeColors().getPrimaryColor());
            chip.setTextColor(Color.WHITE);
        } else {
            // Both branches set the background and the text colour, so a recycled chip that was
            // once selected loses its highlight.
            chip.setBackgroundResource(R.color.adapter_chip_background);
            chip.setTextColor(ColorResources.getColor(context, R.color.adapter_chip_text));
        }
    }
}
