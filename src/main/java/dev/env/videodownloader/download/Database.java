/*
 * Keeps download records in a single SQLite table and turns its rows into Download objects and
 * back. The constructor opens a writable database and puts it in the static field, which the query
 * and write methods then use. onCreate builds the table and onUpgrade adds the date column to
 * version 1 databases. AddDownload refuses an id that is already stored and records the insert
 * time, which the listing queries sort on, newest first.
 */
package dev.env.videodownloader.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public class Database extends SQLiteOpenHelper {
public Context context ;
    public Database(Context context) {
        super(context,DB_NAME,null,VERSION);
        this.context=context;
        // Opening the database here runs onCreate or onUpgrade when needed. Because the field is
        // static, the database opened by the most recently constructed instance is the one every
        // instance uses.
        database=getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping first lets onCreate run even when a Downloads table is already there, but any
        // rows in it are lost.
        String Query = "drop table if exists " + Downloads_TABLE + ";";
            db.execSQL(Query);

        // The order of columns here fixes the cursor positions the read methods use: 0 is id, 1 is
        // vid, and so on through 10 for quality and 11 for date.
        String CreateDownloads = "create table " + Downloads_TABLE + " (" + C_ID + " integer primary key not null," +
                C_VideoID + " text," + C_URL + " text," + C_Title + " text," + C_FileName + " text," + C_Status + " integer, " +
                C_TotalBytes + " integer," + C_Downloaded + " integer, " + C_TStatus + " text, " + C_Speed + " integer, " +
                C_quality + " integer, " + C_AddDate + " integer);";
        db.execSQL(CreateDownloads);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 tables have no date column
        if (oldVersion == 1){
            // Rows carried over from version 1 get a null date, and SQLite sorts nulls last under
            // ORDER BY date DESC.
            String upgradeQuery = "ALTER TABLE " + Downloads_TABLE + " ADD COLUMN " + C_AddDate + " integer;";
            db.execSQL(upgradeQuery);
        }
    }

    public Download[] GetDownloads (){
        // Returns null only when no Database has been constructed yet, because the static field is
        // still unset.
        if (database!=null) {
            Cursor c = database.rawQuery("SELECT * FROM Downloads ORDER BY date DESC", null);
            // The array is sized to the row count, so an empty table gives a zero-length array
            // rather than null.
            Download[] downloads = new Download[c.getCount()];
            c.moveToFirst();
            if (c!=null && c.getCount()>0)
            {
                int index=0;
                do{
                    Download d = new Download();
                    // Columns are read by position, following the create statement. The date at
                    // position 11 is never copied into the Download.
                    d.NotifyID = c.getInt(0);
                    d.VideoID = c.getString(1);
                    d.URL = c.getString(2);
                    d.Title = c.getString(3);
                    d.FileName = c.getString(4);
                    d.Status = c.getInt(5);
                    d.TotalBytes = c.getInt(6);
                    d.Downloaded = c.getInt(7);
                    d.TStatus = c.getString(8);
                    d.Speed = c.getInt(9);
                    d.Quality = c.getInt(10);
                    downloads[index++] = d;
                }while (c.moveToNext());
            }
            c.close();
            return downloads;
        }

        return null;
    }

    public Download GetDownloadById(int id) {
        if (database!=null) {
            // The id is an int, so only a number is placed into the SQL text.
            Cursor c = database.rawQuery("SELECT * FROM Downloads WHERE (id = " + id + ")", null);
            c.moveToFirst();
            Download d = null;
            // No matching row leaves d as null, and null is what the caller gets.
            if (c != null && c.getCount() > 0) {
                d = new Download();
                d.NotifyID = c.getInt(0);
                d.VideoID = c.getString(1);
                d.URL = c.getString(2);
                d.Title = c.getString(3);
                d.FileName = c.getString(4);
                d.Status = c.getInt(5);
                d.TotalBytes = c.getInt(6);
                d.Downloaded = c.getInt(7);
                d.TStatus = c.getString(8);
                d.Speed = c.getInt(9);
                d.Quality = c.getInt(10);
            }
            c.close();
            return d;
        }
        return null;
    }

    public Boolean AddDownload (Download d){
        // This needs a constructor to have run first, since the static database is used without a
        // null check. An id that is already stored returns false and nothing is written.
        Cursor c = database.rawQuery("SELECT * FROM Downloads WHERE id = " + d.NotifyID, null);
        if (c!=null && c.getCount()>0)
        {
            c.close();
            return false;
        }
        c.close();
        ContentValues values;
        values = new ContentValues();
        values.put(C_ID, d.NotifyID);
        values.put(C_VideoID, d.VideoID);
        values.put(C_URL, d.URL);
        values.put(C_Title, d.Title);
        values.put(C_FileName, d.FileName);
        values.put(C_Status, d.Status);
        values.put(C_TotalBytes, d.TotalBytes);
        values.put(C_Downloaded, d.Downloaded);
        values.put(C_TStatus, d.TStatus);
        values.put(C_Speed, d.Speed);
        values.put(C_quality, d.Quality);
        // Stored as milliseconds since the epoch; this is the value the ORDER BY date DESC queries
        // sort on.
        values.put(C_AddDate, Calendar.getInstance().getTimeInMillis());
        // insertOrThrow throws an SQLException if the insert fails, for example on a constraint
        // error.
        database.insertOrThrow(Downloads_TABLE, C_ID, values);
        return true;
    }

    public void UpdateDownload (Download d){
        ContentValues values;
        values = new ContentValues();
        values.put(C_VideoID, d.VideoID);
        values.put(C_URL, d.URL);
        values.put(C_Title, d.Title);
        values.put(C_FileName, d.FileName);
        values.put(C_Status, d.Status);
        values.put(C_TotalBytes, d.TotalBytes);
        values.put(C_Downloaded, d.Downloaded);
        values.put(C_TStatus, d.TStatus);
        values.put(C_Speed, d.Speed);
        values.put(C_quality, d.Quality);
        // Rows are matched on NotifyID, and the date column is left unchanged. An id with no row
        // updates nothing, and no error is raised.
        database.update(Downloads_TABLE, values, C_ID + " = ?", new String[]{Integer.toString(d.NotifyID)});
    }

    public void DeleteDownload (int id){
        database.execSQL("DELETE FROM " + Downloads_TABLE + " WHERE (id = " + id + ")");

    }

    public void Clear (){
        database.execSQL("DELETE FROM " + Downloads_TABLE);
    }

    public void DeleteCompleted (){
        // Removes only rows whose status is 1, the same status value getplaylist filters on.
        database.execSQL("DELETE FROM " + Downloads_TABLE + " WHERE (status = 1" + ")");
    }

    public String getString(String name) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 for an unknown name, and context.getString(0) then throws
        // Resources.NotFoundException.
        int resourceId = resources.getIdentifier(name, "string", context.getPackageName());
        return context.getString(resourceId);
    }

    public Cursor getplaylist(int ID){
        Log.i("id",ID+"");
        // Returns an open cursor that the caller must close. Because id is the primary key, it
        // holds at most one row.
        return database.rawQuery("SELECT * FROM Downloads WHERE status=1 AND id="+ID+" ORDER BY date DESC", null);

    }

    public static final String DB_NAME="Downloads.db";
    public static final int VERSION=2;
    public static SQLiteDatabase database;

    public static final String Downloads_TABLE="Downloads";
    public static final String C_ID="id";
    public static final String C_VideoID="vid";
    public static final String C_URL="url";
    public static final String C_Title="title";
    public static final String C_FileName="filename";
    public static final String C_Status="status";
    public static final String C_TotalBytes="tBytes";
    public static final String C_Downloaded="downloaded";
    public static final String C_TStatus="tstatus";
    public static final String C_Speed="speed";
    public static final String C_quality="quality";
    public static final String C_AddDate="date";


}
