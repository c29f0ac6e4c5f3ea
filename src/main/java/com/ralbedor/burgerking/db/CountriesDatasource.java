/*
 * Reads and writes rows of the countries SQLite table, turning each row into a CountriesModel by
 * reading its columns by name. The constructor gets the open helper from
 * BurgerKingDBOpenHelper.getInstance and opens one writable database that every method then uses,
 * so it must finish before any other call. add, update and remove act on a single row, and
 * insertAll writes a whole list as one transaction. findAll and findCountriesById return only rows
 * whose country_status is 'active', while findMaxTimestamp looks at rows of every status.
 */
package com.ralbedor.burgerking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbedor.burgerking.model.CountriesModel;
import com.ralbedor.burgerking.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.List;

public class CountriesDatasource {
    private static final String TAG = CountriesDatasource.class.getCanonicalName();
    // Database fields
    private static final String[] allColumns = {"country_id",
            "country_name",
            "country_language",
            "timestamp",
            "country_is_deleted",
            "is_delivery",
            "distance",
            "country_status"};

    SQLiteOpenHelper helper;
    /**
     * Writable handle opened once in the constructor and shared by all methods.
     */
    SQLiteDatabase database;
    Context context;

    public CountriesDatasource(Context context) {
        try {
            helper = BurgerKingDBOpenHelper.getInstance(context);
            this.context = context;
            // Any exception here is only printed, so later calls assume this assignment succeeded.
            this.database = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts one row keyed by the model's id; an insert failure such as a duplicate country_id is
     * passed to ExceptionHelper instead of thrown, and the same model is returned either way.
     */
    public CountriesModel add(CountriesModel s) {
        ContentValues values = new ContentValues();
        values.put("country_id", s.getId());
        values.put("country_name", s.getName());
        values.put("country_language", s.getLanguageName());
        values.put("timestamp", s.getDatetimeUpdated());
        values.put("country_status", s.getStatus());
        values.put("country_is_deleted", s.getIsDeleted());
        values.put("is_delivery", s.getDelivery());
        values.put("distance", s.getDistance());

        try {
            database.insertOrThrow("countries", null, values);
        } catch (SQLException e) {
            ExceptionHelper.sendException(this, e);
        }
        return s;
    }

    public void insertAll(ArrayList<CountriesModel> countries) {

        SQLiteDatabase db = this.database;
        // All inserts and updates below commit together, or none do if an exception leaves the
        // loop before setTransactionSuccessful.
        db.beginTransaction();
        try {
            // One ContentValues is reused for every row; each put replaces the same eight keys, so
            // no value from an earlier row carries over.
            ContentValues values = new ContentValues();
            for (CountriesModel s : countries) {

                values.put("country_id", s.getId());
                values.put("country_name", s.getName());
                values.put("country_language", s.getLanguageName());
                values.put("timestamp", s.getDatetimeUpdated());
                values.put("country_status", s.getStatus());
                values.put("country_is_deleted", s.getIsDeleted());
                values.put("is_delivery", s.getDelivery());
                values.put("distance", s.getDistance());

                // Insert new rows; rows that already exist are updated instead
                long row_id = db.insertWithOnConflict("countries", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                // insertWithOnConflict returns -1 when CONFLICT_IGNORE skipped the row, which is
                // the signal to overwrite the existing row that has the same country_id.
                if (row_id == -1) {
                    String where = "country_id=?";
                    db.update("countries", values, where, new String[]{s.getId()});
                }

            }

            // Marks the transaction for commit; endTransaction in the finally block then commits,
            // or rolls back if this line was never reached.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns an empty list, never null, when no active rows exist.
     */
    public List<CountriesModel> findAll() {
        List<CountriesModel> countries = new ArrayList<CountriesModel>();

        Cursor cursor = database.query("countries",
                allColumns, "country_status='active'", null, null, null, null);

        int count = cursor.getCount();
        if (count > 0) {
            while (cursor.moveToNext()) {
                CountriesModel country = new CountriesModel();
                // The id is read as an integer and turned back into a string, so a stored 42
                // becomes "42".
                country.setId(cursor.getInt(cursor.getColumnIndex("country_id")) + "");
                country.setName(cursor.getString(cursor.getColumnIndex("country_name")));
                country.setLanguageName(cursor.getString(cursor.getColumnIndex("country_language")));
                country.setDatetimeUpdated(cursor.getString(cursor.getColumnIndex("timestamp")));
                country.setStatus(cursor.getString(cursor.getColumnIndex("country_status")));
                country.setIsDeleted(cursor.getString(cursor.getColumnIndex("country_is_deleted")));
                country.setDelivery(cursor.getString(cursor.getColumnIndex("is_delivery")));
                country.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
                countries.add(country);
            }
        }

        cursor.close();
        return countries;
    }

    /**
     * Returns null when no active row has this id; the cursor is closed in the finally block even
     * if the query or a read throws.
     */
    public synchronized CountriesModel findCountriesById(String id) {
        CountriesModel country = null;
        String selection = "country_id=? AND country_status='active'";
        Cursor cursor = null;
        try {
            cursor = database.query("countries",
                    allColumns, selection, new String[]{String.valueOf(id)}, null, null, null);

            int count = cursor.getCount();
            if (count > 0) {
                country = new CountriesModel();
                // Each matching row overwrites the same model, so if several rows matched, the
                // last one read is returned.
                while (cursor.moveToNext()) {
                    country.setId(cursor.getInt(cursor.getColumnIndex("country_id")) + "");
                    country.setName(cursor.getString(cursor.getColumnIndex("country_name")));
                    country.setLanguageName(cursor.getString(cursor.getColumnIndex("country_language")));
                    country.setDatetimeUpdated(cursor.getString(cursor.getColumnIndex("timestamp")));
                    country.setStatus(cursor.getString(cursor.getColumnIndex("country_status")));
                    country.setIsDeleted(cursor.getString(cursor.getColumnIndex("country_is_deleted")));
                    country.setDelivery(cursor.getString(cursor.getColumnIndex("is_delivery")));
                    country.setDistance(cursor.getString(cursor.getColumnIndex("distance")));

                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return country;
    }

    /**
     * True only when exactly one row was deleted; deleting zero rows, or more than one with the
     * same id, gives false.
     */
    public boolean remove(CountriesModel s) {
        boolean isSuccess = false;
        String where = "country_id=?";
        int status = database.delete("countries", where, new String[]{String.valueOf(s.getId())});
        if (status == 1) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Picks the rows whose timestamp equals the largest stored timestamp, compared with SQLite's
     * ordering of the stored values, and ignores country_status; returns null on an empty table.
     */
    public CountriesModel findMaxTimestamp() {

        CountriesModel country = null;

        Cursor cursor = database.query("countries",
                allColumns, "timestamp=(SELECT MAX(timestamp)from countries)", null, null, null, null);


        int count = cursor.getCount();
        if (count > 0) {
            country = new CountriesModel();
            // On a tie for the largest timestamp, the fields of the last row read are the ones
            // kept.
            while (cursor.moveToNext()) {
                country.setId(cursor.getInt(cursor.getColumnIndex("country_id")) + "");
                country.setName(cursor.getString(cursor.getColumnIndex("country_name")));
                country.setLanguageName(cursor.getString(cursor.getColumnIndex("country_language")));
                country.setDatetimeUpdated(cursor.getString(cursor.getColumnIndex("timestamp")));
                country.setStatus(cursor.getString(cursor.getColumnIndex("country_status")));
                country.setIsDeleted(cursor.getString(cursor.getColumnIndex("country_is_deleted")));
                country.setDelivery(cursor.getString(cursor.getColumnIndex("is_delivery")));
                country.setDistance(cursor.getString(cursor.getColumnIndex("distance")));

            }
        }

        cursor.close();
        return country;
    }

    /**
     * Rewrites every column except country_id for the row with the model's id; returns true only
     * when exactly one row changed.
     */
    public boolean update(CountriesModel s) {
        boolean isSuccess = false;
        ContentValues values = new ContentValues();
        values.put("country_name", s.getName());
        values.put("country_language", s.getLanguageName());
        values.put("timestamp", s.getDatetimeUpdated());
        values.put("country_status", s.getStatus());
        values.put("country_is_deleted", s.getIsDeleted());
        values.put("is_delivery", s.getDelivery());
        values.put("distance", s.getDistance());

        String where = "country_id=?";
        int status = database.update("countries", values, where, new String[]{String.valueOf(s.getId())});
        if (status == 1) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    public boolean updateTimestamp(String timestamp) {
        boolean isSuccess = false;
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        // With a null where clause every row gets the new timestamp, and status is the number of
        // rows changed.
        int status = database.update("countries", values, null, null);
        // Because status counts all rows in the table, the result is true only when the table
        // holds exactly one row.
        if (status == 1) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Deletes every row; always returns true, and any SQL error is thrown to the caller rather
     * than reported here.
     */
    public boolean removeAll() {
        database.execSQL("delete from countries");
        return true;

    }
}
