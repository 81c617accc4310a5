package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

/**
 * The user's own playlists in PlaylistTable; a playlist keeps its video count and the thumbnail of
 * the video added last, and its videos are the joinTable rows with its playlistId.
 */
public class PlaylistRepository {

    private final SQLiteDatabase database;

    public PlaylistRepository(Context context) {
        this.database = DatabaseHelper.getDatabase(context);
    }

    public ArrayList<PlaylistItem> getPlaylists() {
        ArrayList<PlaylistItem> list = new ArrayList<>();
        Cursor cursor = database.query("PlaylistTable", new String[]{"playlistId", "name", "remoteId", "image", "count"},
                null, null, null, null, "playlistId ASC");
        try {
            while (cursor.moveToNext()) {
                PlaylistItem item = new PlaylistItem(cursor.getInt(0), cursor.getString(2), cursor.getString(3), cursor.getInt(4));
                item.setName(cursor.getString(1));
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public long addPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("remoteId", "");
        values.put("image", "");
        values.put("count", 0);
        return database.insert("PlaylistTable", null, values);
    }

    /**
     * Writes the thumbnail and video count of the playlist with the item's playlist id.
     */
    public void updatePlaylist(PlaylistItem item) {
        ContentValues values = new ContentValues();
        values.put("image", item.getImage());
        values.put("count", item.getCount());
        database.update("PlaylistTable", values, "playlistId = ?", new String[]{String.valueOf(item.getPlaylistId())});
    }

    /**
     * Adds the video (already saved in VideoTable) to the playlist and counts it there.
     */
    public void addVideo(PlaylistItem playlist, VideoObject video) {
        ContentValues values = new ContentValues();
        values.put("playlistId", playlist.getPlaylistId());
        values.put("songId", video.getVideoId());
        database.insert("joinTable", null, values);
        database.execSQL("UPDATE PlaylistTable SET count = count + 1, image = ? WHERE playlistId = ?",
                new Object[]{video.getThumbnailUrl(), playlist.getPlaylistId()});
    }
}
