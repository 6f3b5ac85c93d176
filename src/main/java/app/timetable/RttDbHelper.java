/*
 * Opens the bundled timetable database of stations, trains and routes, copying it from the app
 * assets into the databases folder on first use. On construction, if the stored db_ver preference
 * is not 39, the existing file is deleted and the asset is copied again; initDatabase records
 * version 39 and a fresh_db flag after each copy. onCreate and onUpgrade do nothing because the
 * schema comes with the copied file. The search methods return cursors that match station or train
 * names and codes.
 */
package app.timetable;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RttDbHelper extends SQLiteOpenHelper {
    private SQLiteDatabase database;
    String databasePath = "";
    private final Context context;
    SharedPreferences prefs;

    public RttDbHelper(Context context) {
        super(context, "RTT_Kol_Db", null, 39);

        this.context = context;

        databasePath = context.getDatabasePath("RTT_Kol_Db").getPath();

        close();
        prefs = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);

        prepareDatabase();
    }

    private void prepareDatabase() {
        if(databaseExists()){
            // A missing db_ver reads as 1, so a file with no recorded version counts as outdated
            // and is replaced.
            int version = prefs.getInt("db_ver", 1);
            if(39 != version){
                boolean deleted = context.getDatabasePath("RTT_Kol_Db").delete();

                // If the delete fails, the old file stays and db_ver is left unchanged, so the
                // next construction tries again.
                if(!deleted) {
                    Log.w("RTT", "Unable to update database");
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("db_ver", 39);
                    editor.commit();
                }
            }
        }

        if(!databaseExists()) {
            try {
                initDatabase();
            } catch (IOException e) {
                // The IOException is turned into an Error, so a failed copy stops construction
                // instead of leaving a helper with no database.
                throw new Error("Unable to create database");
            }
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);

        db.disableWriteAheadLogging();
    }

    private void copyFromAssets() throws IOException {
        // Open local db as the input stream
        InputStream dbInput = context.getAssets().open("RTT_Kol_Db");

        // Path to the just created empty db
        String outFileName = databasePath;

        OutputStream dbOutput = null;
        try {
            // Open the empty db as the output stream
            dbOutput = new FileOutputStream(outFileName);

            // Transfer bytes from the input file to the output file
            byte[] buffer = new byte[2048];
            int length;

            // read returns -1 at the end of the asset, which ends the loop; a read of zero bytes
            // would end it too.
            while ((length = dbInput.read(buffer)) > 0) {
                dbOutput.write(buffer, 0, length);
            }

            dbOutput.flush();
        } finally {
            // Close the streams, also when the copy fails
            if (dbOutput != null) {
                dbOutput.close();
            }
            dbInput.close();
        }
    }

    public Cursor searchStations(String key) {
        String[] cols = {
                "_id",
                "stationName",
                "stationCode"
        };

        database = getReadableDatabase();

        // The key is a bound argument wrapped in % wildcards, so it matches anywhere in the name
        // or the code; for example, key "ab" also matches a name containing "AB", because SQLite
        // LIKE ignores ASCII case.
        Cursor cursor = database.query("station_table", cols, "stationName like ? " +
                "OR stationCode like ?", new String[]{"%" + key + "%", "%" + key + "%"}, null, null, null, null);

        if(cursor != null) {
            // The cursor is placed on its first row, so callers can read the first match directly;
            // when nothing matches, moveToFirst just returns false.
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor searchTrains(String key) {
        String[] cols = {
                "_id",
                "trainName",
                "trainNO"
        };

        database = getReadableDatabase();

        Cursor cursor = database.query("train_table", cols, "trainName like ? " +
                "OR trainNO like ?", new String[]{"%" + key + "%", "%" + key + "%"}, null, null, null, null);

        if(cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    @Override
    public synchronized void close() {

        if(database != null)
            database.close();

        super.close();

    }

    public boolean databaseExists() {
        SQLiteDatabase checkDB = null;

        try {
            // Existence is tested by opening the file read-only: a missing or unreadable file
            // throws, which leaves checkDB null and returns false.
            checkDB = SQLiteDatabase.openDatabase(databasePath, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void initDatabase() throws IOException {

        if (!databaseExists()) {
            // Create empty db file
            this.getReadableDatabase();

            close();

            copyFromAssets();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("fresh_db", true);
            // The copy is version 39, so the next helper keeps it instead of copying it again.
            editor.putInt("db_ver", 39);
            editor.commit();
        }
    }
}
