/*
 * Shows the details of one video, fetched on a BackgroundTask through RemotePlaylistSource, and
 * lets the user rate the video or subscribe to its channel. loadVideo replaces the video field
 * with freshly fetched details, and bindVideo fills the views from them. A successful rating calls
 * loadVideo again, so the shown rating and counts come from a new fetch. setVideo switches to
 * another video, resetting the subscribe button before it reloads.
 */
package unnamed;

import com.squareup.picasso.Picasso;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.VideoObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the details of a video
 */

public class VideoInfoFragment extends Fragment implements View.OnClickListener {

    // Views
    private TextView nameText;
    private TextView viewsText;
    private TextView likesText;
    private TextView dislikesText;
    private TextView channelText;
    private TextView subscribersText;
    private TextView categoryNameText;
    private TextView addedText;
    private TextView informationText;
    private TextView categoryText;
    private TextView dateAddedText;
    private ImageView likeButton;
    private ImageView dislikeButton;
    private ImageView thumbImage;
    private ImageView channelImage;
    private Button subscribeButton;
    private LinearLayout likesLayout;
    private LinearLayout dislikesLayout;
    private ScrollView scrollView;
    private ProgressBar subscriberProgress;
    private ProgressBar infoProgress;

    // Preferences
    private AppPreferences settings;

    // Helpers
    private Activity activity;

    private boolean liked = false;
    private boolean disliked = false;
    /**
     * Set from the result of each subscribe call and reset to false by setVideo.
     */
    private boolean subscribed = false;

    private VideoObject video;
    private RemotePlaylistSource repository;

    /**
     * Parses the video's date string, read in year-month-day order.
     */
    private SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats the parsed date for display, in day/month/year order.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyy");

    /**
     * Stores the video under the "object" key, which onCreateView reads back into video.
     */
    public static VideoInfoFragment newInstance(VideoObject videoObject) {
        Bundle args = new Bundle();
        args.putParcelable("object", videoObject);
        VideoInfoFragment fragment = new VideoInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info_video, container, false);
        activity = getActivity();

