/*
 * Shows each SuggestionItem's query as a one-line row_text row and reports taps by adapter
 * position to one listener. setItems replaces the list and redraws every row, and getItems returns
 * that same list, so callers look up the tapped query in it.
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
import java.util.List;

/**
 * Search suggestion rows under the search bar.
 */
public class SuggestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Starts empty so getItemCount works before setItems; setItems keeps the given list itself,
     * not a copy, so later changes to it appear only after a notify.
     */
    private List<SuggestionItem> items = new ArrayList<>();
    private SuggestionItemListener listener;

    public interface SuggestionItemListener {
        void onItemClick(View view, int position);
    }

    public SuggestionsAdapter(Context context) {
        this.context = context;
    }

    public void setItemListener(SuggestionItemListener listener) {
        this.listener = listener;
    }

    public List<SuggestionItem> getItems() {
        return items;
    }

    public void setItems(List<SuggestionItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_text, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than bind time, so it stays right
                // after rows move; NO_POSITION, given while the row is removed or the data is
                // being refreshed, is ignored.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).getQuery());
    }
}
