package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Empties an own playlist: removes its joinTable rows (the videos stay in VideoTable).
 */
public class ItemDeleter {

    private final SQLiteDatabase database;

    public ItemDeleter(Context context) {
        this.database = DatabaseHelper.getDatabase(context);
    }

    public int deleteItems(int playlistId) {
        return database.delete("joinTable", "playlistId = ?", new String[]{String.valueOf(playlistId)});
    }
}
