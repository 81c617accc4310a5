/*
 * Stores video records in the SQLite table VideoTable, keyed by ytId, and maps rows back to
 * VideoObject. insert writes a row once and keeps any existing row, and after that only favorite
 * and history change, through the update methods. Both columns act as flag and sort key: a value
 * above zero marks membership, and larger values are listed first. Readers map columns by position
 * 1..10, so they depend on the column order in createTable; column 0, Id, is neither written nor
 * read here.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalbevex.tubevideo.model.VideoObject;

import java.util.ArrayList;

public class VideoDao {

    /**
     * Supplied by the caller; VideoDao neither opens nor closes it.
     */
    private final SQLiteDatabase database;
    Context context;

    public VideoDao(SQLiteDatabase database, Context context) {
        this.database = database;
        this.context = context;
    }

    public static void createTable(SQLiteDatabase db) {
        // Column positions are 0 Id, 1 name, 2 author, 3 image, 4 ytId, 5 favorite, 6 history, 7
        // duration, 8 viewCount, 9 date, 10 live, and the readers rely on these indexes. There is
        // no IF NOT EXISTS, so a second call on the same database fails.
        db.execSQL("Create Table VideoTable(Id INTEGER ,name text,author text,image text,ytId text PRIMARY KEY,favorite integer,history integer,duration integer,viewCount integer,date text,live text)");
    }

    public long insert(VideoObject videoObject) {
        ContentValues videoValues = new ContentValues();
        videoValues.put("name", videoObject.getTitle());
        videoValues.put("author", videoObject.getAuthor());
        videoValues.put("image", videoObject.getThumbnailUrl());
        videoValues.put("ytId", videoObject.getVideoId());
        videoValues.put("favorite", videoObject.getFavorite());
        videoValues.put("history", videoObject.getHistory());
        videoValues.put("duration", videoObject.getDuration());
        videoValues.put("viewCount", videoObject.getViewCount());
        videoValues.put("date", videoObject.getDate());
        videoValues.put("live", videoObject.getLiveStatus());
        // With CONFLICT_IGNORE, a ytId already present leaves the stored row, including its
        // favorite and history values, untouched and returns -1; otherwise the new rowid is
        // returned.
        return this.database.insertWithOnConflict("VideoTable", null, videoValues, SQLiteDatabase.CONFLICT_IGNORE);

    }

    public ArrayList<VideoObject> getFavorites() {
        ArrayList<VideoObject> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Rows with favorite 0 are left out, and the rest sort by value, e.g. favorites 3, 1,
            // 7 come back as 7, 3, 1.
            cursor = this.database.rawQuery("SELECT * FROM VideoTable WHERE favorite > 0 ORDER BY favorite DESC", null);
            if (cursor.moveToFirst()) {
                do {
                    VideoObject videoObject = new VideoObject();
                    // Indexes follow createTable's order: author goes to setUser, image to
                    // setImage and ytId (index 4) to setId.
                    videoObject.setTitle(cursor.getString(1));
                    videoObject.setUser(cursor.getString(2));
                    videoObject.setImage(cursor.getString(3));
                    videoObject.setId(cursor.getString(4));
                    videoObject.setFavorite(cursor.getInt(5));
                    videoObject.setHistory(cursor.getInt(6));
                    videoObject.setDuration(cursor.getInt(7));
                    videoObject.setViewCount(cursor.getLong(8));
                    videoObject.setDate(cursor.getString(9));
                    videoObject.setStatus(cursor.getString(10));
                    list.add(videoObject);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    public ArrayList<VideoObject> getHistory() {
        ArrayList<VideoObject> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // history above zero marks a watched video, and its value ranks it, with the highest
            // listed first.
            cursor = this.database.rawQuery("SELECT * FROM VideoTable WHERE history > 0 ORDER BY history DESC", null);
            if (cursor.moveToFirst()) {
                do {
                    VideoObject videoObject = new VideoObject();
                    videoObject.setTitle(cursor.getString(1));
                    videoObject.setUser(cursor.getString(2));
                    videoObject.setImage(cursor.getString(3));
                    videoObject.setId(cursor.getString(4));
                    videoObject.setFavorite(cursor.getInt(5));
                    videoObject.setHistory(cursor.getInt(6));
                    videoObject.setDuration(cursor.getInt(7));
                    videoObject.setViewCount(cursor.getLong(8));
                    videoObject.setDate(cursor.getString(9));
                    videoObject.setStatus(cursor.getString(10));
                    list.add(videoObject);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    public ArrayList<VideoObject> getPlaylistVideos(int playlistId) {
        ArrayList<VideoObject> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // playlistId is an int, so concatenating it needs no quoting. With SELECT * on the
            // join, VideoTable's 11 columns come first at 0..10, followed by joinTable's columns.
            // A video appears once for each matching join row, in the order it was added.
            cursor = this.database.rawQuery("SELECT * FROM VideoTable INNER JOIN joinTable ON ytId = songId WHERE playlistId = " + playlistId + " ORDER BY joinId ASC", null);
            if (cursor.moveToFirst()) {
                do {
                    VideoObject videoObject = new VideoObject();
                    videoObject.setTitle(cursor.getString(1));
                    videoObject.setUser(cursor.getString(2));
                    videoObject.setImage(cursor.getString(3));
                    videoObject.setId(cursor.getString(4));
                    videoObject.setFavorite(cursor.getInt(5));
                    videoObject.setHistory(cursor.getInt(6));
                    videoObject.setDuration(cursor.getInt(7));
                    videoObject.setViewCount(cursor.getLong(8));
                    videoObject.setDate(cursor.getString(9));
                    videoObject.setStatus(cursor.getString(10));
                    // First column of joinTable
                    videoObject.setJoinId(cursor.getInt(11));
                    list.add(videoObject);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    public int updateHistory(VideoObject videoObject) {
        ContentValues values = new ContentValues();
        values.put("history", videoObject.getHistory());

        // Only the history column is written, and it returns the number of rows changed: 1, or 0
        // when no row has this ytId. A null id becomes the text "null" through String.valueOf.
        return database.update("VideoTable", values, "ytId = ?", new String[]{String.valueOf(videoObject.getVideoId())});
    }

    public int updateFavorite(VideoObject videoObject) {
        ContentValues values = new ContentValues();
        values.put("favorite", videoObject.getFavorite());

        // Same as updateHistory but for favorite; because ytId is the primary key, at most one row
        // changes.
        return this.database.update("VideoTable", values, "ytId = ?", new String[]{String.valueOf(videoObject.getVideoId())});
    }

    public VideoObject getVideo(String videoId) {
        // This object is returned even when no row matches, so callers get a VideoObject on which
        // no setter was called rather than null.
        VideoObject videoObject = new VideoObject();
        Cursor cursor = null;
        try {
            // Only the row whose ytId equals videoId is read.
            cursor = this.database.rawQuery("SELECT * FROM VideoTable where ytId = ?", new String[]{videoId});
            // ytId is the primary key, so at most one row can match.
            if (cursor.moveToFirst()) {
                videoObject.setTitle(cursor.getString(1));
                videoObject.setUser(cursor.getString(2));
                videoObject.setImage(cursor.getString(3));
                videoObject.setId(cursor.getString(4));
                videoObject.setFavorite(cursor.getInt(5));
                videoObject.setHistory(cursor.getInt(6));
                videoObject.setDuration(cursor.getInt(7));
                videoObject.setViewCount(cursor.getLong(8));
                videoObject.setDate(cursor.getString(9));
                videoObject.setStatus(cursor.getString(10));
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return videoObject;
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        if (cursor != null) {
            cursor.close();
        }
        return videoObject;
    }

    /**
     * Uses the same exact match as getVideo. True when a row holds videoId.
     */
    public boolean hasVideo(String videoId) {
        Cursor cursor = this.database.rawQuery("SELECT * FROM VideoTable where ytId = ?", new String[]{videoId});
        // Because ytId is the primary key, getCount is either 0 or 1.
        boolean found = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        return found;
    }

    public ArrayList<VideoObject> getRecentHistory() {
        ArrayList<VideoObject> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Same ordering as getHistory, capped at the 20 rows with the highest history values.
            cursor = this.database.rawQuery("SELECT * FROM VideoTable WHERE history > 0 ORDER BY history DESC LIMIT 20", null);
            if (cursor.moveToFirst()) {
                do {
                    VideoObject videoObject = new VideoObject();
                    videoObject.setTitle(cursor.getString(1));
                    videoObject.setUser(cursor.getString(2));
                    videoObject.setImage(cursor.getString(3));
                    videoObject.setId(cursor.getString(4));
                    videoObject.setFavorite(cursor.getInt(5));
                    videoObject.setHistory(cursor.getInt(6));
                    videoObject.setDuration(cursor.getInt(7));
                    videoObject.setViewCount(cursor.getLong(8));
                    videoObject.setDate(cursor.getString(9));
                    videoObject.setStatus(cursor.getString(10));
                    list.add(videoObject);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    public int getHistoryCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            // Counts by loading the matching rows into a cursor and taking its size; any exception
            // gives 0, and finally closes the cursor on every path.
            cursor = database.rawQuery("SELECT * FROM VideoTable WHERE history > 0", null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public int getFavoriteCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            // Counts rows with favorite above zero in the same way as getHistoryCount.
            cursor = database.rawQuery("SELECT * FROM VideoTable WHERE favorite > 0", null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
