package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zalbevex.tubevideo.R;

import java.util.ArrayList;

/**
 * A paged list of rows. It keeps the very list handed to setList and appends to it, so a screen
 * may add and remove the loading footer (a null item) on its own list and only notify.
 */
abstract class FooterListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ROW = 0;
    private static final int TYPE_FOOTER = 1;

    protected final Context context;
    protected ArrayList<T> items = new ArrayList<>();

    FooterListAdapter(Context context) {
        this.context = context;
    }

    void setList(ArrayList<T> list) {
        items = list;
        notifyDataSetChanged();
    }

    void appendList(ArrayList<T> more) {
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    /** The row layout and its holder. */
    abstract RecyclerView.ViewHolder createRow(LayoutInflater inflater, ViewGroup parent);

    abstract void bindRow(RecyclerView.ViewHolder holder, T item);

    abstract void onRowClick(View view, int position);

    /** Picasso rejects an empty path, so an empty url shows the placeholder directly. */
    static void loadImage(Context context, String url, int placeholder, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(placeholder);
        } else {
            Picasso.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? TYPE_FOOTER : TYPE_ROW;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_loading_footer, parent, false)) {
            };
        }
        final RecyclerView.ViewHolder holder = createRow(inflater, parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onRowClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = items.get(position);
        if (item != null) {
            bindRow(holder, item);
        }
    }
}
