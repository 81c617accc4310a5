/*
 * Shows the about_items string array as drawer rows through TextListAdapter and forwards each row
 * tap, with its position, to an optional listener that decides what that position does.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.zalbevex.tubevideo.R;

/**
 * Drawer about rows: Rate, Share, Feedback, More apps, About (MainActivity acts on the position).
 */
public class AboutListAdapter extends TextListAdapter {

    private AboutItemListener listener;

    public interface AboutItemListener {
        void onItemClick(View view, int position);
    }

    public AboutListAdapter(Context context) {
        super(context, R.array.about_items);
    }

    public void setItemListener(AboutItemListener listener) {
        this.listener = listener;
    }

    /**
     * Taps that arrive before setItemListener are dropped.
     */
    @Override
    void onRowClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }
}
