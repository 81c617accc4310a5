/*
 * Shows a video's comments as RecyclerView rows. The base FooterListAdapter creates the holders,
 * routes taps and skips null footer items. This subclass supplies the row layout, fills a
 * CommentHolder from each Comment and passes taps to the registered listener. setComments replaces
 * the held list, and appendComments adds a page at its end.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevex.tubevideo.R;

import java.util.ArrayList;

/**
 * Comment rows (avatar, author, date, text). Keeps the list handed to setComments; a null item is
 * the loading footer.
 */
public class CommentAdapter extends FooterListAdapter<Comment> {

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public CommentAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Later appends, and any footer edits a caller makes, act on this same list object.
     */
    public void setComments(ArrayList<Comment> comments) {
        setList(comments);
    }

    public void appendComments(ArrayList<Comment> more) {
        appendList(more);
    }

    @Override
    RecyclerView.ViewHolder createRow(LayoutInflater inflater, ViewGroup parent) {
        return new CommentHolder(inflater.inflate(R.layout.row_comment_adapter, parent, false));
    }

    @Override
    void onRowClick(View view, int position) {
        // Taps that arrive before a listener is set are dropped.
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    @Override
    void bindRow(RecyclerView.ViewHolder viewHolder, Comment comment) {
        CommentHolder holder = (CommentHolder) viewHolder;
        holder.authorText.setText(comment.getAuthor());
        holder.dateText.setText(AppUtils.formatDate(comment.getPublishedAt()));
        holder.contentText.setText(comment.getText());
        // An empty author image shows default_user_avatar at once, and a failed download also ends
        // on it, because it is set as the error image.
        loadImage(context, comment.getAuthorImage(), R.drawable.default_user_avatar, holder.avatarImage);
    }

    /**
     * Looks up the four views once for each inflated row, so binding a recycled row does no
     * findViewById.
     */
    static class CommentHolder extends RecyclerView.ViewHolder {
        final ImageView avatarImage;
        final TextView authorText;
        final TextView dateText;
        final TextView contentText;

        CommentHolder(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.img_avatar);
            authorText = view.findViewById(R.id.txt_author);
            dateText = view.findViewById(R.id.txt_date);
            contentText = view.findViewById(R.id.txt_content);
        }
    }
}
