package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalbevex.tubevideo.R;

import java.util.ArrayList;

/**
 * Comment rows (avatar, author, date, text). Keeps the list handed to setComments; a null item is
 * the loading footer.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private ArrayList<Comment> comments = new ArrayList<>();
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void appendComments(ArrayList<Comment> more) {
        int start = comments.size();
        comments.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public int getItemViewType(int position) {
        return comments.get(position) == null ? TYPE_FOOTER : TYPE_COMMENT;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.row_loading_footer, parent, false)) {
            };
        }
        final CommentHolder holder = new CommentHolder(inflater.inflate(R.layout.row_comment_adapter, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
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
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof CommentHolder)) {
            return;
        }
        CommentHolder holder = (CommentHolder) viewHolder;
        Comment comment = comments.get(position);
        holder.authorText.setText(comment.getAuthor());
        holder.dateText.setText(AppUtils.formatDate(comment.getPublishedAt()));
        holder.contentText.setText(comment.getText());
        if (TextUtils.isEmpty(comment.getAuthorImage())) {
            holder.avatarImage.setImageResource(R.drawable.default_user_avatar);
        } else {
            Picasso.with(context).load(comment.getAuthorImage()).placeholder(R.drawable.default_user_avatar)
                    .error(R.drawable.default_user_avatar).into(holder.avatarImage);
        }
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        final ImageView avatarImage;
        final TextView authorText;
        final TextView dateText;
        final TextView contentText;

        CommentHolder(View view) {
            super(view);
            avatarImage = (ImageView) view.findViewById(R.id.img_avatar);
            authorText = (TextView) view.findViewById(R.id.txt_author);
            dateText = (TextView) view.findViewById(R.id.txt_date);
            contentText = (TextView) view.findViewById(R.id.txt_content);
        }
    }
}
