package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;

/**
 * Country rows of the search screen, named by the country_names string array.
 */
public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final String[] countries;
    private CountryClickListener listener;

    public interface CountryClickListener {
        void onCountryClick(View view, int pos);
    }

    public CountryAdapter(Context context) {
        this.context = context;
        this.countries = context.getResources().getStringArray(R.array.country_names);
    }

    public void setCountryClickListener(CountryClickListener listener) {
        this.listener = listener;
    }

    public String getCountry(int position) {
        return countries[position];
    }

    @Override
    public int getItemCount() {
        return countries.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_country_adapter, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onCountryClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(countries[position]);
    }
}
