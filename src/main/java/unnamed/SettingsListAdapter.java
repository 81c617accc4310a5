/*
 * Builds its rows from the R.array.settings_items string array through TextListAdapter and hands
 * each tapped row's position to the listener set by setItemListener.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.zalbevex.tubevideo.R;

/**
 * Drawer settings rows: Theme, Rate, Sleep timer (MainActivity acts on the position).
 */
public class SettingsListAdapter extends TextListAdapter {

    /**
     * Null until setItemListener is called, so taps before then do nothing.
     */
    private SettingsItemListener listener;

    public interface SettingsItemListener {
        void onItemClick(View view, int position);
    }

    public SettingsListAdapter(Context context) {
        super(context, R.array.settings_items);
    }

    public void setItemListener(SettingsItemListener listener) {
        this.listener = listener;
    }

    @Override
    void onRowClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }
}
