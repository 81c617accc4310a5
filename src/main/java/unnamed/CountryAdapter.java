/*
 * Lists country names for the search screen from the country_names array through TextListAdapter,
 * and reports row taps to one CountryClickListener.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.zalbevex.tubevideo.R;

/**
 * Country rows of the search screen, named by the country_names string array.
 */
public class CountryAdapter extends TextListAdapter {

    private CountryClickListener listener;

    public interface CountryClickListener {
        void onCountryClick(View view, int pos);
    }

    public CountryAdapter(Context context) {
        super(context, R.array.country_names);
    }

    public void setCountryClickListener(CountryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the name shown at that row, read from the inherited items.
     */
    public String getCountry(int position) {
        return items.get(position);
    }

    @Override
    void onRowClick(View view, int position) {
        // Without a listener, a tap does nothing.
        if (listener != null) {
            listener.onCountryClick(view, position);
        }
    }
}
