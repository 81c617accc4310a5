/*
 * Thin facade over a VideoDao bound to the database from DatabaseHelper.getDatabase. Only save
 * wraps its call in DatabaseHelper.openDatabase and closeDatabase; the other methods call the DAO
 * directly. updateHistory and updateFavorite drop the changed-row count that the DAO returns.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

public class VideoManager {

    private Context context;
    private VideoDao dao;

    public VideoManager(Context context) {
        this.context = context;
        this.dao = new VideoDao(DatabaseHelper.getDatabase(context), context);
    }

    public void save(VideoObject videoObject) {
        DatabaseHelper.openDatabase();
        // A video already stored keeps its saved values, including favorite and history;
        // updateHistory and updateFavorite are the way to change those.
        this.dao.insert(videoObject);
        DatabaseHelper.closeDatabase();
    }

    public ArrayList<VideoObject> getFavorites() {
        return this.dao.getFavorites();
    }

    public ArrayList<VideoObject> getHistory() {
        return this.dao.getHistory();
    }

    public ArrayList<VideoObject> getPlaylistVideos(int playlistId) {
        return this.dao.getPlaylistVideos(playlistId);
    }

    public void updateHistory(VideoObject videoObject) {
        this.dao.updateHistory(videoObject);
    }

    public void updateFavorite(VideoObject videoObject) {
        this.dao.updateFavorite(videoObject);
    }

    /**
     * Relies on getVideo never returning null. An empty ytId means no row matched, so the answer
     * is false. Matching is exact, as in getVideo.
     */
    public boolean isFavorite(String videoId) {
        VideoObject result=dao.getVideo(videoId);
        if (!TextUtils.isEmpty(result.getVideoId())) {
            return result.getFavorite() > 0;
        } else {
            return false;
        }
    }

    /**
     * Checks for an exact-match row without building a VideoObject.
     */
    public boolean hasVideo(String videoId) {
        return this.dao.hasVideo(videoId);
    }

    public ArrayList<VideoObject> getRecentHistory() {
        return this.dao.getRecentHistory();
    }

    public int getHistoryCount() {
        return dao.getHistoryCount();
    }

    public int getFavoriteCount() {
        return dao.getFavoriteCount();
    }

}
