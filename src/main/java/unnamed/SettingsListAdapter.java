package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;

/**
 * Drawer settings rows: Theme, Rate, Sleep timer (MainActivity acts on the position).
 */
public class SettingsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final String[] titles;
    private SettingsItemListener listener;

    public interface SettingsItemListener {
        void onItemClick(View view, int position);
    }

    public SettingsListAdapter(Context context) {
        this.context = context;
        this.titles = context.getResources().getStringArray(R.array.settings_items);
    }

    public void setItemListener(SettingsItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_settings_list_adapter, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(new View.OnClickListener() {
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(titles[position]);
    }
}
