/*
 * Stores restaurant rows in the SQLite table restaurants and reads them back as RestaurantsModel
 * objects, filtered by country, delivery flag, facility ids, search text, opening schedule or id.
 * The constructor opens a writable database through BurgerKingDBOpenHelper, and every method then
 * works on that one database handle until close() sets it to null. Writers (add, insertAll,
 * update) turn apostrophes in name, address, city and region into backslashes, and every reader
 * turns backslashes back into apostrophes when it fills a model. Some finders join the facilities
 * and opening-hours tables, then filter in Java by the current time and, when a Location is given,
 * set each model's distance in meters.
 */
package com.ralbedor.burgerking.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.ralbedor.burgerking.model.FiltersModel;
import com.ralbedor.burgerking.model.RestaurantsModel;
import com.ralbedor.burgerking.util.CurrentDateTimeISOUtility;
import com.ralbedor.burgerking.util.DateTimeUtils;
import com.ralbedor.burgerking.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RestaurantsDatasource {
    /**
     * Log tag built from the class's canonical name; close() is the only place in this class that
     * logs with it.
     */
    private static final String LOGTAG = RestaurantsDatasource.class
            .getCanonicalName();

    /**
     * Helper obtained in the constructor; close() closes it, and the database handle below comes
     * from it.
     */
    SQLiteOpenHelper helper;
    /**
     * Handle shared by every query and write in this class. It is set once in the constructor and
     * set to null by close(), so any method called after close() dereferences null and throws
     * NullPointerException.
     */
    SQLiteDatabase database;
    Context context;
    /**
     * The 17 columns read by the query()-based finders; they match the 17 keys that add and
     * insertAll write. Readers look each column up by name with getColumnIndex, so the order here
     * does not matter, but a new column must be added here and in the writers before query()-based
     * finders can see it. The rawQuery finders select * or r.* instead and do not use this array.
     */
    private static final String[] allColumns = {"restaurant_id", "restaurant_name", "restaurant_phone", "restaurant_link", "restaurant_number", "restaurant_city", "restaurant_region", "restaurant_country_id", "restaurant_facilities", "restaurant_address", "restaurant_lat", "restaurant_lon", "restaurant_type", "restaurant_is_deleted", "timestamp", "restaurant_is_delivery", "restaurant_status"};

    /**
     * Constructor
     *
     * @param context
     */
    public RestaurantsDatasource(Context context) {
        // getInstance is passed the context; the helper returned here is the one close() later
        // closes.
        helper = BurgerKingDBOpenHelper.getInstance(context);
        this.context = context;
        // getWritableDatabase opens, and if needed creates or upgrades, the database file, so this
        // constructor does disk work on whatever thread calls it.
        database = helper.getWritableDatabase();
    }

    /**
     * Turns a comma-separated id list into separate values for bound arguments. Each piece is
     * trimmed and one pair of surrounding single quotes is removed, so "'3', '7',12" becomes ["3",
     * "7", "12"]. A null csv throws NullPointerException at split. The result length decides how
     * many placeholders the callers put in their IN(...) lists, so the two must stay in step.
     */
    private static String[] splitIds(String csv) {
        // String.split drops trailing empty pieces: "1,2," gives ["1", "2"], "" gives [""], and
        // "," gives an empty array. A leading comma keeps an empty first piece, so ",1" gives ["",
        // "1"].
        String[] ids = csv.split(",");
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i].trim();
            // The length check keeps a lone "'" (length 1) from being reduced: without it,
            // substring(1, 0) would throw. A piece such as "'5" with only one quote is kept as it
            // is.
            if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'")) {
                id = id.substring(1, id.length() - 1);
            }
            ids[i] = id;
        }
        return ids;
    }

    /**
     * Builds the "?" list for an IN(...) clause: placeholders(3) returns "?,?,?" and
     * placeholders(0) returns an empty string. The count must equal the number of values later
     * bound for that clause, or rawQuery's arguments will not line up with the SQL.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // The comma goes before every "?" except the first, so the list never starts or ends
            // with a comma.
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Closing the database
     */
    public void close() {
        // Closes the helper's open database; this object cannot reopen it, so a new
        // RestaurantsDatasource is needed to query again.
        helper.close();
        // Nulling the field makes later calls fail at once with NullPointerException rather than
        // using a closed database.
        database = null;
        Log.d(LOGTAG, "Database close...!");
    }

    /**
     * Add Restaurants to the database
     *
     * @param restaurants_model
     * @return the added restaurant
     */
    public RestaurantsModel add(RestaurantsModel restaurants_model) {

        // Builds one row from the model. Every column in allColumns gets a value here, including
        // restaurant_id, so the row keeps the model's own id.
        ContentValues values = new ContentValues();
        // The id goes in as the model's text value; readers later take it back with getInt and
        // rebuild it as text.
        values.put("restaurant_id", restaurants_model.getId());
        values.put("restaurant_phone", restaurants_model.getPhone());
        values.put("restaurant_link", restaurants_model.getDeliveryLink());
        values.put("restaurant_number", restaurants_model.getNumber());
        values.put("restaurant_country_id", restaurants_model.getCountryId());
        values.put("restaurant_facilities", restaurants_model.getFacilitiesRest());
        // Latitude and longitude are stored as the model gives them; readers read them back with
        // getFloat.
        values.put("restaurant_lat", restaurants_model.getLatitute());
        values.put("restaurant_lon", restaurants_model.getLongitude());
        values.put("restaurant_type", restaurants_model.getType());
        values.put("restaurant_is_deleted", restaurants_model.getIsDeleted());
        values.put("timestamp", restaurants_model.getDatetimeUpdated());
        values.put("restaurant_status", restaurants_model.getStatus());
        values.put("restaurant_is_delivery", restaurants_model.getDelivery());
        // Apostrophes are stored as backslashes and restored when read back
        if (restaurants_model.getName().contains("'")) {
            // These replacements modify the caller's model in place. After add returns, the
            // model's name, address, city and region hold backslashes wherever they had
            // apostrophes, for example "king's" becomes "king\s". Name, address, city and region
            // must be non-null, since contains is called on each.
            restaurants_model.setName(restaurants_model.getName().replace("'",
                    "\\"));
        }
        if (restaurants_model.getAddress().contains("'")) {
            restaurants_model.setAddress(restaurants_model.getAddress()
                    .replace("'", "\\"));
        }
        if (restaurants_model.getCity().contains("'")) {
            restaurants_model.setCity(restaurants_model.getCity().replace("'",
                    "\\"));
        }
        if (restaurants_model.getRegion().contains("'")) {
            restaurants_model.setRegion(restaurants_model.getRegion().replace(
                    "'", "\\"));
        }

        // The four text columns are put only after the replacements above, so the stored values
        // carry the backslash form; moving these lines earlier would store the raw apostrophes.
        values.put("restaurant_name", restaurants_model.getName());
        values.put("restaurant_address", restaurants_model.getAddress());
        values.put("restaurant_city", restaurants_model.getCity());
        values.put("restaurant_region", restaurants_model.getRegion());
        try {

            // insertOrThrow raises SQLException on failure, for example a constraint violation,
            // rather than returning -1.
            database.insertOrThrow("restaurants", null,
                    values);
        } catch (SQLException e) {
            // A failed insert is handed to ExceptionHelper and not rethrown; the method still
            // returns the model, so callers cannot tell from the return value whether the row was
            // stored.
            ExceptionHelper.sendException(this, e);
        }

        // Returns the same object that was passed in, now holding the escaped text fields.
        return restaurants_model;
    }

    /**
     * Add a list of restaurants to database, updating rows whose id already exists
     *
     * @param restaurantsModelArrayList
     */
    public void insertAll(ArrayList<RestaurantsModel> restaurantsModelArrayList) {
        // All inserts and updates in the list run in one transaction. If any step throws, the
        // finally block ends the transaction without it being marked successful and SQLite rolls
        // back every row written by this call.
        database.beginTransaction();
        try {

            // One ContentValues is reused for the whole list. Each pass puts all 17 keys again, so
            // no value from a previous restaurant is left behind; a key added for only some
            // restaurants would carry over to the next one.
            ContentValues values = new ContentValues();
            for (RestaurantsModel restaurantsModel : restaurantsModelArrayList) {

                values.put("restaurant_id", restaurantsModel.getId());
                // Unlike add and update, which store getPhone, this path stores getFormattedPhone
                // in restaurant_phone.
                values.put("restaurant_phone", restaurantsModel.getFormattedPhone());
                values.put("restaurant_link", restaurantsModel.getDeliveryLink());
                values.put("restaurant_number", restaurantsModel.getNumber());
                values.put("restaurant_country_id", restaurantsModel.getCountryId());
                values.put("restaurant_facilities", restaurantsModel.getFacilitiesRest());
                values.put("restaurant_lat", restaurantsModel.getLatitute());
                values.put("restaurant_lon", restaurantsModel.getLongitude());
                values.put("restaurant_type", restaurantsModel.getType());
                values.put("restaurant_is_deleted", restaurantsModel.getIsDeleted());
                values.put("timestamp", restaurantsModel.getDatetimeUpdated());
                values.put("restaurant_status", restaurantsModel.getStatus());
                values.put("restaurant_is_delivery", restaurantsModel.getDelivery());
                // Same in-place apostrophe-to-backslash change as in add; the models in the
                // caller's list are left holding the escaped text.
                if (restaurantsModel.getName().contains("'")) {
                    restaurantsModel.setName(restaurantsModel.getName().replace("'",
                            "\\"));
                }
                if (restaurantsModel.getAddress().contains("'")) {
                    restaurantsModel.setAddress(restaurantsModel.getAddress()
                            .replace("'", "\\"));
                }
                if (restaurantsModel.getCity().contains("'")) {
                    restaurantsModel.setCity(restaurantsModel.getCity().replace("'",
                            "\\"));
                }
                if (restaurantsModel.getRegion().contains("'")) {
                    restaurantsModel.setRegion(restaurantsModel.getRegion().replace(
                            "'", "\\"));
                }

                values.put("restaurant_name", restaurantsModel.getName());
                values.put("restaurant_address", restaurantsModel.getAddress());
                values.put("restaurant_city", restaurantsModel.getCity());
                values.put("restaurant_region", restaurantsModel.getRegion());


                // With CONFLICT_IGNORE, SQLite skips a row that breaks a uniqueness constraint and
                // the call returns -1 rather than throwing. That -1 is the signal to update the
                // existing row instead.
                long rowid = database.insertWithOnConflict("restaurants", null, values, SQLiteDatabase.CONFLICT_IGNORE);

                if (rowid == -1) {
                    // Overwrites the row that has the same restaurant_id with every value of this
                    // model, including the id itself. Any other cause of -1 also reaches this
                    // update, which then matches by id only.
                    database.update("restaurants", values, "restaurant_id=?", new String[]{restaurantsModel.getId()});
                }

            }

            // Marks the transaction to commit; endTransaction below commits only when this line
            // was reached.
            database.setTransactionSuccessful();
        } finally {
            // Ends the transaction on both the normal and the exception path, committing or
            // rolling back as described above.
            database.endTransaction();
        }

    }

    /**
     * Fetch all Restaurants of a country
     *
     * @return list of Restaurants
     */
    public List<RestaurantsModel> findAll(String countryId) {
        // Reads every restaurant of one country, with no time, facility or location filter. An
        // empty table or unknown country gives an empty list, never null.
        List<RestaurantsModel> restaurantsModels = new ArrayList<RestaurantsModel>();
        String whereClause = "restaurant_country_id=?";
        Cursor cursor;
        // query() with allColumns and countryId as the bound value for restaurant_country_id=?; no
        // ordering is given, so rows come in SQLite's order.
        cursor = database.query("restaurants", allColumns,
                whereClause, new String[]{countryId}, null, null, null);

        // With no rows the loop is skipped and only the cursor is closed, so the empty list is
        // returned.
        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                RestaurantsModel rest_model = new RestaurantsModel();
                // The id is read as an integer and turned back into text, so the model holds its
                // decimal form: a stored 42 gives "42".
                rest_model.setId("" + cursor.getInt(cursor
                        .getColumnIndex("restaurant_id")));
                rest_model.setName(cursor.getString(cursor
                        .getColumnIndex("restaurant_name")));
                rest_model.setPhone(cursor.getString(cursor
                        .getColumnIndex("restaurant_phone")));
                rest_model.setDeliveryLink(cursor.getString(cursor
                        .getColumnIndex("restaurant_link")));
                rest_model.setNumber(cursor.getString(cursor
                        .getColumnIndex("restaurant_number")));
                rest_model.setAddress(cursor.getString(cursor
                        .getColumnIndex("restaurant_address")));
                rest_model.setCity(cursor.getString(cursor
                        .getColumnIndex("restaurant_city")));
                rest_model.setRegion(cursor.getString(cursor
                        .getColumnIndex("restaurant_region")));
                rest_model.setCountryId(cursor.getString(cursor
                        .getColumnIndex("restaurant_country_id")));
                rest_model.setFacilitiesRest(cursor.getString(cursor
                        .getColumnIndex("restaurant_facilities")));
                // getFloat narrows the stored coordinates to float, about seven significant
                // digits, before they are set on the model.
                rest_model.setLatitute(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lat")));
                rest_model.setLongitude(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lon")));
                rest_model.setType(cursor.getString(cursor
                        .getColumnIndex("restaurant_type")));
                rest_model.setIsDeleted(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_deleted")));
                rest_model.setDatetimeUpdated(cursor.getString(cursor
                        .getColumnIndex("timestamp")));
                rest_model.setStatus(cursor.getString(cursor
                        .getColumnIndex("restaurant_status")));
                rest_model.setDelivery(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_delivery")));
                // Reverses the writers' escaping. Every backslash becomes an apostrophe, so
                // "king\s" reads back as "king's". Name, address, city and region must be non-null
                // in the row, since contains is called on each.
                if (rest_model.getName().contains("\\")) {
                    rest_model.setName(rest_model.getName().replace("\\", "'"));
                }
                if (rest_model.getAddress().contains("\\")) {
                    rest_model.setAddress(rest_model.getAddress().replace("\\",
                            "'"));
                }
                if (rest_model.getCity().contains("\\")) {
                    rest_model.setCity(rest_model.getCity().replace("\\", "'"));
                }
                if (rest_model.getRegion().contains("\\")) {
                    rest_model
                            .setRegion(rest_model.getRegion().replace("\\", "'"));
                }
                restaurantsModels.add(rest_model);
            }

        }
        // The cursor is closed on the normal path only; an exception while reading rows leaves it
        // open.
        cursor.close();
        return restaurantsModels;

    }

    /**
     * Reads the restaurants of one country whose restaurant_is_delivery column equals isDelivery.
     * Both values are bound as text. No other filter is applied, and an empty result gives an
     * empty list.
     */
    public List<RestaurantsModel> findAllDeliveryRestaurants(String countryId, String currentDateTime, String isDelivery) {
        List<RestaurantsModel> restaurantsModels = new ArrayList<RestaurantsModel>();

        // SELECT * returns every column of the restaurants table, so the cursor has at least the
        // columns the loop below looks up by name.
        String query = "SELECT * from `restaurants` where `restaurant_country_id`=? AND `restaurant_is_delivery`=?";

        Cursor cursor;
        // The two bound values follow the order of the two ? marks: country first, then the
        // delivery flag.
        cursor = database.rawQuery(query, new String[]{countryId, isDelivery});


        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                RestaurantsModel rest_model = new RestaurantsModel();
                rest_model.setId("" + cursor.getInt(cursor
                        .getColumnIndex("restaurant_id")));
                rest_model.setName(cursor.getString(cursor
                        .getColumnIndex("restaurant_name")));
                rest_model.setPhone(cursor.getString(cursor
                        .getColumnIndex("restaurant_phone")));
                rest_model.setDeliveryLink(cursor.getString(cursor
                        .getColumnIndex("restaurant_link")));
                rest_model.setNumber(cursor.getString(cursor
                        .getColumnIndex("restaurant_number")));
                rest_model.setAddress(cursor.getString(cursor
                        .getColumnIndex("restaurant_address")));
                rest_model.setCity(cursor.getString(cursor
                        .getColumnIndex("restaurant_city")));
                rest_model.setRegion(cursor.getString(cursor
                        .getColumnIndex("restaurant_region")));
                rest_model.setCountryId(cursor.getString(cursor
                        .getColumnIndex("restaurant_country_id")));
                rest_model.setFacilitiesRest(cursor.getString(cursor
                        .getColumnIndex("restaurant_facilities")));
                rest_model.setLatitute(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lat")));
                rest_model.setLongitude(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lon")));
                rest_model.setType(cursor.getString(cursor
                        .getColumnIndex("restaurant_type")));
                rest_model.setIsDeleted(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_deleted")));
                rest_model.setDatetimeUpdated(cursor.getString(cursor
                        .getColumnIndex("timestamp")));
                rest_model.setStatus(cursor.getString(cursor
                        .getColumnIndex("restaurant_status")));
                rest_model.setDelivery(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_delivery")));
                if (rest_model.getName().contains("\\")) {
                    rest_model.setName(rest_model.getName().replace("\\", "'"));
                }
                if (rest_model.getAddress().contains("\\")) {
                    rest_model.setAddress(rest_model.getAddress().replace("\\",
                            "'"));
                }
                if (rest_model.getCity().contains("\\")) {
                    rest_model.setCity(rest_model.getCity().replace("\\", "'"));
                }
                if (rest_model.getRegion().contains("\\")) {
                    rest_model
                            .setRegion(rest_model.getRegion().replace("\\", "'"));
                }
                restaurantsModels.add(rest_model);
            }

        }
        cursor.close();
        return restaurantsModels;

    }

    /**
     * Fetch all Restaurants of a country
     *
     * @return list of RestaurantModel
     */
    public List<RestaurantsModel> findAllRestaurantsByFilter(String countryId, Location currentLocation, String currentDateTime, FiltersModel filtersModel) {

        // Same rows as findAll, with one addition: when currentLocation is non-null each model's
        // distance is set. Every row is returned whether or not a location is given.
        List<RestaurantsModel> restaurantsModels = new ArrayList<RestaurantsModel>();

        String whereClause = "restaurant_country_id=?";
        Cursor cursor;
        // One query for the whole country; any narrowing by filter values happens outside this
        // method.
        cursor = database.query("restaurants", allColumns,
                whereClause, new String[]{countryId}, null, null, null);

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                RestaurantsModel rest_model = new RestaurantsModel();
                rest_model.setId("" + cursor.getInt(cursor
                        .getColumnIndex("restaurant_id")));
                rest_model.setName(cursor.getString(cursor
                        .getColumnIndex("restaurant_name")));
                rest_model.setPhone(cursor.getString(cursor
                        .getColumnIndex("restaurant_phone")));
                rest_model.setDeliveryLink(cursor.getString(cursor
                        .getColumnIndex("restaurant_link")));
                rest_model.setNumber(cursor.getString(cursor
                        .getColumnIndex("restaurant_number")));
                rest_model.setAddress(cursor.getString(cursor
                        .getColumnIndex("restaurant_address")));
                rest_model.setCity(cursor.getString(cursor
                        .getColumnIndex("restaurant_city")));
                rest_model.setRegion(cursor.getString(cursor
                        .getColumnIndex("restaurant_region")));
                rest_model.setCountryId(cursor.getString(cursor
                        .getColumnIndex("restaurant_country_id")));
                rest_model.setFacilitiesRest(cursor.getString(cursor
                        .getColumnIndex("restaurant_facilities")));
                rest_model.setLatitute(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lat")));
                rest_model.setLongitude(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lon")));
                rest_model.setType(cursor.getString(cursor
                        .getColumnIndex("restaurant_type")));
                rest_model.setIsDeleted(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_deleted")));
                rest_model.setDatetimeUpdated(cursor.getString(cursor
                        .getColumnIndex("timestamp")));
                rest_model.setStatus(cursor.getString(cursor
                        .getColumnIndex("restaurant_status")));
                rest_model.setDelivery(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_delivery")));
                if (rest_model.getName().contains("\\")) {
                    rest_model.setName(rest_model.getName().replace("\\", "'"));
                }
                if (rest_model.getAddress().contains("\\")) {
                    rest_model.setAddress(rest_model.getAddress().replace("\\",
                            "'"));
                }
                if (rest_model.getCity().contains("\\")) {
                    rest_model.setCity(rest_model.getCity().replace("\\", "'"));
                }
                if (rest_model.getRegion().contains("\\")) {
                    rest_model
                            .setRegion(rest_model.getRegion().replace("\\", "'"));
                }
                // Without a location the model is added with its distance left as
                // RestaurantsModel's default.
                if (currentLocation != null) {
                    // The provider string is only a label; Location needs one to be built, and
                    // distanceTo does not use it.
                    Location endPoint = new Location("any string");
                    endPoint.setLatitude(rest_model.getLatitute());
                    endPoint.setLongitude(rest_model.getLongitude());
                    // distanceTo returns the distance in meters as a float; it uses the float
                    // coordinates read above.
                    rest_model.setDistance(currentLocation.distanceTo(endPoint));
                    restaurantsModels.add(rest_model);
                } else {
                    restaurantsModels.add(rest_model);
                }

            }

        }
        cursor.close();
        return restaurantsModels;

    }

    /**
     * Fetch all Restaurants of a country with their distance to the current location
     *
     * @param countryId
     * @param currentLocation
     * @param currentDateTime
     * @return list of RestaurantModel, or null if the country has no restaurants
     */
    public List<RestaurantsModel> findAllRestaurantsByDistanceFilter(String countryId, Location currentLocation, String currentDateTime) {


        // Reads the restaurants of one country and sets the distance on each. Only rows read while
        // currentLocation is non-null are added, so a null location with matching rows gives an
        // empty list, not null.
        String whereClause = "restaurant_country_id=?";
        Cursor cursor;
        cursor = database.query("restaurants", allColumns,
                whereClause, new String[]{countryId}, null, null, null);

        // The list is created only when the query found rows; this is what lets the method return
        // null, rather than an empty list, for a country with no rows.
        if (cursor.getCount() > 0) {

            List<RestaurantsModel> restaurantsModels = new ArrayList<RestaurantsModel>();
            while (cursor.moveToNext()) {
                RestaurantsModel rest_model = new RestaurantsModel();
                rest_model.setId("" + cursor.getInt(cursor
                        .getColumnIndex("restaurant_id")));
                rest_model.setName(cursor.getString(cursor
                        .getColumnIndex("restaurant_name")));
                rest_model.setPhone(cursor.getString(cursor
                        .getColumnIndex("restaurant_phone")));
                rest_model.setDeliveryLink(cursor.getString(cursor
                        .getColumnIndex("restaurant_link")));
                rest_model.setNumber(cursor.getString(cursor
                        .getColumnIndex("restaurant_number")));
                rest_model.setAddress(cursor.getString(cursor
                        .getColumnIndex("restaurant_address")));
                rest_model.setCity(cursor.getString(cursor
                        .getColumnIndex("restaurant_city")));
                rest_model.setRegion(cursor.getString(cursor
                        .getColumnIndex("restaurant_region")));
                rest_model.setCountryId(cursor.getString(cursor
                        .getColumnIndex("restaurant_country_id")));
                rest_model.setFacilitiesRest(cursor.getString(cursor
                        .getColumnIndex("restaurant_facilities")));
                rest_model.setLatitute(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lat")));
                rest_model.setLongitude(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lon")));
                rest_model.setType(cursor.getString(cursor
                        .getColumnIndex("restaurant_type")));
                rest_model.setIsDeleted(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_deleted")));
                rest_model.setDatetimeUpdated(cursor.getString(cursor
                        .getColumnIndex("timestamp")));
                rest_model.setStatus(cursor.getString(cursor
                        .getColumnIndex("restaurant_status")));
                rest_model.setDelivery(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_delivery")));
                if (rest_model.getName().contains("\\")) {
                    rest_model.setName(rest_model.getName().replace("\\", "'"));
                }
                if (rest_model.getAddress().contains("\\")) {
                    rest_model.setAddress(rest_model.getAddress().replace("\\",
                            "'"));
                }
                if (rest_model.getCity().contains("\\")) {
                    rest_model.setCity(rest_model.getCity().replace("\\", "'"));
                }
                if (rest_model.getRegion().contains("\\")) {
                    rest_model
                            .setRegion(rest_model.getRegion().replace("\\", "'"));
                }
                // Rows are skipped entirely when no location is given, unlike in
                // findAllRestaurantsByFilter.
                if (currentLocation != null) {
                    Location endPoint = new Location("any string");
                    endPoint.setLatitude(rest_model.getLatitute());
                    endPoint.setLongitude(rest_model.getLongitude());
                    rest_model.setDistance(currentLocation.distanceTo(endPoint));
                    restaurantsModels.add(rest_model);
                }


            }

            // On this path the cursor is closed before the list is returned.
            cursor.close();
            return restaurantsModels;

        }

        // Reached only when the query found no rows; callers must handle the null result.
        cursor.close();
        return null;

    }

    /**
     * Fetch all Restaurants of a country having one of the given amenities
     *
     * @param countryId
     * @param currentLocation
     * @param currentDateTime
     * @param amenityIds
     * @return list of RestaurantModel
     */
    public List<RestaurantsModel> findAllRestaurantsByAmenityFilter(String countryId, Location currentLocation, String currentDateTime, String amenityIds) {


        // Finds restaurants of one country that have at least one of the facility ids in
        // amenityIds, a comma-separated list parsed by splitIds. Results are kept only when
        // currentLocation is non-null, so a null location gives an empty list.
        List<RestaurantsModel> restaurantsModels = new ArrayList<RestaurantsModel>();

        // The bound values are country first, then one value per facility id, matching the order
        // of the ? marks in the query: "'2','5'" gives [countryId, "2", "5"] and an IN(?,?) list.
        String[] amenityArgs = splitIds(amenityIds);
        List<String> args = new ArrayList<String>();
        args.add(countryId);
        args.addAll(Arrays.asList(amenityArgs));

        // The inner join yields one row per matching facility, so a restaurant with facilities 2
        // and 5 would appear twice for "2,5"; GROUP BY restaurant_id collapses those to one row
        // per restaurant.
        String query = "SELECT r.* FROM `restaurants` as r INNER JOIN  `restaurant_facilities` as rfo ON (r.`restaurant_id`=rfo.`restaurant_facilities_restaurant_id`) where r.`restaurant_country_id`= ? " +
                " AND  rfo.`restaurant_facilities_facilities_id` IN(" + placeholders(amenityArgs.length) + ") GROUP BY r.`restaurant_id`";

        Cursor cursor;
        // The list is copied to an array sized to match, which rawQuery needs as its selection
        // arguments.
        cursor = database.rawQuery(query, args.toArray(new String[args.size()]));

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                RestaurantsModel rest_model = new RestaurantsModel();
                rest_model.setId("" + cursor.getInt(cursor
                        .getColumnIndex("restaurant_id")));
                rest_model.setName(cursor.getString(cursor
                        .getColumnIndex("restaurant_name")));
                rest_model.setPhone(cursor.getString(cursor
                        .getColumnIndex("restaurant_phone")));
                rest_model.setDeliveryLink(cursor.getString(cursor
                        .getColumnIndex("restaurant_link")));
                rest_model.setNumber(cursor.getString(cursor
                        .getColumnIndex("restaurant_number")));
                rest_model.setAddress(cursor.getString(cursor
                        .getColumnIndex("restaurant_address")));
                rest_model.setCity(cursor.getString(cursor
                        .getColumnIndex("restaurant_city")));
                rest_model.setRegion(cursor.getString(cursor
                        .getColumnIndex("restaurant_region")));
                rest_model.setCountryId(cursor.getString(cursor
                        .getColumnIndex("restaurant_country_id")));
                rest_model.setFacilitiesRest(cursor.getString(cursor
                        .getColumnIndex("restaurant_facilities")));
                rest_model.setLatitute(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lat")));
                rest_model.setLongitude(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lon")));
                rest_model.setType(cursor.getString(cursor
                        .getColumnIndex("restaurant_type")));
                rest_model.setIsDeleted(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_deleted")));
                rest_model.setDatetimeUpdated(cursor.getString(cursor
                        .getColumnIndex("timestamp")));
                rest_model.setStatus(cursor.getString(cursor
                        .getColumnIndex("restaurant_status")));
                rest_model.setDelivery(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_delivery")));
                if (rest_model.getName().contains("\\")) {
                    rest_model.setName(rest_model.getName().replace("\\", "'"));
                }
                if (rest_model.getAddress().contains("\\")) {
                    rest_model.setAddress(rest_model.getAddress().replace("\\",
                            "'"));
                }
                if (rest_model.getCity().contains("\\")) {
                    rest_model.setCity(rest_model.getCity().replace("\\", "'"));
                }
                if (rest_model.getRegion().contains("\\")) {
                    rest_model
                            .setRegion(rest_model.getRegion().replace("\\", "'"));
                }

                // The distance is set and the row added only inside this branch.
                if (currentLocation != null) {
                    Location endPoint = new Location("any string");
                    endPoint.setLatitude(rest_model.getLatitute());
                    endPoint.setLongitude(rest_model.getLongitude());
                    rest_model.setDistance(currentLocation.distanceTo(endPoint));
                    restaurantsModels.add(rest_model);


                }

            }

        }
        cursor.close();
        return restaurantsModels;

    }

    /**
     * Fetch all Restaurants of a country having one of the given amenities and open now
     *
     * @param countryId
     * @param currentLocation
     * @param currentDateTime
     * @param amenityIds
     * @return list of RestaurantModel
     */
    public List<RestaurantsModel> findAllRestaurantsByOpenTimeAndAmenityFilter(String countryId, Location currentLocation, String currentDateTime, String amenityIds, String scheduleValue, String scheduleName) {


        // Like the amenity filter, but also joins the opening-hours rows with the given schedule
        // name and keeps a restaurant only if the current time falls inside its window. Results
        // require a non-null currentLocation.
        List<RestaurantsModel> restaurantsModels = new ArrayList<RestaurantsModel>();
        String[] amenityArgs = splitIds(amenityIds);
        List<String> args = new ArrayList<String>();
        args.add(countryId);
        args.addAll(Arrays.asList(amenityArgs));
        // scheduleName is bound last because its ? comes after the IN(...) list in the query:
        // [countryId, ids..., scheduleName].
        args.add(scheduleName);
        // Both joins multiply rows, which GROUP BY collapses to one per restaurant. If a
        // restaurant has several opening-hours rows with this schedule name, SQLite takes the
        // start and end times from one of them.
        String query = "SELECT r.*, roh.`restaurant_schedule_start_time`,  roh.`restaurant_schedule_end_time` FROM `restaurants` as r INNER JOIN  `restaurant_facilities` as rfo ON (r.`restaurant_id`=rfo.`restaurant_facilities_restaurant_id`) INNER JOIN  `restaurants_opening_hours` as roh ON (r.`restaurant_id`=roh.`restaurant_schedule_restaurant_id`) where r.`restaurant_country_id`=? " +
                " AND  rfo.`restaurant_facilities_facilities_id` IN(" + placeholders(amenityArgs.length) + ") AND roh.`restaurant_schedule_name`=? GROUP BY r.`restaurant_id`";

        Cursor cursor;
        cursor = database.rawQuery(query, args.toArray(new String[args.size()]));

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                RestaurantsModel rest_model = new RestaurantsModel();
                rest_model.setId("" + cursor.getInt(cursor
                        .getColumnIndex("restaurant_id")));
                rest_model.setName(cursor.getString(cursor
                        .getColumnIndex("restaurant_name")));
                rest_model.setPhone(cursor.getString(cursor
                        .getColumnIndex("restaurant_phone")));
                rest_model.setDeliveryLink(cursor.getString(cursor
                        .getColumnIndex("restaurant_link")));
                rest_model.setNumber(cursor.getString(cursor
                        .getColumnIndex("restaurant_number")));
                rest_model.setAddress(cursor.getString(cursor
                        .getColumnIndex("restaurant_address")));
                rest_model.setCity(cursor.getString(cursor
                        .getColumnIndex("restaurant_city")));
                rest_model.setRegion(cursor.getString(cursor
                        .getColumnIndex("restaurant_region")));
                rest_model.setCountryId(cursor.getString(cursor
                        .getColumnIndex("restaurant_country_id")));
                rest_model.setFacilitiesRest(cursor.getString(cursor
                        .getColumnIndex("restaurant_facilities")));
                rest_model.setLatitute(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lat")));
                rest_model.setLongitude(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lon")));
                rest_model.setType(cursor.getString(cursor
                        .getColumnIndex("restaurant_type")));
                rest_model.setIsDeleted(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_deleted")));
                rest_model.setDatetimeUpdated(cursor.getString(cursor
                        .getColumnIndex("timestamp")));
                rest_model.setStatus(cursor.getString(cursor
                        .getColumnIndex("restaurant_status")));
                rest_model.setDelivery(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_delivery")));
                if (rest_model.getName().contains("\\")) {
                    rest_model.setName(rest_model.getName().replace("\\", "'"));
                }
                if (rest_model.getAddress().contains("\\")) {
                    rest_model.setAddress(rest_model.getAddress().replace("\\",
                            "'"));
                }
                if (rest_model.getCity().contains("\\")) {
                    rest_model.setCity(rest_model.getCity().replace("\\", "'"));
                }
                if (rest_model.getRegion().contains("\\")) {
                    rest_model
                            .setRegion(rest_model.getRegion().replace("\\", "'"));
                }

                // Start and end times come from the joined opening-hours row; they are text times
                // that DateTimeUtils combines with today's date.
                String startTime = cursor.getString(cursor.getColumnIndex("restaurant_schedule_start_time"));
                String endTime = cursor.getString(cursor.getColumnIndex("restaurant_schedule_end_time"));

                // Without a location no time check is made and nothing is added.
                if (currentLocation != null) {
                    Location endPoint = new Location("any string");
                    endPoint.setLatitude(rest_model.getLatitute());
                    endPoint.setLongitude(rest_model.getLongitude());
                    rest_model.setDistance(currentLocation.distanceTo(endPoint));


                    // A start later than the end means the window crosses midnight, so the end is
                    // placed on the next day. For example, 22:00 to 02:00 today runs from today
                    // 22:00 to tomorrow 02:00. A current time before the end time (after
                    // midnight) is dated tomorrow, so both parts of the window can match here.
                    if (DateTimeUtils.compareTwoTimes(startTime, endTime) > 0) {
                        // Closing time is on the next day
                        Long startTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + startTime);
                        Long endTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.increamentDay(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()))
                                + " " + endTime);
                        Long currentTimeInMillis = DateTimeUtils.getOvernightCurrentTimeInMiliSecond(endTime);

                        // Both comparisons are strict, so a current time exactly equal to the
                        // start or the end time is treated as closed.
                        if (currentTimeInMillis.compareTo(startTimeInMillis) > 0 && currentTimeInMillis.compareTo(endTimeInMillis) < 0) {
                            restaurantsModels.add(rest_model);
                        }
                    } else if (DateTimeUtils.compareTwoTimes(startTime, endTime) < 0) {
                        // Same-day window: start, end and now are all today's date plus a time.
                        // For 09:00 to 21:00 and a current time of 12:30, 09:00 < 12:30 < 21:00,
                        // so the restaurant is added; at 21:00 or 22:00 it is not.
                        Long startTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + startTime);
                        Long endTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + endTime);
                        // The current time is today's date plus DateTimeUtils.getCurrentTime(), so
                        // all three values share one date and compare by time of day.
                        Long currentTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + DateTimeUtils.getCurrentTime());

                        if (currentTimeInMillis.compareTo(startTimeInMillis) > 0 && currentTimeInMillis.compareTo(endTimeInMillis) < 0) {
                            restaurantsModels.add(rest_model);
                        }

                    }


                }

            }

        }
        cursor.close();
        return restaurantsModels;

    }

    /**
     * Fetch all Restaurants of a country open now
     */
    public List<RestaurantsModel> findAllRestaurantsByOpenTimeFilter(String countryId, Location currentLocation, String currentDateTime, String scheduleValue, String scheduleName) {


        // Finds restaurants of one country that are open now under the schedule named
        // scheduleName. Unlike the amenity version, this time check runs whether or not a location
        // is given.
        List<RestaurantsModel> restaurantsModels = new ArrayList<RestaurantsModel>();

        // One join with the opening-hours table, narrowed to the given schedule name; GROUP BY
        // keeps one row per restaurant even when it has several rows for that schedule.
        String query = " SELECT r.*, roh.`restaurant_schedule_name`, roh.`restaurant_schedule_start_time`,  roh.`restaurant_schedule_end_time` FROM `restaurants` as r INNER JOIN  `restaurants_opening_hours` as roh ON (r.`restaurant_id`=roh.`restaurant_schedule_restaurant_id`) where r.`restaurant_country_id`= ? " +
                "   AND roh.`restaurant_schedule_name`=? GROUP BY r.`restaurant_id`";

        Cursor cursor;
        // Values bound in the order of the ? marks: country, then schedule name.
        cursor = database.rawQuery(query, new String[]{countryId, scheduleName});

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                RestaurantsModel rest_model = new RestaurantsModel();
                rest_model.setId("" + cursor.getInt(cursor
                        .getColumnIndex("restaurant_id")));
                rest_model.setName(cursor.getString(cursor
                        .getColumnIndex("restaurant_name")));
                rest_model.setPhone(cursor.getString(cursor
                        .getColumnIndex("restaurant_phone")));
                rest_model.setDeliveryLink(cursor.getString(cursor
                        .getColumnIndex("restaurant_link")));
                rest_model.setNumber(cursor.getString(cursor
                        .getColumnIndex("restaurant_number")));
                rest_model.setAddress(cursor.getString(cursor
                        .getColumnIndex("restaurant_address")));
                rest_model.setCity(cursor.getString(cursor
                        .getColumnIndex("restaurant_city")));
                rest_model.setRegion(cursor.getString(cursor
                        .getColumnIndex("restaurant_region")));
                rest_model.setCountryId(cursor.getString(cursor
                        .getColumnIndex("restaurant_country_id")));
                rest_model.setFacilitiesRest(cursor.getString(cursor
                        .getColumnIndex("restaurant_facilities")));
                rest_model.setLatitute(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lat")));
                rest_model.setLongitude(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lon")));
                rest_model.setType(cursor.getString(cursor
                        .getColumnIndex("restaurant_type")));
                rest_model.setIsDeleted(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_deleted")));
                rest_model.setDatetimeUpdated(cursor.getString(cursor
                        .getColumnIndex("timestamp")));
                rest_model.setStatus(cursor.getString(cursor
                        .getColumnIndex("restaurant_status")));
                rest_model.setDelivery(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_delivery")));
                if (rest_model.getName().contains("\\")) {
                    rest_model.setName(rest_model.getName().replace("\\", "'"));
                }
                if (rest_model.getAddress().contains("\\")) {
                    rest_model.setAddress(rest_model.getAddress().replace("\\",
                            "'"));
                }
                if (rest_model.getCity().contains("\\")) {
                    rest_model.setCity(rest_model.getCity().replace("\\", "'"));
                }
                if (rest_model.getRegion().contains("\\")) {
                    rest_model
                            .setRegion(rest_model.getRegion().replace("\\", "'"));
                }
                // The window for this row is read before the branches below, because both paths
                // need it.
                String startTime = cursor.getString(cursor.getColumnIndex("restaurant_schedule_start_time"));
                String endTime = cursor.getString(cursor.getColumnIndex("restaurant_schedule_end_time"));


                // Distance is set only when a location is given and currentDateTime is not the
                // text "N/A". Because of the && short-circuit, currentDateTime is dereferenced
                // only when currentLocation is non-null.
                if (currentLocation != null && !currentDateTime.equals("N/A")) {
                    Location endPoint = new Location("any string");
                    endPoint.setLatitude(rest_model.getLatitute());
                    endPoint.setLongitude(rest_model.getLongitude());
                    rest_model.setDistance(currentLocation.distanceTo(endPoint));

                    // Same overnight and same-day checks as in
                    // findAllRestaurantsByOpenTimeAndAmenityFilter, including strict bounds and
                    // leaving out restaurants whose start and end compare equal.
                    if (DateTimeUtils.compareTwoTimes(startTime, endTime) > 0) {
                        // Closing time is on the next day
                        Long startTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + startTime);
                        Long endTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.increamentDay(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()))
                                + " " + endTime);
                        Long currentTimeInMillis = DateTimeUtils.getOvernightCurrentTimeInMiliSecond(endTime);

                        if (currentTimeInMillis.compareTo(startTimeInMillis) > 0 && currentTimeInMillis.compareTo(endTimeInMillis) < 0) {
                            restaurantsModels.add(rest_model);
                        }
                    } else if (DateTimeUtils.compareTwoTimes(startTime, endTime) < 0) {
                        Long startTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + startTime);
                        Long endTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + endTime);
                        Long currentTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + DateTimeUtils.getCurrentTime());

                        if (currentTimeInMillis.compareTo(startTimeInMillis) > 0 && currentTimeInMillis.compareTo(endTimeInMillis) < 0) {
                            restaurantsModels.add(rest_model);
                        }

                    }


                } else {
                    // Without a location, or with "N/A" as the date time, the same time check runs
                    // but the model's distance is never set.
                    if (DateTimeUtils.compareTwoTimes(startTime, endTime) > 0) {
                        // Closing time is on the next day
                        Long startTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + startTime);
                        Long endTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.increamentDay(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()))
                                + " " + endTime);
                        Long currentTimeInMillis = DateTimeUtils.getOvernightCurrentTimeInMiliSecond(endTime);

                        if (currentTimeInMillis.compareTo(startTimeInMillis) > 0 && currentTimeInMillis.compareTo(endTimeInMillis) < 0) {
                            restaurantsModels.add(rest_model);
                        }
                    } else if (DateTimeUtils.compareTwoTimes(startTime, endTime) < 0) {
                        Long startTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + startTime);
                        Long endTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + endTime);
                        Long currentTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + DateTimeUtils.getCurrentTime());

                        if (currentTimeInMillis.compareTo(startTimeInMillis) > 0 && currentTimeInMillis.compareTo(endTimeInMillis) < 0) {
                            restaurantsModels.add(rest_model);
                        }

                    }

                }

            }

        }
        cursor.close();
        return restaurantsModels;

    }

    /**
     * Fetch all Restaurants of a country matching the search text, optionally
     * limited to the given facilities and to restaurants open now
     *
     * @param countryId
     * @param currentDateTime
     * @param scheduleName
     * @return list of RestaurantModel
     */
    public List<RestaurantsModel> findAllRestaurantsByFacilitiesAndSearchFilter(String countryId, String currentDateTime, String scheduleName, String facilityIdsCSV, String searchText, boolean isOpenTimeCurrent) {


        // Finds restaurants of one country whose address, city, region or name contains
        // searchText. Four queries are possible, chosen by whether facility ids are given and
        // whether only restaurants open now are wanted. searchText must be non-null.
        List<RestaurantsModel> restaurantsModels = new ArrayList<RestaurantsModel>();
        String searchTextNew = "";
        // Matches the stored form: apostrophes are stored as backslashes, so "king's" is searched
        // as "king\s".
        if (searchText.contains("'")) {
            searchTextNew = searchText.replace("'", "\\");
        } else {
            searchTextNew = searchText;
        }
        // Wrapping in % makes LIKE match the text anywhere in a column. SQLite's LIKE ignores case
        // for ASCII letters, so "king" also matches "King".
        String likeText = "%" + searchTextNew + "%";
        List<String> args = new ArrayList<String>();
        String query;


        // Branches: no facility ids and open now; no facility ids and any time; facility ids and
        // open now; facility ids and any time. Each branch builds its own argument list in the
        // order of its query's ? marks.
        if (facilityIdsCSV == null) {


            if (isOpenTimeCurrent) {


                // Opening-hours join only; the schedule name is the first ? and the country the
                // last.
                query = "SELECT r.*, roh.`restaurant_schedule_name`, roh.`restaurant_schedule_start_time`,  roh.`restaurant_schedule_end_time` FROM `restaurants` as r INNER JOIN  `restaurants_opening_hours` as roh ON (r.`restaurant_id`=roh.`restaurant_schedule_restaurant_id`) where roh.`restaurant_schedule_name`=?" +
                        " AND (r.`restaurant_address` LIKE ? OR r.`restaurant_city` LIKE ? OR r.`restaurant_region` LIKE ? OR r.`restaurant_name` LIKE ? ) AND r.`restaurant_country_id`= ?" +
                        " GROUP BY r.`restaurant_id`";
                args.add(scheduleName);
                // Argument order for this query: [scheduleName, like, like, like, like,
                // countryId], six values for six ? marks.
                args.addAll(Arrays.asList(likeText, likeText, likeText, likeText, countryId));

            } else {
                // No join here, so each restaurant already appears once; the same four LIKE tests
                // and the country test apply.
                query = " SELECT r.* FROM `restaurants` as r where (r.`restaurant_address` LIKE ? OR r.`restaurant_city` LIKE ? OR r.`restaurant_region` LIKE ? OR r.`restaurant_name` LIKE ? ) AND r.`restaurant_country_id`= ?" +
                        " GROUP BY r.`restaurant_id`";
                // Five values: four copies of the LIKE pattern, then the country.
                args.addAll(Arrays.asList(likeText, likeText, likeText, likeText, countryId));

            }


        } else if (isOpenTimeCurrent) {
            // Facility ids may be quoted or unquoted; splitIds returns them plain so they can be
            // bound.
            String[] facilityArgs = splitIds(facilityIdsCSV);
            query = "SELECT r.*, roh.`restaurant_schedule_start_time`,  roh.`restaurant_schedule_end_time` FROM `restaurants` as r INNER JOIN  `restaurant_facilities` as rfo ON (r.`restaurant_id`=rfo.`restaurant_facilities_restaurant_id`) INNER JOIN  `restaurants_opening_hours` as roh ON (r.`restaurant_id`=roh.`restaurant_schedule_restaurant_id`) where roh.`restaurant_schedule_name`=?" +
                    " AND   " +
                    "rfo.`restaurant_facilities_facilities_id` IN(" + placeholders(facilityArgs.length) + ")  AND (r.`restaurant_address` LIKE ? OR r.`restaurant_city` LIKE ? OR r.`restaurant_region` LIKE ? OR r.`restaurant_name` LIKE ? ) AND r.`restaurant_country_id`= ?" +
                    " GROUP BY r.`restaurant_id`";
            // Order here: schedule name, then one value per facility id, then four LIKE patterns
            // and the country. With two ids that is 1 + 2 + 4 + 1 = 8 values for the 8 ? marks.
            args.add(scheduleName);
            args.addAll(Arrays.asList(facilityArgs));
            args.addAll(Arrays.asList(likeText, likeText, likeText, likeText, countryId));

        } else {
            // Facility join without the opening-hours table; no schedule name is bound.
            String[] facilityArgs = splitIds(facilityIdsCSV);
            query = " SELECT r.* FROM `restaurants` as r INNER JOIN  `restaurant_facilities` as rfo ON (r.`restaurant_id`=rfo.`restaurant_facilities_restaurant_id`) where " +
                    "rfo.`restaurant_facilities_facilities_id` IN(" + placeholders(facilityArgs.length) + ") AND (r.`restaurant_address` LIKE ? OR r.`restaurant_city` LIKE ? OR r.`restaurant_region` LIKE ? OR r.`restaurant_name` LIKE ? ) AND r.`restaurant_country_id`= ?" +
                    " GROUP BY r.`restaurant_id`";
            // Facility ids first, because the IN(...) list is the first condition in this query.
            args.addAll(Arrays.asList(facilityArgs));
            args.addAll(Arrays.asList(likeText, likeText, likeText, likeText, countryId));

        }


        Cursor cursor;
        // Whichever branch ran, the query text and its argument list were built together, so their
        // counts match.
        cursor = database.rawQuery(query, args.toArray(new String[args.size()]));
        // Logs the SQL text with the bound values left as ? marks; the query string is also used
        // as the log tag.
        Log.i(query, query);
        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                RestaurantsModel rest_model = new RestaurantsModel();
                rest_model.setId("" + cursor.getInt(cursor
                        .getColumnIndex("restaurant_id")));
                rest_model.setName(cursor.getString(cursor
                        .getColumnIndex("restaurant_name")));
                rest_model.setPhone(cursor.getString(cursor
                        .getColumnIndex("restaurant_phone")));
                rest_model.setDeliveryLink(cursor.getString(cursor
                        .getColumnIndex("restaurant_link")));
                rest_model.setNumber(cursor.getString(cursor
                        .getColumnIndex("restaurant_number")));
                rest_model.setAddress(cursor.getString(cursor
                        .getColumnIndex("restaurant_address")));
                rest_model.setCity(cursor.getString(cursor
                        .getColumnIndex("restaurant_city")));
                rest_model.setRegion(cursor.getString(cursor
                        .getColumnIndex("restaurant_region")));
                rest_model.setCountryId(cursor.getString(cursor
                        .getColumnIndex("restaurant_country_id")));
                rest_model.setFacilitiesRest(cursor.getString(cursor
                        .getColumnIndex("restaurant_facilities")));
                rest_model.setLatitute(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lat")));
                rest_model.setLongitude(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lon")));
                rest_model.setType(cursor.getString(cursor
                        .getColumnIndex("restaurant_type")));
                rest_model.setIsDeleted(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_deleted")));
                rest_model.setDatetimeUpdated(cursor.getString(cursor
                        .getColumnIndex("timestamp")));
                rest_model.setStatus(cursor.getString(cursor
                        .getColumnIndex("restaurant_status")));
                rest_model.setDelivery(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_delivery")));
                if (rest_model.getName().contains("\\")) {
                    rest_model.setName(rest_model.getName().replace("\\", "'"));
                }
                if (rest_model.getAddress().contains("\\")) {
                    rest_model.setAddress(rest_model.getAddress().replace("\\",
                            "'"));
                }
                if (rest_model.getCity().contains("\\")) {
                    rest_model.setCity(rest_model.getCity().replace("\\", "'"));
                }
                if (rest_model.getRegion().contains("\\")) {
                    rest_model
                            .setRegion(rest_model.getRegion().replace("\\", "'"));
                }

                // The schedule columns exist in the cursor only for the two open-now queries,
                // which is why they are read only when isOpenTimeCurrent is true.
                if (isOpenTimeCurrent) {
                    String startTime = cursor.getString(cursor.getColumnIndex("restaurant_schedule_start_time"));
                    String endTime = cursor.getString(cursor.getColumnIndex("restaurant_schedule_end_time"));

                    // Start after end means an overnight window, with the end on the next day.
                    // A current time before the end time is past midnight and dated tomorrow.
                    if (DateTimeUtils.compareTwoTimes(startTime, endTime) > 0) {
                        // Closing time is on the next day
                        Long startTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + startTime);
                        Long endTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.increamentDay(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()))
                                + " " + endTime);
                        Long currentTimeInMillis = DateTimeUtils.getOvernightCurrentTimeInMiliSecond(endTime);

                        if (currentTimeInMillis.compareTo(startTimeInMillis) > 0 && currentTimeInMillis.compareTo(endTimeInMillis) < 0) {
                            restaurantsModels.add(rest_model);
                        }
                    } else if (DateTimeUtils.compareTwoTimes(startTime, endTime) < 0) {
                        Long startTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + startTime);
                        Long endTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + endTime);
                        Long currentTimeInMillis = DateTimeUtils.getTimeInMiliSecond(DateTimeUtils.getSimpleDate(CurrentDateTimeISOUtility.getCurrentDateTimeISO()) + " " + DateTimeUtils.getCurrentTime());

                        if (currentTimeInMillis.compareTo(startTimeInMillis) > 0 && currentTimeInMillis.compareTo(endTimeInMillis) < 0) {
                            restaurantsModels.add(rest_model);
                        }

                    }


                } else {
                    // Without the open-now requirement every matching row is added, and no
                    // distance is set by this method.
                    restaurantsModels.add(rest_model);
                }


            }

        }
        cursor.close();
        return restaurantsModels;

    }

    /**
     * Fetch the Restaurants with the given ids, newest first
     *
     * @return list of RestaurantsModel
     */
    public List<RestaurantsModel> findAllRestaurantsById(String ids) {

        // Reads the restaurants whose ids are listed in the comma-separated text ids, newest
        // timestamp first. Ids with no row are skipped, and an empty match gives an empty list.
        List<RestaurantsModel> restaurantsModels = new ArrayList<RestaurantsModel>();

        // The parsed ids serve both as the count for the placeholders and as the bound values, so
        // they always agree in number.
        String[] idArgs = splitIds(ids);
        // ORDER BY timestamp DESC puts the row with the largest timestamp value first.
        String query = "SELECT * FROM `restaurants` WHERE `restaurant_id` IN(" + placeholders(idArgs.length) + ") ORDER BY `timestamp` DESC";

        Cursor cursor;

        // idArgs is passed as the selection arguments, one per ? in the IN(...) list.
        cursor = database.rawQuery(query, idArgs);

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                RestaurantsModel rest_model = new RestaurantsModel();
                rest_model.setId("" + cursor.getInt(cursor
                        .getColumnIndex("restaurant_id")));
                rest_model.setName(cursor.getString(cursor
                        .getColumnIndex("restaurant_name")));
                rest_model.setPhone(cursor.getString(cursor
                        .getColumnIndex("restaurant_phone")));
                rest_model.setDeliveryLink(cursor.getString(cursor
                        .getColumnIndex("restaurant_link")));
                rest_model.setNumber(cursor.getString(cursor
                        .getColumnIndex("restaurant_number")));
                rest_model.setAddress(cursor.getString(cursor
                        .getColumnIndex("restaurant_address")));
                rest_model.setCity(cursor.getString(cursor
                        .getColumnIndex("restaurant_city")));
                rest_model.setRegion(cursor.getString(cursor
                        .getColumnIndex("restaurant_region")));
                rest_model.setCountryId(cursor.getString(cursor
                        .getColumnIndex("restaurant_country_id")));
                rest_model.setFacilitiesRest(cursor.getString(cursor
                        .getColumnIndex("restaurant_facilities")));
                rest_model.setLatitute(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lat")));
                rest_model.setLongitude(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lon")));
                rest_model.setType(cursor.getString(cursor
                        .getColumnIndex("restaurant_type")));
                rest_model.setIsDeleted(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_deleted")));
                rest_model.setDatetimeUpdated(cursor.getString(cursor
                        .getColumnIndex("timestamp")));
                rest_model.setStatus(cursor.getString(cursor
                        .getColumnIndex("restaurant_status")));
                rest_model.setDelivery(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_delivery")));
                if (rest_model.getName().contains("\\")) {
                    rest_model.setName(rest_model.getName().replace("\\", "'"));
                }
                if (rest_model.getAddress().contains("\\")) {
                    rest_model.setAddress(rest_model.getAddress().replace("\\",
                            "'"));
                }
                if (rest_model.getCity().contains("\\")) {
                    rest_model.setCity(rest_model.getCity().replace("\\", "'"));
                }
                if (rest_model.getRegion().contains("\\")) {
                    rest_model
                            .setRegion(rest_model.getRegion().replace("\\", "'"));
                }


                restaurantsModels.add(rest_model);

            }

        }
        cursor.close();
        return restaurantsModels;

    }

    /**
     * Fetch a single  Restaurants matching the  RestaurantsId
     *
     * @param Id
     * @return single Restaurants
     */
    public synchronized RestaurantsModel findRestaurantById(String Id) {
        // Reads the one restaurant whose restaurant_id equals Id, or returns null when there is
        // none. The method is synchronized on this object, so two threads calling it on the same
        // instance run one at a time.
        Cursor cursor = null;
        String whereClause = "restaurant_id=?";
        RestaurantsModel rest_model = null;
        try {
            cursor = database.query("restaurants",
                    allColumns, whereClause, new String[]{Id}, null, null, null);

            // The model is created only when a row exists, which is what makes the null result
            // mean "no such id".
            if (cursor.getCount() > 0) {
                rest_model = new RestaurantsModel();
                // All rows fill the same model, so if several rows matched, the values of the last
                // one would remain.
                while (cursor.moveToNext()) {
                    rest_model.setId("" + cursor.getInt(cursor
                            .getColumnIndex("restaurant_id")));
                    rest_model.setName(cursor.getString(cursor
                            .getColumnIndex("restaurant_name")));
                    rest_model.setPhone(cursor.getString(cursor
                            .getColumnIndex("restaurant_phone")));
                    rest_model.setDeliveryLink(cursor.getString(cursor
                            .getColumnIndex("restaurant_link")));
                    rest_model.setNumber(cursor.getString(cursor
                            .getColumnIndex("restaurant_number")));
                    rest_model.setAddress(cursor.getString(cursor
                            .getColumnIndex("restaurant_address")));
                    rest_model.setCity(cursor.getString(cursor
                            .getColumnIndex("restaurant_city")));
                    rest_model.setRegion(cursor.getString(cursor
                            .getColumnIndex("restaurant_region")));
                    rest_model.setCountryId(cursor.getString(cursor
                            .getColumnIndex("restaurant_country_id")));
                    rest_model.setFacilitiesRest(cursor.getString(cursor
                            .getColumnIndex("restaurant_facilities")));
                    rest_model.setLatitute(cursor.getFloat(cursor
                            .getColumnIndex("restaurant_lat")));
                    rest_model.setLongitude(cursor.getFloat(cursor
                            .getColumnIndex("restaurant_lon")));
                    rest_model.setType(cursor.getString(cursor
                            .getColumnIndex("restaurant_type")));
                    rest_model.setIsDeleted(cursor.getString(cursor
                            .getColumnIndex("restaurant_is_deleted")));
                    rest_model.setDatetimeUpdated(cursor.getString(cursor
                            .getColumnIndex("timestamp")));
                    rest_model.setStatus(cursor.getString(cursor
                            .getColumnIndex("restaurant_status")));
                    rest_model.setDelivery(cursor.getString(cursor
                            .getColumnIndex("restaurant_is_delivery")));
                    if (rest_model.getName().contains("\\")) {
                        rest_model.setName(rest_model.getName().replace("\\", "'"));
                    }
                    if (rest_model.getAddress().contains("\\")) {
                        rest_model.setAddress(rest_model.getAddress().replace("\\",
                                "'"));
                    }
                    if (rest_model.getCity().contains("\\")) {
                        rest_model.setCity(rest_model.getCity().replace("\\", "'"));
                    }
                    if (rest_model.getRegion().contains("\\")) {
                        rest_model
                                .setRegion(rest_model.getRegion().replace("\\", "'"));
                    }
                }
            }
        } finally {
            // The finally block closes the cursor even when reading a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return rest_model;

    }

    /**
     * Fetch a single  Restaurants matching the  RestaurantsId whose delivery
     * schedule covers the given time
     *
     * @param Id
     * @param scheduleName
     * @param currentTime
     * @return single Restaurants
     */
    public RestaurantsModel findDeliveryValidRestaurantById(String Id, String scheduleName, String currentTime) {

        // currentTime is bound four times, once for each comparison. The args array must list it
        // at all four positions, after the id and schedule name. A window whose start is after its
        // end crosses midnight, so there either of the last two comparisons is enough.
        String query = "SELECT r.*, rdh.`restaurant_schedule_name` FROM `restaurants` as r INNER JOIN  `restaurants_closing_hours` as rdh ON (r.`restaurant_id`=rdh.`restaurant_schedule_res_id`) where r.`restaurant_id`= ? " +
                "AND rdh.`restaurant_schedule_name`=? AND (strftime(?) >=strftime(rdh.`restaurant_schedule_start_time` ) AND " +
                " strftime(?)  <=  strftime(rdh.`restaurant_schedule_end_time`) OR strftime(rdh.`restaurant_schedule_start_time`) > strftime(rdh.`restaurant_schedule_end_time`)" +
                " AND (strftime(?) >= strftime(rdh.`restaurant_schedule_start_time`) OR strftime(?) <= strftime(rdh.`restaurant_schedule_end_time`)))" + " GROUP BY r.`restaurant_id`";
        // Returns the restaurant with this id when it has a row in restaurants_closing_hours with
        // the given schedule name whose window contains currentTime, else null. AND binds tighter
        // than OR in SQL, so the time test reads as (t >= start AND t <= end) OR (start > end AND
        // (t >= start OR t <= end)). Unlike the Java checks, these bounds are inclusive.
        RestaurantsModel rest_model = null;

        Cursor cursor = null;
        try {
            // Six values in the order of the six ? marks: the id, the schedule name, then
            // currentTime four times.
            cursor = database.rawQuery(query, new String[]{Id, scheduleName, currentTime, currentTime, currentTime, currentTime});

            // As in findRestaurantById, a model exists only when a row matched, and GROUP BY
            // restaurant_id keeps at most one row for this id.
            if (cursor.getCount() > 0) {
                rest_model = new RestaurantsModel();
                while (cursor.moveToNext()) {
                    rest_model.setId("" + cursor.getInt(cursor
                            .getColumnIndex("restaurant_id")));
                    rest_model.setName(cursor.getString(cursor
                            .getColumnIndex("restaurant_name")));
                    rest_model.setPhone(cursor.getString(cursor
                            .getColumnIndex("restaurant_phone")));
                    rest_model.setDeliveryLink(cursor.getString(cursor
                            .getColumnIndex("restaurant_link")));
                    rest_model.setNumber(cursor.getString(cursor
                            .getColumnIndex("restaurant_number")));
                    rest_model.setAddress(cursor.getString(cursor
                            .getColumnIndex("restaurant_address")));
                    rest_model.setCity(cursor.getString(cursor
                            .getColumnIndex("restaurant_city")));
                    rest_model.setRegion(cursor.getString(cursor
                            .getColumnIndex("restaurant_region")));
                    rest_model.setCountryId(cursor.getString(cursor
                            .getColumnIndex("restaurant_country_id")));
                    rest_model.setFacilitiesRest(cursor.getString(cursor
                            .getColumnIndex("restaurant_facilities")));
                    rest_model.setLatitute(cursor.getFloat(cursor
                            .getColumnIndex("restaurant_lat")));
                    rest_model.setLongitude(cursor.getFloat(cursor
                            .getColumnIndex("restaurant_lon")));
                    rest_model.setType(cursor.getString(cursor
                            .getColumnIndex("restaurant_type")));
                    rest_model.setIsDeleted(cursor.getString(cursor
                            .getColumnIndex("restaurant_is_deleted")));
                    rest_model.setDatetimeUpdated(cursor.getString(cursor
                            .getColumnIndex("timestamp")));
                    rest_model.setStatus(cursor.getString(cursor
                            .getColumnIndex("restaurant_status")));
                    rest_model.setDelivery(cursor.getString(cursor
                            .getColumnIndex("restaurant_is_delivery")));
                    if (rest_model.getName().contains("\\")) {
                        rest_model.setName(rest_model.getName().replace("\\", "'"));
                    }
                    if (rest_model.getAddress().contains("\\")) {
                        rest_model.setAddress(rest_model.getAddress().replace("\\",
                                "'"));
                    }
                    if (rest_model.getCity().contains("\\")) {
                        rest_model.setCity(rest_model.getCity().replace("\\", "'"));
                    }
                    if (rest_model.getRegion().contains("\\")) {
                        rest_model
                                .setRegion(rest_model.getRegion().replace("\\", "'"));
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rest_model;

    }

    /**
     * Deletes the row whose restaurant_id equals the model's id. Only the id is used; the model's
     * other fields are ignored.
     */
    public boolean remove(RestaurantsModel restaurants_model) {

        String whereClause = "restaurant_id=?";

        // delete returns the number of rows removed. The result is true only for exactly one: zero
        // rows gives false, and so would two rows with the same id, even though both were deleted.
        if (database.delete("restaurants", whereClause, new String[]{restaurants_model.getId()}) == 1)
            return true;
        return false;
    }

    /**
     * Remove a Restaurants from the database
     *
     * @param Id
     * @return true if deleted, false otherwise
     */
    public boolean removeById(String Id) {

        // Same as remove but takes the id directly; true only when exactly one row was deleted.
        String whereClause = "restaurant_id=?";

        if (database.delete("restaurants", whereClause, new String[]{Id}) == 1)
            return true;
        return false;
    }

    /**
     * Find a single Restaurants matching the  Max Timestamp
     */
    public RestaurantsModel findMaxTimestamp(String countryId) {

        // Returns a restaurant of the country whose timestamp equals the largest timestamp in that
        // country, or null when the country has no rows.
        RestaurantsModel rest_model = null;
        // countryId is bound twice, first for the subquery and then for the outer test. For a
        // country with no rows MAX returns NULL, and timestamp=NULL is never true, so the cursor
        // is empty.
        Cursor cursor = database.query("restaurants",
                allColumns, "timestamp=(SELECT MAX(timestamp) from restaurants WHERE restaurant_country_id=?) AND restaurant_country_id=?", new String[]{countryId, countryId}, null, null, null);

        // When several restaurants share the largest timestamp, the loop refills the same model
        // and the last row read remains.
        if (cursor.getCount() > 0) {
            rest_model = new RestaurantsModel();
            while (cursor.moveToNext()) {
                rest_model.setId("" + cursor.getInt(cursor
                        .getColumnIndex("restaurant_id")));
                rest_model.setName(cursor.getString(cursor
                        .getColumnIndex("restaurant_name")));
                rest_model.setPhone(cursor.getString(cursor
                        .getColumnIndex("restaurant_phone")));
                rest_model.setDeliveryLink(cursor.getString(cursor
                        .getColumnIndex("restaurant_link")));
                rest_model.setNumber(cursor.getString(cursor
                        .getColumnIndex("restaurant_number")));
                rest_model.setAddress(cursor.getString(cursor
                        .getColumnIndex("restaurant_address")));
                rest_model.setCity(cursor.getString(cursor
                        .getColumnIndex("restaurant_city")));
                rest_model.setRegion(cursor.getString(cursor
                        .getColumnIndex("restaurant_region")));
                rest_model.setCountryId(cursor.getString(cursor
                        .getColumnIndex("restaurant_country_id")));
                rest_model.setFacilitiesRest(cursor.getString(cursor
                        .getColumnIndex("restaurant_facilities")));
                rest_model.setLatitute(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lat")));
                rest_model.setLongitude(cursor.getFloat(cursor
                        .getColumnIndex("restaurant_lon")));
                rest_model.setType(cursor.getString(cursor
                        .getColumnIndex("restaurant_type")));
                rest_model.setIsDeleted(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_deleted")));
                rest_model.setDatetimeUpdated(cursor.getString(cursor
                        .getColumnIndex("timestamp")));
                rest_model.setStatus(cursor.getString(cursor
                        .getColumnIndex("restaurant_status")));
                rest_model.setDelivery(cursor.getString(cursor
                        .getColumnIndex("restaurant_is_delivery")));
                if (rest_model.getName().contains("\\")) {
                    rest_model.setName(rest_model.getName().replace("\\", "'"));
                }
                if (rest_model.getAddress().contains("\\")) {
                    rest_model.setAddress(rest_model.getAddress().replace("\\",
                            "'"));
                }
                if (rest_model.getCity().contains("\\")) {
                    rest_model.setCity(rest_model.getCity().replace("\\", "'"));
                }
                if (rest_model.getRegion().contains("\\")) {
                    rest_model
                            .setRegion(rest_model.getRegion().replace("\\", "'"));
                }
            }
        }
        cursor.close();
        return rest_model;

    }

    /**
     * Rewrites every column except restaurant_id for the row whose id equals the model's id. As in
     * add, the caller's model is modified in place by the apostrophe replacements.
     */
    public boolean update(RestaurantsModel restaurants_model) {
        ContentValues values = new ContentValues();
        // restaurant_id is not put into values, so the update never changes a row's id; the id is
        // used only in the WHERE clause.
        values.put("restaurant_phone", restaurants_model.getPhone());
        values.put("restaurant_link", restaurants_model.getDeliveryLink());
        values.put("restaurant_number", restaurants_model.getNumber());
        values.put("restaurant_country_id", restaurants_model.getCountryId());
        values.put("restaurant_facilities", restaurants_model.getFacilitiesRest());
        values.put("restaurant_lat", restaurants_model.getLatitute());
        values.put("restaurant_lon", restaurants_model.getLongitude());
        values.put("restaurant_type", restaurants_model.getType());
        values.put("restaurant_is_deleted", restaurants_model.getIsDeleted());
        values.put("timestamp", restaurants_model.getDatetimeUpdated());
        values.put("restaurant_status", restaurants_model.getStatus());
        values.put("restaurant_is_delivery", restaurants_model.getDelivery());
        if (restaurants_model.getName().contains("'")) {
            restaurants_model.setName(restaurants_model.getName().replace("'",
                    "\\"));
        }
        if (restaurants_model.getAddress().contains("'")) {
            restaurants_model.setAddress(restaurants_model.getAddress()
                    .replace("'", "\\"));
        }
        if (restaurants_model.getCity().contains("'")) {
            restaurants_model.setCity(restaurants_model.getCity().replace("'",
                    "\\"));
        }
        if (restaurants_model.getRegion().contains("'")) {
            restaurants_model.setRegion(restaurants_model.getRegion().replace(
                    "'", "\\"));
        }


        // Put after the replacements, so the stored text keeps the backslash form that readers
        // convert back.
        values.put("restaurant_name", restaurants_model.getName());
        values.put("restaurant_address", restaurants_model.getAddress());
        values.put("restaurant_city", restaurants_model.getCity());
        values.put("restaurant_region", restaurants_model.getRegion());

        String whereClause = "restaurant_id=?";

        // update returns the number of rows changed; true only for exactly one, so an unknown id
        // gives false and nothing is written.
        if (database.update("restaurants", values, whereClause,
                new String[]{restaurants_model.getId()}) == 1)
            return true;
        return false;
    }

    /**
     * Sets the same timestamp on every restaurant of the country. It returns true when the country
     * had at least one row.
     */
    public boolean updateTimestamp(String timesatmp, String country) {
        // Every row of the country gets the same timestamp value; with five restaurants update
        // returns 5 and the method returns true, and with none it returns false.
        String whereClause = "restaurant_country_id=?";
        ContentValues values = new ContentValues();
        values.put("timestamp", timesatmp);
        if (database.update("restaurants", values, whereClause,
                new String[]{country}) > 0)
            return true;
        return false;
    }

    /**
     * Deletes every row of the restaurants table, whatever its country. It returns true
     * unconditionally; a failure appears as an exception from execSQL, not as false.
     */
    public boolean removeAll() {
        database.execSQL("delete from restaurants");
        return true;
    }

}
