/*
 * Builds two AlertDialogs for own playlists. The first asks for a name, stores a new PlaylistTable
 * row through PlaylistRepository and broadcasts ACTION_REFRESH_MYPLAYLIST. The second lists
 * Favorite and then the own playlists. When the user taps an entry, it saves the video with
 * VideoManager and records it as a favorite or as a playlist entry. It then broadcasts a refresh
 * and an ACTION_SHOW_MESSAGE that names the chosen target.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.zalbevex.tubevideo.R;
import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

/**
 * Dialogs for own playlists: create one by name, or put a video into Favorite or an own playlist.
 */
public class PlaylistDialog {

    public static void show(final Activity activity) {
        final EditText nameText = new EditText(activity);
        nameText.setSingleLine(true);
        nameText.setHint(R.string.playlist_dialog_hint_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.playlist_dialog_title_create);
        builder.setView(nameText);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding spaces are trimmed, so a name made only of spaces counts as empty.
                String name = nameText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(activity, R.string.playlist_dialog_empty_name, Toast.LENGTH_SHORT).show();
                    // The dialog still closes on the positive button, so after an empty name the
                    // user must open a new dialog to try again.
                    return;
                }
                new PlaylistRepository(activity).addPlaylist(name);
                // The broadcast is sent only after the insert, so listeners reload a table that
                // already has the new row.
                activity.sendBroadcast(new Intent("action.videotube.playings.ACTION_REFRESH_MYPLAYLIST"));
            }
        });
        builder.show();
    }

    /**
     * Lists "Favorite" and the own playlists. From a non-activity context (the player service) the
     * dialog is shown as an overlay window.
     */
    public static void show(final Context context, final VideoObject video) {
        final ArrayList<PlaylistItem> playlists = new PlaylistRepository(context).getPlaylists();
        // Slot 0 is Favorite and playlist i sits at i + 1. With two playlists the array holds 3
        // names, and a tap on 2 maps back to playlists.get(1).
        String[] names = new String[playlists.size() + 1];
        names[0] = context.getString(R.string.title_favorite);
        for (int i = 0; i < playlists.size(); i++) {
            names[i + 1] = playlists.get(i).getName();
        }
        // This is decided once; it picks the themed builder here and sets the window type before
        // show.
        boolean overlay = !(context instanceof Activity);
        AlertDialog.Builder builder = overlay
                ? new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                : new AlertDialog.Builder(context);
        builder.setTitle(R.string.playlist_dialog_title_add);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoManager videoManager = new VideoManager(context);
                String name;
                Intent refresh;
                if (which == 0) {
                    // Favorites are listed by descending favorite value: the newest gets the top.
                    ArrayList<VideoObject> favorites = videoManager.getFavorites();
                    // If the top favorite has value 7, the video gets 8; an empty list starts at
                    // 1.
                    video.setFavorite(favorites.isEmpty() ? 1 : favorites.get(0).getFavorite() + 1);
                    videoManager.save(video);
                    videoManager.updateFavorite(video);
                    name = context.getString(R.string.title_favorite);
                    refresh = new Intent("action.videotube.playings.ACTION_REFESH_BOOKMARKS");
                } else {
                    // Uses the playlists read when the dialog was built, so the index matches the
                    // names that were shown.
                    PlaylistItem playlist = playlists.get(which - 1);
                    // addVideo expects the video to be in VideoTable already, so save comes first.
                    videoManager.save(video);
                    new PlaylistRepository(context).addVideo(playlist, video);
                    name = playlist.getName();
                    refresh = new Intent("action.videotube.playings.ACTION_REFRESH_MYPLAYLIST");
                }
                context.sendBroadcast(refresh);
                Intent message = new Intent("action.videotube.playings.ACTION_SHOW_MESSAGE");
                message.putExtra("show", context.getString(R.string.playlist_dialog_added_to));
                message.putExtra("name", name);
                context.sendBroadcast(message);
            }
        });
        AlertDialog dialog = builder.create();
        if (overlay) {
            // The window type must be set before show, because a non-activity context has no
            // activity window to attach to.
            dialog.getWindow().setType(AppUtils.overlayWindowType());
        }
        dialog.show();
    }
}
