/*
 * Fills a FooterListAdapter with the strings of a string-array resource and shows each as the text
 * of a row_text row; subclasses pass the array id and handle clicks.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One-line text rows from a string array; the screen acts on the tapped position.
 */
abstract class TextListAdapter extends FooterListAdapter<String> {

    TextListAdapter(Context context, int arrayRes) {
        super(context);
        // The array is copied into a new ArrayList, so the base class can change the list, which
        // the fixed-size Arrays.asList view would not allow.
        items = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayRes)));
    }

    @Override
    RecyclerView.ViewHolder createRow(LayoutInflater inflater, ViewGroup parent) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_text, parent, false)) {
        };
    }

    @Override
    void bindRow(RecyclerView.ViewHolder holder, String text) {
        ((TextView) holder.itemView).setText(text);
    }
}
