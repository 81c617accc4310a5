package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: VideoTable (saved videos, history and favorites), PlaylistTable (own
 * playlists) and joinTable (which video is in which own playlist). One shared connection; every
 * getDatabase/openDatabase counts as a user and closeDatabase closes it only when none is left,
 * so the database a VideoDao holds stays open.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;
    private static Context appContext;
    private static SQLiteDatabase database;
    private static int openCount;

    private DatabaseHelper(Context context) {
        super(context.getApplicationContext(), "videotube.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        VideoDao.createTable(db);
        db.execSQL("CREATE TABLE joinTable(joinId INTEGER PRIMARY KEY AUTOINCREMENT, playlistId INTEGER, songId TEXT)");
        db.execSQL("CREATE TABLE PlaylistTable(playlistId INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, remoteId TEXT, image TEXT, count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static synchronized SQLiteDatabase getDatabase(Context context) {
        // One helper per application; a new application (or a connection closed from outside)
        // starts it afresh.
        if (instance == null || appContext != context.getApplicationContext() || !database.isOpen()) {
            if (database != null) {
                database.close();
            }
            appContext = context.getApplicationContext();
            instance = new DatabaseHelper(appContext);
            database = null;
            openCount = 0;
        }
        return openDatabase();
    }

    public static synchronized SQLiteDatabase openDatabase() {
        openCount++;
        if (database == null || !database.isOpen()) {
            database = instance.getWritableDatabase();
        }
        return database;
    }

    public static synchronized void closeDatabase() {
        openCount--;
        if (openCount <= 0 && database != null) {
            openCount = 0;
            database.close();
        }
    }
}
