/*
 * Keeps promotion rows in a local SQLite table named promotions and joins them with a
 * promotions_schedule table to choose which promotions apply at the current moment. The
 * constructor takes a helper from BurgerKingDBOpenHelper and opens one writable handle. Every
 * method after that works through this handle, so close() must be the last call. Writes map each
 * PromotionsModel field to a column, and reads rebuild models from cursor columns by name.
 * Image-name maps and 'yes'/'no' flags track which images are still low resolution or not yet
 * downloaded, and per-country timestamp helpers find and set the stored update time.
 */
package com.ralbedor.burgerking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralbedor.burgerking.model.PromotionsModel;
import com.ralbedor.burgerking.util.CurrentDateTimeISOUtility;
import com.ralbedor.burgerking.util.DateTimeUtils;
import com.ralbedor.burgerking.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PromotionsDatasource {
    private static final String TAG = PromotionsDatasource.class.getCanonicalName();

    /**
     * Helper obtained in the constructor. close() closes this helper itself, not only the handle
     * held below.
     */
    SQLiteOpenHelper helper;
    /**
     * Writable handle opened once in the constructor and reused by every method. close() sets it
     * to null, so any call made on this object afterwards throws a NullPointerException.
     */
    SQLiteDatabase database;
    Context context;

    /**
     * Projection for the methods that use database.query. Each column read there by getColumnIndex
     * must be listed here, or the lookup finds no column. The rawQuery readers select their own
     * columns and do not use this array.
     */
    private static final String[] allColumns = {
            "promotion_id",
            "promotion_name",
            "promotion_image",
            "promotion_desc",
            "promotion_dis",
            "promotion_message",
            "promotion_restaurant_ids",
            "timestamp",
            "promotion_country_id",
            "promotion_is_deleted",
            "promotion_is_hd",
            "promotion_is_downloaded",
            "promotion_start_datetime",
            "promotion_end_datetime",
            "promotion_order",
            "promotion_start_time",
            "promotion_end_time",
            "promotion_status",
    };

    /**
     * getWritableDatabase opens the database here rather than on first use. Construction can
     * therefore create or upgrade the schema through the helper, and it throws if the database
     * cannot be opened for writing.
     */
    public PromotionsDatasource(Context context) {
        helper = BurgerKingDBOpenHelper.getInstance(context);
        this.context = context;
        this.database = helper.getWritableDatabase();

    }


    /**
     * After this the object cannot be reused, because the handle is gone and no method reopens it.
     */
    public void close() {
        helper.close();
        database = null;
        Log.d(TAG, "Database close...!");
    }


    /**
     * Inserts one row with insertOrThrow. If the insert fails, for example on a constraint
     * violation, the SQLException goes to ExceptionHelper and is swallowed. The caller gets the
     * same model back whether or not the row was written, so the return value does not show
     * success.
     */
    public PromotionsModel add(PromotionsModel model) {

        ContentValues values = new ContentValues();

        values.put("promotion_id", model.getId());
        values.put("promotion_name", model.getName());
        values.put("promotion_image", model.getImage());
        values.put("promotion_desc", model.getDescription());
        values.put("promotion_dis", model.getDisclaimer());
        values.put("promotion_message", model.getMessage());
        values.put("promotion_restaurant_ids", model.getPromotionsRests());
        values.put("timestamp", model.getDatetimeUpdated());
        values.put("promotion_status", model.getStatus());
        values.put("promotion_country_id", model.getCountryId());
        values.put("promotion_is_deleted", model.getIsDeleted());
        values.put("promotion_is_hd", model.getIsHd());
        values.put("promotion_is_downloaded", model.getIsDownloaded());
        values.put("promotion_start_datetime", model.getStartDate());
        values.put("promotion_end_datetime", model.getEndDate());
        values.put("promotion_order" ,model.getOrder());
        values.put("promotion_status", model.getStatus());
        values.put("promotion_start_time", model.getStartTime());
        values.put("promotion_end_time", model.getEndTime());

        try{

            database.insertOrThrow("promotions", null, values);

        }catch (SQLException se){
            ExceptionHelper.sendException(this,se);

        }
        return model;
    }


    /**
     * Upserts a batch in one transaction. Each model is inserted with CONFLICT_IGNORE. When that
     * returns -1 because the row conflicted, the same values update the row that has the matching
     * promotion_id. setTransactionSuccessful is reached only if the whole loop finishes, so an
     * exception on any model rolls the entire batch back in endTransaction.
     */
    public void insertAll(ArrayList<PromotionsModel> promotions) {
        database.beginTransaction();
        try {
            // One ContentValues is reused for all models. Every key is put again on each pass, so
            // the previous model's values are overwritten rather than carried into the next row.
            ContentValues values = new ContentValues();

            for (PromotionsModel model : promotions) {

                values.put("promotion_id", model.getId());
                values.put("promotion_name", model.getName());
                values.put("promotion_image", model.getImage());
                values.put("promotion_desc", model.getDescription());
                values.put("promotion_dis", model.getDisclaimer());
                values.put("promotion_message", model.getMessage());
                values.put("promotion_restaurant_ids", model.getPromotionsRests());
                values.put("timestamp", model.getDatetimeUpdated());
                values.put("promotion_status", model.getStatus());
                values.put("promotion_country_id", model.getCountryId());
                values.put("promotion_is_deleted", model.getIsDeleted());
                values.put("promotion_is_hd", model.getIsHd());
                values.put("promotion_is_downloaded", model.getIsDownloaded());
                values.put("promotion_start_datetime", model.getStartDate());
                values.put("promotion_end_datetime", model.getEndDate());
                values.put("promotion_order", model.getOrder());
                values.put("promotion_status", model.getStatus());
                values.put("promotion_start_time", model.getStartTime());
                values.put("promotion_end_time", model.getEndTime());


                // Example: in a batch of three where only the second id already exists, the first
                // and third are inserted and the second is updated in place. An empty list commits
                // a transaction that changes nothing.
                long result = database.insertWithOnConflict("promotions", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (result == -1) {
                    database.update("promotions", values, "promotion_id" + "=?", new String[]{model.getId()});
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Returns the country's promotions on the named schedule whose date range covers today, then
     * keeps only those inside their daily time window. The SQL compares date parts only. A row
     * starting today is kept, but a row ending today is dropped, because the end date must be
     * later than date('now'), which SQLite evaluates in UTC. GROUP BY makes each promotion appear
     * once even when several schedule rows join to it, and the results are ordered by
     * promotion_order ascending.
     */
    public List<PromotionsModel> findAll(String countryId,String scheduleName) {

        List<PromotionsModel> promotions = new ArrayList<PromotionsModel>();

        String selectStatment = "SELECT p.*, ps.`promotion_schedule_name`, p.`promotion_start_time`, p.`promotion_end_time` FROM `promotions` AS p INNER JOIN `promotions_schedule` as ps" +
                " ON(p.`promotion_id`=ps.`promotion_schedule_coupoon_id`)" +
                " WHERE date(p.`promotion_start_datetime`)  <= date('now') AND date(p.`promotion_end_datetime`)  > "+
                "date('now')  AND ps.`promotion_schedule_name`=?" +
                " AND p.`promotion_country_id`=?" +
                " Group by p.`promotion_id` Order by p.`promotion_order` ASC";

        Log.i("select statment",selectStatment);

        // Arguments bind in the order of the ? marks: the schedule name first, then the country
        // id.
        Cursor cursor = database.rawQuery(selectStatment, new String[]{String.valueOf(scheduleName), String.valueOf(countryId)});

        // When no row matches, the method returns an empty list, never null.
        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                    PromotionsModel model = new PromotionsModel();

                    // The id passes through getInt before becoming a string. A stored '007'
                    // therefore comes back as '7', and non-numeric text reads as 0.
                    model.setId(cursor.getInt(cursor.
                        getColumnIndex("promotion_id")) + "");
                    model.setName(cursor.getString(cursor.
                        getColumnIndex("promotion_name")));
                    model.setImage(cursor.getString(cursor.
                        getColumnIndex("promotion_image")));
                    model.setDescription(cursor.getString(cursor.
                                getColumnIndex("promotion_desc")));
                    model.setDisclaimer(cursor.getString(cursor.
                                getColumnIndex("promotion_dis")));
                    model.setMessage(cursor.getString(cursor.
                                getColumnIndex("promotion_message")));
                    model.setPromotionsRests(cursor.getString(cursor.
                                getColumnIndex("promotion_restaurant_ids")));
                    model.setDatetimeUpdated(cursor.getString(cursor.
                                getColumnIndex("timestamp")));
                    model.setStatus(cursor.getString(cursor.
                                getColumnIndex("promotion_status")));
                    model.setCountryId(cursor.getString(cursor.
                        getColumnIndex("promotion_country_id")));
                    model.setIsDeleted(cursor.getString(cursor.
                        getColumnIndex("promotion_is_deleted")));
                    model.setIsHd(cursor.getString(cursor.
                        getColumnIndex("promotion_is_hd")));
                    model.setIsDownloaded(cursor.getString(cursor.
                        getColumnIndex("promotion_is_downloaded")));
                    model.setStartDate(cursor.getString(cursor.
                        getColumnIndex("promotion_start_datetime")));
                    model.setEndDate(cursor.getString(cursor.
                        getColumnIndex("promotion_end_datetime")));
                    model.setOrder(cursor.getString(cursor.
                        getColumnIndex("promotion_order")));
                    model.setEndTime(cursor.getString(cursor.
                        getColumnIndex("promotion_status")));
                    model.setStartTime(cursor.getString(cursor.
                        getColumnIndex("promotion_start_time")));
                    model.setEndTime(cursor.getString(cursor.
                        getColumnIndex("promotion_end_time")));
                    
                    
                    // The raw start and end times are read again to pick the window type.
                    // compareTwoTimes above zero means start is later than end, which is an
                    // overnight window. Below zero means a same-day window.
                    String promotionStartTime = cursor.getString(cursor.getColumnIndex("promotion_start_time"));
                    String promotionEndTime = cursor.getString(cursor.getColumnIndex("promotion_end_time"));
                    // if both start time and end time are same then do nothing
                    if(DateTimeUtils.compareTwoTimes(promotionStartTime, promotionEndTime)>0){

                        // In this branch the end time is joined to the next day's date while the
                        // start time stays on today. The window therefore runs from today's start
                        // time across midnight to tomorrow's end time. A current time before the
                        // end time is past midnight, so it is dated tomorrow.
                        Long promotionStartTimeInM = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO())+" "+promotionStartTime);
                        // Example: a start of 22:00 and an end of 02:00 give bounds of today at
                        // 22:00 and tomorrow at 02:00.
                        Long promotionEndTimeInM = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.increamentDay(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()))+" "+promotionEndTime);
                        Long currentTime = DateTimeUtils.getOvernightCurrentTimeInMiliSecond(promotionEndTime);

                        // Both comparisons are strict, so the promotion is not added at exactly
                        // its start or end instant, only strictly between them.
                        if(currentTime.compareTo(promotionStartTimeInM)>0 && currentTime.compareTo(promotionEndTimeInM)<0){
                            promotions.add(model);
                        }

                    }else if(DateTimeUtils.compareTwoTimes(promotionStartTime, promotionEndTime)<0){

                        // Same-day window: both bounds and the current time are built on today's
                        // date. Example: with a start of 09:00 and an end of 17:00, a current time
                        // of 12:30 passes, while 08:59 and 17:00 fail.
                        Long promotionStartTimeInM = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO())+" "+promotionStartTime);
                        Long promotionEndTimeInM = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO())+" "+promotionEndTime);
                        Long currentTime = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO())+" "+DateTimeUtils.getCurrentTime());

                        if(currentTime.compareTo(promotionStartTimeInM)>0 && currentTime.compareTo(promotionEndTimeInM)<0){
                            promotions.add(model);
                        }

                    }
                }
            }
        cursor.close();

        return promotions;

    }


    /**
     * Returns the image names of the country's rows whose promotion_is_hd is 'no', as keys mapped
     * to the fixed value 'promotions'. Rows that share an image collapse into one key. Returns
     * null, not an empty map, when nothing matches. It is synchronized on this instance, so it
     * never runs at the same time as the other synchronized methods of the same object.
     */
    public synchronized HashMap<String, String> findAllLowResPromotions(String countryId) {

        HashMap<String, String> all = null;

        String whereClause = "promotion_country_id=?"
                + " AND " +  "promotion_is_hd" + "='no'";

        Cursor cursor = database.query("promotions", allColumns, whereClause,
                new String[]{String.valueOf(countryId)}, null, null, null);

        if (cursor.getCount() > 0) {

            all = new HashMap<>();

            while (cursor.moveToNext()) {
                PromotionsModel model = new PromotionsModel();

                model.setId(cursor.getInt(cursor.
                        getColumnIndex("promotion_id")) + "");
                model.setImage(cursor.getString(cursor.
                                getColumnIndex("promotion_image")));

                // Only the image name is used as the key. The id read just above does not end up
                // in the map.
                all.put(model.getImage(),"promotions");

            }
        }
        cursor.close();
        return all;
    }

    /**
     * Works like findAllLowResPromotions but selects rows whose promotion_is_downloaded is 'no'.
     * Once updateIsDownloaded sets an image's flag to 'yes', that image drops out of this map.
     * Returns null when nothing matches.
     */
    public synchronized HashMap<String, String> findAllUnDownloadedPromotions(String countryId) {

        HashMap<String, String> all = null;

        String whereClause = "promotion_country_id=?"
                + " AND " +  "promotion_is_downloaded" + "='no'";

        Cursor cursor = database.query("promotions", allColumns, whereClause,
                new String[]{String.valueOf(countryId)}, null, null, null);

        if (cursor.getCount() > 0) {

            all = new HashMap<>();

            while (cursor.moveToNext()) {
                PromotionsModel model = new PromotionsModel();

                model.setId(cursor.getInt(cursor.
                        getColumnIndex("promotion_id")) + "");
                model.setImage(cursor.getString(cursor.
                        getColumnIndex("promotion_image")));

                all.put(model.getImage(),"promotions");

            }
        }
        cursor.close();
        return all;
    }

    /**
     * Unlike findAll, this method compares the full date-time text, with both bounds inclusive. It
     * applies no country filter and no time-of-day filter in Java. The schedule name is the day
     * index from DateTimeUtils.getCurrentDayIndex, turned into a string. Results come back newest
     * timestamp first.
     */
    public List<PromotionsModel> findAllValidPromotions(String restaurantId) {
        List<PromotionsModel> all = new ArrayList<PromotionsModel>();
        // Valid means running now, on today's schedule, with the restaurant in the comma-separated
        // restaurant ids.
        String query = "SELECT * FROM `promotions` as c INNER JOIN `promotions_schedule` as cd ON(c.`promotion_id`= cd.`promotion_schedule_coupoon_id`) WHERE c.`promotion_start_datetime` <= ? AND c.`promotion_end_datetime` >= ? AND (',' || c.`promotion_restaurant_ids` || ',') LIKE ? AND cd.`promotion_schedule_name`=? ORDER BY `timestamp` DESC";
        // now is built as the date, a space, and the current time so it can be compared as text
        // against the stored start and end values. The ordering is correct only when both sides
        // use the same zero-padded layout.
        String now = DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + DateTimeUtils.getCurrentTime();
        // Wrapping the stored id list in commas and matching '%,id,%' finds whole ids only.
        // Example: for ids '3,12,40', restaurant 12 matches ',3,12,40,', but restaurant 1 does
        // not, because ',1,' never occurs.
        Cursor c = database.rawQuery(query,new String[]{now, now, "%," + restaurantId + ",%", String.valueOf(DateTimeUtils.getCurrentDayIndex())});

        // With no matching rows, the list is returned empty, never null.
        if (c.getCount() > 0) {
            while (c.moveToNext()){
                PromotionsModel model = new PromotionsModel();

                model.setId(c.getInt(c.
                        getColumnIndex("promotion_id")) + "");
                model.setName(c.getString(c.
                        getColumnIndex("promotion_name")));
                model.setImage(c.getString(c.
                        getColumnIndex("promotion_image")));
                model.setDescription(c.getString(c.
                        getColumnIndex("promotion_desc")));
                model.setDisclaimer(c.getString(c.
                        getColumnIndex("promotion_dis")));
                model.setMessage(c.getString(c.
                        getColumnIndex("promotion_message")));
                model.setPromotionsRests(c.getString(c.
                        getColumnIndex("promotion_restaurant_ids")));
                model.setDatetimeUpdated(c.getString(c.
                        getColumnIndex("timestamp")));
                model.setStatus(c.getString(c.
                        getColumnIndex("promotion_status")));
                model.setCountryId(c.getString(c.
                        getColumnIndex("promotion_country_id")));
                model.setIsDeleted(c.getString(c.
                        getColumnIndex("promotion_is_deleted")));
                model.setIsHd(c.getString(c.
                        getColumnIndex("promotion_is_hd")));
                model.setIsDownloaded(c.getString(c.
                        getColumnIndex("promotion_is_downloaded")));
                model.setStartDate(c.getString(c.
                        getColumnIndex("promotion_start_datetime")));
                model.setEndDate(c.getString(c.
                        getColumnIndex("promotion_end_datetime")));
                model.setOrder(c.getString(c.
                        getColumnIndex("promotion_order")));
                model.setEndTime(c.getString(c.
                        getColumnIndex("promotion_status")));
                model.setStartTime(c.getString(c.
                        getColumnIndex("promotion_start_time")));
                model.setEndTime(c.getString(c.
                        getColumnIndex("promotion_end_time")));

                all.add(model);
            }
        }
        c.close();

        return all;
    }


    /**
     * Returns null when no row has this id. The loop fills the same model for each row, so if
     * several rows shared the id, the last one read would decide the result. The finally block
     * closes the cursor even if reading a column throws.
     */
    public PromotionsModel findPromotionById(String id){

        String whereClause = "promotion_id=?";

        PromotionsModel model = null;
        Cursor cursor = null;

        try{

            cursor = database.query("promotions", allColumns, whereClause,
                    new String[]{String.valueOf(id)}, null, null, null);

            if(cursor.getCount() > 0){

                model = new PromotionsModel();
                while (cursor.moveToNext()) {
                    model.setId(cursor.getInt(cursor.
                            getColumnIndex("promotion_id")) + "");
                    model.setName(cursor.getString(cursor.
                            getColumnIndex("promotion_name")));
                    model.setImage(cursor.getString(cursor.
                            getColumnIndex("promotion_image")));
                    model.setDescription(cursor.getString(cursor.
                            getColumnIndex("promotion_desc")));
                    model.setDisclaimer(cursor.getString(cursor.
                            getColumnIndex("promotion_dis")));
                    model.setMessage(cursor.getString(cursor.
                            getColumnIndex("promotion_message")));
                    model.setPromotionsRests(cursor.getString(cursor.
                            getColumnIndex("promotion_restaurant_ids")));
                    model.setDatetimeUpdated(cursor.getString(cursor.
                            getColumnIndex("timestamp")));
                    model.setStatus(cursor.getString(cursor.
                            getColumnIndex("promotion_status")));
                    model.setCountryId(cursor.getString(cursor.
                            getColumnIndex("promotion_country_id")));
                    model.setIsDeleted(cursor.getString(cursor.
                            getColumnIndex("promotion_is_deleted")));
                    model.setIsHd(cursor.getString(cursor.
                            getColumnIndex("promotion_is_hd")));
                    model.setIsDownloaded(cursor.getString(cursor.
                            getColumnIndex("promotion_is_downloaded")));
                    model.setStartDate(cursor.getString(cursor.
                            getColumnIndex("promotion_start_datetime")));
                    model.setEndDate(cursor.getString(cursor.
                            getColumnIndex("promotion_end_datetime")));
                    model.setOrder(cursor.getString(cursor.
                            getColumnIndex("promotion_order")));
                    model.setEndTime(cursor.getString(cursor.
                            getColumnIndex("promotion_status")));
                    model.setStartTime(cursor.getString(cursor.
                            getColumnIndex("promotion_start_time")));
                    model.setEndTime(cursor.getString(cursor.
                            getColumnIndex("promotion_end_time")));
                }
            }

        }finally {

            if(cursor != null){
                cursor.close();
            }
        }

        return model;
    }


    /**
     * Returns true only when exactly one row was deleted. Deleting none, or more than one, returns
     * false, although in the second case the rows are still gone.
     */
    public boolean remove(PromotionsModel model) {

        String whereClause = "promotion_id=?";
        return database.delete("promotions", whereClause, new String[]{String.valueOf(model.getId())}) == 1;
    }

    /**
     * Same rule as remove, with the id passed in directly instead of taken from a model.
     */
    public boolean removeById(String id) {

        String whereClause = "promotion_id=?";
        return database.delete("promotions", whereClause, new String[]{String.valueOf(id)}) == 1;
    }


    /**
     * MAX(timestamp) is taken over the rows of the country, so another country's newer rows do
     * not hide them. Ties on the maximum leave the last matching row in the model.
     */
    public PromotionsModel findMaxTimestamp(String countryId){

        // The country id is bound twice, first for the MAX subquery and then for the outer filter.
        // Returns null when the country has no rows. Stored timestamps compare as plain values, so
        // text timestamps must share one sortable layout for MAX to find the latest.
        Cursor cursor = database.query("promotions", allColumns, "timestamp" + "=" +
                        "(SELECT MAX(" + "timestamp" + ")from " + "promotions" + " WHERE promotion_country_id=?)"
                        + " AND " + "promotion_country_id" + "=?", new String[]{String.valueOf(countryId), String.valueOf(countryId)}, null, null, null);
        PromotionsModel model = null;

        if (cursor.getCount() > 0) {
            model = new PromotionsModel();

            // The loop refills one model for every row that shares the maximum timestamp.
            while (cursor.moveToNext()) {
                model.setId(cursor.getInt(cursor.
                        getColumnIndex("promotion_id")) + "");
                model.setName(cursor.getString(cursor.
                        getColumnIndex("promotion_name")));
                model.setImage(cursor.getString(cursor.
                        getColumnIndex("promotion_image")));
                model.setDescription(cursor.getString(cursor.
                        getColumnIndex("promotion_desc")));
                model.setDisclaimer(cursor.getString(cursor.
                        getColumnIndex("promotion_dis")));
                model.setMessage(cursor.getString(cursor.
                        getColumnIndex("promotion_message")));
                model.setPromotionsRests(cursor.getString(cursor.
                        getColumnIndex("promotion_restaurant_ids")));
                model.setDatetimeUpdated(cursor.getString(cursor.
                        getColumnIndex("timestamp")));
                model.setStatus(cursor.getString(cursor.
                        getColumnIndex("promotion_status")));
                model.setCountryId(cursor.getString(cursor.
                        getColumnIndex("promotion_country_id")));
                model.setIsDeleted(cursor.getString(cursor.
                        getColumnIndex("promotion_is_deleted")));
                model.setIsHd(cursor.getString(cursor.
                        getColumnIndex("promotion_is_hd")));
                model.setIsDownloaded(cursor.getString(cursor.
                        getColumnIndex("promotion_is_downloaded")));
                model.setStartDate(cursor.getString(cursor.
                        getColumnIndex("promotion_start_datetime")));
                model.setEndDate(cursor.getString(cursor.
                        getColumnIndex("promotion_end_datetime")));
                model.setOrder(cursor.getString(cursor.
                        getColumnIndex("promotion_order")));
                model.setEndTime(cursor.getString(cursor.
                        getColumnIndex("promotion_status")));
                model.setStartTime(cursor.getString(cursor.
                        getColumnIndex("promotion_start_time")));
                model.setEndTime(cursor.getString(cursor.
                        getColumnIndex("promotion_end_time")));

            }
        }
        cursor.close();
        return model;
    }

    /**
     * Rewrites every column except promotion_id on the row matched by the model's id. It returns
     * true only when exactly one row changed, and false when the id is absent. ContentValues keeps
     * the last value put for a key, so the final puts decide what is stored for promotion_status
     * and promotion_end_time.
     */
    public boolean update(PromotionsModel model) {
        ContentValues values = new ContentValues();

        values.put("promotion_name", model.getName());
        values.put("promotion_image", model.getImage());
        values.put("promotion_desc", model.getDescription());
        values.put("promotion_dis", model.getDisclaimer());
        values.put("promotion_message", model.getMessage());
        values.put("promotion_restaurant_ids", model.getPromotionsRests());
        values.put("timestamp", model.getDatetimeUpdated());
        values.put("promotion_status", model.getStatus());
        values.put("promotion_country_id", model.getCountryId());
        values.put("promotion_is_deleted", model.getIsDeleted());
        values.put("promotion_is_hd", model.getIsHd());
        values.put("promotion_is_downloaded", model.getIsDownloaded());
        values.put("promotion_start_datetime", model.getStartDate());
        values.put("promotion_end_datetime", model.getEndDate());
        values.put("promotion_order" ,model.getOrder());
        values.put("promotion_end_time", model.getStartTime());
        values.put("promotion_status", model.getStatus());
        values.put("promotion_start_time", model.getStartTime());
        values.put("promotion_end_time", model.getEndTime());

        String whereClause = "promotion_id=?";

        return database.update("promotions", values, whereClause, new String[]{String.valueOf(model.getId())}) == 1;

    }

    /**
     * Sets promotion_is_hd to 'yes' on rows with this image, which removes them from
     * findAllLowResPromotions. If several promotions share the image, all of them are updated, but
     * the result is false because the count is not exactly one.
     */
    public boolean updateHighResStatus(String image){
        ContentValues values = new ContentValues();

        values.put("promotion_is_hd", "yes");

        String whereClause = "promotion_image=?";

        return database.update("promotions", values, whereClause, new String[]{String.valueOf(image)}) == 1;
    }

    /**
     * Sets promotion_is_downloaded to 'yes' on rows with this image, which removes it from
     * findAllUnDownloadedPromotions. It is synchronized on the same instance as that query, so the
     * two never interleave on one object. The result is true only when exactly one row changed.
     */
    public synchronized boolean updateIsDownloaded(String image){
        ContentValues values = new ContentValues();

        values.put("promotion_is_downloaded", "yes");

        String whereClause = "promotion_image=?";

        return database.update("promotions", values, whereClause, new String[]{String.valueOf(image)}) == 1;
    }

    /**
     * Every row of the country gets the new timestamp. The result is true when the country had at
     * least one row.
     */
    public boolean updateTimestamp(String timestamp, String countryId){
        // After this call every row of the country holds the same timestamp. A following
        // findMaxTimestamp for that country therefore ties across all of them and returns the last
        // row read.
        String whereClause = "promotion_country_id=?";
        ContentValues values = new ContentValues();
        values.put("timestamp", timestamp);
        return database.update("promotions", values, whereClause, new String[]{String.valueOf(countryId)}) > 0;
    }

    /**
     * Deletes all rows of promotions for every country using raw SQL and leaves
     * promotions_schedule untouched. It returns true whenever execSQL does not throw, even if the
     * table was already empty.
     */
    public boolean removeAll(){
        database.execSQL("delete from "+ "promotions");
        return true;
    }


}
