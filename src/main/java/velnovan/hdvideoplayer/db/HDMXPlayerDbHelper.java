/*
 * Keeps one SQLite table of playback positions, in practice keyed by the video's path.
 * insertOrUpdateNote writes a row, getAllDurationFiles returns every row for the caller to search,
 * and deleteNote drops a row by id. The table is created on first open and recreated empty on any
 * version change.
 */
package velnovan.hdvideoplayer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Playback positions, one row per video: id, name (the video's path), duration (the position in
 * ms) and percentage watched.
 */
public class HDMXPlayerDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "hdmxplayer_db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "duration_files";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_PERCENTAGE = "percentage";

    public HDMXPlayerDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name has no unique constraint; one row per path holds only because insertOrUpdateNote
        // inserts only when no row matches.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT, " + COLUMN_DURATION + " INTEGER, " + COLUMN_PERCENTAGE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version bump throws away all stored positions.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public ArrayList<HDMXPlayerDbModel> getAllDurationFiles() {
        ArrayList<HDMXPlayerDbModel> list = new ArrayList<>();
        // Reads the whole table ordered by id, oldest row first; the player scans it for a path
        // match.
        Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                HDMXPlayerDbModel model = new HDMXPlayerDbModel();
                model.setId(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
                model.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
                model.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DURATION)));
                model.setPercentage(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_PERCENTAGE)));
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Stores the position of the video at name: updates its row, or inserts one when it has none.
     */
    public void insertOrUpdateNote(HDMXPlayerDbModel model) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, model.getName());
        values.put(COLUMN_DURATION, model.getDuration());
        values.put(COLUMN_PERCENTAGE, model.getPercentage());
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed, and 0 means the path has no row yet, so one
        // is inserted. For example, a first pause at 42000 ms inserts a row, and a later pause at
        // 90000 ms updates that same row.
        if (db.update(TABLE_NAME, values, COLUMN_NAME + " = ?", new String[]{model.getName()}) == 0) {
            db.insert(TABLE_NAME, null, values);
        }
    }

    public void deleteNote(HDMXPlayerDbModel model) {
        // Matches by id, so the model must come from getAllDurationFiles or have its id set.
        getWritableDatabase().delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(model.getId())});
    }
}
