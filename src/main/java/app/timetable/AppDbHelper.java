/*
 * Creates and opens the app's own SQLite database, which holds modified-train notices, favourite
 * routes and recent routes. onCreate builds all three tables in a fresh file, while onUpgrade adds
 * only the route tables that an older file lacks. Opening is locked on the class, so helpers on
 * different threads never run table creation at the same time.
 */
package app.timetable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDbHelper extends SQLiteOpenHelper {
    private SQLiteDatabase database;
    /**
     * Each row records one train change applied by a sync: trainId and mode come from the server
     * item, trainNO and trainName are read back from the timetable database, and is_read starts as
     * false.
     */
    private final String createModifiedTableSql = "CREATE TABLE modified_data_table (sequence INTEGER PRIMARY KEY AUTOINCREMENT," +
            "trainId INTEGER," +
            "mode INTEGER," +
            "trainNO INTEGER," +
            "timestamp LONG," +
            "trainName TEXT," +
            "is_read BOOLEAN);";

    private final String createFavRouteTableSql = "CREATE TABLE fav_route_table (sequence INTEGER PRIMARY KEY AUTOINCREMENT," +
            "stationSourceID INTEGER," +
            "stationDestID INTEGER," +
            "stationSourceName TEXT," +
            "stationDestName TEXT," +
            "stationSourceCode TEXT," +
            "stationDestCode TEXT," +
            "timestamp LONG);";

    private final String createRecentRouteTableSql = "CREATE TABLE recent_route_table (sequence INTEGER PRIMARY KEY AUTOINCREMENT," +
            "stationSourceID INTEGER," +
            "stationDestID INTEGER," +
            "stationSourceName TEXT," +
            "stationDestName TEXT," +
            "stationSourceCode TEXT," +
            "stationDestCode TEXT," +
            "timestamp LONG);";

    public AppDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    /**
     * Opening is serialised over every helper of this class: the first sync opens the database on
     * its own thread while Home opens it on the main thread, and both must not create the tables.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (AppDbHelper.class) {
            return super.getWritableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        synchronized (AppDbHelper.class) {
            return super.getReadableDatabase();
        }
    }

    /**
     * Closes the handle saved in onCreate and the helper's open database.
     */
    @Override
    public void close() {
        if(database != null) {
            database.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Kept so that close() can also close this handle.
        database = db;

        db.execSQL(createModifiedTableSql);
        db.execSQL(createFavRouteTableSql);
        db.execSQL(createRecentRouteTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With no break, the cases fall through: a version 1 file gets both route tables and a
        // version 2 file gets only the recent route table, while any other old version changes
        // nothing.
        switch (oldVersion) {
            case 1:
                db.execSQL(createFavRouteTableSql);

            case 2:
                db.execSQL(createRecentRouteTableSql);
        }
    }
}