        // get arguments
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            video = bundle.getParcelable("object");
        }

        settings = new AppPreferences(activity);
        repository = new RemotePlaylistSource(activity);

        // settings and repository must exist before initViews, because initViews ends by calling
        // loadVideo, which uses repository.
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        // scrollView
        scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
        // The details stay hidden until bindVideo has data to show.
        scrollView.setVisibility(View.GONE);

        likesLayout = (LinearLayout) rootView.findViewById(R.id.view_likes);
        dislikesLayout = (LinearLayout) rootView.findViewById(R.id.view_dislikes);

        nameText = (TextView) rootView.findViewById(R.id.txt_name);
        viewsText = (TextView) rootView.findViewById(R.id.txt_view);
        likesText = (TextView) rootView.findViewById(R.id.txt_likes);
        dislikesText = (TextView) rootView.findViewById(R.id.txt_dislikes);
        channelText = (TextView) rootView.findViewById(R.id.txt_channel);
        subscribersText = (TextView) rootView.findViewById(R.id.txt_subscribed);
        categoryNameText = (TextView) rootView.findViewById(R.id.txt_category_name);
        addedText = (TextView) rootView.findViewById(R.id.txt_added);
        informationText = (TextView) rootView.findViewById(R.id.txt_information);
        categoryText = (TextView) rootView.findViewById(R.id.txt_category);
        dateAddedText = (TextView) rootView.findViewById(R.id.txt_date_added);

        likeButton = (ImageView) rootView.findViewById(R.id.btn_likes);
        dislikeButton = (ImageView) rootView.findViewById(R.id.btn_dislikes);

        thumbImage = (ImageView) rootView.findViewById(R.id.img_thumb);
        channelImage = (ImageView) rootView.findViewById(R.id.circularImageView);
        subscriberProgress = (ProgressBar) rootView.findViewById(R.id.progressBarBtnSubscriber);
        subscriberProgress.setVisibility(View.GONE);

        subscribeButton = (Button) rootView.findViewById(R.id.btn_subscribe);
        subscribeButton.setOnClickListener(this);
        dislikesLayout.setOnClickListener(this);
        likesLayout.setOnClickListener(this);

        infoProgress = (ProgressBar)rootView.findViewById(R.id.progressbar_info);
        infoProgress.setVisibility(View.GONE);

        // Loading starts only after every view has been found, because the background result is
        // written straight into them.
        loadVideo();
    }

    /** The likes and dislikes rows set that rating, or take it back; Subscribe subscribes to the channel. */
    @Override
    public void onClick(View view) {
        if (view == subscribeButton) {
            subscribe();
            return;
        }
        // Any view other than the subscribe button and the likes row counts as dislike. Example:
        // if the rating is "like", tapping likes sends "none" and tapping dislikes sends
        // "dislike".
        String rating = view == likesLayout ? "like" : "dislike";
        rate(rating.equals(video.getRating()) ? "none" : rating);
    }

    /** On success the video reloads, showing the new rating and counts. */
    private void rate(final String rating) {
        new BackgroundTask(activity) {
            boolean rated;

            @Override
            protected void doInBackground() {
                // rated stays false when the repository reports failure, and a toast is shown
                // instead of a reload. No progress indicator is shown while it runs.
                rated = repository.rateVideo(video.getVideoId(), rating);
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                if (rated) {
                    loadVideo();
                } else {
                    Toast.makeText(activity, "Could not rate this video", Toast.LENGTH_SHORT).show();
                }
            }
        }.start();
    }

    private void subscribe() {
        // The button stays disabled during the request and is enabled again only on failure. On
        // success it remains disabled, labelled "Subscribed", until setVideo resets it.
        subscribeButton.setEnabled(false);
        subscriberProgress.setVisibility(View.VISIBLE);
        new BackgroundTask(activity) {
            @Override
            protected void doInBackground() {
                subscribed = repository.subscribe(video.getChannelId());
            }

            @Override
            protected void onPostExecute() {
                super.onPostExecute();
                subscriberProgress.setVisibility(View.GONE);
                if (subscribed) {
                    subscribeButton.setText("Subscribed");
                } else {
                    subscribeButton.setEnabled(true);
                    Toast.makeText(activity, "Could not subscribe to this channel", Toast.LENGTH_SHORT).show();
                }
            }
        }.start();
    }

    public void loadVideo(){
        if (video!=null) {
            // Ids of three characters or fewer are not fetched. Example: an id of length 3 leaves
            // the screen as it is.
            if (video.getVideoId().length()>3){
                infoProgress.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                new BackgroundTask(activity) {
                    @Override
                    protected void doInBackground() {
                        // The fetched object replaces the field. If it comes back null,
                        // onPostExecute binds nothing and the spinner stays visible.
                        video = repository.getVideoDetails(activity, video);
                    }

                    @Override
                    protected void onPostExecute() {
                        super.onPostExecute();

                        if (video!=null){
                            infoProgress.setVisibility(View.GONE);
                            bindVideo(video);
                        }
                    }
                }.start();
            }
        }
    }

    private void bindVideo(VideoObject video){
        if (!TextUtils.isEmpty(video.getVideoId())){
            // The thumbnail comes from the field, which loadVideo passes in as the argument, so
            // both refer to the same video.
            String imageUrl = this.video.getThumbnailUrl();

            infoProgress.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(imageUrl)) {
                // The placeholder image is shown while loading and on error. An empty URL skips
                // the load, and the image view keeps what it had.
                Picasso.with(activity).load(imageUrl).placeholder(R.drawable.thumb_no_fill_image).error(R.drawable.thumb_no_fill_image).into(thumbImage);
            }
            if (!TextUtils.isEmpty(video.getChannelThumbnailUrl())) {
                Picasso.with(activity).load(video.getChannelThumbnailUrl()).placeholder(R.drawable.thumb_no_fill_image).error(R.drawable.thumb_no_fill_image).into(channelImage);
            }
            nameText.setText(video.getTitle());
            // Counts are passed through CountFormatter before display, and views get a "Views : "
            // prefix.
            viewsText.setText("Views : "+CountFormatter.format(video.getViewCount()));
            likesText.setText(CountFormatter.format(video.getLikeCount()));
            dislikesText.setText(CountFormatter.format(video.getDislikeCount()));
            channelText.setText(video.getAuthor());
            subscribersText.setText(CountFormatter.format(video.getSubscriberCount())+" subscribers");
            // Marks the like or dislike button as selected to match the rating the fetch returned.
            setLikeState(video.getRating());
            informationText.setText(video.getDescription());
            categoryText.setText(video.getCategory());
            // On a parse failure formattedDate stays null, and the date field is shown empty.
            String formattedDate = null;
            try {
                // Parses the API date and re-formats it. A string that does not start with the
                // year-month-day pattern throws ParseException.
                Date date = apiDateFormat.parse(video.getDate());
                formattedDate = displayDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dateAddedText.setText(formattedDate);
        }
    }

    private void setLikeState(String state){
        // Only "none", "like" and "dislike" change the buttons. Any other value leaves their
        // selection as it was.
        if (state.equals("none")){
            likeButton.setSelected(false);
            dislikeButton.setSelected(false);
        } else if (state.equals("like")){
            likeButton.setSelected(true);
            dislikeButton.setSelected(false);
        } else if (state.equals("dislike")){
            likeButton.setSelected(false);
            dislikeButton.setSelected(true);
        }
    }

    public void setVideo(VideoObject video) {
        this.video = video;
        // another video may be of another channel
        subscribed = false;
        // This uses subscribeButton, so setVideo must be called only after onCreateView has built
        // the views.
        subscribeButton.setText(R.string.subscribe);
        subscribeButton.setEnabled(true);
        loadVideo();
    }
}
