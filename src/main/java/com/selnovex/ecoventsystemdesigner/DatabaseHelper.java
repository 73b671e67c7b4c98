/*
 * Stores vents in one SQLite table and hands out one shared helper through static methods.
 * getInstance returns null until createInstance has run, and each createInstance call replaces the
 * held helper. insertVent, deleteVent and getVents open the writable database on first use and
 * keep it in a field. closeDatabase closes that field and clears it, so the next data call opens
 * it again. Rows are keyed by the vent number in _id, which Vent.toContentValues writes and
 * getVents reads back.
 */
package com.selnovex.ecoventsystemdesigner;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
  
  private static DatabaseHelper instance;
  /**
   * Opened lazily by the data methods and shared by them until closeDatabase.
   */
  private SQLiteDatabase database;
  
  public DatabaseHelper(Context context) {
    super(context, "sed", null, 1);
  }
  
  public static DatabaseHelper getInstance() {
    return instance;
  }
  
  public static DatabaseHelper createInstance(Context context) {
  
    instance = new DatabaseHelper(context);
    return instance;
  }
  
  public void insertVent(Vent vent) {
    if (database == null) database = getWritableDatabase();
    // Because _id is the primary key, inserting a vent number that is already stored fails and
    // leaves the existing row as it was.
    database.insert("vents", null, vent.toContentValues());
  }
  
  public void closeDatabase() {
    if (database != null) {
      database.close();
      database = null;
    }
  }
  
  public void deleteVent(Vent vent) {
    if (database == null) database = getWritableDatabase();
    // For vent number 5 the clause is _id = 5, and Locale.US keeps the digits plain ASCII; when no
    // row matches, nothing is deleted.
    database.delete("vents", String.format(Locale.US, "%s = %d",
                                           BaseColumns._ID, vent.ventNumber), null);
  }
  
  public List<Vent> getVents() {
    if (database == null) database = getWritableDatabase();
    Cursor ventCursor = database.query("vents", null, null, null, null, null, null);
    List<Vent> vents = new ArrayList<>(ventCursor.getCount());
    // An empty table makes moveToFirst false, so an empty list is returned; with no ORDER BY, rows
    // come back in whatever order SQLite yields.
    if (ventCursor.moveToFirst()) {
      do {
        vents.add(new Vent(ventCursor.getString(ventCursor.getColumnIndex(Vent.COLUMN_ROOM_NAME)),
                           ventCursor.getInt(ventCursor.getColumnIndex(BaseColumns._ID)),
                           ventCursor.getInt(ventCursor.getColumnIndex(Vent.COLUMN_TYPE)),
                           ventCursor.getString(ventCursor.getColumnIndex(Vent.COLUMN_WIDTH)),
                           ventCursor.getString(ventCursor.getColumnIndex(Vent.COLUMN_HEIGHT)),
                           ventCursor.getString(ventCursor.getColumnIndex(Vent.COLUMN_PHOTO_URL)))
        );
      } while (ventCursor.moveToNext());
    }
    ventCursor.close();
    return vents;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // Column names must match Vent.COLUMN_*; _id holds the vent number.
    db.execSQL("create table vents (_id integer primary key, "
                 + "room_name text, "
                 + "vent_type integer, "
                 + "vent_width text, "
                 + "vent_height text, "
                 + "photo_url text);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
}
