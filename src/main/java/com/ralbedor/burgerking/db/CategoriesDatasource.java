/*
 * Stores category rows in the local SQLite table "categories" and maps each row to and from a
 * CategoriesModel. The constructor gets a helper from BurgerKingDBOpenHelper.getInstance and opens
 * a writable database once; every method then works on that handle until close. Rows are grouped
 * by category_country_id. The two image queries list rows whose category_is_hd or
 * category_is_downloaded is 'no', and updateHighResStatus and updateIsDownloaded write 'yes' to
 * those flags by image name. insertAll loads a batch in one transaction, inserting or updating
 * each row.
 */
package com.ralbedor.burgerking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbedor.burgerking.model.CategoriesModel;
import com.ralbedor.burgerking.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoriesDatasource {
    SQLiteOpenHelper helper;
    /**
     * Opened once in the constructor; methods use it directly and never reopen it after close.
     */
    SQLiteDatabase database;
    Context context;


    /**
     * Projection for every query; the names must match the keys written by add, insertAll and
     * update. category_phone carries the model's description.
     */
    private static final String[] allColumns = {
            "category_id",
            "category_name",
            "category_phone",
            "category_order",
            "category_image",
            "category_main_category",
            "timestamp",
            "category_status",
            "category_country_id",
            "category_is_hd",
            "category_is_downloaded",
            "category_is_deleted"
    };


    public CategoriesDatasource(final Context context) {
        // getWritableDatabase may create or upgrade the database file, so construction can do disk
        // I/O.
        helper = BurgerKingDBOpenHelper.getInstance(context);
        database = helper.getWritableDatabase();
        this.context = context;
    }


    public void close() {
        // Closing the helper also closes the database it opened, so later calls on this object
        // fail on the closed handle.
        helper.close();
    }

    public CategoriesModel add(CategoriesModel entry) {
        ContentValues values = new ContentValues();
        values.put("category_id", entry.getId());
        values.put("category_name", entry.getName());
        values.put("category_phone", entry.getDescription());
        values.put("category_order", entry.getOrder());
        values.put("category_image", entry.getImage());
        values.put("category_main_category", entry.getMainCategory());
        values.put("category_is_deleted", entry.getIsDeleted());
        values.put("category_is_hd", entry.getIsHd());
        values.put("category_is_downloaded", entry.getIsDownloaded());
        values.put("timestamp", entry.getDatetimeUpdated());
        values.put("category_status", entry.getStatus());
        values.put("category_country_id", entry.getCountryId());

        // A failed insert, for example a constraint violation, is reported to ExceptionHelper and
        // swallowed, so the same entry is returned whether or not the row was stored.
        try {
            database.insertOrThrow("categories", null, values);
        } catch (SQLException e) {
            ExceptionHelper.sendException(this, e);
        }
        return entry;
    }


    public void insertAll(ArrayList<CategoriesModel> list) {
        database.beginTransaction();
        try {
            // One ContentValues is reused for the whole list; that works only because each
            // iteration puts all twelve keys, overwriting the previous entry's values.
            ContentValues values = new ContentValues();
            for (CategoriesModel entry : list) {
                values.put("category_id", entry.getId());
                values.put("category_name", entry.getName());
                values.put("category_phone", entry.getDescription());
                values.put("category_order", entry.getOrder());
                values.put("category_image", entry.getImage());
                values.put("category_main_category", entry.getMainCategory());
                values.put("category_is_deleted", entry.getIsDeleted());
                values.put("category_is_hd", entry.getIsHd());
                values.put("category_is_downloaded", entry.getIsDownloaded());
                values.put("timestamp", entry.getDatetimeUpdated());
                values.put("category_status", entry.getStatus());
                values.put("category_country_id", entry.getCountryId());
                // CONFLICT_IGNORE returns -1 on a clash instead of throwing; the update that
                // follows writes all twelve values, so the existing is_hd and is_downloaded flags
                // are replaced by the incoming ones.
                long result = database.insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_IGNORE);

                // row already exists: update it instead
                if (result == -1)
                    database.update("categories", values, "category_id" + "=?", new String[]{entry.getId()});

            }
            // Reached only when every row went through; any exception skips it, and endTransaction
            // in finally then rolls the whole batch back. An empty list writes nothing.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns the country's categories sorted by category_order ascending, or an empty list when
     * none match; never null.
     */
    public List<CategoriesModel> findAll(String countryId) {
        List<CategoriesModel> CategoriesModels = new ArrayList<CategoriesModel>();
        String whereArgs = "category_country_id" + "=?";
        // String.valueOf on a null countryId yields the text "null", which is bound as a literal
        // string rather than as SQL NULL.
        Cursor cursor = database.query("categories", allColumns, whereArgs, new String[]{String.valueOf(countryId)}, null, null, "category_order" + " ASC");
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                CategoriesModel CategoriesModel = new CategoriesModel();
                // category_id is read with getInt and turned back into text, so a stored 12 comes
                // back as "12".
                CategoriesModel.setId(cursor.getInt(cursor.getColumnIndex("category_id")) + "");
                CategoriesModel.setName(cursor.getString(cursor.getColumnIndex("category_name")));
                CategoriesModel.setDescription(cursor.getString(cursor.getColumnIndex("category_phone")));
                CategoriesModel.setOrder(cursor.getString(cursor.getColumnIndex("category_order")));
                CategoriesModel.setImage(cursor.getString(cursor.getColumnIndex("category_image")));
                CategoriesModel.setMainCategory(cursor.getString(cursor.getColumnIndex("category_main_category")));
                CategoriesModel.setIsDeleted(cursor.getString(cursor.getColumnIndex("category_is_deleted")));
                CategoriesModel.setIsHd(cursor.getString(cursor.getColumnIndex("category_is_hd")));
                CategoriesModel.setIsDownloaded(cursor.getString(cursor.getColumnIndex("category_is_downloaded")));
                CategoriesModel.setDatetimeUpdated(cursor.getString(cursor.getColumnIndex("timestamp")));
                CategoriesModel.setStatus(cursor.getString(cursor.getColumnIndex("category_status")));
                CategoriesModel.setCountryId(cursor.getString(cursor.getColumnIndex("category_country_id")));

                CategoriesModels.add(CategoriesModel);
            }
        }

        // Make sure to close the cursor
        cursor.close();
        return CategoriesModels;
    }


    /**
     * Returns a map from image name to the constant "categories" for the country's rows whose
     * category_is_hd is exactly 'no', or null rather than an empty map when none match, so callers
     * must check for null. Rows that share an image name collapse into one key, and rows with a
     * NULL flag never match. Synchronized, like updateIsDownloaded, so on one instance the two
     * never run at the same time.
     */
    synchronized public HashMap<String, String> findAllLowResCategories(String countryId) {
        HashMap<String, String> list = null;
        String whereArgs = "category_country_id" + "=?" + " AND " + "category_is_hd" + "=" + "'no'";
        Cursor cursor = database.query("categories", allColumns, whereArgs, new String[]{String.valueOf(countryId)}, null, null, "category_order" + " ASC");
        if (cursor.getCount() > 0) {
            list = new HashMap<String, String>();
            while (cursor.moveToNext()) {
                CategoriesModel categoriesModel = new CategoriesModel();
                categoriesModel.setId(cursor.getInt(cursor.getColumnIndex("category_id")) + "");
                categoriesModel.setImage(cursor.getString(cursor.getColumnIndex("category_image")));
                list.put(categoriesModel.getImage(), "categories");
            }
        }

        cursor.close();
        return list;
    }


    /**
     * Same result shape and null-on-empty rule as findAllLowResCategories, but filters on
     * category_is_downloaded = 'no', applies no ordering and is not synchronized.
     */
    public HashMap<String, String> findAllUnDownloadedCategories(String countryId) {
        HashMap<String, String> list = null;
        String whereArgs = "category_country_id" + "=?" + " AND " + "category_is_downloaded" + "=" + "'no'";
        Cursor cursor = database.query("categories", allColumns, whereArgs, new String[]{String.valueOf(countryId)}, null, null, null);
        if (cursor.getCount() > 0) {
            list = new HashMap<String, String>();
            while (cursor.moveToNext()) {
                CategoriesModel categoriesModel = new CategoriesModel();
                categoriesModel.setId(cursor.getInt(cursor.getColumnIndex("category_id")) + "");
                categoriesModel.setImage(cursor.getString(cursor.getColumnIndex("category_image")));
                list.put(categoriesModel.getImage(), "categories");
            }
        }

        cursor.close();
        return list;
    }

    /**
     * Returns null when no row has this id. If several rows match, each pass overwrites the one
     * model, so the last row read wins; the finally block closes the cursor even when a column
     * read throws.
     */
    public CategoriesModel findCategoryById(String id) {
        CategoriesModel categoryModel = null;
        Cursor cursor = null;
        try {
            String whereArgs = "category_id" + "=?";
            cursor = database.query("categories", allColumns, whereArgs, new String[]{String.valueOf(id)}, null, null, null);
            if (cursor.getCount() > 0) {
                categoryModel = new CategoriesModel();
                while (cursor.moveToNext()) {
                    categoryModel.setId(cursor.getInt(cursor.getColumnIndex("category_id")) + "");
                    categoryModel.setName(cursor.getString(cursor.getColumnIndex("category_name")));
                    categoryModel.setDescription(cursor.getString(cursor.getColumnIndex("category_phone")));
                    categoryModel.setOrder(cursor.getString(cursor.getColumnIndex("category_order")));
                    categoryModel.setImage(cursor.getString(cursor.getColumnIndex("category_image")));
                    categoryModel.setMainCategory(cursor.getString(cursor.getColumnIndex("category_main_category")));
                    categoryModel.setIsDeleted(cursor.getString(cursor.getColumnIndex("category_is_deleted")));
                    categoryModel.setIsHd(cursor.getString(cursor.getColumnIndex("category_is_hd")));
                    categoryModel.setIsDownloaded(cursor.getString(cursor.getColumnIndex("category_is_downloaded")));
                    categoryModel.setDatetimeUpdated(cursor.getString(cursor.getColumnIndex("timestamp")));
                    categoryModel.setStatus(cursor.getString(cursor.getColumnIndex("category_status")));
                    categoryModel.setCountryId(cursor.getString(cursor.getColumnIndex("category_country_id")));

                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return categoryModel;
    }


    /**
     * True only when exactly one row was deleted; no match gives false, and so do several matches,
     * even though those rows are then gone.
     */
    public boolean remove(CategoriesModel entry) {
        String whereArgs = "category_id" + "=?";
        return database.delete("categories", whereArgs, new String[]{String.valueOf(entry.getId())}) == 1;
    }

    /**
     * The subquery takes the maximum within the given country, so each country gets its own newest
     * row.
     */
    public CategoriesModel findMaxTimestamp(String countryId) {
        CategoriesModel categoryModel = null;
        // countryId is bound twice, first for the subquery and then for the outer filter. MAX
        // compares timestamps as stored values, so text timestamps yield the newest only in a
        // fixed-width form. Several rows can tie at the maximum: after updateTimestamp gives every
        // row of a country the same value, all of them match and the model ends up holding
        // whichever row the cursor returns last. A country with no rows gives null.
        Cursor cursor = database.query("categories", allColumns, "timestamp" + "=" + "(SELECT MAX(" + "timestamp" + ")from " + "categories" + " WHERE category_country_id=?) AND " + "category_country_id" + "=?", new String[]{String.valueOf(countryId), String.valueOf(countryId)}, null, null, null);
        if (cursor.getCount() > 0) {
            categoryModel = new CategoriesModel();
            while (cursor.moveToNext()) {
                categoryModel.setId(cursor.getInt(cursor.getColumnIndex("category_id")) + "");
                categoryModel.setName(cursor.getString(cursor.getColumnIndex("category_name")));
                categoryModel.setDescription(cursor.getString(cursor.getColumnIndex("category_phone")));
                categoryModel.setOrder(cursor.getString(cursor.getColumnIndex("category_order")));
                categoryModel.setImage(cursor.getString(cursor.getColumnIndex("category_image")));
                categoryModel.setMainCategory(cursor.getString(cursor.getColumnIndex("category_main_category")));
                categoryModel.setIsDeleted(cursor.getString(cursor.getColumnIndex("category_is_deleted")));
                categoryModel.setIsHd(cursor.getString(cursor.getColumnIndex("category_is_hd")));
                categoryModel.setIsDownloaded(cursor.getString(cursor.getColumnIndex("category_is_downloaded")));
                categoryModel.setDatetimeUpdated(cursor.getString(cursor.getColumnIndex("timestamp")));
                categoryModel.setStatus(cursor.getString(cursor.getColumnIndex("category_status")));
                categoryModel.setCountryId(cursor.getString(cursor.getColumnIndex("category_country_id")));
            }
        }

        cursor.close();
        return categoryModel;
    }


    /**
     * Overwrites every column but category_id on the row with this entry's id; true only when
     * exactly one row changed, so false means no such row or several.
     */
    public boolean update(CategoriesModel entry) {
        ContentValues values = new ContentValues();
        values.put("category_name", entry.getName());
        values.put("category_phone", entry.getDescription());
        values.put("category_order", entry.getOrder());
        values.put("category_image", entry.getImage());
        values.put("category_main_category", entry.getMainCategory());
        values.put("category_is_deleted", entry.getIsDeleted());
        values.put("category_is_hd", entry.getIsHd());
        values.put("category_is_downloaded", entry.getIsDownloaded());
        values.put("timestamp", entry.getDatetimeUpdated());
        values.put("category_status", entry.getStatus());
        values.put("category_country_id", entry.getCountryId());
        String whereArgs = "category_id" + "=?";
        return database.update("categories", values, whereArgs, new String[]{String.valueOf(entry.getId())}) == 1;
    }


    /**
     * Matches by image name, not id: if several rows share the image, all of them get 'yes', yet
     * the method returns false because it requires exactly one changed row.
     */
    public boolean updateHighResStatus(String image) {
        ContentValues values = new ContentValues();
        values.put("category_is_hd", "yes");
        String whereArgs = "category_image" + "=?";
        return database.update("categories", values, whereArgs, new String[]{String.valueOf(image)}) == 1;
    }


    /**
     * Synchronized on this instance, so it never overlaps findAllLowResCategories on the same
     * object; the exactly-one return rule of updateHighResStatus applies here too.
     */
    synchronized public boolean updateIsDownloaded(String image) {
        ContentValues values = new ContentValues();
        values.put("category_is_downloaded", "yes");
        String whereArgs = "category_image" + "=?";
        return database.update("categories", values, whereArgs, new String[]{String.valueOf(image)}) == 1;
    }


    /**
     * Sets the same timestamp on every row of the country; returns true when the country had at
     * least one row.
     */
    public boolean updateTimestamp(String timestamp, String countryId) {
        String whereArgs = "category_country_id" + "=?";
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        return database.update("categories", values, whereArgs, new String[]{String.valueOf(countryId)}) > 0;
    }

    /**
     * Deletes every row of the country but returns true only when exactly one row went: a country
     * with 5 rows is fully cleared and still gives false.
     */
    public boolean removeByCountryId(String countryId) {
        String whereArgs = "category_country_id" + "=?";
        return database.delete("categories", whereArgs, new String[]{String.valueOf(countryId)}) == 1;
    }

    public boolean removeAll() {
        // Clears the whole categories table for every country; it always returns true.
        database.execSQL("delete from " + "categories");
        return true;
    }
}
